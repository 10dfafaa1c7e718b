/* Stand-in for the processing library's table linkbase part: the parentChildOrder attribute. */
package com.elbeno.xbrl.om.table;

import javax.xml.namespace.QName;

/** A table, breakdown or definition node that may carry a parentChildOrder attribute. */
public interface HasParentChildAttribute {

	QName parentChildOrder = new QName("parentChildOrder");

	/** Where a roll-up is placed with respect to the children of a node. */
	enum ParentChildEnum {
		PARENT_FIRST, CHILDREN_FIRST;

		/** The value of a parentChildOrder attribute, or null when absent. */
		public static ParentChildEnum fromAttribute(String value) {
			if (value == null)
				return null;
			return "children-first".equals(value.trim()) ? CHILDREN_FIRST : PARENT_FIRST;
		}
	}

	/** The order in force for this element (its own attribute or the inherited one). */
	ParentChildEnum getParentChildOrder();
}
