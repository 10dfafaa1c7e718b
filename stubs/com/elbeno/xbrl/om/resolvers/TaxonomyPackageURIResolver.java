/* Stand-in for the processing library's taxonomy package support (XBRL Taxonomy Packages 1.0): reading, installing and resolving into package zips. */
package com.elbeno.xbrl.om.resolvers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.elbeno.xbrl.util.RSStaticAndUser;

/**
 * Taxonomy packages (zip files with META-INF/taxonomyPackage.xml and META-INF/catalog.xml)
 * installed in the folders of the "xbrl-packages" catalog path. Documents whose official URI
 * starts with a rewriteURI prefix of a package's catalog are read from the zip.
 */
public class TaxonomyPackageURIResolver {

	private static final String CATALOG_NS = DTSCatalogURIResolver.NS;

	/** The documents of an entry point. */
	public static class EntryPointHRefs extends ArrayList<URI> {
		private static final long serialVersionUID = 1L;
	}

	/** An entry point: its name and documents. */
	public static class EntryPointLangInfo {
		private final String name;
		private final EntryPointHRefs hrefs = new EntryPointHRefs();

		public EntryPointLangInfo(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public EntryPointHRefs getHrefs() {
			return hrefs;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** A taxonomy package zip. */
	public static class TaxonomyPackage {
		private final URI zipFile;
		private String identifier;
		private String name;
		private String version;
		private final List<EntryPointLangInfo> entryPoints = new ArrayList<EntryPointLangInfo>();
		/** rewriteURI prefix to the path in the zip it maps to */
		private final Map<String, String> rewrites = new LinkedHashMap<String, String>();

		TaxonomyPackage(URI zipFile) {
			this.zipFile = zipFile;
		}

		public URI getZipFile() {
			return zipFile;
		}

		public String getIdentifier() {
			return identifier;
		}

		public String getName() {
			return name;
		}

		public String getVersion() {
			return version;
		}

		public Collection<EntryPointLangInfo> getEntryPoints() {
			return entryPoints;
		}

		/** The URI prefixes the package's catalog remaps into the zip. */
		public List<URI> getRemappings() {
			List<URI> l = new ArrayList<URI>();
			for (String p : rewrites.keySet())
				l.add(URI.create(p));
			return l;
		}

		/** The longest rewriteURI prefix of the package that starts an official URI, or null. */
		String prefixOf(String uri) {
			String best = null;
			for (String p : rewrites.keySet())
				if (uri.startsWith(p) && (best == null || p.length() > best.length()))
					best = p;
			return best;
		}

		/** The entry of the zip an official URI is mapped to, or null. */
		public String remap(String uri) {
			String p = prefixOf(uri);
			return p == null ? null : rewrites.get(p) + uri.substring(p.length());
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private static List<TaxonomyPackage> installed;
	/** The zips (path and time) the installed list was read from. */
	private static String installedStamp;

	private TaxonomyPackageURIResolver() {
	}

	private static List<File> folders() {
		List<File> l = new ArrayList<File>();
		String paths = RSStaticAndUser.getCatalogPath("xbrl-packages");
		if (paths != null)
			for (String p : paths.split(";"))
				if (!p.trim().isEmpty())
					l.add(new File(p.trim()));
		return l;
	}

	/** The zips of the packages folders with their times: the list is read again when it changes. */
	private static String stamp() {
		StringBuilder sb = new StringBuilder();
		for (File f : folders()) {
			File[] files = f.listFiles();
			if (files != null)
				for (File z : files)
					sb.append(z.getPath()).append(':').append(z.lastModified()).append(';');
		}
		return sb.toString();
	}

	/** Reads the installed packages, again when the packages folders changed (the argument is not used). */
	public static synchronized void checkIsLoaded(Object ignored) {
		String stamp = stamp();
		if (installed == null || !stamp.equals(installedStamp)) {
			installedStamp = stamp;
			installed = new ArrayList<TaxonomyPackage>();
			for (File f : folders())
				for (Object p : getPackages(f))
					installed.add((TaxonomyPackage) p);
		}
	}

	private static synchronized void reload() {
		installed = null;
		checkIsLoaded(null);
	}

	/** The packages of the zips in a folder. */
	public static Collection<Object> getPackages(File folder) {
		List<Object> l = new ArrayList<Object>();
		File[] files = folder.listFiles();
		if (files != null)
			for (File f : files)
				if (f.isFile() && f.getName().toLowerCase().endsWith(".zip")) {
					TaxonomyPackage p = getPackage(f);
					if (p != null)
						l.add(p);
				}
		return l;
	}

	/** The package of a zip, or null when it is not a valid taxonomy package. */
	public static TaxonomyPackage getPackage(File zip) {
		try {
			return read(zip);
		} catch (Exception e) {
			return null;
		}
	}

	/** Why a zip is not a valid taxonomy package, or null when it is one. */
	public static Exception getTaxonomyPackageError(File zip) {
		try {
			read(zip);
			return null;
		} catch (Exception e) {
			return e;
		}
	}

	private static TaxonomyPackage read(File zip) throws Exception {
		try (ZipFile z = new ZipFile(zip)) {
			ZipEntry meta = null;
			ZipEntry catalog = null;
			for (Enumeration<? extends ZipEntry> en = z.entries(); en.hasMoreElements();) {
				ZipEntry e = en.nextElement();
				String n = e.getName();
				if (n.endsWith("META-INF/taxonomyPackage.xml") && (meta == null || n.length() < meta.getName().length()))
					meta = e;
				if (n.endsWith("META-INF/catalog.xml") && (catalog == null || n.length() < catalog.getName().length()))
					catalog = e;
			}
			if (meta == null)
				throw new IOException(zip.getName() + " has no META-INF/taxonomyPackage.xml");
			TaxonomyPackage p = new TaxonomyPackage(zip.toURI());
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document d;
			try (InputStream in = z.getInputStream(meta)) {
				d = f.newDocumentBuilder().parse(in);
			}
			Element root = d.getDocumentElement();
			p.identifier = text(root, "identifier");
			p.name = text(root, "name");
			p.version = text(root, "version");
			if (p.name == null)
				p.name = zip.getName();
			for (Element ep : children(root, "entryPoints", "entryPoint")) {
				EntryPointLangInfo info = new EntryPointLangInfo(text(ep, "name") == null ? p.name : text(ep, "name"));
				for (Element doc : children(ep, null, "entryPointDocument"))
					info.hrefs.add(URI.create(doc.getAttribute("href").trim()));
				p.entryPoints.add(info);
			}
			if (catalog != null) {
				String dir = catalog.getName().substring(0, catalog.getName().length() - "catalog.xml".length());
				try (InputStream in = z.getInputStream(catalog)) {
					Document c = f.newDocumentBuilder().parse(in);
					NodeList rw = c.getElementsByTagNameNS(CATALOG_NS, "rewriteURI");
					for (int i = 0; i < rw.getLength(); i++) {
						Element r = (Element) rw.item(i);
						String target = URI.create("zip:/" + dir).resolve(r.getAttribute("rewritePrefix")).normalize().getPath().substring(1);
						p.rewrites.put(r.getAttribute("uriStartString"), target);
					}
				}
			}
			return p;
		}
	}

	private static String text(Element parent, String local) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && local.equals(n.getLocalName()))
				return n.getTextContent().trim();
		return null;
	}

	private static List<Element> children(Element parent, String wrapper, String local) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				if (wrapper != null && wrapper.equals(n.getLocalName()))
					l.addAll(children((Element) n, null, local));
				else if (local.equals(n.getLocalName()))
					l.add((Element) n);
			}
		return l;
	}

