/* Stand-in for the processing library's instance model: a fact (item or tuple). */
package com.elbeno.xbrl.om.instance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import net.sf.saxon.om.Item;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;
import net.sf.saxon.s9api.XdmValue;

/**
 * A fact of an instance: an element whose name is a concept. Each fact has a code unique in the
 * running program. A fact belongs to a facts list (the instance root or a tuple).
 */
public abstract class XBRLFact extends XMLFragment {

	private static final AtomicInteger codes = new AtomicInteger();

	private final int code = codes.incrementAndGet();
	protected XMLElementDefinition definition;
	XBRLFactsList parentList;
	boolean inList;
	boolean removed;
	private boolean deleted;
	private final List<Object> history = new ArrayList<Object>();

	protected XBRLFact(DTSContainer container, QName name, XMLElementDefinition definition) {
		super(container, name);
		this.definition = definition;
	}

	// ------------------------------------------------------------------ factories

	/** A new fraction item; added at the end of the list when add is true. */
	public static XBRLFactItem createFractionItemInstance(XBRLFactsList parent, XBRLItem item, XBRLContext context, XBRLUnit unit,
			BigDecimal numerator, BigDecimal denominator, boolean add) {
		XBRLFactNumeric f = new XBRLFactNumeric(parent, context, item, unit, null, XBRLFactNumeric.INF, XBRLNumber.ExactitudeMode.DECIMALS, null, false);
		f.setFraction(numerator, denominator);
		if (add)
			parent.add(f);
		return f;
	}

	/** A new non-numeric item with a value (null: an empty value); added at the end of the list when add is true. */
	public static XBRLFactItem createNonNumericItemInstance(XBRLFactsList parent, XBRLItem item, XBRLContext context, String value, boolean add) {
		XBRLFactNonNumeric f = new XBRLFactNonNumeric(parent, context, item, false);
		if (value != null)
			f.setValue(value);
		if (add)
			parent.add(f);
		return f;
	}

	/** A new numeric item; a null value makes a blank fact. */
	public static XBRLFactItem createNumericItemInstance(XBRLFactsList parent, XBRLItem item, XBRLContext context, XBRLUnit unit,
			Number value, XBRLNumber.ExactitudeMode mode, int exactitude, boolean add) {
		return new XBRLFactNumeric(parent, context, item, unit, value, exactitude, mode, null, add);
	}

	/** A new, empty tuple. */
	public static XBRLFactTuple createTupleInstance(XBRLFactsList parent, XBRLTuple tuple, boolean add) {
		return XBRLFactTuple.make(parent, tuple, add);
	}

	// ------------------------------------------------------------------ model

	/** The concept of the fact, or null when the DTS does not declare it. */
	public XMLElementDefinition getElementDefinition() {
		if (definition == null && getContainer() != null && getNodeName() != null)
			definition = getContainer().getConcept(getNodeName());
		return definition;
	}

	/** The list holding the fact (the instance root or a tuple), or null. */
	public XBRLFactsList getParentXBRLFactsList() {
		return parentList;
	}

	/** Same as {@link #getParentXBRLFactsList()}. */
	public XBRLFactsList getParentXBRL() {
		return parentList;
	}

	/** The instance holding the fact, or null. */
	public XBRLInstance getInstance() {
		return parentList == null ? null : parentList.getInstance();
	}

	/** The position of the fact in its list (0 first), or -1. */
	public int getSiblingPosition() {
		if (parentList == null)
			return -1;
		int i = 0;
		for (java.util.Iterator<XBRLFact> it = parentList.iterator(); it.hasNext(); i++)
			if (it.next() == this)
				return i;
		return -1;
	}

	/**
	 * The element node of the fact in the Saxon tree of its instance: the node it was read from
	 * while the instance is unchanged, else its node in the rebuilt tree. Null for a fact in no
	 * instance (or a blank one, which is not written).
	 */
	public XdmNode getDocument() {
		XBRLInstance i = inList ? getInstance() : null;
		if (i == null)
			return getXdmNode();
		if (getXdmNode() != null && i.isReadDocumentCurrent())
			return getXdmNode();
		if (isBlank())
			return null;
		List<Integer> path = new ArrayList<Integer>();
		for (XBRLFact f = this; f != null; f = f.parentList instanceof XBRLFactTuple ? (XBRLFactTuple) f.parentList : null) {
			int k = 0;
			for (java.util.Iterator<XBRLFact> it = f.parentList.iterator(); it.hasNext();) {
				XBRLFact x = it.next();
				if (x == f)
					break;
				if (!x.isBlank())
					k++;
			}
			path.add(0, k);
		}
		XdmNode doc = i.getDocument();
		XdmNode cur = doc == null ? null : DTSContainer.documentElement(doc);
		for (int k : path) {
			if (cur == null)
				return null;
			cur = nthFactElement(cur, k, cur.getParent() != null && cur.getParent().getNodeKind() == XdmNodeKind.DOCUMENT);
		}
		return cur;
	}

