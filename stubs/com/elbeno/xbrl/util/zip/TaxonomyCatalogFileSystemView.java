/*
 * Stand-in for the processing library's zip browsing: the view of an installed taxonomy package,
 * whose files are known by the URIs its catalog maps to them.
 */
package com.elbeno.xbrl.util.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import com.elbeno.xbrl.om.resolvers.TaxonomyPackageURIResolver.TaxonomyPackage;
import com.elbeno.xbrl.util.URITools;

/**
 * The files of a taxonomy package (a zip with META-INF/catalog.xml under its top folder). A file
 * that a rewriteURI rule of the catalog covers reports the URI the rule maps to it; any other file
 * reports its jar: URI.
 */
public class TaxonomyCatalogFileSystemView extends ZipTreeFileSystemView {

	private static final String CATALOG_NS = "urn:oasis:names:tc:entity:xmlns:xml:catalog";

	/** Folder in the zip (ending with "/") to URI start string, longest folder first. */
	private final Map<String, String> rewrites = new LinkedHashMap<String, String>();
	private final URI jarBase;

	public TaxonomyCatalogFileSystemView(TaxonomyPackage taxonomyPackage) {
		File zip = new File(taxonomyPackage.getZipFile());
		jarBase = URI.create("jar:" + zip.toURI() + "!/");
		try {
			readCatalog(zip);
			setTree(new ZipTree(zip, "", this::uriOf));
		} catch (IOException | XMLStreamException e) {
			throw new IllegalArgumentException("Can't read the taxonomy package " + zip + ": " + e.getMessage(), e);
		}
	}

	private URI uriOf(String path) {
		for (Map.Entry<String, String> r : rewrites.entrySet()) {
			if (path.startsWith(r.getKey())) {
				return URI.create(r.getValue() + URITools.encodeUri(path.substring(r.getKey().length())));
			}
		}
		return URI.create(jarBase + URITools.encodeUri(path));
	}

	/** Reads the rewriteURI rules of the package's catalog (the one nearest the top). */
	private void readCatalog(File zip) throws IOException, XMLStreamException {
		try (ZipFile zf = new ZipFile(zip)) {
			ZipEntry catalog = null;
			Enumeration<? extends ZipEntry> en = zf.entries();
			while (en.hasMoreElements()) {
				ZipEntry e = en.nextElement();
				String name = e.getName();
				if ((name.equals("META-INF/catalog.xml") || name.endsWith("/META-INF/catalog.xml"))
						&& (catalog == null || name.length() < catalog.getName().length())) {
					catalog = e;
				}
			}
			if (catalog == null) {
				return;
			}
			URI catalogURI = URI.create("file:/" + URITools.encodeUri(catalog.getName()));
			List<String[]> rules = new ArrayList<String[]>();
			XMLInputFactory f = XMLInputFactory.newInstance();
			f.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			try (InputStream in = zf.getInputStream(catalog)) {
				XMLStreamReader r = f.createXMLStreamReader(in);
				while (r.hasNext()) {
					if (r.next() == XMLStreamConstants.START_ELEMENT && CATALOG_NS.equals(r.getNamespaceURI())
							&& "rewriteURI".equals(r.getLocalName())) {
						String start = r.getAttributeValue(null, "uriStartString");
						String prefix = r.getAttributeValue(null, "rewritePrefix");
						if (start != null && prefix != null) {
							String folder = catalogURI.resolve(prefix.trim()).normalize().getPath().substring(1);
							if (!folder.isEmpty() && !folder.endsWith("/")) {
								folder += "/";
							}
							rules.add(new String[] { folder, start.trim() });
						}
					}
				}
				r.close();
			}
			rules.sort((a, b) -> b[0].length() - a[0].length());
			for (String[] rule : rules) {
				rewrites.putIfAbsent(rule[0], rule[1]);
			}
		}
	}
}
