package com.elbeno.xbrl.uitools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Klasse, welche vom Pfad und einem Dateinamen (ohne Pfad) den Inhalt der Datei liefert
 * <p>
 * <b>Verwendung: </b><code>FileMessages.getString("DeineDatei.html")</code>
 * <p>
 * Die Hilfsklasse wird nur im Umfeld von Programminformationen (About, Version,
 * Copyright, ...) eingesetzt
 *
 */
@SuppressWarnings("unused")
class FileMessages {

	/**
	 * bereits eingelesene Inhalte der Dateien
	 */
	private static Map<String, String> cache = new HashMap<>();

	/**
	 * Konstruktor ist privat - es existieren nur statische Eigenschaften und
	 * statische Methoden
	 */
	private FileMessages() {
	}

	/**
	 *
	 * @param pathAndFileName Pfad und Dateiname (ohne den Pfad anzugeben)
	 * @return Inhalt der Datei
	 */
	public static String getString(String pathAndFileName) {
		// File in cache suchen
		String key = pathAndFileName;
		// Only content that was actually read is cached. A missing file falls back to "!key!",
		// which is not stored, so it is looked up again on every call.
		String result = cache.get(key);
		if (result != null) {
			return result;
		}
		// The language suffix goes before the last dot. For example, "About.html" with language
		// "de" becomes "<package path>/About_de.html". A key without a dot gets the suffix at its
		// end.
		int pos = key.lastIndexOf('.');
		if (pos < 0) {
			pos = key.length();
		}
		InputStream stream;
		// mit Unterunterpaket?
		String path = FileMessages.class.getPackage().getName().replace('.', '/').concat("/").concat(key.substring(0, pos)) //$NON-NLS-1$
				.concat("_").concat(Locale.getDefault().getLanguage()).concat(key.substring(pos));
		// Lookup order: the localized file in the package directory, then the key as given from
		// the classpath root, then the key in the package directory.
		stream = FileMessages.class.getClassLoader().getResourceAsStream(path);
		if (stream == null) {
			stream = FileMessages.class.getClassLoader().getResourceAsStream(key);
			if (stream == null) {
				path = FileMessages.class.getPackage().getName().replace('.', '/').concat("/").concat(key); //$NON-NLS-1$
				stream = FileMessages.class.getClassLoader().getResourceAsStream(path);
			}
		}
		if (stream != null) {
			try {
				StringBuilder sb = new StringBuilder();
				// readLine drops the line breaks, so the lines are joined without any separator.
				try (BufferedReader sr = new BufferedReader(new InputStreamReader(stream, "Windows-1252"))) { //$NON-NLS-1$
					String s;
					while ((s = sr.readLine()) != null) {
						sb.append(s);
					}
					stream.close();
				}
				cache.put(key, sb.toString());
				return sb.toString();

			} catch (IOException e) {
				// ignore
			}
		}
		// Reached when no resource was found or reading failed.
		return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
