/* Stand-in for the processing library's link between spreadsheet cells and the facts stored in the report database. */
package com.elbeno.xbrl.filters;

import java.math.BigDecimal;
import java.net.URI;
import java.util.List;

import org.hibernate.Session;

import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.pojo.XBRLFact;

/** Builds spreadsheet formulas that give the value of a fact stored in the report database. */
public class XBRLFilter {

	/** Excel's limit for the text of a formula. */
	private static final int MAX_FORMULA = 8000;

	private XBRLFilter() {
	}

	/**
	 * An Excel formula (without "=") whose value is the value stored in the database for the fact
	 * (the same concept, context and instance URI): a number, or text for other values, with the
	 * stored fact's id as a tag that does not change the value ({@code 0*LEN("xbrldb:fact:ID")} is 0,
	 * {@code LEFT("xbrldb:fact:ID",0)} is empty). Null when the fact's instance is not stored,
	 * the fact is not in it, or the text is too long for a formula.
	 */
	public static String createExcelFunction(XBRLFactItem fact, Session session) {
		URI uri = fact.getInstance() == null ? null : fact.getInstance().getDocumentURI();
		if (uri == null || session == null)
			return null;
		boolean own = !session.getTransaction().isActive();
		List<?> l;
		try {
			if (own)
				session.beginTransaction();
			l = session.createQuery("from XBRLFact f where f.instance.URI=:u and f.contextRef=:c and f.conceptNamespace=:ns and f.conceptName=:n order by f.id")
					.setParameter("u", uri.toString()).setParameter("c", fact.getContextRef())
					.setParameter("ns", fact.getNodeName().getNamespaceURI()).setParameter("n", fact.getNodeName().getLocalPart()).list();
			if (own)
				session.getTransaction().commit();
		} catch (RuntimeException e) {
			if (own && session.getTransaction().isActive())
				session.getTransaction().rollback();
			throw e;
		}
		XBRLFact stored = null;
		for (Object o : l) {
			XBRLFact f = (XBRLFact) o;
			if (stored == null || (fact.getId() != null && fact.getId().equals(f.getFactId())))
				stored = f;
		}
		if (stored == null)
			return null;
		String tag = "\"xbrldb:fact:" + stored.getId() + "\"";
		String v = stored.getValue();
		if (!stored.isNil() && v != null && stored.isNumeric()) {
			String n = number(v.trim(), stored.isFraction());
			if (n != null)
				return n + "+0*LEN(" + tag + ")";
		}
		StringBuilder b = new StringBuilder();
		String t = stored.isNil() || v == null ? "" : v;
		int i = 0;
		do {
			// Excel's text constants hold at most 255 characters
			String part = t.substring(i, Math.min(t.length(), i + 255));
			b.append('"').append(part.replace("\"", "\"\"")).append("\"&");
			i += 255;
		} while (i < t.length());
		b.append("LEFT(").append(tag).append(",0)");
		return b.length() > MAX_FORMULA ? null : b.toString();
	}

	/** The number as a formula term ("(a/b)" for a fraction), or null when it is not one. */
	private static String number(String v, boolean fraction) {
		try {
			if (fraction) {
				int i = v.indexOf('/');
				if (i < 0)
					return null;
				return "(" + new BigDecimal(v.substring(0, i).trim()).toPlainString() + "/" + new BigDecimal(v.substring(i + 1).trim()).toPlainString() + ")";
			}
			return new BigDecimal(v).toPlainString();
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
