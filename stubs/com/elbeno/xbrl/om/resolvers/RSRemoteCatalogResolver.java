/*
 * Stand-in for the processing library's remote taxonomy catalog: its index is read from the
 * location the settings name (a folder, a file or a URL on this machine), and installing a package
 * copies its zip into the local packages folder.
 */
package com.elbeno.xbrl.om.resolvers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.elbeno.xbrl.gui.interfaces.InstallCallBack;
import com.elbeno.xbrl.util.RSStaticAndUser;

public class RSRemoteCatalogResolver {

	/** The kinds of package a catalog entry names. */
	public enum CatalogFormat {
		/** a zip of the zip catalogs */
		rsziptc,
		/** a taxonomy package */
		xbrltc
	}

	/** One taxonomy package of the remote catalog. */
	public static class StaticCatalogEntry implements Comparable<StaticCatalogEntry> {
		private final String id;
		private final String name;
		private final URI remoteZipFile;
		private final URI uriStart;
		private final String version;
		private final String date;
		private final String caseSensitivity;
		private final String group;
		private final String format;
		private final boolean hidden;
		private final boolean obsolete;
		private final boolean deprecated;

		public StaticCatalogEntry(String id, String name, URI remoteZipFile, URI uriStart, String version, String date,
				String caseSensitivity, String group, String format, String hidden, String obsolete, String deprecated) {
			this.id = id;
			this.name = name;
			this.remoteZipFile = remoteZipFile;
			this.uriStart = uriStart;
			this.version = version;
			this.date = date;
			this.caseSensitivity = caseSensitivity;
			this.group = group;
			this.format = format;
			this.hidden = Boolean.parseBoolean(hidden);
			this.obsolete = Boolean.parseBoolean(obsolete);
			this.deprecated = Boolean.parseBoolean(deprecated);
		}

		public String getName() {
			return name;
		}

		public String getId() {
			return id;
		}

		public URI getRemoteZipFile() {
			return remoteZipFile;
		}

		public String getUriStartString() {
			return uriStart == null ? null : uriStart.toString();
		}

		public String getVersion() {
			return version;
		}

		public String getDate() {
			return date;
		}

		public String getGroup() {
			return group;
		}

		public boolean isCaseSensitive() {
			return !"insensitive".equals(caseSensitivity);
		}

		/** The package format; taxonomy package when the catalog names none. */
		public CatalogFormat getFormat() {
			return "rsziptc".equals(format) ? CatalogFormat.rsziptc : CatalogFormat.xbrltc;
		}

		public boolean isHidden() {
			return hidden;
		}

		public boolean isObsolete() {
			return obsolete;
		}

		public boolean isDeprecated() {
			return deprecated;
		}

		/** By name, then version, then id. */
		@Override
		public int compareTo(StaticCatalogEntry o) {
			int c = String.valueOf(name).compareTo(String.valueOf(o.name));
			if (c == 0)
				c = String.valueOf(version).compareTo(String.valueOf(o.version));
			return c != 0 ? c : String.valueOf(id).compareTo(String.valueOf(o.id));
		}
	}

	/** The settings of the remote catalog, a properties file in the settings folder. */
	private static final String SETTINGS_FILE = "RSRemoteCatalog.properties";
	/** Where the catalog index is: a folder (holding RSRemoteCatalog.xml), a file, or a URL. */
	private static final String INDEX_KEY = "catalogURL";
	private static final String SYNC_KEY = "synchronizeOnStart";
	private static final String REMOTE_TIME_KEY = "remoteLastModified";
	private static final String IGNORED_KEY = "ignoredPackages";
	/** The name of the index in a catalog folder and of its local copy. */
	private static final String INDEX_NAME = "RSRemoteCatalog.xml";

	private static List<StaticCatalogEntry> entries;
	/** The local copy the entries were read from (path and time). */
	private static String entriesStamp;
	/** The local copies already synchronized with the remote catalog in this session. */
	private static final Set<String> synchronizedCopies = new HashSet<String>();
	/** The packages the user declined for this session. */
	private static final Set<String> ignoredThisSession = new HashSet<String>();

	private RSRemoteCatalogResolver() {
	}

	/** The local copy of the catalog index: entry elements with the attributes of a StaticCatalogEntry. */
	private static File localFile() {
		return new File(RSStaticAndUser.getCatalogPath(INDEX_NAME));
	}

