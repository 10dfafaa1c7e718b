/* Stand-in for the processing library's instance explorer: the key of a row of a tuple. */
package com.elbeno.xbrl.dts;

import java.util.Objects;

import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;

public class FactUseTuple implements FactUse {

	private final XBRLFactsList parent;
	private final XBRLTuple item;
	private final RowKey rowKey;

	public FactUseTuple(XBRLFactsList parent, XBRLTuple item, RowKey rowKey) {
		this.parent = parent;
		this.item = item;
		this.rowKey = rowKey;
	}

	public XBRLFactsList getParentXBRL() {
		return parent;
	}

	@Override
	public XBRLTuple getItem() {
		return item;
	}

	@Override
	public RowKey getRowKey() {
		return rowKey;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FactUseTuple))
			return false;
		FactUseTuple k = (FactUseTuple) o;
		return item == k.item && Objects.equals(rowKey, k.rowKey) && (parent == null || k.parent == null || parent == k.parent);
	}

	@Override
	public int hashCode() {
		return Objects.hash(System.identityHashCode(item), rowKey);
	}
}
