/* Stand-in for the processing library's instance explorer: the dimensional part of a context. */
package com.elbeno.xbrl.dts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLDimensionsContainer;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import com.rs.lic.LicenseVerificationException;

/**
 * The segment and scenario of a context, which put its facts in separate rows of a view. Two
 * row keys are equal when their segments and scenarios have the same content (dimensions in any
 * order). {@link #EMPTYROWKEY} is that of contexts with neither.
 */
public class RowKey {

	public static final RowKey EMPTYROWKEY = new RowKey();

	private final XBRLContext context;
	/** One text per dimension or other element, "S" segment or "C" scenario first, sorted. */
	private final List<String> parts = new ArrayList<String>();

	private RowKey() {
		this.context = null;
	}

	public RowKey(XBRLContext context) {
		this.context = context;
		add("S", context.getEntity().getSegment());
		add("C", context.getScenario());
		Collections.sort(parts);
	}

	private void add(String where, XBRLDimensionsContainer c) {
		if (c == null)
			return;
		int other = 0;
		for (Iterator<XMLFragment> it = c.getContent(); it.hasNext();) {
			XMLFragment f = it.next();
			QName dim = f.getAttributeQNameValue(XDTProcessor.dimensionQName);
			if (XDTProcessor.explicitMemberContainerQName.equals(f.getNodeName()) && dim != null)
				parts.add(where + "E" + name(dim) + "=" + name(f.getQNameValue()));
			else if (XDTProcessor.typedMemberContainerQName.equals(f.getNodeName()) && dim != null)
				parts.add(where + "T" + name(dim) + "=" + canonical(f.getNumberOfElements() > 0 ? f.getNthElement(0) : f));
			else
				parts.add(where + "X" + (other++) + "=" + canonical(f));
		}
	}

	private static String name(QName q) {
		return q == null ? "" : "{" + q.getNamespaceURI() + "}" + q.getLocalPart();
	}

	/** A text of an element that equal elements share: name, attributes in order, content. */
	private static String canonical(XMLFragment f) {
		StringBuilder sb = new StringBuilder(name(f.getNodeName()));
		Map<String, String> atts = new TreeMap<String, String>();
		for (Map.Entry<QName, String> e : f.getAttributes().entrySet())
			atts.put(name(e.getKey()), e.getValue());
		sb.append(atts);
		sb.append('(');
		if (f.getNumberOfElements() == 0)
			sb.append(f.getStringValue() == null ? "" : f.getStringValue().trim());
		else
			for (Iterator<XMLFragment> it = f.getElements(); it.hasNext();)
				sb.append(canonical(it.next()));
		return sb.append(')').toString();
	}

	/**
	 * The dimension members of the row: a {@link MemberQName} for each explicit dimension and an
	 * {@link XMLFragmentMember} for each typed one, with the dimension's container (3 segment,
	 * 4 scenario). A new list each time.
	 * @throws XBRLValidationException the dimensions of the DTS are in error
	 */
	public List<Member<?>> getMembersArrayList() throws XBRLValidationException {
		List<Member<?>> l = new ArrayList<Member<?>>();
		if (context == null)
			return l;
		XDTProcessor proc = null;
		try {
			proc = XDTProcessor.create(context.getContainer());
		} catch (LicenseVerificationException e) {
			proc = null;
		}
		addMembers(l, proc, context.getEntity().getSegment(), 3);
		addMembers(l, proc, context.getScenario(), 4);
		return l;
	}

	private static void addMembers(List<Member<?>> l, XDTProcessor proc, XBRLDimensionsContainer c, int container) {
		for (Map.Entry<QName, Object> e : XDTProcessor.getDimensionValues(c).entrySet()) {
			EDimension d = new EDimension(null, proc, e.getKey());
			d.setContainer(container);
			Member<?> m;
			if (e.getValue() instanceof XMLFragment) {
				XMLFragment typed = (XMLFragment) e.getValue();
				m = new XMLFragmentMember(typed.getNumberOfElements() > 0 ? typed.getNthElement(0) : null, d, null);
			} else
				m = new MemberQName((QName) e.getValue(), d);
			d.addMember(m);
			l.add(m);
		}
	}

	/** True when the context has every dimension value and other element of this row key. */
	public boolean passFilter(XBRLContext context) {
		return new RowKey(context).parts.containsAll(parts);
	}

	public boolean isEmpty() {
		return parts.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RowKey && parts.equals(((RowKey) o).parts);
	}

	@Override
	public int hashCode() {
		return parts.hashCode();
	}

	@Override
	public String toString() {
		if (context == null || parts.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder();
		try {
			for (Member<?> m : getMembersArrayList()) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(m.getDimension().getDimensionName()).append('=').append(m);
			}
		} catch (XBRLValidationException e) {
			return parts.toString();
		}
		return sb.toString();
	}
}