	private static Properties settings() {
		Properties p = new Properties();
		File f = new File(RSStaticAndUser.getUserPropertiesFileName(SETTINGS_FILE));
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
				// no settings
			}
		}
		return p;
	}

	private static void saveSetting(String key, String value) {
		Properties p = settings();
		p.setProperty(key, value);
		RSStaticAndUser.createRSPropertiesDir();
		try (OutputStream out = new FileOutputStream(RSStaticAndUser.getUserPropertiesFileName(SETTINGS_FILE))) {
			p.store(out, "Remote taxonomy catalog");
		} catch (IOException e) {
			// not kept
		}
	}

	/**
	 * The entries of the local copy of the catalog index (read again when it changes). The first
	 * read of a session updates the copy from the remote catalog when "update on start" is set.
	 */
	public static synchronized Collection<StaticCatalogEntry> getEntries() {
		File f = localFile();
		if (getSynchronizeRemoteCatalog() && synchronizedCopies.add(f.getPath())) {
			try {
				updateRemoteCatalog();
			} catch (IOException e) {
				// the local copy stays
			}
		}
		String stamp = f.getPath() + ':' + f.lastModified();
		if (entries == null || !stamp.equals(entriesStamp)) {
			entriesStamp = stamp;
			entries = new ArrayList<StaticCatalogEntry>();
			if (f.isFile()) {
				try {
					NodeList l = parse(new FileInputStream(f), f.toURI().toString()).getElementsByTagNameNS("*", "entry");
					for (int i = 0; i < l.getLength(); i++) {
						Element e = (Element) l.item(i);
						entries.add(new StaticCatalogEntry(e.getAttribute("id"), e.getAttribute("name"), URI.create(e.getAttribute("remoteZipFile")),
								URI.create(e.getAttribute("uriStartString")), e.getAttribute("version"), e.getAttribute("date"),
								e.getAttribute("case"), e.getAttribute("group"), e.getAttribute("format"), e.getAttribute("hidden"),
								e.getAttribute("obsolete"), e.getAttribute("deprecated")));
					}
				} catch (Exception e) {
					// an unreadable copy has no entries
				}
			}
		}
		return new ArrayList<StaticCatalogEntry>(entries);
	}

	private static Document parse(InputStream in, String systemId) throws Exception {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			return dbf.newDocumentBuilder().parse(in, systemId);
		} finally {
			in.close();
		}
	}

	/** The entry of an id, or null. */
	public static StaticCatalogEntry getEntry(String id) {
		for (StaticCatalogEntry e : getEntries())
			if (e.getId().equals(id))
				return e;
		return null;
	}

	/** When the local copy was last written (the epoch when there is none). */
	public static Date getLocalFileLastTimeUpdated() {
		File f = localFile();
		return new Date(f.isFile() ? f.lastModified() : 0);
	}

	/** The time of the remote catalog index the local copy was made from (the epoch when none was). */
	public static Date getRemoteFileLastTimeUpdated() {
		return new Date(Long.parseLong(settings().getProperty(REMOTE_TIME_KEY, "0")));
	}

	public static boolean getSynchronizeRemoteCatalog() {
		return Boolean.parseBoolean(settings().getProperty(SYNC_KEY, "false"));
	}

	public static void setSynchronizeRemoteCatalog(boolean sync) {
		saveSetting(SYNC_KEY, Boolean.toString(sync));
	}

	/** The catalog index the setting names. */
	private static URL indexURL() throws IOException {
		String where = settings().getProperty(INDEX_KEY, "").trim();
		if (where.isEmpty())
			throw new IOException("No remote catalog is set: " + INDEX_KEY + " in " + RSStaticAndUser.getUserPropertiesFileName(SETTINGS_FILE));
		File f = new File(where);
		if (f.isDirectory())
			return new File(f, INDEX_NAME).toURI().toURL();
		if (f.isAbsolute())
			return f.toURI().toURL();
		return new URL(where);
	}

	/**
	 * Copies the catalog index from the remote catalog to the local copy, unless the local copy
	 * was made from the same remote index. Package locations are made absolute.
	 */
	public static void updateRemoteCatalog() throws IOException {
		URL index = indexURL();
		URLConnection c = index.openConnection();
		c.setUseCaches(false);
		long remote = c.getLastModified();
		File local = localFile();
		if (local.isFile() && remote != 0 && remote == getRemoteFileLastTimeUpdated().getTime()) {
			c.getInputStream().close();
			return;
		}
		Document d;
		try {
			d = parse(c.getInputStream(), index.toString());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(index + " is not a catalog index: " + e.getMessage(), e);
		}
		NodeList l = d.getElementsByTagNameNS("*", "entry");
		for (int i = 0; i < l.getLength(); i++) {
			Element e = (Element) l.item(i);
			try {
				e.setAttribute("remoteZipFile", index.toURI().resolve(e.getAttribute("remoteZipFile")).toString());
			} catch (URISyntaxException x) {
				throw new IOException(index + ": " + x.getMessage(), x);
			}
		}
		local.getAbsoluteFile().getParentFile().mkdirs();
		ZipCascadeURIResolver.save(d, local);
		saveSetting(REMOTE_TIME_KEY, Long.toString(remote != 0 ? remote : System.currentTimeMillis()));
	}

	/** Reads the local copy again. */
	public static synchronized void processNewFile(InstallCallBack cb) {
		entries = null;
		getEntries();
		if (cb != null)
			cb.setMessage(entries.size() + " catalog entries");
	}

	/** Whether the package of an entry is installed. */
	public static boolean isInstalled(StaticCatalogEntry e) {
		return e.getFormat() == CatalogFormat.rsziptc ? ZipCascadeURIResolver.installedPackagesIDs().contains(e.getId())
				: TaxonomyPackageURIResolver.installedPackagesIDs().contains(e.getId());
	}

	/** The visible entries whose packages cover a URI and are not installed, nor declined by the user. */
	public static List<StaticCatalogEntry> getUninstalledEntriesFor(String uri) {
		List<StaticCatalogEntry> l = new ArrayList<StaticCatalogEntry>();
		String ignored = ";" + settings().getProperty(IGNORED_KEY, "") + ";";
		for (StaticCatalogEntry e : getEntries()) {
			String start = e.getUriStartString();
			if (start != null && !start.isEmpty() && (e.isCaseSensitive() ? uri.startsWith(start) : uri.regionMatches(true, 0, start, 0, start.length()))
					&& !e.isHidden() && !ignoredThisSession.contains(e.getId()) && !ignored.contains(";" + e.getId() + ";") && !isInstalled(e))
				l.add(e);
		}
		return l;
	}

	/** The user declined the package of an entry, for this session or for good. */
	public static void ignoreEntry(String id, boolean remember) {
		ignoredThisSession.add(id);
		if (remember) {
			String ignored = settings().getProperty(IGNORED_KEY, "");
			saveSetting(IGNORED_KEY, ignored.isEmpty() ? id : ignored + ";" + id);
		}
	}

	/**
	 * Installs (or updates) the package of an entry: copies its zip from the remote catalog into
	 * the taxonomy packages folder (a zip of the zip catalog goes next to RSZIPCatalog.xml and is
	 * added to it).
	 */
	public static void installEntry(String id, InstallCallBack cb) {
		StaticCatalogEntry e = getEntry(id);
		if (e == null) {
			cb.setMessage("No catalog entry " + id);
			return;
		}
		File dir = null;
		try {
			URI zip = e.getRemoteZipFile();
			cb.setMessage("Copying " + zip);
			dir = Files.createTempDirectory("package").toFile();
			String name = zip.getPath().substring(zip.getPath().lastIndexOf('/') + 1);
			File f = new File(dir, name.isEmpty() ? id + ".zip" : name);
			try (InputStream in = zip.toURL().openStream()) {
				Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			if (e.getFormat() == CatalogFormat.xbrltc) {
				Exception error = TaxonomyPackageURIResolver.getTaxonomyPackageError(f);
				if (error != null)
					throw new IOException(error.getMessage(), error);
				TaxonomyPackageURIResolver.removePackage(id);
				TaxonomyPackageURIResolver.copyFile(f);
			} else
				ZipCascadeURIResolver.installPackage(f, id, e.getName(), e.getUriStartString());
			cb.setMessage(e.getName() + " installed");
		} catch (IOException | IllegalArgumentException x) {
			cb.setMessage(e.getName() + ": " + x.getMessage());
		} finally {
			if (dir != null) {
				for (File f : dir.listFiles())
					f.delete();
				dir.delete();
			}
		}
	}
}
