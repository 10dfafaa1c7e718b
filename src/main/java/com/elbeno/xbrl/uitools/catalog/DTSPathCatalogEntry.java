/*
 * Holds a display name, which may change, and a wizard flag fixed at construction, on top of the
 * location pair kept by BaseCatalogEntry.
 */
package com.elbeno.xbrl.uitools.catalog;

import java.net.URI;

/**
 * A named catalog entry that maps an official location to a local folder holding an expanded
 * taxonomy; the folder may hold a wizard (wizard.itmm).
 */
public class DTSPathCatalogEntry extends BaseCatalogEntry implements NamedCatalogEntry, WizardCatalogEntry {

	private String name;
	private final boolean wizardAllowed;

	public DTSPathCatalogEntry(String name, URI officialPath, URI localPath, boolean wizardAllowed) {
		super(officialPath, localPath);
		this.name = name;
		this.wizardAllowed = wizardAllowed;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isWizardAllowed() {
		return wizardAllowed;
	}

	@Override
	public String toString() {
		// The name is what lists and combo boxes show for the entry.
		return name;
	}
}
