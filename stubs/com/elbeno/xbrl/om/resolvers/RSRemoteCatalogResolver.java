/*
 * Stand-in for the processing library's remote catalog resolver (only the members this code calls).
 * The catalog is read from its local copy; nothing is downloaded.
 */
package com.elbeno.xbrl.om.resolvers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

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

	private static final String SYNC_KEY = "synchronizeRemoteCatalog";
	private static List<StaticCatalogEntry> entries;

	private RSRemoteCatalogResolver() {
	}

	/** The local copy of the catalog: entry elements with the attributes of a StaticCatalogEntry. */
	private static File localFile() {
		return new File(RSStaticAndUser.getCatalogPath("RSRemoteCatalog.xml"));
	}

	/** The entries of the local copy of the catalog (read once). */
	public static synchronized Collection<StaticCatalogEntry> getEntries() {
		if (entries == null) {
			entries = new ArrayList<StaticCatalogEntry>();
			File f = localFile();
			if (f.isFile()) {
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setNamespaceAware(true);
					Document d = dbf.newDocumentBuilder().parse(f);
					NodeList l = d.getElementsByTagNameNS("*", "entry");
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

	/** The remote catalog is not consulted: the time of the local copy. */
	public static Date getRemoteFileLastTimeUpdated() {
		return getLocalFileLastTimeUpdated();
	}

	public static boolean getSynchronizeRemoteCatalog() {
		return Preferences.userNodeForPackage(RSRemoteCatalogResolver.class).getBoolean(SYNC_KEY, false);
	}

	public static void setSynchronizeRemoteCatalog(boolean sync) {
		Preferences.userNodeForPackage(RSRemoteCatalogResolver.class).putBoolean(SYNC_KEY, sync);
	}

	/** Downloading the catalog needs the network, which the stand-in does not use. */
	public static void updateRemoteCatalog() throws IOException {
		throw new IOException("The remote catalog cannot be downloaded: no network access");
	}

	/** Reads the local copy again. */
	public static synchronized void processNewFile(InstallCallBack cb) {
		entries = null;
		getEntries();
		if (cb != null)
			cb.setMessage(entries.size() + " catalog entries");
	}

	/** Installs the package of an entry when its zip is a local file; reports otherwise. */
	public static void installEntry(String id, InstallCallBack cb) {
		StaticCatalogEntry e = getEntry(id);
		if (e == null) {
			cb.setMessage("No catalog entry " + id);
			return;
		}
		URI zip = e.getRemoteZipFile();
		if (zip == null || !"file".equals(zip.getScheme())) {
			cb.setMessage(e.getName() + ": " + zip + " cannot be downloaded (no network access)");
			return;
		}
		try {
			File f = new File(zip);
			if (e.getFormat() == CatalogFormat.xbrltc)
				TaxonomyPackageURIResolver.copyFile(f);
			else {
				File dir = new File(RSStaticAndUser.getCatalogPath("RSZIPCatalog.xml")).getParentFile();
				Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			cb.setMessage(e.getName() + " installed");
		} catch (IOException x) {
			cb.setMessage(e.getName() + ": " + x.getMessage());
		}
	}
}
