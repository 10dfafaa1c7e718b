/* Stand-in for the processing library's instance model: an item fact (a value in a context). */
package com.elbeno.xbrl.om.instance;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.errors.XBRLRuntimeException;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;

import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmEmptySequence;
import net.sf.saxon.s9api.XdmValue;

/** An item: a value reported in a context (numeric items also have a unit). */
public abstract class XBRLFactItem extends XBRLFact {

	public static final QName CONTEXT_REF = new QName("contextRef");

	protected XBRLContext context;
	/** The contextRef as read, kept while it does not resolve. */
	protected String contextRef;
	private boolean blank;

	protected XBRLFactItem(DTSContainer container, QName name, XBRLItem definition) {
		super(container, name, definition);
	}

	@Override
	public XBRLItem getElementDefinition() {
		return super.getElementDefinition() instanceof XBRLItem ? (XBRLItem) super.getElementDefinition() : null;
	}

	/** The context, or null when the fact has none or its contextRef does not resolve. */
	public XBRLContext getContext() {
		return context;
	}

	/** Sets the context; a context new to the instance of a fact in it is added to the instance. */
	public void setContext(XBRLContext context) {
		this.context = context;
		this.contextRef = null;
		if (inList && parentList != null)
			FactsListSupport.adopt(parentList, this);
		changed();
	}

	/** The id of the context: the resolved context's, or the contextRef as read. */
	public String getContextRef() {
		return context != null ? context.getId() : contextRef;
	}

	@Override
	public boolean isBlank() {
		return blank;
	}

	/** A blank fact has no value yet and is not written. */
	public void setBlank(boolean blank) {
		this.blank = blank;
	}

	/** The value as a Saxon value: empty for a nil or blank fact, else the string value. */
	public XdmValue getValue() {
		if (isNil() || blank)
			return XdmEmptySequence.getInstance();
		return new XdmAtomicValue(getStringValue());
	}

	/**
	 * Sets the value from a Saxon value; a fact being filled stops being blank and nil.
	 * @throws XBRLRuntimeException the value does not fit the item
	 */
	@Override
	public void setValue(XdmValue value) {
		blank = false;
		if (isNil())
			setNil(false);
		super.setValue(value);
	}

	@Override
	public void setValue(String text) {
		blank = false;
		super.setValue(text);
		changed();
	}

	@Override
	public void setNil(boolean nil) {
		super.setNil(nil);
		changed();
	}

	/** Copies the item part of the fact. */
	protected void copyItemInto(XBRLFactItem f, DTSContainer dts) {
		copyInto(f);
		f.context = context;
		f.contextRef = getContextRef();
		f.blank = blank;
		if (getNumberOfElements() == 0)
			f.setValue(isNil() ? null : getStringValue());
		if (isNil())
			f.setNil(true);
	}

	/** Reads contextRef (and the rest) from the attributes read from the document. */
	@Override
	protected void afterRead() {
		contextRef = getAttributeValue(CONTEXT_REF);
		setAttribute(CONTEXT_REF, null);
	}

	/** Writes the start tag and the attributes the item keeps itself, then the others. */
	protected void writeStart(XMLStreamWriter w) throws XMLStreamException {
		QName n = getNodeName();
		XBRLInstance.writeStartElement(w, n);
		XBRLInstance.declareNamespaces(w, getNamespaces());
		String id = getId();
		if (id != null)
			w.writeAttribute("id", id);
		String cref = context != null ? context.getOrGenerateId() : contextRef;
		if (cref != null)
			w.writeAttribute("contextRef", cref);
	}

	/** Writes the attributes not kept in fields (id aside). */
	protected void writeOtherAttributes(XMLStreamWriter w) throws XMLStreamException {
		for (Map.Entry<QName, String> a : getAttributes().entrySet()) {
			QName q = a.getKey();
			if (q.equals(ID))
				continue;
			XBRLInstance.writeAttribute(w, q, a.getValue());
		}
	}

	@Override
	public void write(XMLStreamWriter w) throws XMLStreamException {
		writeStart(w);
		writeOtherAttributes(w);
		if (!isNil())
			w.writeCharacters(getStringValue());
		w.writeEndElement();
	}
}
