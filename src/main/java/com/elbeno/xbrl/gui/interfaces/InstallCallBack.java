/*
 * Declares the progress sink of a package installation.
 */
package com.elbeno.xbrl.gui.interfaces;

/**
 * Receives the progress of a package installation; closed when the installation ends.
 */
public interface InstallCallBack extends AutoCloseable {

	public void setMessage(String message);

	/**
	 * Redeclared without an exception, so try-with-resources needs no catch.
	 */
	@Override
	public void close();
}
