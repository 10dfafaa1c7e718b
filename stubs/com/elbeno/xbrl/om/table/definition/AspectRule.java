/* Stand-in for the processing library's table linkbase part: an aspect rule of a rule node (a formula aspect rule). */
package com.elbeno.xbrl.om.table.definition;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.table.structural.Aspect;

/**
 * One aspect rule of a rule node with its evaluated value: a concept QName, an XBRLPeriod, an
 * XBRLEntity, or for a dimension a DimensionAndMemberQNamesPair / DimensionAndFragmentMemberPair
 * (member null: the rule omits the dimension).
 */
public class AspectRule {

	private final int aspect;
	private final QName dimension;
	private final Object value;

	public AspectRule(int aspect, QName dimension, Object value) {
		this.aspect = aspect;
		this.dimension = dimension;
		this.value = value;
	}

	/** The aspect bit ({@link Aspect#CONCEPT}, {@link Aspect#PERIOD}, ...). */
	public int getAspect() {
		return aspect;
	}

	/** The dimension of a dimension rule, else null. */
	public QName getDimension() {
		return dimension;
	}

	public Object getValue() {
		return value;
	}

	/** The key of the aspect in constraint maps: the dimension QName, else the aspect bit. */
	public Object getKey() {
		return dimension != null ? (Object) dimension : Integer.valueOf(aspect);
	}

	@Override
	public String toString() {
		return getKey() + "=" + value;
	}
}
