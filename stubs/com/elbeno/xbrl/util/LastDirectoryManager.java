/*
 * Stand-in for the processing library's memory of the last folder used, per purpose. The folders
 * are kept in lastDirectories.properties in the settings folder.
 */
package com.elbeno.xbrl.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public enum LastDirectoryManager {
	INSTANCE;

	/** File name of the store in the settings folder. */
	public static final String FILE_NAME = "lastDirectories.properties";

	/**
	 * The folder last stored under the key, if it still exists; otherwise the given default.
	 */
	public synchronized String getLastDirectory(String key, String defaultDirectory) {
		String dir = load().getProperty(key);
		if (dir != null && new File(dir).exists()) {
			return dir;
		}
		return defaultDirectory;
	}

	/** Remembers the folder under the key (written to the store at once). */
	public synchronized void setLastDirectory(String key, String directory) {
		if (directory == null) {
			return;
		}
		Properties p = load();
		p.setProperty(key, directory);
		RSStaticAndUser.createRSPropertiesDir();
		try (OutputStream out = new FileOutputStream(RSStaticAndUser.getUserPropertiesFileName(FILE_NAME))) {
			p.store(out, "Last folders used");
		} catch (IOException e) {
			XMLTools.noopExceptionIgnored(e);
		}
	}

	private Properties load() {
		Properties p = new Properties();
		File f = new File(RSStaticAndUser.getUserPropertiesFileName(FILE_NAME));
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
				XMLTools.noopExceptionIgnored(e);
			}
		}
		return p;
	}
}
