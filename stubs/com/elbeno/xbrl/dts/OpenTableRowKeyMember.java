/* Stand-in for the processing library's table views: a row of an open table. */
package com.elbeno.xbrl.dts;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.XMLFragment;

/**
 * A row of an open table: the values of its key dimensions (a QName member or the typed value
 * element, by dimension), plus extra dimension values given to new facts of the row. Rows with
 * the same key values are equal; rows are ordered by creation.
 */
public class OpenTableRowKeyMember extends AbstractMember<Map<QName, Object>> implements Comparable<OpenTableRowKeyMember> {

	private static final VirtualDimension ROWS = new VirtualDimension(new QName(Dimension.NS, "openTableRow", "dts"), "Row");
	private static int counter;

	private final int number;
	private final Map<QName, Object> extraDimensions = new LinkedHashMap<QName, Object>();

	public OpenTableRowKeyMember(Map<QName, Object> values) {
		super(values, ROWS);
		synchronized (OpenTableRowKeyMember.class) {
			number = counter++;
		}
	}

	/** Numbers new rows from 0 again. */
	public static synchronized void resetCounter() {
		counter = 0;
	}

	/** The key dimension values of the row. */
	public Map<QName, Object> getHashTable() {
		return member;
	}

	public Map<QName, Object> getExtraDimensions() {
		return extraDimensions;
	}

	/** The key values as texts, by dimension. */
	private Map<String, String> key() {
		Map<String, String> k = new TreeMap<String, String>();
		for (Map.Entry<QName, Object> e : member.entrySet()) {
			Object v = e.getValue();
			k.put(String.valueOf(e.getKey()), v instanceof XMLFragment ? ((XMLFragment) v).getNodeName() + "=" + ((XMLFragment) v).getStringValue()
					: v instanceof QName ? "=" + LabelsProviderBasic.toText((QName) v) : "=" + v);
		}
		return k;
	}

	@Override
	public int compareTo(OpenTableRowKeyMember o) {
		return Integer.compare(number, o.number);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OpenTableRowKeyMember && key().equals(((OpenTableRowKeyMember) o).key());
	}

	@Override
	public int hashCode() {
		return key().hashCode();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String v : key().values()) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(v.substring(v.indexOf('=') + 1));
		}
		return sb.toString();
	}
}