	private static XdmNode nthFactElement(XdmNode parent, int n, boolean root) {
		int k = 0;
		XdmSequenceIterator it = parent.axisIterator(Axis.CHILD);
		while (it.hasNext()) {
			XdmNode c = (XdmNode) it.next();
			if (c.getNodeKind() != XdmNodeKind.ELEMENT)
				continue;
			String ns = c.getNodeName().getNamespaceURI();
			if (root && (XBRLInstance.XBRLI.equals(ns) || XBRLInstance.LINK.equals(ns)))
				continue;
			if (k++ == n)
				return c;
		}
		return null;
	}

	/** A number unique to this fact in the running program. */
	public int getCode() {
		return code;
	}

	/** Whether the fact has no value to report yet (an empty cell). */
	public boolean isBlank() {
		return false;
	}

	/**
	 * Whether the fact is no longer in the list it was in (removed or deleted). A new fact that
	 * was never added to its list (an edit not yet committed) is not dead.
	 */
	@Override
	public boolean isDead() {
		return removed || deleted;
	}

	/** Whether {@link #delete()} was called. */
	public boolean isDeleted() {
		return deleted;
	}

	/** Removes the fact from its list and marks it deleted. */
	public void delete() {
		if (parentList != null && inList)
			parentList.remove(this);
		deleted = true;
	}

	/** The recorded changes of the fact (none are recorded by this model). */
	public Collection<Object> getHistory() {
		return Collections.unmodifiableList(history);
	}

	public String getHistoryAsString() {
		StringBuilder sb = new StringBuilder();
		for (Object o : history)
			sb.append(o).append('\n');
		return sb.toString();
	}

	/** Sets an attribute from a boolean, a Saxon atomic value or any object (by its string value). */
	public void addAttribute(QName name, Object value) {
		String s;
		if (value instanceof Item)
			s = ((Item) value).getStringValue();
		else if (value instanceof XdmItem)
			s = ((XdmItem) value).getStringValue();
		else
			s = String.valueOf(value);
		if (name.getNamespaceURI() != null && !name.getNamespaceURI().isEmpty() && !name.getPrefix().isEmpty())
			addNamespace(name.getPrefix(), name.getNamespaceURI());
		setAttribute(name, s);
		changed();
	}

	public void delAttribute(QName name) {
		setAttribute(name, null);
		changed();
	}

	/** Sets the value from a Saxon value (the string values of its items, space separated). */
	public void setValue(XdmValue value) {
		if (value == null) {
			setValue((String) null);
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < value.size(); i++) {
				if (i > 0)
					sb.append(' ');
				sb.append(value.itemAt(i).getStringValue());
			}
			setValue(sb.toString());
		}
	}

	/** A copy of the fact (and its content) for another container, in no list. */
	public abstract XBRLFact clone(DTSContainer dts);

	/** Marks the instance as modified. */
	protected void changed() {
		XBRLInstance i = inList ? getInstance() : null;
		if (i != null) {
			i.setModified(true);
			if (getContainer() != null)
				getContainer().firePropertyChange("FactModified", this, null);
		}
	}

	/** Copies name, attributes and namespaces into a copy. */
	protected void copyInto(XBRLFact f) {
		f.getNamespaces().putAll(getNamespaces());
		f.getAttributes().putAll(getAttributes());
	}

	/** Reads the fact element (and, for a tuple, its content) from a document node. */
	void readFromNode(XdmNode node) {
		readFrom(node);
		afterRead();
	}

	/** The id, generating one first if the fact has none. */
	public String getOrGenerateId() {
		if (getId() == null) {
			XBRLInstance i = getInstance();
			setAttribute(ID, i != null ? i.generateId() : XBRLInstance.newId("f"));
		}
		return getId();
	}
}
