/* Stand-in for the processing library's instance explorer: the key of a row of an item. */
package com.elbeno.xbrl.dts;

import java.util.Objects;

import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;

/**
 * The key of a row of an item concept. The use says how the row shows facts: 0 a fact of the
 * column's own period, 1 an instant fact at the beginning of a duration column, 2 one at its end.
 * The index tells facts of the same concept apart within one list (a tuple). Two keys are equal
 * when concept, use, index and row key are equal and their lists are the same (a key without
 * list matches any list).
 */
public class FactUseItem implements FactUse {

	private final XBRLFactsList parent;
	private final XBRLItem item;
	private final int use;
	private final int index;
	private final boolean negated;
	private final RowKey rowKey;

	public FactUseItem(XBRLFactsList parent, XBRLItem item, int use, int index, boolean negated, RowKey rowKey) {
		this.parent = parent;
		this.item = item;
		this.use = use;
		this.index = index;
		this.negated = negated;
		this.rowKey = rowKey;
	}

	/** The list the facts are in (the instance or a tuple), or null. */
	public XBRLFactsList getParentXBRL() {
		return parent;
	}

	@Override
	public XBRLItem getItem() {
		return item;
	}

	public int getUse() {
		return use;
	}

	public int getIndex() {
		return index;
	}

	public boolean isNegated() {
		return negated;
	}

	@Override
	public RowKey getRowKey() {
		return rowKey;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FactUseItem))
			return false;
		FactUseItem k = (FactUseItem) o;
		return item == k.item && use == k.use && index == k.index && Objects.equals(rowKey, k.rowKey)
				&& (parent == null || k.parent == null || parent == k.parent);
	}

	@Override
	public int hashCode() {
		return Objects.hash(System.identityHashCode(item), use, index, rowKey);
	}

	@Override
	public String toString() {
		return (item == null ? "" : String.valueOf(item.getQName())) + " use " + use + " #" + index + " " + rowKey;
	}
}
