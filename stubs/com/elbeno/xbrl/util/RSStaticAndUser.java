/*
 * Stand-in for the processing library's per-user locations: the settings folder (properties
 * files, catalogs) and the folder for the user's XBRL documents.
 */
package com.elbeno.xbrl.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class RSStaticAndUser {

	/** Name of the settings folder under the user's home folder. */
	public static final String SETTINGS_FOLDER = ".rs-xbrl";

	private RSStaticAndUser() {
	}

	/** The settings folder, ~/.rs-xbrl (read from user.home on every call). */
	public static File getRSPropertiesDir() {
		return new File(System.getProperty("user.home"), SETTINGS_FOLDER);
	}

	/** Creates the settings folder when it does not exist yet. */
	public static void createRSPropertiesDir() {
		getRSPropertiesDir().mkdirs();
	}

	/** Full path of a properties (or other settings) file in the settings folder. */
	public static String getUserPropertiesFileName(String fileName) {
		return new File(getRSPropertiesDir(), fileName).getPath();
	}

	/**
	 * The ";"-separated list of places where the catalog of the given name is kept: the file (or
	 * folder) of that name in the settings folder. It need not exist yet.
	 */
	public static String getCatalogPath(String catalogName) {
		return getUserPropertiesFileName(catalogName);
	}

	/**
	 * The folder for the user's XBRL documents, ~/Documents/XBRL, created on demand. When it can't
	 * be created the home folder is returned.
	 */
	public static String getMyXBRLDocumentsFolder() {
		File home = new File(System.getProperty("user.home"));
		File dir = new File(new File(home, "Documents"), "XBRL");
		if (dir.isDirectory() || dir.mkdirs()) {
			return dir.getPath();
		}
		return home.getPath();
	}

	/**
	 * Moves every file of an older settings folder into the new one (creating it); files already
	 * present in the new folder are kept. The old folder is removed when it ends up empty.
	 */
	public static void updateAllProperityFilesToNewLocation(File oldDir, File newDir) {
		File[] files = oldDir.listFiles();
		if (files == null) {
			return;
		}
		newDir.mkdirs();
		for (File f : files) {
			File target = new File(newDir, f.getName());
			if (f.isFile() && !target.exists()) {
				try {
					Files.move(f.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE);
				} catch (IOException e) {
					try {
						Files.move(f.toPath(), target.toPath());
					} catch (IOException e2) {
						XMLTools.noopExceptionIgnored(e2);
					}
				}
			}
		}
		String[] left = oldDir.list();
		if (left != null && left.length == 0) {
			oldDir.delete();
		}
	}
}