	/** Copies a zip into the first packages folder and returns the copy. */
	public static Path copyFile(File zip) throws IOException {
		List<File> f = folders();
		if (f.isEmpty())
			throw new IOException("No folder for taxonomy packages is configured");
		f.get(0).mkdirs();
		Path target = new File(f.get(0), zip.getName()).toPath();
		Files.copy(zip.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
		reload();
		return target;
	}

	/** The identifiers of the installed packages. */
	public static synchronized Set<String> installedPackagesIDs() {
		checkIsLoaded(null);
		Set<String> s = new LinkedHashSet<String>();
		for (TaxonomyPackage p : installed)
			s.add(p.getIdentifier() != null ? p.getIdentifier() : p.getName());
		return s;
	}

	private static synchronized TaxonomyPackage byId(String id) {
		checkIsLoaded(null);
		for (TaxonomyPackage p : installed)
			if (id.equals(p.getIdentifier()) || id.equals(p.getName()))
				return p;
		return null;
	}

	/** The version of an installed package, or null. */
	public static String getVersion(String id) {
		TaxonomyPackage p = byId(id);
		return p == null ? null : p.getVersion();
	}

	/** Deletes an installed package. */
	public static void removePackage(String id) throws IOException {
		TaxonomyPackage p = byId(id);
		if (p != null) {
			Files.deleteIfExists(new File(p.getZipFile()).toPath());
			reload();
		}
	}

	/** The entry of the static catalog for a package (by identifier or name), or null. */
	public static RSRemoteCatalogResolver.StaticCatalogEntry getStaticCatalogEntry(TaxonomyPackage p) {
		RSRemoteCatalogResolver.StaticCatalogEntry e = p.getIdentifier() == null ? null : RSRemoteCatalogResolver.getEntry(p.getIdentifier());
		return e != null ? e : RSRemoteCatalogResolver.getEntry(p.getName());
	}

	/** A document of an installed package (read from the zip, known by its official URI), or null. */
	public static Source resolveInPackages(String href, String base) throws TransformerException {
		URI u = base == null ? URI.create(href) : URI.create(base).resolve(href);
		String s = u.toString();
		int hash = s.indexOf('#');
		if (hash >= 0)
			s = s.substring(0, hash);
		TaxonomyPackage best = null;
		synchronized (TaxonomyPackageURIResolver.class) {
			checkIsLoaded(null);
			for (TaxonomyPackage p : installed) {
				String prefix = p.prefixOf(s);
				if (prefix != null && (best == null || prefix.length() > best.prefixOf(s).length()))
					best = p;
			}
		}
		if (best == null)
			return null;
		String entry = best.remap(s);
		try (ZipFile z = new ZipFile(new File(best.getZipFile()))) {
			ZipEntry e = z.getEntry(entry);
			if (e == null)
				throw new TransformerException(s + " is not in the package " + best.getZipFile() + " (" + entry + ")");
			try (InputStream in = z.getInputStream(e)) {
				return new StreamSource(new ByteArrayInputStream(in.readAllBytes()), s);
			}
		} catch (IOException x) {
			throw new TransformerException(s + ": the package " + best.getZipFile() + " cannot be read: " + x.getMessage(), x);
		}
	}
}
