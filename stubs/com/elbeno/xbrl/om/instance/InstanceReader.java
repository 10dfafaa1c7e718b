/* Stand-in for the processing library's instance model: reading contexts and units from a document. */
package com.elbeno.xbrl.om.instance;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;

/** Builds XBRLContext and XBRLUnit objects from xbrli:context and xbrli:unit elements. */
final class InstanceReader {

	private InstanceReader() {
	}

	static List<XdmNode> children(XdmNode n, String local) {
		List<XdmNode> l = new ArrayList<XdmNode>();
		XdmSequenceIterator it = n.axisIterator(Axis.CHILD);
		while (it.hasNext()) {
			XdmNode c = (XdmNode) it.next();
			if (c.getNodeKind() == XdmNodeKind.ELEMENT && (local == null || (c.getNodeName().getLocalName().equals(local)
					&& XBRLInstance.XBRLI.equals(c.getNodeName().getNamespaceURI()))))
				l.add(c);
		}
		return l;
	}

	static XdmNode child(XdmNode n, String local) {
		List<XdmNode> l = children(n, local);
		return l.isEmpty() ? null : l.get(0);
	}

	static XBRLContext readContext(DTSContainer dts, XdmNode c) {
		XdmNode entity = child(c, "entity");
		XdmNode ident = entity == null ? null : child(entity, "identifier");
		XBRLSegment segment = null;
		XdmNode seg = entity == null ? null : child(entity, "segment");
		if (seg != null) {
			segment = XBRLSegment.make(dts);
			segment.read(seg);
		}
		XBRLEntity e = new XBRLEntity(dts, ident == null ? null : ident.getAttributeValue(new net.sf.saxon.s9api.QName("scheme")),
				ident == null ? null : ident.getStringValue().trim(), segment);
		XBRLPeriod period;
		XdmNode p = child(c, "period");
		if (p == null)
			period = new XBRLPeriod(dts, false);
		else if (child(p, "forever") != null)
			period = new XBRLPeriod(dts, true);
		else if (child(p, "instant") != null)
			period = new XBRLPeriod(dts, child(p, "instant").getStringValue());
		else {
			XdmNode s = child(p, "startDate");
			XdmNode en = child(p, "endDate");
			period = new XBRLPeriod(dts, s == null ? "" : s.getStringValue(), en == null ? "" : en.getStringValue());
		}
		XBRLScenario scenario = null;
		XdmNode sc = child(c, "scenario");
		if (sc != null) {
			scenario = XBRLScenario.make(dts);
			scenario.read(sc);
		}
		XBRLContext ctx = new XBRLContext(dts, e, period, scenario);
		String id = c.getAttributeValue(new net.sf.saxon.s9api.QName("id"));
		if (id != null)
			ctx.setAttribute(XBRLContext.ID, id.trim());
		return ctx;
	}

	static XBRLUnit readUnit(DTSContainer dts, XdmNode u) {
		List<QName> num = new ArrayList<QName>();
		List<QName> den = new ArrayList<QName>();
		XdmNode divide = child(u, "divide");
		if (divide != null) {
			XdmNode n = child(divide, "unitNumerator");
			XdmNode d = child(divide, "unitDenominator");
			if (n != null)
				measures(n, num);
			if (d != null)
				measures(d, den);
		} else {
			measures(u, num);
		}
		XBRLUnit unit = new XBRLUnit(dts, num, den);
		String id = u.getAttributeValue(new net.sf.saxon.s9api.QName("id"));
		if (id != null)
			unit.setAttribute(XBRLUnit.ID, id.trim());
		return unit;
	}

	private static void measures(XdmNode parent, List<QName> into) {
		for (XdmNode m : children(parent, "measure"))
			into.add(resolve(m, m.getStringValue().trim()));
	}

	/** A prefixed name in the scope of an element; no prefix means the default namespace (or none). */
	static QName resolve(XdmNode scope, String prefixed) {
		int i = prefixed.indexOf(':');
		String prefix = i < 0 ? "" : prefixed.substring(0, i);
		String local = prefixed.substring(i + 1);
		XdmSequenceIterator it = scope.axisIterator(Axis.NAMESPACE);
		while (it.hasNext()) {
			XdmNode ns = (XdmNode) it.next();
			String p = ns.getNodeName() == null ? "" : ns.getNodeName().getLocalName();
			if (p.equals(prefix))
				return new QName(ns.getStringValue(), local, prefix);
		}
		return new QName("", local, prefix);
	}
}
