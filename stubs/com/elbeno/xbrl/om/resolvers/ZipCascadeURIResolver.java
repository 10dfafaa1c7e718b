/* Stand-in for the processing library's zip catalogs (RSZIPCatalog.xml): zips of documents mapped to URI prefixes. */
package com.elbeno.xbrl.om.resolvers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.elbeno.xbrl.util.RSStaticAndUser;

import net.sf.saxon.s9api.QName;

/**
 * The zip catalogs named by the "RSZIPCatalog.xml" catalog path: each package element maps a
 * URI prefix (uriStartString) to a zip file (file, relative to the catalog, path inside it, name,
 * case, and the id of the remote catalog entry it was installed from). Documents whose official
 * URI starts with a prefix are read from the zip.
 */
public class ZipCascadeURIResolver {

	public static final String NS = "http://www.reportingstandard.com/ZIPCatalogs/2011";
	/** The root element of a zip catalog. */
	public static final QName rootNode = new QName(NS, "ZIPcatalog");

	/** One package of a zip catalog. */
	public static class ZipPackage {
		final String id;
		final String name;
		final String uriStartString;
		final File file;
		final String path;
		final boolean insensitive;

		ZipPackage(String id, String name, String uriStartString, File file, String path, boolean insensitive) {
			this.id = id;
			this.name = name;
			this.uriStartString = uriStartString;
			this.file = file;
			this.path = path;
			this.insensitive = insensitive;
		}

		public String getName() {
			return name;
		}

		public String getUriStartString() {
			return uriStartString;
		}

		public File getFile() {
			return file;
		}

		public String getPath() {
			return path;
		}
	}

	private static List<ZipPackage> installed;
	/** The catalog files (path and time) the list was read from. */
	private static String installedStamp;

	private ZipCascadeURIResolver() {
	}

	private static List<File> catalogs() {
		List<File> l = new ArrayList<File>();
		String paths = RSStaticAndUser.getCatalogPath("RSZIPCatalog.xml");
		if (paths != null)
			for (String p : paths.split(";"))
				if (!p.trim().isEmpty())
					l.add(new File(p.trim()));
		return l;
	}

	/** The packages of the zip catalogs, read again when a catalog file changed. */
	public static synchronized Collection<ZipPackage> installedPackages() {
		StringBuilder stamp = new StringBuilder();
		for (File c : catalogs())
			stamp.append(c.getPath()).append(':').append(c.lastModified()).append(';');
		if (installed == null || !stamp.toString().equals(installedStamp)) {
			installedStamp = stamp.toString();
			installed = new ArrayList<ZipPackage>();
			for (File c : catalogs())
				read(c);
		}
		return installed;
	}

	private static void read(File catalog) {
		if (!catalog.isFile())
			return;
		try {
			NodeList l = parse(catalog).getElementsByTagNameNS(NS, "package");
			for (int i = 0; i < l.getLength(); i++) {
				Element e = (Element) l.item(i);
				File zip = new File(catalog.getParentFile(), e.getAttribute("file"));
				String name = e.getAttribute("name").isEmpty() ? zip.getName() : e.getAttribute("name");
				String id = e.getAttribute("id").isEmpty() ? name : e.getAttribute("id");
				installed.add(new ZipPackage(id, name, e.getAttribute("uriStartString"), zip, e.getAttribute("path"),
						"insensitive".equalsIgnoreCase(e.getAttribute("case"))));
			}
		} catch (Exception e) {
			// an unreadable catalog has no packages
		}
	}

