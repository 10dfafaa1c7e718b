/*
 * Singleton store of the per-view export choices in a properties file under the user settings
 * folder. Keys are a prefix naming the choice followed by the role URI, "$$$" and the item name,
 * and every value is a string. getInstance reloads the file when the settings path changes,
 * getUserPreferences fills in defaults on read, and every setter goes through put, which rewrites
 * the whole file only when a value really changed. All public instance methods are synchronized.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.util.RSStaticAndUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The export choices the user made per view, kept between runs in ExportExcelDatabase.properties
 * in the user settings folder. A view is a role URI and an item name (see
 * DlgRequestExportMethod.convertObjectToString); for each the file keeps whether it is exported,
 * its sheet name, and the fill-with-zeros and transfer-zeros options. Every change is written at
 * once.
 */
public class ExportExcelDatabase {

	private static final Logger log = LogManager.getLogger(ExportExcelDatabase.class);

	private static final String FILE_NAME = "ExportExcelDatabase.properties"; //$NON-NLS-1$
	private static final String EXPORT_PREFIX = "export|"; //$NON-NLS-1$
	private static final String SHEET_PREFIX = "sheet|"; //$NON-NLS-1$
	private static final String FILL_PREFIX = "fillZeros|"; //$NON-NLS-1$
	private static final String TRANSFER_PREFIX = "transferZeros|"; //$NON-NLS-1$
	private static final String SEPARATOR = "$$$"; //$NON-NLS-1$

	/**
	 * Replaced by getInstance whenever the settings path differs from that of the loaded file.
	 */
	private static ExportExcelDatabase instance = null;

	private final File file;
	private final Properties data = new Properties();

	/**
	 * The choices of one view, with the defaults filled in for what the user never chose.
	 */
	public static class ClsUserPreferences {
		public boolean bExportRole;
		public String sheetName;
		public boolean bFillWithZeros;
		public boolean bZerosTransfer;
	}

	private ExportExcelDatabase(File file) {
		this.file = file;
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				// A missing or unreadable file leaves data empty, so every view falls back to the
				// defaults.
				data.load(in);
			} catch (IOException e) {
				log.error("Cannot read " + file + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/** The choices kept in the settings folder of the user (read again when that folder changes). */
	public static synchronized ExportExcelDatabase getInstance() {
		File f = new File(RSStaticAndUser.getUserPropertiesFileName(FILE_NAME));
		// Comparing the files makes a change of settings folder load that folder's choices;
		// otherwise the same object is reused.
		if (instance == null || !instance.file.equals(f))
			instance = new ExportExcelDatabase(f);
		return instance;
	}

	/**
	 * The choices for a view. When none is stored: the view is exported when defaultSelected is
	 * true, the zero options are off, and the sheet is named after the row number, avoiding the
	 * names in sheetNames. The sheet name returned is added to sheetNames.
	 */
	public synchronized ClsUserPreferences getUserPreferences(String roleURI, String itemName, boolean defaultSelected,
			int rowNum, HashSet<String> sheetNames) {
		// Example: role "r" and item "i" give "r$$$i", stored under "export|r$$$i", "sheet|r$$$i"
		// and the two zero-option keys.
		String key = roleURI + SEPARATOR + itemName;
		ClsUserPreferences p = new ClsUserPreferences();
		// parseBoolean gives false for any stored text other than "true", case ignored.
		p.bExportRole = Boolean.parseBoolean(data.getProperty(EXPORT_PREFIX + key, Boolean.toString(defaultSelected)));
		p.bFillWithZeros = Boolean.parseBoolean(data.getProperty(FILL_PREFIX + key, "false")); //$NON-NLS-1$
		p.bZerosTransfer = Boolean.parseBoolean(data.getProperty(TRANSFER_PREFIX + key, "false")); //$NON-NLS-1$
		p.sheetName = data.getProperty(SHEET_PREFIX + key);
		if (p.sheetName == null) {
			String base = Messages.getString("DlgRequestExportMethod.baseSheetName"); //$NON-NLS-1$
			// Example: with base B and rowNum 3, where B3 and B4 are already taken, the name
			// becomes B5.
			int n = rowNum;
			p.sheetName = base + n;
			while (sheetNames.contains(p.sheetName))
				p.sheetName = base + (++n);
		}
		// A stored name is added as it is, without being checked against the names already in the
		// set.
		sheetNames.add(p.sheetName);
		return p;
	}

	/** Forgets whether the views of the role are exported, so the defaults apply again. */
	public synchronized void removeUserChoicesExportRole(String roleURI) {
		// The prefix includes the separator, so clearing role "a" leaves the keys of role "ab"
		// untouched.
		boolean changed = data.keySet().removeIf(k -> k.toString().startsWith(EXPORT_PREFIX + roleURI + SEPARATOR));
		if (changed)
			save();
	}

	public synchronized void setUserChoiceExportRole(String roleURI, String itemName, boolean bExported) {
		put(EXPORT_PREFIX + roleURI + SEPARATOR + itemName, Boolean.toString(bExported));
	}

	/** A null name forgets the stored one. */
	public synchronized void setUserDefinedSheetName(String roleURI, String itemName, String sheetName) {
		put(SHEET_PREFIX + roleURI + SEPARATOR + itemName, sheetName);
	}

	public synchronized void setUserDefinedFillWithZeros(String roleURI, String itemName, boolean bFillWithZeros) {
		put(FILL_PREFIX + roleURI + SEPARATOR + itemName, Boolean.toString(bFillWithZeros));
	}

	public synchronized void setUserDefinedTransferZeros(String roleURI, String itemName, boolean bTransferZeros) {
		put(TRANSFER_PREFIX + roleURI + SEPARATOR + itemName, Boolean.toString(bTransferZeros));
	}

	private void put(String key, String value) {
		// Properties cannot hold null, so null means removal; the file is saved only when a key
		// was removed or its value changed.
		if (value == null) {
			if (data.remove(key) == null)
				return;
		} else if (value.equals(data.put(key, value))) {
			return;
		}
		save();
	}

	private void save() {
		// Makes sure the settings folder exists before the file is opened for writing.
		RSStaticAndUser.createRSPropertiesDir();
		try (OutputStream out = new FileOutputStream(file)) {
			// A failed write is only logged; the choices stay in memory for the rest of the run.
			data.store(out, "Export choices per view"); //$NON-NLS-1$
		} catch (IOException e) {
			log.error("Cannot write " + file + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
