/*
 * Stand-in for the processing library's proxy configuration: the proxy list that the proxy
 * dialog edits, kept in proxies.properties in the settings folder and applied to the JVM through
 * java.net.ProxySelector (and the programs' Authenticator).
 */
package com.elbeno.xbrl.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

public class ProxyConfigurationManager {

	/** File name of the store in the settings folder. */
	public static final String FILE_NAME = "proxies.properties";

	/** Property keys; proxy n (from 0, no gaps) has the keys ADDRESS + "/" + n, PORT + "/" + n and TYPE + "/" + n. */
	public static final String PROXY_ADDRESS = "http://www.reportingstandard.com/properties/proxy/address";
	public static final String PROXY_PORT = "http://www.reportingstandard.com/properties/proxy/port";
	/** "HTTP" or "SOCKS". */
	public static final String PROXY_TYPE = "http://www.reportingstandard.com/properties/proxy/type";
	/** Hosts reached directly: names separated by spaces, commas, semicolons or "|"; "*" matches any text. */
	public static final String NO_PROXY_FOR = "http://www.reportingstandard.com/properties/proxy/noProxyFor";

	private final File file;
	private Properties properties = new Properties();

	/** The configuration of the settings folder. */
	public ProxyConfigurationManager() {
		this(new File(RSStaticAndUser.getUserPropertiesFileName(FILE_NAME)));
	}

	/** The configuration kept in the given file (read now when it exists). */
	public ProxyConfigurationManager(File file) {
		this.file = file;
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				XMLTools.noopExceptionIgnored(e);
			}
		}
	}

	/** A copy of the proxy properties (empty when no proxy is used), as the proxy dialog reads and writes them. */
	public synchronized Properties getProxyProperties() {
		Properties p = new Properties();
		p.putAll(properties);
		return p;
	}

	/** Replaces the proxy properties (null: no proxy) and writes them to the store. */
	public void setProxyProperties(Properties p) throws IOException {
		Properties copy = new Properties();
		if (p != null) {
			copy.putAll(p);
		}
		synchronized (this) {
			properties = copy;
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			PropertyTools.stringProperties(copy).store(out, "Proxies");
		}
	}

	/** The proxies in order of preference; entries read until the first incomplete or invalid one. */
	public synchronized List<Proxy> getProxies() {
		List<Proxy> ret = new ArrayList<Proxy>();
		for (int i = 0;; i++) {
			String address = properties.getProperty(PROXY_ADDRESS + "/" + i);
			String port = properties.getProperty(PROXY_PORT + "/" + i);
			String type = properties.getProperty(PROXY_TYPE + "/" + i);
			if (address == null || port == null || type == null) {
				return ret;
			}
			Proxy.Type t = "SOCKS".equalsIgnoreCase(type) ? Proxy.Type.SOCKS : "HTTP".equalsIgnoreCase(type) ? Proxy.Type.HTTP : null;
			int p;
			try {
				p = Integer.parseInt(port.trim());
			} catch (NumberFormatException e) {
				return ret;
			}
			if (t == null || p < 0 || p > 65535) {
				return ret;
			}
			ret.add(new Proxy(t, InetSocketAddress.createUnresolved(address.trim(), p)));
		}
	}

	/** True when the host is listed as reached directly. */
	public synchronized boolean isNoProxyFor(String host) {
		String list = properties.getProperty(NO_PROXY_FOR);
		if (host == null || list == null) {
			return false;
		}
		for (String entry : list.trim().split("[\\s,;|]+")) {
			if (entry.isEmpty()) {
				continue;
			}
			String regex = ("\\Q" + entry + "\\E").replace("*", "\\E.*\\Q");
			if (entry.startsWith(".")) {
				regex = ".*" + regex;
			}
			if (Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(host).matches()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The selector that applies this configuration: HTTP proxies serve http, https and ftp URIs,
	 * SOCKS proxies serve every URI; hosts listed as reached directly, and every URI while no proxy
	 * is configured, go direct. It reads the configuration on each use.
	 */
	public ProxySelector getProxySelector() {
		return new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				List<Proxy> ret = new ArrayList<Proxy>();
				String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
				if (!isNoProxyFor(uri.getHost())) {
					for (Proxy p : getProxies()) {
						if (p.type() == Proxy.Type.SOCKS || scheme.equals("http") || scheme.equals("https") || scheme.equals("ftp")) {
							ret.add(p);
						}
					}
				}
				return ret.isEmpty() ? Collections.singletonList(Proxy.NO_PROXY) : ret;
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
				// the next proxy of the list is tried by the caller
			}
		};
	}

	/** Makes the JVM use this configuration, and the authenticator (when given) for proxy and server log-ins. */
	public void install(Authenticator authenticator) {
		ProxySelector.setDefault(getProxySelector());
		if (authenticator != null) {
			Authenticator.setDefault(authenticator);
		}
	}
}