	private static Document parse(File catalog) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(catalog);
	}

	/** The ids of the installed packages (the id of their remote catalog entry, else their name). */
	public static Set<String> installedPackagesIDs() {
		Set<String> s = new LinkedHashSet<String>();
		for (ZipPackage p : installedPackages())
			s.add(p.id);
		return s;
	}

	/** Zip catalogs carry no version: "" for an installed package, null otherwise. */
	public static String getVersion(String id) {
		return installedPackagesIDs().contains(id) ? "" : null;
	}

	/** Deletes the zip of a package and its package element. */
	public static synchronized void removePackage(String id) throws IOException {
		for (ZipPackage p : new ArrayList<ZipPackage>(installedPackages()))
			if (p.id.equals(id)) {
				Files.deleteIfExists(p.getFile().toPath());
				editCatalog(id, null);
			}
	}

	/**
	 * Copies a zip next to the first zip catalog and adds its package element (replacing the one
	 * of the same id).
	 */
	public static synchronized void installPackage(File zip, String id, String name, String uriStartString) throws IOException {
		File catalog = catalogs().get(0);
		catalog.getAbsoluteFile().getParentFile().mkdirs();
		Files.copy(zip.toPath(), new File(catalog.getAbsoluteFile().getParentFile(), zip.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		Element e = editCatalog(id, catalog);
		e.setAttribute("id", id);
		e.setAttribute("name", name);
		e.setAttribute("file", zip.getName());
		e.setAttribute("uriStartString", uriStartString);
		save(e.getOwnerDocument(), catalog);
	}

	/**
	 * Drops the package elements of an id from the catalogs; with a catalog to add to, returns a
	 * new package element of it (not saved yet).
	 */
	private static Element editCatalog(String id, File addTo) throws IOException {
		Element added = null;
		for (File c : catalogs()) {
			if (!c.isFile() && !c.equals(addTo))
				continue;
			try {
				Document d;
				if (c.isFile())
					d = parse(c);
				else {
					DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
					f.setNamespaceAware(true);
					d = f.newDocumentBuilder().newDocument();
					d.appendChild(d.createElementNS(NS, "ZIPcatalog"));
				}
				NodeList l = d.getElementsByTagNameNS(NS, "package");
				for (int i = l.getLength() - 1; i >= 0; i--) {
					Element e = (Element) l.item(i);
					if (id.equals(e.getAttribute("id")) || id.equals(e.getAttribute("name")))
						e.getParentNode().removeChild(e);
				}
				if (c.equals(addTo)) {
					added = d.createElementNS(NS, "package");
					d.getDocumentElement().appendChild(added);
				} else
					save(d, c);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(c + ": " + e.getMessage(), e);
			}
		}
		return added;
	}

	/** Writes a DOM document as indented XML. */
	static void save(Document d, File file) throws IOException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(d), new StreamResult(file));
		} catch (TransformerException e) {
			throw new IOException(file + " cannot be written: " + e.getMessage(), e);
		}
	}

	/** A document of a zip catalog (known by its official URI), or null. */
	public static Source resolve(String uri) throws TransformerException {
		ZipPackage best = null;
		for (ZipPackage p : installedPackages())
			if (startsWith(uri, p) && (best == null || p.uriStartString.length() > best.uriStartString.length()))
				best = p;
		if (best == null)
			return null;
		String entryName = (best.path == null ? "" : best.path) + uri.substring(best.uriStartString.length());
		try (ZipFile z = new ZipFile(best.file)) {
			ZipEntry entry = z.getEntry(entryName);
			for (Enumeration<? extends ZipEntry> en = z.entries(); entry == null && best.insensitive && en.hasMoreElements();) {
				ZipEntry e = en.nextElement();
				if (e.getName().equalsIgnoreCase(entryName))
					entry = e;
			}
			if (entry == null)
				throw new TransformerException(uri + " is not in " + best.file + " (" + entryName + ")");
			try (InputStream in = z.getInputStream(entry)) {
				return new StreamSource(new ByteArrayInputStream(in.readAllBytes()), uri);
			}
		} catch (IOException e) {
			throw new TransformerException(uri + ": " + best.file + " cannot be read: " + e.getMessage(), e);
		}
	}

	private static boolean startsWith(String uri, ZipPackage p) {
		if (p.uriStartString.isEmpty() || uri.length() < p.uriStartString.length())
			return false;
		return p.insensitive ? uri.regionMatches(true, 0, p.uriStartString, 0, p.uriStartString.length()) : uri.startsWith(p.uriStartString);
	}
}
