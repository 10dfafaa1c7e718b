/* Stand-in for the processing library's item concept: period type, balance, type and the checks on them. */
package com.elbeno.xbrl.om.taxonomy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.gui.basic.DecoratedQName;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.DefinitionLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.saxonica.ee.validate.ContentValidator;

/** A concept in the substitution group of xbrli:item. */
public class XBRLItem extends XBRLElementDefinition {

	public static final String XBRLI = "http://www.xbrl.org/2003/instance";
	public static final QName periodTypeQName = new QName(XBRLI, "periodType", "xbrli");
	public static final QName balanceQName = new QName(XBRLI, "balance", "xbrli");

	/** The xbrli:periodType of an item. */
	public enum PeriodType {
		INSTANT, DURATION, UNDEFINED_PERIOD_TYPE;

		/** The period type as shown to the user. */
		public static String getPeriodTypeLocaliced(PeriodType p) {
			if (p == INSTANT)
				return "instant";
			if (p == DURATION)
				return "duration";
			return "";
		}
	}

	/** The xbrli:balance of an item. */
	public enum BalanceType {
		DEBIT, CREDIT, UNDEFINED_BALANCE;

		/** The balance as shown to the user; empty for items without a balance. */
		public static String getBalanceLocaliced(BalanceType b) {
			if (b == DEBIT)
				return "debit";
			if (b == CREDIT)
				return "credit";
			return "";
		}
	}

	public XBRLItem(DTSContainer container) {
		super(container);
	}

	public PeriodType getPeriodType() {
		String p = getAttributeValue(periodTypeQName);
		if ("instant".equals(p))
			return PeriodType.INSTANT;
		if ("duration".equals(p))
			return PeriodType.DURATION;
		return PeriodType.UNDEFINED_PERIOD_TYPE;
	}

	public BalanceType getBalance() {
		String b = getAttributeValue(balanceQName);
		if ("debit".equals(b))
			return BalanceType.DEBIT;
		if ("credit".equals(b))
			return BalanceType.CREDIT;
		return BalanceType.UNDEFINED_BALANCE;
	}

	/** Whether the item type is numeric (derived from a decimal, float, double or fraction item type). */
	public boolean isNumeric() {
		return getType().isNumeric();
	}

	public boolean isFraction() {
		return getType().isDerivedFrom(XBRLXSDTypeDefinition.fractionItemType);
	}

	/** A validator of the item's simple content; see {@link ContentValidator}. */
	public ContentValidator getContentValidator() {
		return new ContentValidator(this);
	}

	/**
	 * The values of an extensible enumeration item: the usable members of the domain (enum:domain)
	 * in the role enum:linkrole, following domain-member relationships.
	 */
	public Iterator<DecoratedQName> getExtensibleEnumerationValues() {
		List<DecoratedQName> l = new ArrayList<DecoratedQName>();
		QName domain = null;
		String linkrole = null;
		String headUsable = null;
		for (String ns : new String[] { "http://xbrl.org/2020/extensible-enumerations-2.0", "http://xbrl.org/2014/extensible-enumerations" }) {
			if (domain == null)
				domain = getAttributeQNameValue(new QName(ns, "domain"));
			if (linkrole == null)
				linkrole = getAttributeValue(new QName(ns, "linkrole"));
			if (headUsable == null)
				headUsable = getAttributeValue(new QName(ns, "headUsable"));
		}
		if (domain == null || linkrole == null)
			return l.iterator();
		DTSContainer dts = getContainer();
		XMLElementDefinition d = dts.getConcept(domain);
		XBRLRoleType role = dts.getStaticRoleTypeByURI(linkrole);
		XBRLArcroleType dm = dts.getStaticArcroleTypeByURI(DTSContainer.ARCROLE_DOMAIN_MEMBER);
		if (d == null || role == null || dm == null || !dts.isBaseDefined(DefinitionLinkbase.lbType, role))
			return l.iterator();
		DTSBase base = dts.getBase(DefinitionLinkbase.lbType, role);
		collectMembers(d, dm, base, l, headUsable != null && ("true".equals(headUsable.trim()) || "1".equals(headUsable.trim())));
		return l.iterator();
	}

	private void collectMembers(XMLFragment from, XBRLArcroleType dm, DTSBase base, List<DecoratedQName> l, boolean usable) {
		if (from instanceof XMLElementDefinition && usable) {
			QName q = ((XMLElementDefinition) from).getQName();
			l.add(new DecoratedQName("{" + q.getNamespaceURI() + "}" + q.getLocalPart(), getQName()));
		}
		for (Iterator<XBRLRelationship> it = from.getFromRelationships(dm, base); it.hasNext();) {
			XBRLRelationship r = it.next();
			String u = r.getAttributeValue(new QName(DTSContainer.XBRLDT, "usable"));
			collectMembers(r.getTo(), dm, base, l, u == null || "true".equals(u.trim()) || "1".equals(u.trim()));
		}
	}
}
