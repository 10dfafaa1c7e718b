/* Stand-in for the processing library's table linkbase part: a typed dimension value usable as a set element. */
package com.elbeno.xbrl.om.table;

import java.io.StringWriter;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.elbeno.xbrl.om.XMLFragment;

/**
 * A typed dimension value (the element inside xbrldi:typedMember) kept with its serialized text,
 * so that two values with the same content are equal.
 */
public class PackStringAndFragment {

	private final XMLFragment fragment;
	private final String text;

	public PackStringAndFragment(XMLFragment fragment) {
		this.fragment = fragment;
		this.text = serialize(fragment);
	}

	public XMLFragment getFragment() {
		return fragment;
	}

	private static String serialize(XMLFragment f) {
		if (f == null)
			return "";
		StringWriter sw = new StringWriter();
		try {
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
			f.write(w);
			w.flush();
		} catch (XMLStreamException e) {
			return f.getNodeName() + " " + f.getStringValue().trim();
		}
		return sw.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PackStringAndFragment && text.equals(((PackStringAndFragment) o).text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return fragment == null ? "" : fragment.getStringValue().trim();
	}
}
