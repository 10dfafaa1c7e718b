/*
 * Contract for objects that expose a description string.
 */
package com.elbeno.xbrl.uitools.itmm;

public interface HasDescription 
{
	public String getDescription();
}
