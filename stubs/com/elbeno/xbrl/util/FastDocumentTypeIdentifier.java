/*
 * Stand-in for the processing library's quick file-kind check: reads a file with StAX, without
 * building it, to tell instances, inline XBRL, taxonomy schemas and linkbases apart.
 */
package com.elbeno.xbrl.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import com.elbeno.xbrl.util.XBRLDocumentContentExplorer.FileType;
import com.elbeno.xbrl.util.zip.ZipEntryFile;

public class FastDocumentTypeIdentifier {

	private static final String XBRLI = "http://www.xbrl.org/2003/instance";
	private static final String LINK = "http://www.xbrl.org/2003/linkbase";
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";
	private static final String XLINK = "http://www.w3.org/1999/xlink";
	private static final String IX = "http://www.xbrl.org/2013/inlineXBRL";
	private static final String IX10 = "http://www.xbrl.org/2008/inlineXBRL";

	private FastDocumentTypeIdentifier() {
	}

	/**
	 * The kind of the file and the documents it refers to. A file that can't be read or parsed is
	 * reported as not XBRL.
	 */
	public static XBRLDocumentContentExplorer getDocumentType(File file) {
		ArrayList<String> schemas = new ArrayList<String>();
		ArrayList<String> linkbases = new ArrayList<String>();
		FileType type = FileType.NOT_XBRL;
		XMLInputFactory f = XMLInputFactory.newInstance();
		f.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		try (InputStream in = file instanceof ZipEntryFile ? ((ZipEntryFile) file).openStream() : new FileInputStream(file)) {
			XMLStreamReader r = f.createXMLStreamReader(in);
			try {
				boolean root = true;
				int depth = 0;
				while (r.hasNext() && !Thread.currentThread().isInterrupted()) {
					int event = r.next();
					if (event == XMLStreamConstants.END_ELEMENT) {
						depth--;
					}
					if (event != XMLStreamConstants.START_ELEMENT) {
						continue;
					}
					depth++;
					String ns = r.getNamespaceURI() == null ? "" : r.getNamespaceURI();
					String name = r.getLocalName();
					if (type == FileType.INSTANCE && depth == 2 && !LINK.equals(ns)) {
						break; // the references of an instance come before its facts
					}
					if (root) {
						root = false;
						if (XBRLI.equals(ns) && "xbrl".equals(name)) {
							type = FileType.INSTANCE;
						} else if (XSD.equals(ns) && "schema".equals(name)) {
							type = FileType.TAXONOMY;
						} else if (LINK.equals(ns) && "linkbase".equals(name)) {
							type = FileType.LINKBASE;
						} else if ("html".equals(name)) {
							type = null; // inline XBRL only when ix elements follow
						} else {
							break;
						}
					}
					if (type == null && (IX.equals(ns) || IX10.equals(ns))) {
						type = FileType.IXBRL;
					}
					String href = r.getAttributeValue(XLINK, "href");
					if (LINK.equals(ns) && "schemaRef".equals(name) && href != null) {
						addOnce(schemas, href);
					} else if (LINK.equals(ns) && "linkbaseRef".equals(name) && href != null) {
						addOnce(linkbases, href);
					} else if (XSD.equals(ns) && ("import".equals(name) || "include".equals(name))) {
						String loc = r.getAttributeValue(null, "schemaLocation");
						if (loc != null) {
							addOnce(schemas, loc);
						}
					} else if (LINK.equals(ns) && "loc".equals(name) && href != null) {
						int hash = href.indexOf('#');
						addOnce(schemas, hash < 0 ? href : href.substring(0, hash));
					}
				}
			} finally {
				r.close();
			}
		} catch (IOException | XMLStreamException | RuntimeException e) {
			type = FileType.NOT_XBRL;
		}
		if (type == null) {
			type = FileType.NOT_XBRL;
		}
		return new XBRLDocumentContentExplorer(type, schemas, linkbases);
	}

	private static void addOnce(ArrayList<String> list, String s) {
		if (!s.isEmpty() && !list.contains(s)) {
			list.add(s);
		}
	}
}
