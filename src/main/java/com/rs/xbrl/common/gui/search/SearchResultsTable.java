/*
 * Shows search hits in a two-column, single-selection table whose rows come straight from the
 * results list, which updateSearchResults refills. A selection change and a double click both go
 * through selectRow. selectRow asks the provider's DTS panel to select the hit and remembers the
 * hit's fact, if it has one. Report views read that fact through getUserSelectedSearchFact and are
 * repainted when it changes.
 */
package com.rs.xbrl.common.gui.search;

import com.elbeno.xbrl.om.instance.XBRLFact;
import com.rs.xbrl.common.gui.HasIndex;
import com.rs.xbrl.common.gui.ListConcept;
import com.rs.xbrl.common.gui.ListFact;
import com.rs.xbrl.common.gui.ListResource;
import com.rs.xbrl.common.gui.PaneDataProvider;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The results of the last search: concepts, resources and facts. Selecting a row selects the
 * concept, resource or fact in the DTS list (a double click also moves the focus there); a
 * selected fact is the one the report views mark.
 */
public class SearchResultsTable extends JPanel {

	private static final long serialVersionUID = 2381063315960151637L;

	private final PaneDataProvider provider;

	/**
	 * Holds only HasIndex items; the model reads rows from this list, so every change must be
	 * followed by fireTableDataChanged.
	 */
	private final List<HasIndex> results = new ArrayList<HasIndex>();

	private final ResultsModel model = new ResultsModel();

	private final JTable table = new JTable(model);

	/**
	 * Set only by selectRow and cleared by updateSearchResults.
	 */
	private XBRLFact selectedFact = null;

	public SearchResultsTable(PaneDataProvider provider) {
		super(new BorderLayout());
		this.provider = provider;
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Caps the kind column at 120 pixels so the found text takes the rest of the width.
		table.getColumnModel().getColumn(0).setMaxWidth(120);
		table.getSelectionModel().addListSelectionListener(e -> {
			// Skips the intermediate events of a drag, so selectRow runs once per settled
			// selection.
			if (!e.getValueIsAdjusting())
				selectRow(false);
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The single clicks before a double click have already selected the row without
				// focus; the double click selects it again and moves the focus.
				if (e.getClickCount() == 2)
					selectRow(true);
			}
		});
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	private void selectRow(boolean putFocus) {
		int r = table.getSelectedRow();
		// The view index is converted to a model index so a sorted view still maps to the right
		// result; -1 means no selection and gives null.
		HasIndex item = r < 0 ? null : results.get(table.convertRowIndexToModel(r));
		XBRLFact old = selectedFact;
		// A concept or resource row, or no row, clears the marked fact.
		selectedFact = item instanceof ListFact ? ((ListFact) item).getFact() : null;
		if (item != null && provider.getDTSPanel() != null)
			provider.getDTSPanel().select(item, putFocus);
		// Compared by reference, so the report pane repaints only when the marked fact object
		// changes, for example from a fact row to a concept row.
		if (old != selectedFact && provider.getInstanceDocumentPane() != null)
			provider.getInstanceDocumentPane().repaint();
	}

	/** Shows the results; null or an empty list clears the table. Null entries are skipped. */
	public void updateSearchResults(List<?> list) {
		results.clear();
		// The marked fact is dropped with the old rows; the report pane is not repainted here.
		selectedFact = null;
		if (list != null) {
			for (Object o : list) {
				// Objects that are not HasIndex are skipped as well.
				if (o instanceof HasIndex)
					results.add((HasIndex) o);
			}
		}
		// A whole-table change also makes the JTable clear its selection.
		model.fireTableDataChanged();
	}

	/** The fact of the selected row, or null when no fact row is selected. */
	public XBRLFact getUserSelectedSearchFact() {
		return selectedFact;
	}

	private class ResultsModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return results.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? Messages.getString("SearchResultsTable.colKind") //$NON-NLS-1$
					: Messages.getString("SearchResultsTable.colFound"); //$NON-NLS-1$
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			HasIndex item = results.get(rowIndex);
			if (columnIndex == 1)
				return item.toString();
			// Column 0: any item that is neither a concept nor a resource is labelled as a fact.
			if (item instanceof ListConcept)
				return Messages.getString("SearchResultsTable.concept"); //$NON-NLS-1$
			if (item instanceof ListResource)
				return Messages.getString("SearchResultsTable.resource"); //$NON-NLS-1$
			return Messages.getString("SearchResultsTable.fact"); //$NON-NLS-1$
		}
	}
}
