/* Stand-in for the processing library's XML document built in memory (comments and a document element) that can be written out. */
package com.elbeno.xbrl.om;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/** A document of comments and one document element, written with {@link #write(Writer)}. */
public class XMLDocumentImpl {

	private final List<String> comments = new ArrayList<String>();
	private XMLFragment documentElement;

	public void addComment(String comment) {
		comments.add(comment);
	}

	public void setDocumentElement(XMLFragment root) {
		this.documentElement = root;
	}

	public XMLFragment getDocumentElement() {
		return documentElement;
	}

	/** Writes the document as UTF-8 XML (not indented). */
	public void write(Writer out) throws IOException {
		try {
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
			w.writeStartDocument("UTF-8", "1.0");
			for (String c : comments)
				w.writeComment(c);
			if (documentElement != null)
				documentElement.write(w);
			w.writeEndDocument();
			w.flush();
		} catch (XMLStreamException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public void write(OutputStream out) throws IOException {
		Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		write(w);
		w.flush();
	}

	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		try {
			write(sw);
		} catch (IOException e) {
			return e.toString();
		}
		return sw.toString();
	}
}
