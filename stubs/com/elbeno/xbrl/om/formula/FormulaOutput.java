/* Stand-in for the processing library's formula part: the output instance of formula evaluations. */
package com.elbeno.xbrl.om.formula;

import java.math.BigDecimal;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNonNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLInstanceRootNode;
import com.elbeno.xbrl.om.instance.XBRLNumber;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTaxonomy;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.formula.functions.errors.XFException;

import net.sf.saxon.s9api.XdmValue;

/**
 * The instance the facts of formulas go to: made on the first fact, it references the schemas
 * of the input instance; each fact takes the context and unit of its formula's source fact.
 */
class FormulaOutput {

	private final XBRLFormulaProcessor processor;
	private final XBRLInstance input;
	private XBRLInstance output;
	private int count;

	FormulaOutput(XBRLFormulaProcessor processor, XBRLInstance input) {
		this.processor = processor;
		this.input = input;
	}

	/** The output instance (empty when no fact was produced). */
	XBRLInstance getInstance() {
		if (output == null) {
			DTSContainer dts = processor.getContainer();
			output = new XBRLInstance(dts);
			for (Iterator<URI> it = input.getInstanceRootNode().getXBRLDocuments(XBRLDocument.XBRLDocumentType.TAXONOMY); it.hasNext();) {
				XBRLTaxonomy t = dts.getTaxonomyByURI(it.next());
				if (t != null)
					output.getInstanceRootNode().addXBRLDocument(t, XBRLDocument.XBRLDocumentType.TAXONOMY);
			}
		}
		return output;
	}

	int getFactsCount() {
		return count;
	}

	/** Adds the fact of one evaluation of a formula; returns it. */
	XBRLFactItem addFact(XBRLFormula f, XBRLFormulaProcessor.Binding b) throws XFException {
		DTSContainer dts = processor.getContainer();
		FormulaFact source = source(f, b);
		QName concept = f.getConceptQName();
		if (concept == null && f.getConceptExpression() != null) {
			XdmValue q = processor.evaluate(f, f.getConceptExpression(), null, b.values);
			concept = q.size() == 1 ? XBRLFormulaProcessor.toQName(q.itemAt(0)) : null;
		}
		if (concept == null && source != null)
			concept = source.getConcept();
		XMLElementDefinition def = concept == null ? null : dts.getConcept(concept);
		if (!(def instanceof XBRLItem))
			throw new XFException("The output concept " + concept + " of the formula " + XBRLResource.getResourceIdentifier(f) + " is not an item of the DTS");
		if (source == null || source.getItem().getContext() == null)
			throw new XFException("The formula " + XBRLResource.getResourceIdentifier(f) + " has no source fact for the context of its output");
		XBRLItem item = (XBRLItem) def;
		XdmValue value = processor.evaluate(f, f.getExpression(), processor.contextItem(input), b.values);
		XBRLInstanceRootNode root = getInstance().getInstanceRootNode();
		XBRLContext context = root.getContextCompatible(source.getItem().getContext());
		if (context == null) {
			context = source.getItem().getContext().clone(dts);
			if (root.getContext(context.getId()) != null)
				context.setAttribute(XMLFragment.ID, null);
			try {
				root.addContext(context);
			} catch (XBRLInconsistentDTSException e) {
				throw new XFException(e.getMessage(), e);
			}
		}
		XBRLFactItem fact;
		if (item.isNumeric()) {
			XBRLUnit unit = null;
			if (source.getItem() instanceof XBRLFactNumeric && ((XBRLFactNumeric) source.getItem()).getUnit() != null) {
				XBRLUnit u = ((XBRLFactNumeric) source.getItem()).getUnit();
				unit = root.getUnitCompatible(u);
				if (unit == null) {
					unit = u.clone(dts);
					if (root.getUnit(unit.getId()) != null)
						unit.setAttribute(XMLFragment.ID, null);
					try {
						root.addUnit(unit);
					} catch (XBRLInconsistentDTSException e) {
						throw new XFException(e.getMessage(), e);
					}
				}
			}
			if (value.size() == 0) {
				fact = XBRLFactNumeric.make(root, context, item, unit, true);
			} else {
				BigDecimal v = XBRLFormulaProcessor.number(value);
				XBRLNumber.ExactitudeMode mode = XBRLNumber.ExactitudeMode.DECIMALS;
				String exactitude = exactitude(f, f.getDecimals(), b);
				if (exactitude == null && f.getPrecision() != null) {
					mode = XBRLNumber.ExactitudeMode.PRECISION;
					exactitude = exactitude(f, f.getPrecision(), b);
				}
				if (exactitude == null && source.getItem() instanceof XBRLFactNumeric) {
					XBRLFactNumeric s = (XBRLFactNumeric) source.getItem();
					exactitude = s.getDecimals();
					if (exactitude == null && s.getPrecision() != null) {
						mode = XBRLNumber.ExactitudeMode.PRECISION;
						exactitude = s.getPrecision();
					}
				}
				if (exactitude == null)
					exactitude = "INF";
				BigDecimal plain = v.signum() == 0 ? BigDecimal.ZERO : v.stripTrailingZeros();
				if (plain.scale() < 0)
					plain = plain.setScale(0);
				fact = XBRLFactNumeric.make(root, context, item, unit, plain, XBRLFactNumeric.parseExactitudeValue(exactitude), mode, null, true);
			}
		} else if (value.size() == 0) {
			fact = XBRLFactNonNumeric.make(root, context, item, true);
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < value.size(); i++)
				sb.append(i > 0 ? " " : "").append(value.itemAt(i).getStringValue());
			fact = new XBRLFactNonNumeric(root, context, item, true);
			fact.setValue(sb.toString());
		}
		count++;
		return fact;
	}

	/** The decimals or precision expression evaluated ("INF" or an integer), or null without one. */
	private String exactitude(XBRLFormula f, String expression, XBRLFormulaProcessor.Binding b) throws XFException {
		if (expression == null || expression.isEmpty())
			return null;
		XdmValue v = processor.evaluate(f, expression, null, b.values);
		if (v.size() == 0)
			return null;
		String s = v.itemAt(0).getStringValue().trim();
		if ("INF".equals(s))
			return s;
		try {
			return new BigDecimal(s).toBigInteger().toString();
		} catch (NumberFormatException e) {
			throw new XFException("The decimals or precision " + s + " of the formula " + XBRLResource.getResourceIdentifier(f) + " is not a number");
		}
	}

	/** The fact of the formula's source variable; without one, the first fact bound. */
	private static FormulaFact source(XBRLFormula f, XBRLFormulaProcessor.Binding b) {
		QName src = f.getSource();
		List<FormulaFact> l = src == null ? null : b.facts.get(src);
		if (l == null || l.isEmpty())
			for (List<FormulaFact> x : b.facts.values())
				if (!x.isEmpty()) {
					l = x;
					break;
				}
		return l == null || l.isEmpty() ? null : l.get(0);
	}
}
