/*
 * Contract for objects identified by a string ID used in lookups.
 */
package com.elbeno.xbrl.uitools.itmm;

public interface HasId {
	public String getId();
}
