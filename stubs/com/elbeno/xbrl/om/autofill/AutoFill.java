/* Stand-in for the processing library's autofill rule: the expression that gives a new fact its value. */
package com.elbeno.xbrl.om.autofill;

import com.elbeno.xbrl.om.taxonomy.XBRLItem;

/** The autofill rule of an item: an expression evaluated when a fact of the item is created. */
public class AutoFill {

	private final XBRLItem item;
	private final String expression;

	public AutoFill(XBRLItem item, String expression) {
		this.item = item;
		this.expression = expression;
	}

	public XBRLItem getItem() {
		return item;
	}

	/** The expression (JEval syntax; XPath functions see the instance). */
	public String getExpression() {
		return expression;
	}
}
