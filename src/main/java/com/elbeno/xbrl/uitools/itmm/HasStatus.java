/*
 * Status codes shared by modules and submodules, plus their getter.
 */
package com.elbeno.xbrl.uitools.itmm;

public interface HasStatus {
	
	public static final int SELECTABLE = 1;
	public static final int REQUIRED = 2;
	public static final int HIDDEN = 3;
	public static final int ERROR = -1;

	public int getStatus();

}
