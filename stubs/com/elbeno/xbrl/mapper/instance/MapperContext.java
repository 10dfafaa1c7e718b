/* Stand-in for the processing library's mapper: a context of a template, whose period may be given by expressions. */
package com.elbeno.xbrl.mapper.instance;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.mapper.MapperBase;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLDimensionsContainer;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLScenario;
import com.elbeno.xbrl.om.instance.XBRLSegment;

/**
 * A context of a mapper template. Its entity may hold "_" as scheme or identifier: the template's
 * scheme or company is used then. Its period is given by expressions evaluated when an instance
 * is generated: one for an instant, start and end for a duration, none for forever. An expression
 * is a date ("2024-12-31") or a base relative to the date of the run ("boy"/"eoy": begin or end of
 * its year, "bom"/"eom": of its month, "today"), each followed by any number of signed ISO
 * durations ("eoy-P1Y": the end of the previous year).
 */
public class MapperContext extends XBRLContext {

	/** The entity value that stands for the template's scheme or company. */
	public static final String DEFAULT = "_";

	private String[] periodExpressions;

	/** A copy of the context (its id, entity, period and scenario) for a template. */
	public MapperContext(XBRLContext context, MapperBase mapper) {
		this(context.getContainer(), context.getEntity(), context.getPeriod(), context.getScenario());
		setAttribute(ID, context.getId());
		if (context instanceof MapperContext)
			periodExpressions = ((MapperContext) context).periodExpressions;
	}

	/** A context of a template from copies of the parts; the period expressions are its dates. */
	public MapperContext(DTSContainer dts, XBRLEntity entity, XBRLPeriod period, XBRLScenario scenario) {
		super(dts, copyEntity(dts, entity), period.clone(dts), scenario == null ? null : (XBRLScenario) copy(dts, scenario));
	}

	private static XBRLEntity copyEntity(DTSContainer dts, XBRLEntity e) {
		return new XBRLEntity(dts, e.getScheme(), e.getIdentifier(), e.getSegment() == null ? null : (XBRLSegment) copy(dts, e.getSegment()));
	}

	/**
	 * A copy of a segment or scenario whose elements declare the namespaces of the dimension and
	 * member names they hold, so the copy reads the same wherever it is written.
	 */
	public static XBRLDimensionsContainer copy(DTSContainer dts, XBRLDimensionsContainer c) {
		XBRLDimensionsContainer n = c.copy(dts);
		Iterator<XMLFragment> from = c.getContent();
		for (XMLFragment to : n.getChildren()) {
			XMLFragment f = from.next();
			QName dim = f.getAttributeQNameValue(new QName("dimension"));
			if (dim != null && !dim.getPrefix().isEmpty())
				to.addNamespace(dim.getPrefix(), dim.getNamespaceURI());
			if (f.getNumberOfElements() == 0 && "explicitMember".equals(f.getNodeName().getLocalPart())) {
				QName m = f.getQNameValue();
				if (m != null && !m.getPrefix().isEmpty())
					to.addNamespace(m.getPrefix(), m.getNamespaceURI());
			}
		}
		return n;
	}

	/** Sets the period expressions: one for an instant, start and end for a duration, none for forever. */
	public void setPeriodExpressions(String... expressions) {
		periodExpressions = expressions == null ? null : expressions.clone();
	}

	/** The period expressions; the period's own dates when none were set. */
	public String[] getPeriodExpressions() {
		if (periodExpressions != null)
			return periodExpressions.clone();
		XBRLPeriod p = getPeriod();
		if (p.isForever())
			return new String[0];
		if (p.isDuration())
			return new String[] { p.getRawDate(XBRLPeriod.START), p.getRawDate(XBRLPeriod.END) };
		return new String[] { p.getRawDate(XBRLPeriod.INSTANT) };
	}

	/** Same entity, period, scenario and period expressions (the id does not count). */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MapperContext))
			return false;
		MapperContext c = (MapperContext) o;
		return isSEqual(c) && Arrays.equals(getPeriodExpressions(), c.getPeriodExpressions());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getEntity(), Arrays.hashCode(getPeriodExpressions()));
	}
}
