/*
 * Stand-in for the processing library's store of saved log-in credentials (for proxies and
 * servers), kept in credentials.properties in the settings folder. The file is readable by its
 * owner only; the passwords in it are Base64-encoded, not encrypted.
 */
package com.elbeno.xbrl.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.PasswordAuthentication;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class PasswordsVaultConfigurationManager {

	/** File name of the store in the settings folder. */
	public static final String FILE_NAME = "credentials.properties";

	private final File file;
	private final Properties entries = new Properties();

	/** The store in the settings folder. */
	public PasswordsVaultConfigurationManager() {
		this(new File(RSStaticAndUser.getUserPropertiesFileName(FILE_NAME)));
	}

	/** The store in the given file (read now when it exists). */
	public PasswordsVaultConfigurationManager(File file) {
		this.file = file;
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				entries.load(in);
			} catch (IOException e) {
				XMLTools.noopExceptionIgnored(e);
			}
		}
	}

	private static String key(String host, String protocol) {
		return host + "|" + protocol;
	}

	/** Saves (or replaces) the user and password for the host and protocol, and writes the store. */
	public synchronized void savePassword(String user, char[] password, String host, String protocol) {
		ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password == null ? new char[0] : password));
		byte[] raw = new byte[bytes.remaining()];
		bytes.get(raw);
		entries.setProperty(key(host, protocol), (user == null ? "" : user) + "\n" + Base64.getEncoder().encodeToString(raw));
		Arrays.fill(raw, (byte) 0);
		store();
	}

	/** Forgets the credentials of the host and protocol, and writes the store. */
	public synchronized void delPassword(String host, String protocol) {
		if (entries.remove(key(host, protocol)) != null) {
			store();
		}
	}

	/** The saved user and password for the host and protocol, or null. */
	public synchronized PasswordAuthentication getPasswordAuthentication(String host, String protocol) {
		String v = entries.getProperty(key(host, protocol));
		if (v == null) {
			return null;
		}
		int nl = v.indexOf('\n');
		byte[] raw = Base64.getDecoder().decode(v.substring(nl + 1));
		CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(raw));
		char[] pwd = new char[chars.remaining()];
		chars.get(pwd);
		return new PasswordAuthentication(v.substring(0, nl), pwd);
	}

	/**
	 * The saved credentials without their passwords, sorted: one list per entry holding the host,
	 * the protocol and the user.
	 */
	public synchronized Collection<List<String>> getCredentials() {
		List<List<String>> ret = new ArrayList<List<String>>();
		for (String k : new TreeSet<String>(entries.stringPropertyNames())) {
			int bar = k.lastIndexOf('|');
			String v = entries.getProperty(k);
			ret.add(Arrays.asList(k.substring(0, bar), k.substring(bar + 1), v.substring(0, v.indexOf('\n'))));
		}
		return ret;
	}

	private void store() {
		file.getParentFile().mkdirs();
		try {
			if (!file.exists()) {
				file.createNewFile();
				try {
					java.nio.file.Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-------"));
				} catch (UnsupportedOperationException e) {
					file.setReadable(false, false);
					file.setReadable(true, true);
				}
			}
			try (OutputStream out = new FileOutputStream(file)) {
				entries.store(out, "Saved log-in credentials");
			}
		} catch (IOException e) {
			XMLTools.noopExceptionIgnored(e);
		}
	}
}
