/* Stand-in for the processing library's zip catalogs (RSZIPCatalog.xml): zips of documents mapped to URI prefixes. */
package com.elbeno.xbrl.om.resolvers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.elbeno.xbrl.util.RSStaticAndUser;

import net.sf.saxon.s9api.QName;

/**
 * The zip catalogs named by the "RSZIPCatalog.xml" catalog path: each package element maps a
 * URI prefix (uriStartString) to a zip file (file, path inside it, name).
 */
public class ZipCascadeURIResolver {

	public static final String NS = "http://www.reportingstandard.com/ZIPCatalogs/2011";
	/** The root element of a zip catalog. */
	public static final QName rootNode = new QName(NS, "ZIPcatalog");

	/** One package of a zip catalog. */
	public static class ZipPackage {
		final String name;
		final String uriStartString;
		final File file;
		final String path;

		ZipPackage(String name, String uriStartString, File file, String path) {
			this.name = name;
			this.uriStartString = uriStartString;
			this.file = file;
			this.path = path;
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

	private ZipCascadeURIResolver() {
	}

	/** The packages of the zip catalogs (read once). */
	public static synchronized Collection<ZipPackage> installedPackages() {
		if (installed == null) {
			installed = new ArrayList<ZipPackage>();
			String paths = RSStaticAndUser.getCatalogPath("RSZIPCatalog.xml");
			if (paths != null)
				for (String p : paths.split(";"))
					if (!p.trim().isEmpty())
						read(new File(p.trim()));
		}
		return installed;
	}

	private static void read(File catalog) {
		if (!catalog.isFile())
			return;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document d = f.newDocumentBuilder().parse(catalog);
			NodeList l = d.getElementsByTagNameNS(NS, "package");
			for (int i = 0; i < l.getLength(); i++) {
				Element e = (Element) l.item(i);
				File zip = new File(catalog.getParentFile(), e.getAttribute("file"));
				String name = e.getAttribute("name").isEmpty() ? zip.getName() : e.getAttribute("name");
				installed.add(new ZipPackage(name, e.getAttribute("uriStartString"), zip, e.getAttribute("path")));
			}
		} catch (Exception e) {
			// an unreadable catalog has no packages
		}
	}

	/** The names of the installed packages. */
	public static Set<String> installedPackagesIDs() {
		Set<String> s = new LinkedHashSet<String>();
		for (ZipPackage p : installedPackages())
			s.add(p.getName());
		return s;
	}

	/** Zip catalogs carry no version: "" for an installed package, null otherwise. */
	public static String getVersion(String id) {
		return installedPackagesIDs().contains(id) ? "" : null;
	}

	/** Deletes the zip of a package. */
	public static synchronized void removePackage(String id) throws IOException {
		for (ZipPackage p : new ArrayList<ZipPackage>(installedPackages()))
			if (p.getName().equals(id)) {
				Files.deleteIfExists(p.getFile().toPath());
				installed.remove(p);
			}
	}
}
