/* Stand-in for the processing library's relationship: an arc resolved to its source and target elements. */
package com.elbeno.xbrl.om.exLinks;

import java.net.URI;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLAttribute;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;

/**
 * One relationship: an arc of an extended link from one located element (concept, resource,
 * fact, ...) to another. The attributes are the arc's; order defaults to 1, priority to 0.
 */
public class XBRLRelationship {

	public static final QName orderQName = new QName("order");
	public static final QName priorityQName = new QName("priority");
	public static final QName useQName = new QName("use");
	public static final QName weightQName = new QName("weight");
	public static final QName preferredLabelQName = new QName("preferredLabel");
	public static final QName arcroleQName = new QName(XMLFragment.XLINK, "arcrole", "xlink");

	private static final AtomicLong SERIAL = new AtomicLong();

	/** By order, then by the order of creation, so distinct relationships never compare equal. */
	public static final Comparator<XBRLRelationship> OrderComparator2 = new Comparator<XBRLRelationship>() {
		@Override
		public int compare(XBRLRelationship a, XBRLRelationship b) {
			int c = Double.compare(a.getOrder(), b.getOrder());
			return c != 0 ? c : Long.compare(a.serial, b.serial);
		}
	};

	private final XMLFragment arc;
	private final XBRLExtendedLink link;
	private final XMLFragment from;
	private final XMLFragment to;
	private final XBRLArcroleType arcrole;
	private final long serial = SERIAL.incrementAndGet();
	private boolean dead;

	public XBRLRelationship(XBRLExtendedLink link, XMLFragment arc, XMLFragment from, XMLFragment to, XBRLArcroleType arcrole) {
		this.link = link;
		this.arc = arc;
		this.from = from;
		this.to = to;
		this.arcrole = arcrole;
	}

	/**
	 * Makes a new relationship in a link: adds the arc (and locators for elements that are
	 * not resources of the link) and registers the relationship.
	 *
	 * @param arcName the arc element
	 * @param order the order attribute, or null for none
	 * @param prohibited whether the arc has use="prohibited"
	 */
	public static XBRLRelationship make(XBRLExtendedLink link, QName arcName, XMLFragment from, XMLFragment to, XBRLArcroleType arcrole,
			String order, boolean prohibited) throws XBRLValidationException {
		if (link == null || from == null || to == null || arcrole == null)
			throw new XBRLValidationException(330, "A relationship needs a link, a source, a target and an arcrole");
		String fromLabel = link.labelFor(from);
		String toLabel = link.labelFor(to);
		XMLFragment arc = new XMLFragment(link.getContainer(), arcName);
		arc.addNamespace("xlink", XMLFragment.XLINK);
		arc.setAttribute(new QName(XMLFragment.XLINK, "type", "xlink"), "arc");
		arc.setAttribute(arcroleQName, arcrole.getRoleAndArcroleURI());
		arc.setAttribute(new QName(XMLFragment.XLINK, "from", "xlink"), fromLabel);
		arc.setAttribute(new QName(XMLFragment.XLINK, "to", "xlink"), toLabel);
		if (order != null)
			arc.setAttribute(orderQName, order);
		if (prohibited)
			arc.setAttribute(useQName, "prohibited");
		link.addChild(arc);
		XBRLRelationship r = new XBRLRelationship(link, arc, from, to, arcrole);
		link.addRelationship(r);
		return r;
	}

	public XMLFragment getFrom() {
		return from;
	}

	public XMLFragment getTo() {
		return to;
	}

	public XBRLArcroleType getArcroleType() {
		return arcrole;
	}

	/** The arc element. */
	public XMLFragment getArc() {
		return arc;
	}

	public QName getNodeName() {
		return arc.getNodeName();
	}

	public XBRLExtendedLink getParentXBRL() {
		return link;
	}

	public DTSBase getDTSBase() {
		return link.getDTSBase();
	}

	public DTSContainer getContainer() {
		return link.getContainer();
	}

	/** The URI of the document holding the arc. */
	public URI getContainerDocumentURI() {
		return link.getDocumentURI();
	}

	/** An attribute of the arc, or null. */
	public XBRLAttribute getAttribute(QName name) {
		String v = arc.getAttributeValue(name);
		return v == null ? null : new XBRLAttribute(name, v);
	}

	public String getAttributeValue(QName name) {
		return arc.getAttributeValue(name);
	}

	public Map<QName, String> getAttributes() {
		return arc.getAttributes();
	}

	public double getOrder() {
		String o = arc.getAttributeValue(orderQName);
		try {
			return o == null ? 1 : Double.parseDouble(o.trim());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	public int getPriority() {
		String p = arc.getAttributeValue(priorityQName);
		try {
			return p == null ? 0 : Integer.parseInt(p.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean isProhibited() {
		return "prohibited".equals(arc.getAttributeValue(useQName));
	}

	/** The weight of a calculation arc (1 when absent). */
	public double getWeight() {
		String w = arc.getAttributeValue(weightQName);
		try {
			return w == null ? 1 : Double.parseDouble(w.trim());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** The preferredLabel role of a presentation arc, or null. */
	public String getPreferredLabel() {
		return arc.getAttributeValue(preferredLabelQName);
	}

	/** Whether the relationship was removed from its link. */
	public boolean isDead() {
		return dead;
	}

	void setDead() {
		dead = true;
	}

	long getSerial() {
		return serial;
	}

	@Override
	public String toString() {
		return from + " -> " + to + " (" + (arcrole == null ? "" : arcrole.getRoleAndArcroleURI()) + ")";
	}
}
