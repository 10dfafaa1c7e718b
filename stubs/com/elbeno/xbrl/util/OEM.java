/*
 * Stand-in for the processing library's OEM branding switches. Branding comes from an OEM licence,
 * which can't be had here (the licence stand-in refuses), so only the plain product is known.
 */
package com.elbeno.xbrl.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;

public class OEM {

	/**
	 * What the plain product offers. The "RS..." switches (fixed unit, messages and file-name
	 * notices around saving, the traditional view in the express program) are OEM customizations
	 * and are not on; "IsAutomaticValidatiomMode" only matters when changing the validation mode
	 * is not offered.
	 */
	private static final Set<String> OFFERED = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"URIFromCatalog", "URIFromInternet", "URIFromDB", "SaveAs", "PrintMenu", "ChangeValidationMode",
			"ChangeProcessorsOptions", "ChangeGUIOptions", "ChangeUnitsOptions")));

	private OEM() {
	}

	/** Resource name of the OEM logo with the given extension (".svg" or ".png"). */
	public static String getOEMLogoURL(String extension) {
		return "OEMLogo" + extension;
	}

	/** True when the product offers the named feature. */
	public static boolean RSAccess(String feature) {
		return OFFERED.contains(feature);
	}

	/** The unit an OEM fixes for new facts; none without an OEM. */
	public static QName getOemDefinedUnit() {
		return null;
	}

	/** The message shown before saving an instance cleared of results; none without an OEM. */
	public static String getMessageBeforeSaveCleanMessage() {
		return null;
	}

	/** The text of the end-of-year menu item; null keeps the program's own text. */
	public static String getOEMendOfYearMenuItem() {
		return null;
	}

	/** The text of the edit-company-name menu item: the program's own text. */
	public static String getCompanyNameEditText(String text) {
		return text;
	}

	/** The class of the express program's new-instance (companies and periods) dialog. */
	public static String getDlgRequestCompaniesClass() {
		return "com.rs.xbrl.common.gui.DlgRequestCompanies2";
	}

	/** Whether the express program shows the identifier scheme: yes, the user has to give it. */
	public static boolean isSchemeVisible() {
		return true;
	}

	/** Whether a double click on a catalog entry opens its files in the express program: no. */
	public static boolean isTaxonomyDoubleClickOpenFileContent() {
		return false;
	}

	/** Whether the user may edit a fact's context. */
	public static boolean isUserAllowedToModifyContext() {
		return true;
	}

	/** Whether the user may set time zones and date-and-time periods. */
	public static boolean isUserAllowedToSetTimeZone() {
		return true;
	}
}
