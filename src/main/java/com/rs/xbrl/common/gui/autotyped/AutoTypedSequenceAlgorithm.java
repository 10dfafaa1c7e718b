/*
 * Makes the next number for a typed dimension: it asks XPath for the highest integer value the
 * report already uses for that dimension and adds one, with the start setting as the lowest value
 * it gives.
 */
package com.rs.xbrl.common.gui.autotyped;

import com.elbeno.xbrl.dts.XMLFragmentMember;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.rs.xbrl.common.evaluator.XPathFunctionEval;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;

import java.math.BigInteger;

import javax.xml.namespace.QName;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmValue;

/**
 * Numbers the values: the new value is one more than the highest whole number the report already
 * uses for the dimension (1, or the "start" setting, when there is none).
 */
public class AutoTypedSequenceAlgorithm extends AutoTypedAlgorithmBase {

	/** The first number, when the report holds none. */
	public static final String START = "start"; //$NON-NLS-1$

	@Override
	public XMLFragmentMember[] getNewValues(InstancePaneDataProvider provider, QName dimension) {
		// A start setting that is not a whole number makes the BigInteger constructor throw.
		BigInteger next = new BigInteger(properties.getProperty(START, "1").trim()); //$NON-NLS-1$
		BigInteger max = highestUsed(provider.getXBRLInstance(), dimension);
		// Example: start 1 and highest used 7 give 8; start 10 and highest used 3 keep 10; with no
		// values used the start is kept.
		if (max != null && max.compareTo(next) >= 0)
			next = max.add(BigInteger.ONE);
		XMLFragmentMember m = makeMember(provider.getDTS(), dimension, next.toString());
		return m == null ? null : new XMLFragmentMember[] { m };
	}

	/** The highest whole number among the values of the dimension in the report, or null. */
	static BigInteger highestUsed(XBRLInstance instance, QName dimension) {
		if (instance == null)
			return null;
		// Single quotes in the namespace are doubled so it stays inside the XPath string literal;
		// only typed members of this dimension whose child text, trimmed, casts to an integer are
		// counted.
		String expr = "max(for $v in //xbrldi:typedMember[resolve-QName(string(@dimension), .) eq QName('" //$NON-NLS-1$
				+ dimension.getNamespaceURI().replace("'", "''") + "', '" + dimension.getLocalPart() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "')]/*[normalize-space(.) castable as xs:integer] return xs:integer(normalize-space($v)))"; //$NON-NLS-1$
		try {
			XdmValue v = new XPathFunctionEval(instance.getInstanceRootNode()).evaluate(expr);
			// max of an empty sequence is empty, so a report without such values gives null; any
			// evaluation or parse error also gives null, which leaves the start value in use.
			if (v.size() == 0)
				return null;
			return new BigInteger(v.itemAt(0).getStringValue());
		} catch (SaxonApiException | RuntimeException e) {
			return null;
		}
	}
}
