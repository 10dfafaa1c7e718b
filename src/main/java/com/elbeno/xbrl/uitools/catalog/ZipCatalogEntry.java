/*
 * Adds to the location pair of BaseCatalogEntry a changeable display name and folder inside the
 * zip, and a wizard flag and a case rule that are fixed at construction.
 */
package com.elbeno.xbrl.uitools.catalog;

import java.net.URI;

/**
 * A named catalog entry that maps an official location to a folder inside a zip file (a
 * taxonomy package); entry names inside the zip are matched with or without regard to case.
 */
public class ZipCatalogEntry extends BaseCatalogEntry implements NamedCatalogEntry, WizardCatalogEntry {

	/** How entry names inside the zip file are matched. */
	public enum Case {
		SENSITIVE, INSENSITIVE
	}

	private String name;
	private final boolean wizardAllowed;
	private String localZipPath;
	/**
	 * Fixed for the entry's lifetime; only read through getCase.
	 */
	private final Case nameCase;

	/**
	 * @param localPath the zip file
	 * @param localZipPath the folder inside the zip file, ending in "/", or empty or null for its
	 *            root
	 */
	public ZipCatalogEntry(String name, URI officialPath, URI localPath, boolean wizardAllowed, String localZipPath,
			Case nameCase) {
		super(officialPath, localPath);
		this.name = name;
		this.wizardAllowed = wizardAllowed;
		// Stored as given: no trailing "/" is added and the value is not checked.
		this.localZipPath = localZipPath;
		this.nameCase = nameCase;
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

	public String getLocalZipPath() {
		return localZipPath;
	}

	public void setLocalZipPath(String localZipPath) {
		this.localZipPath = localZipPath;
	}

	public Case getCase() {
		return nameCase;
	}

	@Override
	public String toString() {
		// The name is what lists and combo boxes show for the entry.
		return name;
	}
}
