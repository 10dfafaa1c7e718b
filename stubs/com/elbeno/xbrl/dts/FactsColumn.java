/* Stand-in for the processing library's instance explorer: the facts of one column of a company. */
package com.elbeno.xbrl.dts;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;

/**
 * The item facts of a company shown in one column, each under the row key ({@link FactUseItem})
 * it is shown at: facts of the column's own period with use 0 and, in a duration column, the
 * instant facts at its beginning (use 1) and at its end (use 2).
 */
public class FactsColumn {

	private final ColumnPeriod period;
	private final Map<FactUseItem, XBRLFactItem> facts = new LinkedHashMap<FactUseItem, XBRLFactItem>();
	private final Map<XBRLFactItem, FactUseItem> keys = new IdentityHashMap<XBRLFactItem, FactUseItem>();
	private final List<XBRLContext> contexts = new ArrayList<XBRLContext>();

	public FactsColumn(ColumnPeriod period) {
		this.period = period;
	}

	public ColumnPeriod getPeriod() {
		return period;
	}

	void put(FactUseItem key, XBRLFactItem fact) {
		if (!facts.containsKey(key))
			facts.put(key, fact);
		keys.put(fact, key);
	}

	void addContext(XBRLContext context) {
		if (!contexts.contains(context))
			contexts.add(context);
	}

	Map<FactUseItem, XBRLFactItem> getFacts() {
		return facts;
	}

	/** The fact shown at a row key, or null. A key without row key stands for the empty one. */
	public XBRLFactItem get(FactUseItem key) {
		if (key == null)
			return null;
		if (key.getRowKey() == null)
			key = new FactUseItem(key.getParentXBRL(), key.getItem(), key.getUse(), key.getIndex(), key.isNegated(), RowKey.EMPTYROWKEY);
		return facts.get(key);
	}

	/** The row key of a fact in this column, or null when the column does not show it. */
	public FactUseItem getRowKey(XBRLFactItem fact) {
		return keys.get(fact);
	}

	/**
	 * The row a fact takes among the rows of its concept and row key: the index of its key (the
	 * views build the key of a row from it); -1 when the column does not show the fact.
	 */
	public int getRowNumber(XBRLFactItem fact) {
		FactUseItem key = keys.get(fact);
		return key == null ? -1 : key.getIndex();
	}

	/**
	 * A context of the company for a new fact in this column, of an item of the period type
	 * shown with the use (see {@link FactUseItem}); one without segment and scenario first. Null
	 * when the instance has none.
	 */
	public XBRLContext getContexts(XBRLItem.PeriodType type, int use) {
		XBRLContext found = null;
		for (XBRLContext c : contexts) {
			if (!fits(c.getPeriod(), type, use))
				continue;
			if (new RowKey(c).isEmpty())
				return c;
			if (found == null)
				found = c;
		}
		return found;
	}

	private boolean fits(XBRLPeriod p, XBRLItem.PeriodType type, int use) {
		if (p == null || p.isForever())
			return false;
		ColumnPeriod c = new ColumnPeriod(null, p);
		if (type == XBRLItem.PeriodType.DURATION)
			return c.isDuration() && c.equals(period);
		if (!c.isInstant())
			return false;
		if (period.isInstant())
			return c.equals(period);
		if (use == 1)
			return c.getEnd().getTimeInMillis() == period.getStart().getTimeInMillis();
		return c.getEnd().getTimeInMillis() == period.getEnd().getTimeInMillis();
	}

	@Override
	public String toString() {
		return period + " " + facts.size() + " facts";
	}
}
