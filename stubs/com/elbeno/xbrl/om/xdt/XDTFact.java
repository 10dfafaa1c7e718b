/* Stand-in for the processing library's dimensions processor: the dimension values of a fact. */
package com.elbeno.xbrl.om.xdt;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFactItem;

/**
 * The dimension values of an item fact, from the segment and scenario of its context: a QName
 * member for explicit dimensions, the xbrldi:typedMember element for typed ones. With defaults,
 * the dimensions of the item's hypercubes that the context leaves out take their default member.
 */
public class XDTFact {

	private final XBRLFactItem fact;
	private final XDTProcessor processor;
	private final Map<QName, Object> values = new LinkedHashMap<QName, Object>();
	private final Map<QName, Integer> containers = new LinkedHashMap<QName, Integer>();

	public XDTFact(XBRLFactItem fact, XDTProcessor processor, boolean withDefaults) {
		this.fact = fact;
		this.processor = processor;
		XBRLContext ctx = fact.getContext();
		if (ctx != null) {
			for (Map.Entry<QName, Object> e : XDTProcessor.getDimensionValues(ctx.getEntity().getSegment()).entrySet()) {
				values.put(e.getKey(), e.getValue());
				containers.put(e.getKey(), XDTHypercubeUse.SEGMENT);
			}
			for (Map.Entry<QName, Object> e : XDTProcessor.getDimensionValues(ctx.getScenario()).entrySet()) {
				values.put(e.getKey(), e.getValue());
				containers.put(e.getKey(), XDTHypercubeUse.SCENARIO);
			}
		}
		if (withDefaults && processor != null) {
			XDTPrimaryItem p = processor.getPrimaryItem(fact.getElementDefinition().getQName());
			if (p != null)
				for (XDTHypercubeUse h : p.getAllHypercubes())
					for (XDTDimension d : h.getDimensions())
						if (!values.containsKey(d.getQName()) && d.getDefault() != null)
							values.put(d.getQName(), d.getDefault());
		}
	}

	public XBRLFactItem getFact() {
		return fact;
	}

	/** All dimension values, by dimension. */
	public Map<QName, Object> getDimensionValues() {
		return values;
	}

	/** The value of the dimension: a QName, an xbrldi:typedMember element, or null. */
	public Object getDimensionValue(QName dimension) {
		return values.get(dimension);
	}

	public Object getDimensionValue(Dimension<?> dimension) {
		return getDimensionValue(dimension.getName());
	}

	/** Where the dimension is, or would go: 3 segment, 4 scenario, 0 unknown. */
	public int getDimensionPreferredContainer(QName dimension) {
		Integer c = containers.get(dimension);
		if (c != null)
			return c;
		if (processor == null)
			return 0;
		return processor.getContainerForPrimaryItemAndDimension(dimension, fact.getElementDefinition().getQName());
	}

	public int getDimensionPreferredContainer(Dimension<?> dimension) {
		return getDimensionPreferredContainer(dimension.getName());
	}
}
