/*
 * Stand-in for the processing library's catalog resolution of DTS documents: the OASIS XML
 * catalogs (XBRLCatalog.xml), the zip catalogs, the installed taxonomy packages and the locations
 * the user gave for documents that could not be read.
 */
package com.elbeno.xbrl.om.resolvers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.elbeno.xbrl.om.taxonomy.StandardSchemas;
import com.elbeno.xbrl.util.RSStaticAndUser;

import net.sf.saxon.s9api.QName;

/**
 * The resolver every container starts with. A document known by its official URI is read, in
 * this order, from the location the user gave for it this session, an OASIS catalog rule
 * (rewriteURI by the longest uriStartString, or uri), a zip catalog, or an installed taxonomy
 * package; its system id stays the official URI, so the documents it refers to are resolved the
 * same way. Null when none knows it.
 */
public class DTSCatalogURIResolver implements URIResolver {

	public static final String NS = "urn:oasis:names:tc:entity:xmlns:xml:catalog";
	/** The root element of an OASIS catalog. */
	public static final QName rootNode = new QName(NS, "catalog");

	/** The rules of the OASIS catalogs: official prefix (or URI) to local location. */
	private static Map<String, URI> rewrites;
	private static Map<String, URI> uris;
	/** The catalog files (path and time) the rules were read from. */
	private static String rulesStamp;

	@Override
	public Source resolve(String href, String base) throws TransformerException {
		URI u = base == null || base.isEmpty() ? URI.create(href) : URI.create(base).resolve(href);
		String s = u.toString();
		int hash = s.indexOf('#');
		if (hash >= 0)
			s = s.substring(0, hash);
		URI local = DynamicCacheCatalogResolver.get(URI.create(s));
		if (local == null)
			local = oasis(s);
		if (local == null)
			local = StandardSchemas.getCopy(s);
		if (local != null) {
			StreamSource ss = new StreamSource(local.toString());
			ss.setSystemId(s);
			try {
				ss.setInputStream(local.toURL().openStream());
			} catch (IOException e) {
				throw new TransformerException(s + " is mapped to " + local + ", which cannot be read: " + e.getMessage(), e);
			}
			return ss;
		}
		Source z = ZipCascadeURIResolver.resolve(s);
		return z != null ? z : TaxonomyPackageURIResolver.resolveInPackages(s, null);
	}

	/** The local location the OASIS catalogs give an official URI, or null. */
	private static synchronized URI oasis(String s) {
		load();
		URI exact = uris.get(s);
		if (exact != null)
			return exact;
		String best = null;
		for (String p : rewrites.keySet())
			if (!p.isEmpty() && s.startsWith(p) && (best == null || p.length() > best.length()))
				best = p;
		return best == null ? null : rewrites.get(best).resolve(s.substring(best.length()));
	}

	private static List<File> catalogs() {
		List<File> l = new ArrayList<File>();
		String paths = RSStaticAndUser.getCatalogPath("XBRLCatalog.xml");
		if (paths != null)
			for (String p : paths.split(";"))
				if (!p.trim().isEmpty())
					l.add(new File(p.trim()));
		return l;
	}

	/** Reads the rules of the OASIS catalogs, again when a catalog file changed. */
	private static void load() {
		StringBuilder stamp = new StringBuilder();
		for (File c : catalogs())
			stamp.append(c.getPath()).append(':').append(c.lastModified()).append(';');
		if (rewrites != null && stamp.toString().equals(rulesStamp))
			return;
		rulesStamp = stamp.toString();
		rewrites = new LinkedHashMap<String, URI>();
		uris = new LinkedHashMap<String, URI>();
		for (File c : catalogs()) {
			if (!c.isFile())
				continue;
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				org.w3c.dom.Document d = f.newDocumentBuilder().parse(c);
				URI base = c.toURI();
				NodeList l = d.getElementsByTagNameNS(NS, "rewriteURI");
				for (int i = 0; i < l.getLength(); i++) {
					Element e = (Element) l.item(i);
					rewrites.put(e.getAttribute("uriStartString"), base.resolve(e.getAttribute("rewritePrefix")));
				}
				l = d.getElementsByTagNameNS(NS, "uri");
				for (int i = 0; i < l.getLength(); i++) {
					Element e = (Element) l.item(i);
					uris.put(e.getAttribute("name"), base.resolve(e.getAttribute("uri")));
				}
			} catch (Exception e) {
				// an unreadable catalog has no rules
			}
		}
	}
}
