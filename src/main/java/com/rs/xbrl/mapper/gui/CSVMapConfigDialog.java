/*
 * Keeps a table of map rows. Each row holds a map identifier, a zero-based column index and a
 * one-based line number, and it reads cell values from the CSV lines held in lines. Callers fill
 * it in steps: setSource, then setIdentifiers to list the identifiers from the template's facts,
 * then setColumNames to load the CSV data and the column choices, then setMap to show existing
 * maps. setIdentifiers and setMap both use model.find, so an identifier is never listed twice. On
 * OK, writeMaps turns each row back into a reference such as "B2" on the source.
 */
package com.rs.xbrl.mapper.gui;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.mapper.MapConfigurationFileException;
import com.elbeno.xbrl.mapper.MapEngine;
import com.elbeno.xbrl.mapper.MapException;
import com.elbeno.xbrl.mapper.instance.MapperFact;
import com.elbeno.xbrl.mapper.source.CSVDataSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;

/**
 * Edits the maps of a CSV data source: for each map identifier of the template's facts read from
 * the source, the column (named by the first line of the CSV data) and the line its value is in.
 * The value found there in the data obtained is shown. OK writes the maps to the source.
 */
public class CSVMapConfigDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Accepts an optional "sheet!" prefix and optional "$" marks. Group 1 holds the column letters
	 * and group 2 the line, so "Data!$B$12" gives "B" and "12".
	 */
	private static final Pattern CELL = Pattern.compile("(?:.*!)?\\$?([A-Za-z]+)\\$?([0-9]+)");

	private CSVDataSource source;
	private final MapModel model = new MapModel();
	private final JTable table = new JTable(model);
	private final JComboBox<String> cmbColumns = new JComboBox<String>();
	/**
	 * This holds the CSV rows, each a list of cells, and the first row is the header. It starts
	 * empty, so lookups before setColumNames find no values.
	 */
	private List<List<String>> lines = new ArrayList<List<String>>();

	public CSVMapConfigDialog(MapperEditor owner, CSVDataSource source) {
		super(owner, Messages.getString("CSVMapConfigDialog.title"), true);
		this.source = source;
		// The column cell (table column 1) is edited with the combo box filled by setColumNames,
		// whose items look like "B - Amount".
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cmbColumns));
		MapTableModel.layOut(this, table, 600, this::writeMaps);
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	/** The source whose maps are edited. */
	public void setSource(CSVDataSource source) {
		this.source = source;
		model.rows.clear();
		model.fireTableDataChanged();
	}

	/** Lists the map identifiers of the facts of the engine's template read from the source. */
	public void setIdentifiers(MapEngine engine) {
		model.rows.clear();
		try {
			collect(engine.getMasterMapper().getChildrenFacts());
		} catch (MapConfigurationFileException e) {
			ExceptionDialog.showMessage(e);
		}
		model.fireTableDataChanged();
	}

	private void collect(Iterator<MapperFact> facts) {
		while (facts.hasNext()) {
			MapperFact f = facts.next();
			// The source is matched by identity, so only facts bound to this same source object
			// are listed.
			if (f.getSource() == source && f.getMapIdentifier() != null && model.find(f.getMapIdentifier()) == null)
				model.rows.add(new Row(f.getMapIdentifier()));
			// Recurses into child facts, because facts inside tuples read from the source too.
			collect(f.getChildrenFacts());
		}
	}

	/**
	 * Reads the CSV input among the data obtained (the first one the source accepts); its first
	 * line names the columns.
	 */
	@SuppressWarnings("unchecked")
	public void setColumNames(Object[] data) {
		// Resets the lines first, so when no input is accepted the columns and values are empty.
		lines = new ArrayList<List<String>>();
		for (Object o : data) {
			if (o == null || o instanceof Properties)
				continue;
			try {
				// A List is taken as the parsed lines directly, without asking the source.
				if (o instanceof List) {
					lines = (List<List<String>>) o;
					break;
				}
				if (source.accepts(o)) {
					lines = (List<List<String>>) source.open(o);
					break;
				}
			} catch (MapException e) {
				ExceptionDialog.showMessage(e);
			}
		}
		cmbColumns.removeAllItems();
		// A leading empty item lets the user clear a row's column, and setValueAt turns it into
		// -1.
		cmbColumns.addItem("");
		List<String> header = lines.isEmpty() ? new ArrayList<String>() : lines.get(0);
		for (int i = 0; i < header.size(); i++)
			cmbColumns.addItem(columnItem(i, header.get(i)));
		model.fireTableDataChanged();
	}

	/** Shows the maps (identifier to "B2": column and line) of the source; identifiers not listed yet are added. */
	public void setMap(Map<String, String> map) {
		for (Map.Entry<String, String> e : map.entrySet()) {
			Row r = model.find(e.getKey());
			if (r == null) {
				r = new Row(e.getKey());
				model.rows.add(r);
			}
			// With "B2", the column becomes columnIndex("B") = 1 and the line becomes 2. A value
			// that does not match leaves the row unmapped or keeps its earlier numbers.
			Matcher m = CELL.matcher(e.getValue() == null ? "" : e.getValue().trim());
			if (m.matches()) {
				r.column = columnIndex(m.group(1));
				r.line = Integer.parseInt(m.group(2));
			}
		}
		model.fireTableDataChanged();
	}

	/** Writes the edited maps to the source; a row without column or line removes its map. */
	private void writeMaps() {
		for (Row r : model.rows) {
			// The column stays at -1 until it is chosen, and the line stays below 1 until it is
			// set. Either case removes the map rather than writing a half-filled reference.
			if (r.column < 0 || r.line < 1) {
				source.removeMap(r.id);
			} else {
				// Keeps the map properties the identifier already has, so editing the cell does
				// not lose them.
				Properties p = source.getMapProperties(r.id);
				source.addMap(r.id, columnName(r.column) + r.line, p == null ? new Properties() : p);
			}
		}
	}

	private String columnItem(int index, String name) {
		return columnName(index) + " - " + name;
	}

	/** "A" for 0, "Z" for 25, "AA" for 26. */
	static String columnName(int index) {
		StringBuilder sb = new StringBuilder();
		// This is a base-26 count with no zero digit. For index 26, i starts at 27: (27-1)%26 = 0
		// gives 'A'. Then i = 26/26 = 1, and (1-1)%26 = 0 gives another 'A', so the result is
		// "AA".
		for (int i = index + 1; i > 0; i = (i - 1) / 26)
			sb.insert(0, (char) ('A' + (i - 1) % 26));
		return sb.toString();
	}

	/**
	 * The inverse of columnName, and it ignores case. For "AA", n = 1, then 1*26+1 = 27, so the
	 * result is 26. For "A" the result is 0.
	 */
	static int columnIndex(String letters) {
		int n = 0;
		for (char c : letters.toUpperCase().toCharArray())
			n = n * 26 + (c - 'A' + 1);
		return n - 1;
	}

	private static class Row extends MapTableModel.MapRow {
		int column = -1;
		int line = -1;

		Row(String id) {
			super(id);
		}
	}

	private class MapModel extends MapTableModel<Row> {
		private static final long serialVersionUID = 1L;

		MapModel() {
			super("CSVMapConfigDialog.identifier", "CSVMapConfigDialog.column", "CSVMapConfigDialog.line",
					"CSVMapConfigDialog.value");
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// Declaring Integer for the line column lets JTable use its number editor, whose value
			// setValueAt casts to Integer.
			return column == 2 ? Integer.class : String.class;
		}

		@Override
		public Object getValueAt(int row, int column) {
			Row r = rows.get(row);
			switch (column) {
			case 0:
				return r.id;
			case 1:
				if (r.column < 0)
					return "";
				List<String> header = lines.isEmpty() ? null : lines.get(0);
				// Shows "letter - header" while the header has that column. Past the header it
				// shows only the letters.
				return header != null && r.column < header.size() ? columnItem(r.column, header.get(r.column)) : columnName(r.column);
			case 2:
				return r.line < 1 ? null : Integer.valueOf(r.line);
			default:
				if (r.column < 0 || r.line < 1 || r.line > lines.size())
					return "";
				List<String> l = lines.get(r.line - 1);
				return r.column < l.size() ? l.get(r.column) : "";
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			Row r = rows.get(row);
			if (column == 1) {
				String v = value == null ? "" : value.toString();
				// Only the letters before " - " are parsed, so "B - Amount" and a typed "B" both
				// give column 1.
				int dash = v.indexOf(" - ");
				r.column = v.isEmpty() ? -1 : columnIndex(dash < 0 ? v.trim() : v.substring(0, dash));
			} else if (column == 2) {
				r.line = value == null ? -1 : ((Integer) value).intValue();
			}
			fireTableRowsUpdated(row, row);
		}
	}
}
