/*
 * Edits the cell maps of an ExcelDataSource as table rows of identifier, cell, properties text and
 * the value read from a workbook. setSource copies the source's maps into Row objects, and edits
 * change only those rows until writeMaps, handed to MapTableModel.layOut, pushes them back to the
 * source. setData picks the workbook that the value column reads through valueOf. A workbook the
 * dialog opened from a file is owned: it is closed when new data arrives or the dialog is hidden,
 * while workbooks that are passed in are never closed here.
 */
package com.rs.xbrl.mapper.gui;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.mapper.source.ExcelDataSource;
import com.elbeno.xbrl.tools.excel.ExcelRSCell;
import com.elbeno.xbrl.tools.excel.ExcelRSWorkbook;
import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.util.workbooks.SheetPointException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Edits the maps of a workbook data source: for each map identifier its cell ("Sheet1!B2") and
 * its map properties ("name=value; ..."), with the value the cell holds in the workbook obtained.
 * Maps can be added and removed; OK writes them to the source.
 */
public class ExcelDataSourceDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private ExcelDataSource source;
	private ExcelRSWorkbook workbook;
	/**
	 * True only when the current workbook was opened from a file by setData; closeWorkbook closes
	 * only such workbooks.
	 */
	private boolean ownWorkbook;
	private final MapModel model = new MapModel();
	private final JTable table = new JTable(model);

	public ExcelDataSourceDialog(MapperEditor owner, ExcelDataSource source) {
		super(owner, Messages.getString("ExcelDataSourceDialog.title"), true);
		JButton add = new JButton(Messages.getString("ExcelDataSourceDialog.add"));
		add.addActionListener(e -> {
			String id = JOptionPane.showInputDialog(this, Messages.getString("ExcelDataSourceDialog.newIdentifier"));
			// Cancelled, blank and duplicate identifiers are ignored. A new row has no cell, so
			// writeMaps skips it until a cell is entered.
			if (id != null && !id.trim().isEmpty() && model.find(id.trim()) == null) {
				model.rows.add(new Row(id.trim(), null, null));
				model.fireTableDataChanged();
			}
		});
		JButton remove = new JButton(Messages.getString("ExcelDataSourceDialog.remove"));
		remove.addActionListener(e -> {
			int[] sel = table.getSelectedRows();
			// Removing from the last selected row to the first keeps the lower indices pointing at
			// the same rows while rows are taken out.
			for (int i = sel.length - 1; i >= 0; i--)
				model.rows.remove(table.convertRowIndexToModel(sel[i]));
			model.fireTableDataChanged();
		});
		MapTableModel.layOut(this, table, 640, this::writeMaps, add, remove);
		setSource(source);
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	/** The source whose maps are edited; its maps are shown. */
	public void setSource(ExcelDataSource source) {
		this.source = source;
		// The rows are replaced by the source's current maps, with each map's properties turned
		// into text; a null source leaves the table empty.
		model.rows.clear();
		if (source != null) {
			for (Map.Entry<String, String> e : source.getMap().entrySet())
				model.rows.add(new Row(e.getKey(), e.getValue(), propertiesText(source.getMapProperties(e.getKey()))));
		}
		model.fireTableDataChanged();
	}

	/**
	 * Takes the workbook among the data obtained: a workbook, or the first workbook file the source
	 * accepts (opened read only until the next data or the dialog is closed).
	 */
	public void setData(Object[] data) {
		// Any workbook this dialog opened earlier is closed before another is chosen.
		closeWorkbook();
		// The first usable entry wins and the loop stops there. Properties are skipped, and other
		// objects are tried only if the source accepts them and asFile can make a File of them. A
		// failed open is shown to the user and the next entry is tried.
		for (Object o : data) {
			if (o instanceof ExcelRSWorkbook) {
				workbook = (ExcelRSWorkbook) o;
			} else if (o instanceof Workbook) {
				workbook = new ExcelRSWorkbook((Workbook) o);
			} else if (o != null && !(o instanceof Properties) && source.accepts(o)) {
				File f = asFile(o);
				if (f == null)
					continue;
				try {
					// Opened read only with no password, so closing it later writes nothing back.
					workbook = new ExcelRSWorkbook(WorkbookFactory.create(f, null, true));
					ownWorkbook = true;
				} catch (IOException | RuntimeException e) {
					ExceptionDialog.showMessage(e);
					continue;
				}
			}
			if (workbook != null)
				break;
		}
		// Refreshes the table so the value column is read again from the new workbook.
		model.fireTableDataChanged();
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		// Hiding releases an owned workbook, so values show empty on the next show until setData
		// runs again.
		if (!b)
			closeWorkbook();
	}

	private void closeWorkbook() {
		if (ownWorkbook && workbook != null) {
			try {
				workbook.close();
			} catch (IOException e) {
				// read only, nothing to lose
			}
		}
		workbook = null;
		ownWorkbook = false;
	}

	/** Writes the edited maps to the source; the maps of removed rows (or rows without cell) are removed. */
	private void writeMaps() {
		// Iterates over a copy because removeMap changes the source's identifiers during the loop.
		for (String id : new ArrayList<String>(source.getMapIdentifiers())) {
			Row r = model.find(id);
			// Maps whose row was removed or whose cell was cleared are dropped from the source.
			if (r == null || r.cell == null)
				source.removeMap(id);
		}
		for (Row r : model.rows) {
			if (r.cell != null) {
				// A null result from parseProperties is stored as empty Properties.
				Properties p = DlgTupleToMapper.parseProperties(r.properties);
				source.addMap(r.id, r.cell, p == null ? new Properties() : p);
			}
		}
	}

	/** The text the cell holds in the workbook, or why there is none. */
	private String valueOf(String cell) {
		// Empty when there is no cell or no workbook; an unreadable cell reference shows the
		// exception message in the value column instead.
		if (cell == null || workbook == null)
			return "";
		try {
			Cell c = new ExcelSheetPoint(cell, workbook.getWorkbook()).getCellIfExists();
			return c == null ? "" : new ExcelRSCell(c).getText();
		} catch (SheetPointException e) {
			return e.getMessage();
		}
	}

	/**
	 * Properties a=1 and b=2 give "a=1; b=2", in the order stringPropertyNames returns. Null or
	 * empty properties give null, which shows as a blank cell.
	 */
	private static String propertiesText(Properties p) {
		if (p == null || p.isEmpty())
			return null;
		StringBuilder sb = new StringBuilder();
		for (String n : p.stringPropertyNames()) {
			if (sb.length() > 0)
				sb.append("; ");
			sb.append(n).append('=').append(p.getProperty(n));
		}
		return sb.toString();
	}

	private static File asFile(Object o) {
		if (o instanceof File)
			return (File) o;
		if (o instanceof Path)
			return ((Path) o).toFile();
		// Only file-scheme URIs become files; other URIs return null and setData skips them.
		if (o instanceof URI && "file".equals(((URI) o).getScheme()))
			return new File((URI) o);
		if (o instanceof String)
			return new File((String) o);
		return null;
	}

	private static class Row extends MapTableModel.MapRow {
		String cell;
		String properties;

		Row(String id, String cell, String properties) {
			super(id);
			this.cell = cell;
			this.properties = properties;
		}
	}

	private class MapModel extends MapTableModel<Row> {
		private static final long serialVersionUID = 1L;

		MapModel() {
			super("ExcelDataSourceDialog.identifier", "ExcelDataSourceDialog.cell", "ExcelDataSourceDialog.properties",
					"ExcelDataSourceDialog.value");
		}

		@Override
		public Object getValueAt(int row, int column) {
			Row r = rows.get(row);
			switch (column) {
			case 0:
				return r.id;
			case 1:
				return r.cell;
			case 2:
				return r.properties;
			default:
				// The value column is recomputed from the workbook on every read, so it follows
				// edits to the cell column.
				return valueOf(r.cell);
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			Row r = rows.get(row);
			// Input is trimmed, and blank input is stored as null. Edits to any column other than
			// cell or properties change nothing.
			String v = value == null || value.toString().trim().isEmpty() ? null : value.toString().trim();
			if (column == 1)
				r.cell = v;
			else if (column == 2)
				r.properties = v;
			fireTableRowsUpdated(row, row);
		}
	}
}
