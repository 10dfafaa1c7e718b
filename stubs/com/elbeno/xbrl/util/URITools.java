/*
 * Stand-in for the processing library's URI helpers (only the members this code calls).
 */
package com.elbeno.xbrl.util;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

public class URITools {

	/** Connect and read time-outs set by {@link #configureURLConnection(URLConnection)}, in ms. */
	public static final int CONNECT_TIMEOUT = 30000;
	public static final int READ_TIMEOUT = 60000;

	private static final int MAX_REDIRECTS = 10;

	private URITools() {
	}

	/**
	 * Percent-encodes text (UTF-8) so that it can stand in a URI path or query: every character
	 * other than letters, digits, "-._~" and "/" is escaped, spaces as %20. Slashes are kept, so a
	 * relative path such as "dir/my file.xsd" stays a path.
	 */
	public static String encodeUri(String text) {
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '.'
					|| c == '_' || c == '~' || c == '/') {
				sb.append((char) c);
			} else {
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
			}
		}
		return sb.toString();
	}

	/**
	 * A URI as the user reads it: a file: URI becomes the local path, any other URI is shown with
	 * its escapes decoded. Text that is not an absolute URI (a path, for one) is returned as it is.
	 */
	public static String URItoFileString(String uri) {
		if (uri == null) {
			return null;
		}
		try {
			URI u = new URI(uri);
			String scheme = u.getScheme();
			if (scheme == null || scheme.length() < 2) {
				return uri;
			}
			if ("file".equalsIgnoreCase(scheme)) {
				try {
					return Paths.get(new URI("file", null, u.getPath(), null)).toString();
				} catch (RuntimeException e) {
					return u.getSchemeSpecificPart();
				}
			}
			return scheme + ":" + u.getSchemeSpecificPart() + (u.getFragment() == null ? "" : "#" + u.getFragment());
		} catch (URISyntaxException e) {
			return uri;
		}
	}

	/** The display form of a URI ({@link #URItoFileString(String)}) cut to at most count characters, "..." marking the cut. */
	public static String packURI(String uri, int count) {
		String s = URItoFileString(uri);
		if (s.length() <= count) {
			return s;
		}
		int keep = count - 3;
		if (keep <= 0) {
			return "...";
		}
		int head = keep / 3;
		return s.substring(0, head) + "..." + s.substring(s.length() - (keep - head));
	}

	/** A file URI written with an empty authority, "file:///path", as other tools expect it. */
	public static String fixFileSchemeURIToString(URI uri) {
		String s = uri.toString();
		if (s.startsWith("file:/") && !s.startsWith("file://")) {
			return "file://" + s.substring("file:".length());
		}
		return s;
	}

	/** The last segment of the URI's path (decoded), or "" when there is none. */
	public static String getFileName(URI uri) {
		String path = uri.getPath();
		if (path == null) {
			path = uri.getSchemeSpecificPart();
		}
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The URI with the extension of its last path segment removed ("a/report.xbrl" gives "a/report"). */
	public static URI removeExtension(URI uri) {
		String s = uri.toString();
		int end = s.length();
		int q = s.indexOf('?');
		if (q >= 0) {
			end = q;
		}
		int h = s.indexOf('#');
		if (h >= 0 && h < end) {
			end = h;
		}
		int slash = s.lastIndexOf('/', end - 1);
		int dot = s.lastIndexOf('.', end - 1);
		if (dot > slash + 1) {
			return URI.create(s.substring(0, dot) + s.substring(end));
		}
		return uri;
	}

	/**
	 * The target relative to the base, climbing with ".." where needed (unlike
	 * {@link URI#relativize(URI)}, which only handles targets under the base). The base's last
	 * segment is taken as a file unless the base ends with "/". The result has no trailing slash;
	 * a target in another scheme or authority, or an opaque one, is returned as it is.
	 */
	public static URI relativizeMore(URI base, URI target) {
		if (base == null || target == null || base.isOpaque() || target.isOpaque()
				|| !SafeNullEqualsComparator.Equals(lower(base.getScheme()), lower(target.getScheme()))
				|| !SafeNullEqualsComparator.Equals(base.getRawAuthority(), target.getRawAuthority())) {
			return target;
		}
		String basePath = base.normalize().getRawPath();
		String targetPath = target.normalize().getRawPath();
		if (basePath == null || targetPath == null || basePath.isEmpty() || targetPath.isEmpty()) {
			return target;
		}
		String[] b = basePath.substring(0, basePath.lastIndexOf('/') + 1).split("/");
		String[] t = targetPath.split("/");
		int limit = targetPath.endsWith("/") ? t.length : t.length - 1;
		int common = 0;
		while (common < b.length && common < limit && b[common].equals(t[common])) {
			common++;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = common; i < b.length; i++) {
			sb.append("../");
		}
		for (int i = common; i < t.length; i++) {
			sb.append(t[i]);
			if (i < t.length - 1) {
				sb.append('/');
			}
		}
		String rel = sb.toString();
		if (rel.endsWith("/")) {
			rel = rel.substring(0, rel.length() - 1);
		}
		if (rel.isEmpty()) {
			rel = ".";
		}
		int colon = rel.indexOf(':');
		if (colon >= 0 && (rel.indexOf('/') < 0 || colon < rel.indexOf('/'))) {
			rel = "./" + rel;
		}
		if (target.getRawQuery() != null) {
			rel += "?" + target.getRawQuery();
		}
		if (target.getRawFragment() != null) {
			rel += "#" + target.getRawFragment();
		}
		return URI.create(rel);
	}

	private static String lower(String s) {
		return s == null ? null : s.toLowerCase();
	}

	/**
	 * A file URI in the folder for a document about the role: its name is the role's definition
	 * (or the last part of the role URI) made safe for a file name, plus the extension.
	 */
	public static URI makeProperFileName(URI folder, XBRLRoleType role, String extension) {
		String name = null;
		if (role != null) {
			name = role.getDefinition();
			if ((name == null || name.trim().isEmpty()) && role.getRoleAndArcroleURI() != null) {
				name = lastPart(role.getRoleAndArcroleURI());
			}
		}
		return inFolder(folder, name, extension);
	}

	/**
	 * A file URI in the folder for a document about the DTS: its name is the DTS name, or else the
	 * file name of its entry point without extension, plus the extension.
	 */
	public static URI makeProperFileName(URI folder, DTSContainer dts, String extension) {
		String name = null;
		if (dts != null) {
			name = dts.getName();
			if ((name == null || name.trim().isEmpty()) && dts.getRootURI() != null) {
				name = getFileName(removeExtension(dts.getRootURI()));
			}
		}
		return inFolder(folder, name, extension);
	}

	private static String lastPart(String uri) {
		String s = uri;
		while (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		return s.substring(Math.max(s.lastIndexOf('/'), s.lastIndexOf('#')) + 1);
	}

	private static URI inFolder(URI folder, String name, String extension) {
		if (name == null || name.trim().isEmpty()) {
			name = "report";
		}
		String safe = name.trim().replaceAll("[^\\p{L}\\p{N}._ -]+", "_");
		if (safe.length() > 100) {
			safe = safe.substring(0, 100);
		}
		File dir = "file".equals(folder.getScheme()) ? new File(folder) : new File(".");
		return new File(dir, safe + (extension == null ? "" : extension)).toURI();
	}

	/**
	 * Follows the HTTP redirects of a URL (at most 10) and returns the URL finally reached. URLs of
	 * other protocols are returned as they are.
	 */
	public static URL getURLAfterRedirects(URL url) throws IOException {
		URL current = url;
		for (int i = 0; i < MAX_REDIRECTS; i++) {
			String protocol = current.getProtocol();
			if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
				return current;
			}
			HttpURLConnection conn = (HttpURLConnection) current.openConnection();
			try {
				configureURLConnection(conn);
				conn.setInstanceFollowRedirects(false);
				conn.setRequestMethod("HEAD");
				int code = conn.getResponseCode();
				String location = conn.getHeaderField("Location");
				if (code < 300 || code >= 400 || code == 304 || location == null) {
					return current;
				}
				current = new URL(current, location);
			} finally {
				conn.disconnect();
			}
		}
		return current;
	}

	/** Sets the connect and read time-outs used for every connection the programs open. */
	public static void configureURLConnection(URLConnection connection) {
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
	}
}
