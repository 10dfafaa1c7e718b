/*
 * Declares the questions the remote catalog resolver asks during a DTS load, each answered by a
 * Result, plus the creation and removal of the installation window.
 */
package com.elbeno.xbrl.gui.interfaces;

import com.elbeno.xbrl.om.resolvers.RSRemoteCatalogResolver;

import java.net.URI;

/**
 * The questions the remote catalog asks the user while a DTS loads, and its installation window.
 */
public interface RSRemoteCatalogGUI {

	/** The user's answer. */
	public enum Result {
		OK_INSTALL, OK_IGNORE_NEXT_THIS_SESSION, OK_IGNORE_REMEMBER_DECISSION, ABORT, CANCEL
	}

	public Result askUserToDownloadPackage(RSRemoteCatalogResolver.StaticCatalogEntry sce, URI url, boolean hasMoreOptions);

	public Result tellUserToUpgrade(RSRemoteCatalogResolver.StaticCatalogEntry sce);

	public Result requestRSTocreatePackage(URI url);

	/**
	 * The returned callback receives the installation's progress messages.
	 */
	public InstallCallBack createInstallWindow();

	public void removeInstallWindow();
}
