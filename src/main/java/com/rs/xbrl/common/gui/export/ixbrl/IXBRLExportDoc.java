/*
 * Turns the HTML export into an inline XBRL document. The constructor declares the ix prefix on
 * the root and places an ix:header inside a hidden div at the start of the body, so views added
 * later follow it. While views render, callers number facts, put facts not shown into ix:hidden,
 * add footnote relationships and give each tuple a tupleID with ordered members. Taxonomy
 * references and the contexts and units of the report go into the header only at save time.
 */
package com.rs.xbrl.common.gui.export.ixbrl;

import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.ixbrl.elements.BaseIXFact;
import com.elbeno.xbrl.om.ixbrl.elements.IX11Relationship;
import com.elbeno.xbrl.om.ixbrl.elements.IXHeader;
import com.elbeno.xbrl.om.ixbrl.elements.IXHiddenContent;
import com.elbeno.xbrl.om.xhtml.elements.ElemDiv;
import com.rs.xbrl.common.gui.export.html.HTMLExportDoc;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * An inline XBRL document (1.0 or 1.1, chosen by the namespace) exported from the views of a
 * report: the HTML document with the facts as inline elements, and the ix:header that makes it
 * a report of its own: the facts not shown, the taxonomy references and the contexts and units
 * of the report, written when the document is saved.
 */
public class IXBRLExportDoc extends HTMLExportDoc {

	private final XBRLInstance instance;
	private final String namespace;
	private final IXHeader header;
	private int factIdCounter = 0;
	private int tupleIdCounter = 0;
	/**
	 * Keyed by identity, so each tuple object gets its own tupleID even if another tuple equals
	 * it.
	 */
	private final Map<XBRLFactTuple, String> tupleRefs = new IdentityHashMap<XBRLFactTuple, String>();
	private final Map<String, Integer> tupleRefOrders = new HashMap<String, Integer>();
	private boolean headerFilled = false;

	/**
	 * @param namespace the inline XBRL namespace (http://www.xbrl.org/2008/inlineXBRL for 1.0,
	 *        http://www.xbrl.org/2013/inlineXBRL for 1.1)
	 */
	public IXBRLExportDoc(XBRLInstance instance, String namespace, URI exportDocURI, String title) {
		super(instance.getContainer(), exportDocURI, title);
		this.instance = instance;
		this.namespace = namespace;
		// Declaring the prefix on the html element puts it in scope for every inline element in
		// the body.
		getHtmlDoc().getElemHtml().addNamespace(BaseIXFact.IX_PREFIX, namespace);
		header = new IXHeader(getHtmlDoc(), namespace);
		ElemDiv hiddenDiv = new ElemDiv(getHtmlDoc());
		// The header is hidden from the rendered page; it is added here, before any view, so it
		// always comes first in the body.
		hiddenDiv.setAttributeStyle("display:none"); //$NON-NLS-1$
		hiddenDiv.addElem(header);
		getHtmlDoc().getElemHtml().getElemBody().addElem(hiddenDiv);
	}

	/** The inline XBRL namespace of the document. */
	public String getNamespace() {
		return namespace;
	}

	/** The number of the next inline fact (its id is "idfact" and the number). */
	public int getNewFactIdCounter() {
		return ++factIdCounter;
	}

	/** Puts an inline fact in ix:hidden: a fact whose value is not shown as it is. */
	public void addHidden(IXHiddenContent content) {
		header.addHidden(content);
	}

	/** Adds a footnote relationship (inline XBRL 1.1) to the header. */
	public void addRelationship(IX11Relationship relationship) {
		header.addRelationship(relationship);
	}

	/**
	 * Gives the tuple a tupleID that its members refer to; null when the tuple has one already
	 * (it was exported before, so no second inline tuple is made).
	 */
	public String addTupleRef(XBRLFactTuple tuple) {
		// A null result tells the caller the tuple already has its inline element.
		if (tupleRefs.containsKey(tuple))
			return null;
		String ref = "tuple" + (++tupleIdCounter); //$NON-NLS-1$
		tupleRefs.put(tuple, ref);
		return ref;
	}

	/** The tupleID of the tuple, or null when it has none. */
	public String getTupleRef(XBRLFactTuple tuple) {
		return tupleRefs.get(tuple);
	}

	/** The order of the next member of the tuple with the tupleID: 1, 2, ... */
	public int getNewTupleRefOrder(String tupleRef) {
		Integer order = tupleRefOrders.get(tupleRef);
		// Example: the first call for tuple1 gives 1, the next 2; each tupleID has its own count.
		order = order == null ? 1 : order + 1;
		tupleRefOrders.put(tupleRef, order);
		return order;
	}

	/** Adds the references, contexts and units of the report to the header and writes the document. */
	@Override
	public void save() throws IOException {
		// The flag keeps repeated saves from adding the references and resources to the header a
		// second time.
		if (!headerFilled) {
			header.addReferences(instance);
			header.addResources(instance);
			headerFilled = true;
		}
		super.save();
	}
}
