/* Stand-in for the processing library's XHTML model: an HTML document written as well-formed XHTML. */
package com.elbeno.xbrl.om.xhtml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.xhtml.elements.ElemHtml;

/**
 * An XHTML document: the html element (with head and body) and the URI it is saved to. The
 * elements are built with this document and added to the tree; {@link #save()} writes it.
 */
public class HTMLDocumentImpl {

	public static final String XHTML = "http://www.w3.org/1999/xhtml";
	/** A no-break space (U+00A0), the content of cells that must not collapse. */
	public static final String nbsp = "\u00A0";

	private final DTSContainer dts;
	private final ElemHtml html;
	private URI baseURI;

	public HTMLDocumentImpl(DTSContainer dts) {
		this.dts = dts;
		this.html = new ElemHtml(this);
		html.setAttribute(new QName(XMLConstants.XML_NS_URI, "lang", "xml"), "en");
	}

	public DTSContainer getDTS() {
		return dts;
	}

	public ElemHtml getElemHtml() {
		return html;
	}

	/** The URI the document is saved to: a URI or a file path. */
	public void setBaseURI(String uri) {
		URI u = null;
		try {
			u = new URI(uri);
			if (u.getScheme() == null || u.getScheme().length() < 2)
				u = null;
		} catch (URISyntaxException e) {
			// a file path
		}
		baseURI = u != null ? u : new File(uri).getAbsoluteFile().toURI();
	}

	public URI getBaseURI() {
		return baseURI;
	}

	/** Writes the document to its base URI (a file). */
	public void save() throws IOException {
		if (baseURI == null)
			throw new IOException("The document has no base URI");
		if (!"file".equals(baseURI.getScheme()))
			throw new IOException("The document can only be saved to a file, not to " + baseURI);
		try (OutputStream out = new FileOutputStream(new File(baseURI))) {
			save(out);
		}
	}

	/** Writes the document as UTF-8 XHTML. */
	public void save(OutputStream out) throws IOException {
		Writer w = new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8);
		write(w);
		w.flush();
	}

	/** Writes the document as XHTML text. */
	public void write(Writer out) throws IOException {
		try {
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
			w.writeStartDocument("UTF-8", "1.0");
			w.writeCharacters("\n");
			html.write(w);
			w.writeEndDocument();
			w.flush();
		} catch (XMLStreamException e) {
			throw new IOException("The document cannot be written: " + e.getMessage(), e);
		}
	}
}
