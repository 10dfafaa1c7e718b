/*
 * Resolves a cell resource to the row and column titles it names. Each reference is read from an
 * attribute, or else from the first child element with the same local name, and then trimmed. The
 * row is searched for on the Y axis and the column on the X axis. Construction throws when either
 * id is missing or matches no title, so a built cell always has both.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLResource;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * A cell of a form named by a resource of the rendering linkbase: the row title and the column
 * title it lies on. The resource names them by the ids of their members, in its "row" and "column"
 * attributes or child elements.
 */
public class FormCell {

	/**
	 * No namespace: the attribute must be unqualified, while child elements match on the local
	 * part in any namespace.
	 */
	private static final QName ROW = new QName("row");
	private static final QName COLUMN = new QName("column");

	private final LineTitle row;
	private final LineTitle column;

	public FormCell(FormViewPanel.Table table, XBRLResource resource) throws FormCellException {
		String rowId = reference(resource, ROW);
		String colId = reference(resource, COLUMN);
		row = find(table.vYAxis, rowId);
		column = find(table.vXAxis, colId);
		if (row == null || column == null)
			throw new FormCellException(String.format(Messages.getString("FormCell.notFound"), resource.getId(), rowId,
					colId));
	}

	private static String reference(XBRLResource resource, QName name) {
		String v = resource.getAttributeValue(name);
		if (v == null) {
			for (XMLFragment c : resource.getChildren()) {
				// Nodes without a name are skipped; the first matching child wins.
				if (c.getNodeName() != null && name.getLocalPart().equals(c.getNodeName().getLocalPart())) {
					v = c.getStringValue();
					break;
				}
			}
		}
		return v == null ? null : v.trim();
	}

	/**
	 * Depth first: a title is checked before its subtitles, and those before its later siblings,
	 * so with duplicate ids the first one in that order wins.
	 */
	private static LineTitle find(List<LineTitle> titles, String id) {
		if (id == null)
			return null;
		for (LineTitle lt : titles) {
			XBRLResource r = lt.getResource();
			if (r != null && id.equals(r.getId()))
				return lt;
			LineTitle f = find(lt.getSubTitles(), id);
			if (f != null)
				return f;
		}
		return null;
	}

	public LineTitle getRow() {
		return row;
	}

	public LineTitle getColumn() {
		return column;
	}
}
