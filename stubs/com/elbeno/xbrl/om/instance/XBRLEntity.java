/* Stand-in for the processing library's instance model: the entity of a context (identifier, scheme, segment). */
package com.elbeno.xbrl.om.instance;

import java.util.Comparator;
import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.elbeno.xbrl.om.DTSContainer;

/** An xbrli:entity: the identifier with its scheme and an optional segment. */
public class XBRLEntity {

	/** Orders entities by scheme, then identifier. */
	public static final Comparator<XBRLEntity> EntityComparatorInstance = new Comparator<XBRLEntity>() {
		@Override
		public int compare(XBRLEntity a, XBRLEntity b) {
			int c = String.valueOf(a.getScheme()).compareTo(String.valueOf(b.getScheme()));
			return c != 0 ? c : String.valueOf(a.getIdentifier()).compareTo(String.valueOf(b.getIdentifier()));
		}
	};

	private final DTSContainer container;
	private String scheme;
	private String identifier;
	private XBRLSegment segment;

	public XBRLEntity(DTSContainer container, String scheme, String identifier, XBRLSegment segment) {
		this.container = container;
		this.scheme = scheme;
		this.identifier = identifier;
		this.segment = segment;
	}

	public DTSContainer getContainer() {
		return container;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/** The segment, or null. */
	public XBRLSegment getSegment() {
		return segment;
	}

	public void setSegment(XBRLSegment segment) {
		this.segment = segment;
	}

	/** A copy (same container). */
	@Override
	public XBRLEntity clone() {
		return clone(container);
	}

	/** A copy for another container. */
	public XBRLEntity clone(DTSContainer dts) {
		return new XBRLEntity(dts, scheme, identifier, segment == null ? null : (XBRLSegment) segment.copy(dts));
	}

	void write(XMLStreamWriter w) throws XMLStreamException {
		w.writeStartElement(XBRLInstance.XBRLI_PREFIX, "entity", XBRLInstance.XBRLI);
		w.writeStartElement(XBRLInstance.XBRLI_PREFIX, "identifier", XBRLInstance.XBRLI);
		w.writeAttribute("scheme", scheme == null ? "" : scheme);
		w.writeCharacters(identifier == null ? "" : identifier);
		w.writeEndElement();
		if (segment != null && segment.getNumberOfElements() > 0)
			segment.write(w);
		w.writeEndElement();
	}

	/** Same scheme, identifier (whitespace collapsed) and segment content. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof XBRLEntity))
			return false;
		XBRLEntity e = (XBRLEntity) o;
		return Objects.equals(trim(scheme), trim(e.scheme)) && Objects.equals(trim(identifier), trim(e.identifier))
				&& XBRLDimensionsContainer.sameContent(segment, e.segment);
	}

	@Override
	public int hashCode() {
		return Objects.hash(trim(scheme), trim(identifier));
	}

	private static String trim(String s) {
		return s == null ? null : s.trim();
	}

	@Override
	public String toString() {
		return identifier + " (" + scheme + ")";
	}
}
