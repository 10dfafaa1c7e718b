/* Stand-in for the processing library's instance model: a tuple fact holding other facts. */
package com.elbeno.xbrl.om.instance;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;

import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;

/** A tuple: a fact whose content is a list of facts. Contexts and units are the instance's. */
public class XBRLFactTuple extends XBRLFact implements FactsListElement {

	protected XBRLFactTuple(DTSContainer container, QName name, XBRLTuple definition) {
		super(container, name, definition);
	}

	/** A new, empty tuple; appended to the list when add is true (else the list is only remembered). */
	public static XBRLFactTuple make(XBRLFactsList parent, XBRLTuple tuple, boolean add) {
		XBRLFactTuple t = new XBRLFactTuple(tuple.getContainer(), tuple.getQName(), tuple);
		t.parentList = parent;
		if (add && parent != null)
			parent.add(t);
		return t;
	}

	@Override
	public XBRLTuple getElementDefinition() {
		return super.getElementDefinition() instanceof XBRLTuple ? (XBRLTuple) super.getElementDefinition() : null;
	}

	/** Whether the tuple holds no fact. */
	public boolean isEmpty() {
		return size() == 0;
	}

	/** A tuple has no value of its own; this does nothing. */
	@Override
	public void setValue(XdmValue value) {
	}

	private XBRLInstanceRootNode root() {
		XBRLInstance i = getInstance();
		return i == null ? null : i.getInstanceRootNode();
	}

	@Override
	public Iterator<XBRLContext> getContexts() {
		XBRLInstanceRootNode r = root();
		return r == null ? java.util.Collections.<XBRLContext>emptyIterator() : r.getContexts();
	}

	@Override
	public int getNumberOfContexts() {
		XBRLInstanceRootNode r = root();
		return r == null ? 0 : r.getNumberOfContexts();
	}

	@Override
	public void addContext(XBRLContext context) throws XBRLInconsistentDTSException {
		XBRLInstanceRootNode r = root();
		if (r == null)
			throw new XBRLInconsistentDTSException("The tuple is not in an instance");
		r.addContext(context);
	}

	@Override
	public XBRLContext getContextCompatible(XBRLContext context) {
		XBRLInstanceRootNode r = root();
		return r == null ? null : r.getContextCompatible(context);
	}

	@Override
	public Iterator<XBRLUnit> getUnits() {
		XBRLInstanceRootNode r = root();
		return r == null ? java.util.Collections.<XBRLUnit>emptyIterator() : r.getUnits();
	}

	@Override
	public void addUnit(XBRLUnit unit) throws XBRLInconsistentDTSException {
		XBRLInstanceRootNode r = root();
		if (r == null)
			throw new XBRLInconsistentDTSException("The tuple is not in an instance");
		r.addUnit(unit);
	}

	@Override
	public XBRLUnit getUnitCompatible(XBRLUnit unit) {
		XBRLInstanceRootNode r = root();
		return r == null ? null : r.getUnitCompatible(unit);
	}

	/** Child facts read from a document are made by the instance reader. */
	@Override
	protected XMLFragment createChild(XdmNode child) {
		XBRLFact f = XBRLInstanceRootNode.createFact(getContainer(), child);
		f.parentList = this;
		f.inList = true;
		return f;
	}

	@Override
	public XBRLFact clone(DTSContainer dts) {
		XBRLFactTuple t = new XBRLFactTuple(dts, getNodeName(), getElementDefinition());
		copyInto(t);
		for (XBRLFact f : FactsListSupport.facts(this))
			t.add(f.clone(dts));
		return t;
	}

	@Override
	public void write(XMLStreamWriter w) throws XMLStreamException {
		XBRLInstance.writeStartElement(w, getNodeName());
		XBRLInstance.declareNamespaces(w, getNamespaces());
		for (java.util.Map.Entry<QName, String> a : getAttributes().entrySet())
			XBRLInstance.writeAttribute(w, a.getKey(), a.getValue());
		if (!isNil())
			for (XBRLFact f : FactsListSupport.facts(this))
				if (!f.isBlank())
					f.write(w);
		w.writeEndElement();
	}
}
