/* Stand-in for the processing library's table linkbase part: the aspect values of a fact item. */
package com.elbeno.xbrl.om.table.layout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLDimensionsContainer;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLPeriod;

/** A fact item with its concept, period, entity identifier and dimension values read from its context. */
final class FactAspects {

	static final String XBRLDI = "http://xbrl.org/2006/xbrldi";
	private static final QName DIMENSION = new QName("dimension");

	final XBRLFactItem item;
	final QName concept;
	final XBRLPeriod period;
	final XBRLEntity entity;
	/** Dimension to member QName (explicit) or to the value element (typed). */
	final Map<QName, Object> dimensions = new LinkedHashMap<QName, Object>();

	private FactAspects(XBRLFactItem item, XBRLContext c) {
		this.item = item;
		this.concept = item.getNodeName();
		this.period = c.getPeriod();
		XBRLEntity e = c.getEntity();
		this.entity = new XBRLEntity(item.getContainer(), e.getScheme(), e.getIdentifier(), null);
		read(e.getSegment());
		read(c.getScenario());
	}

	private void read(XBRLDimensionsContainer dc) {
		if (dc == null)
			return;
		for (Iterator<XMLFragment> it = dc.getContent(); it.hasNext();) {
			XMLFragment m = it.next();
			if (!XBRLDI.equals(m.getNodeName().getNamespaceURI()))
				continue;
			QName dim = m.getAttributeQNameValue(DIMENSION);
			if ("explicitMember".equals(m.getNodeName().getLocalPart()))
				dimensions.put(dim, m.getQNameValue());
			else if ("typedMember".equals(m.getNodeName().getLocalPart()))
				dimensions.put(dim, m.getFirstChildNoComment());
		}
	}

	/** The value of the concept (1), entity (8) or period (16) aspect. */
	Object get(int aspect) {
		switch (aspect) {
		case 1:
			return concept;
		case 8:
			return entity;
		case 16:
			return period;
		default:
			return null;
		}
	}

	static boolean sameEntity(XBRLEntity a, XBRLEntity b) {
		return a != null && b != null && String.valueOf(a.getScheme()).trim().equals(String.valueOf(b.getScheme()).trim())
				&& String.valueOf(a.getIdentifier()).trim().equals(String.valueOf(b.getIdentifier()).trim());
	}

	/** The items of a list and of the tuples in it, with a context. */
	static List<FactAspects> of(XBRLFactsList facts) {
		List<FactAspects> l = new ArrayList<FactAspects>();
		if (facts != null)
			add(facts, l);
		return l;
	}

	private static void add(XBRLFactsList facts, List<FactAspects> l) {
		for (Iterator<XBRLFactItem> it = facts.getItems(); it.hasNext();) {
			XBRLFactItem i = it.next();
			if (i.getContext() != null)
				l.add(new FactAspects(i, i.getContext()));
		}
		for (Iterator<XBRLFactTuple> it = facts.getTuples(); it.hasNext();)
			add(it.next(), l);
	}
}
