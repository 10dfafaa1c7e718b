/*
 * Stand-in for the processing library's XML pretty-printer.
 */
package com.elbeno.xbrl.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.transform.stream.StreamSource;

import com.elbeno.xbrl.om.XMLDocumentImpl;

import net.sf.saxon.s9api.XdmNode;

public class XmlFormater {

	private XmlFormater() {
	}

	/** The node written as indented UTF-8 XML. */
	public static byte[] format(XdmNode node) throws IOException {
		return XMLTools.toIndentedBytes(node.asSource());
	}

	/** The document written as indented UTF-8 XML. */
	public static byte[] format(XMLDocumentImpl document) throws IOException {
		return XMLTools.toIndentedBytes(new StreamSource(new StringReader(document.toString())));
	}
}
