package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.quality.QualityCheckInconsistency;
import com.elbeno.xbrl.uitools.errors.JLinkableErrorsTable;
import com.elbeno.xbrl.util.TextTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Tabelle zur Darstellung der Fehler
 *
 */
public class JErrorsTable extends javax.swing.JTable {

	private static final long serialVersionUID = -7774414848658759782L;

	/** Renderer fuer Text-Elemente in der Tabelle */
	private static TextAreaRenderer messageRenderer = new TextAreaRenderer(true);

	/** Renderer fuer Farb-Anzeigen (im Hintergrund der vorherigen Renderer) */
	private static ColorRenderer colorRenderer = new ColorRenderer();

	/** Namen der Spalten */
	private static Vector<String> columnNames = new Vector<>();
	static{
		// The header is removed in the constructor, so these names are only used for the column
		// lookup by name in the popup.
		columnNames.add("Type"); //$NON-NLS-1$ (in der Droplist nicht sichtbar)
		columnNames.add("Error"); //$NON-NLS-1$
	}

	/** Action, um den Tabelleninhalt in die Zwischenablage zu kopieren */
	private CopyAction copyAction = null;

	/**
	 * Konstruktor
	 * @param withColorColumn soll eine (Farb-) Anzeige-Spalte dargestellt werden
	 * @param enableCopy soll eine "Kopieren-Option" hinzugefuegt werden
	 */
	public JErrorsTable(boolean withColorColumn, boolean enableCopy){

		super();
		this.setTableHeader(null);
		this.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		this.setShowGrid(true);
		this.setModel(new ErrorsTableModel());
		// Renderers are chosen by column class: column 0 (Color) and column 1 (ClsContent). Both
		// renderers are static and shared by all tables.
		setDefaultRenderer(JLinkableErrorsTable.ClsContent.class, messageRenderer);
		setDefaultRenderer(Color.class, colorRenderer);
		// An empty model also applies the initial column widths.
		updateReport(null);
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		addComponentListener(new ComponentAdapter(){
			public void componentResized(ComponentEvent e) {
				handleResize();
			}
		});
		// Kopieren ermoeglichen?
		if(enableCopy){
	        // Strg-C
	        KeyStroke ctrlC = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
	        // WHEN_IN_FOCUSED_WINDOW: Ctrl-C copies the table whenever its window has focus, not
	        // only the table itself.
	        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(ctrlC, "copy"); //$NON-NLS-1$
	        copyAction = new CopyAction();
	        getActionMap().put("copy", copyAction); //$NON-NLS-1$
			// Info-Anzeige
			addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					maybeShowPopup(e);
				}
				@Override
				public void mouseReleased(MouseEvent e) {
					maybeShowPopup(e);
				}
				private void maybeShowPopup(MouseEvent e) {
					// Checked on both press and release because platforms raise the popup trigger
					// on different events.
					if (e.isPopupTrigger()) {
						if(getInstance().isEnabled()){
							// Auf welcher Zelle wurde geklickt?
							Point clickPoint = new Point(e.getX(), e.getY());
							int colindex = getInstance().columnAtPoint(clickPoint);
							int rowindex = getInstance().rowAtPoint(clickPoint);
							// Maps the view column to the model column through the column name.
							int mcolindex = getInstance().getColumn(getInstance().getColumnName(colindex)).getModelIndex();
							JPopupMenu popup = new JPopupMenu();
							JMenuItem menuItem = new JMenuItem(Messages.getString("JLinkableErrorsTable.PopupMenu.CopyTable")); //$NON-NLS-1$
							popup.add(menuItem);
							menuItem.addActionListener(copyAction);
							// gueltige Zeile: Kopieren des einzelnen Fehlers anbieten
							if(rowindex >= 0 && rowindex < getInstance().getRowCount()) {
								Object obj = getInstance().getValueAt(rowindex, mcolindex);
								menuItem = new JMenuItem(Messages.getString("JLinkableErrorsTable.PopupMenu.CopyError")); //$NON-NLS-1$
								popup.add(menuItem);
								menuItem.addActionListener(new CopyAction2(obj.toString()));
							}
							// Show pop-up
							popup.show(e.getComponent(), e.getX(), e.getY());
						}
					}
				}
			});
		}
	}

	/** Nach dem Layout erneut die Anpassung der Spalten machen */
	@Override
	public void doLayout() {
		// Resetting lastWidth forces handleResize to set the widths again on every layout.
		lastWidth = -1;
		handleResize();
	}

	int lastWidth = -1;

	/** Anpassen der Spaltenbreite beim Resizen der Tabelle */
	private void handleResize(){
		int width = getWidth();
		// Skips recomputation when the width has not changed since the last adjustment.
		if(width == lastWidth){ // keine Aenderung
			return;
		}
		// keine Aktion, wenn nur eine Spalte dargestellt wird
		if(getColumnModel().getColumnCount() <= 1){
			return;
		}
		lastWidth = width;
		// Column 0 is fixed at 20 px because min, max and preferred widths are all the same.
		int widthColor = 20;
		getColumnModel().getColumn(0).setMinWidth(widthColor);
		getColumnModel().getColumn(0).setMaxWidth(widthColor);
		getColumnModel().getColumn(0).setPreferredWidth(widthColor);
		getColumnModel().getColumn(0).setWidth(widthColor);
		// Verfuegbare Groesse bestimmen: Zwischenraeume beachten (links, rechts, zwischen den Spalten)
		Dimension interSpace = getIntercellSpacing();
		Border border = getBorder();
		Insets border1Insets = new Insets(0,0,0,0);
		if(border != null){
			border1Insets = getBorder().getBorderInsets(this);
		}
		// Column 1 takes the rest and is also fixed. Example: width 500, spacing 1, right inset 0
		// gives 500 - 20 - 1 - 0 = 479 px.
		getColumnModel().getColumn(1).setMinWidth(width - widthColor - interSpace.width - border1Insets.right);
		getColumnModel().getColumn(1).setMaxWidth(width - widthColor - interSpace.width - border1Insets.right);
		getColumnModel().getColumn(1).setPreferredWidth(width - widthColor - interSpace.width - border1Insets.right);
		getColumnModel().getColumn(1).setWidth(width - widthColor - interSpace.width - border1Insets.right);
		// Neu zeichnen!
		resizeAndRepaint();
	}

	/**
	 * Gives the anonymous mouse listener access to the table.
	 */
	private JErrorsTable getInstance() {
		return this;
	}

	/**
	 * Daten im Modell wurden geaendert update Tabelle / erzeuge Daten neu
	 * @param rep Fehler-Report, der zur Anzeige benutzt wird
	 */
	@SuppressWarnings("deprecation")
	public void updateReport(XBRLValidationReport rep) {
		((ErrorsTableModel)getModel()).updateErrors(this, rep);
	}

	// Action, um einen einzelnen Text in die Zwischenablage zu kopieren
	private class CopyAction2 extends AbstractAction {
		/** Inhalt, der kopiert werden soll */
		private String text;
		private static final long serialVersionUID = -7652508825199259378L;

		/**
		 * Konstruktor
		 * @param text zu kopierender text
		 */
		public CopyAction2(String text) {
			// HTML messages are turned into plain text before being placed on the clipboard.
			if(TextTools.isHTML(text)){
				this.text = TextTools.htmlToText(text);
			}
			else{
				this.text = text;
			}
		}

		public void actionPerformed(ActionEvent e) {
			// (kopiere den Text in die Zwischenablage
			StringSelection sel = new StringSelection(text);
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			cb.setContents(sel, sel );
		}
	}

	// Action, um den Tabelleninhalt in die Zwischenablage zu kopieren
	@SuppressWarnings("deprecation")
	private class CopyAction extends AbstractAction {

		private static final long serialVersionUID = -7652508825199259378L;

		public void actionPerformed(ActionEvent e) {
			// (kopiere den gesamten Tabelleninhalt in die Zwischenablage
			StringBuilder b = new StringBuilder();
			int rows = getRowCount();
			for(int row = 0; row < rows; row++) {
				// Uses column 1 and writes one line per row, in table order, with HTML converted
				// to plain text.
				String text = getValueAt(row, 1).toString();
				if(TextTools.isHTML(text)){
					b.append(TextTools.htmlToText(text));
				}
				else{
					b.append(text);
				}
				b.append("\n"); //$NON-NLS-1$
			}
			StringSelection sel = new StringSelection(b.toString());
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			cb.setContents(sel, sel );
		}
	}

	/** Tabellen-Modell */
	private class ErrorsTableModel extends DefaultTableModel {

		/** Meldungen, die angezeigt werden */
		private JLinkableErrorsTable.ErrorRow[] messages = null;

		private static final long serialVersionUID = 903119746152638556L;

		/** Klasse der Spalten */
		private Class<?>[] columnClasses = {Color.class, JLinkableErrorsTable.ClsContent.class};

		private void updateData(JErrorsTable tbl) {

			Dimension tblSize = tbl.getPreferredScrollableViewportSize();
			tbl.getColumnModel().getColumn(0).setMinWidth(20);
			tbl.getColumnModel().getColumn(0).setMaxWidth(20);
			// Example: a viewport width of 400 gives (int)(400 * 0.9995) = 399 px.
			tbl.getColumnModel().getColumn(1).setPreferredWidth((int)(tblSize.width * 0.9995F));

			// With automatic column creation on, this rebuilds the columns from the model.
			// doLayout then reapplies the widths through handleResize.
			fireTableStructureChanged();

		}

		@SuppressWarnings("unchecked")
		private void updateErrors(JErrorsTable tbl, XBRLValidationReport rep) {
			if(rep != null){
				// Erzeuge Liste mit allen moeglichen Meldungen (Fehler und Warnungen)
				TreeSet<JLinkableErrorsTable.ErrorRow> msgs = new TreeSet<>();
				// This is a running index across all groups: parsing errors first, then
				// inconsistencies, then assertion results. Example: 2 exceptions and 3
				// inconsistencies mean the assertion results start at 5.
				int count = 0;
				// (1) parsing errors
				Iterator<? extends Exception> peIter = rep.getExceptions();
				while(peIter.hasNext()){
					Exception ex = peIter.next();
					msgs.add(new JLinkableErrorsTable.ErrorRow(JLinkableErrorsTable.colorError, new JLinkableErrorsTable.ClsContent(ex, null, null, count)));
					count++;
				}
				// (2) inconsistencies
				Iterator<XBRLInconsistency> ceIter = rep.getInconsistencies();
				while(ceIter.hasNext()){
					XBRLInconsistency ce = ceIter.next();
					Color inconsistencyColor = getInconsistencyColor(ce);
					msgs.add(new JLinkableErrorsTable.ErrorRow(inconsistencyColor, new JLinkableErrorsTable.ClsContent(ce, null, null, count)));
					count++;
				}
				// (3) assertion results
				if(rep.assertionResultsAvailable()){
					Iterator<String> uIter = rep.getAssertionResultIDs().iterator();
					while(uIter.hasNext()){
						List<XBRLAssertionResult> list = Arrays.asList(rep.getAssertionResult(uIter.next()));
						Iterator<XBRLAssertionResult> lIter = list.iterator();
						while(lIter.hasNext()){
							XBRLAssertionResult rsl = lIter.next();
							// Auf welchem Level?
							XBRLAssertionResult.Severity severity = rsl.getSeverity();
							// OK maps to colorOk and WARNING to colorInconsistency. Every other
							// severity keeps colorAssertionError.
							Color assertColor = JLinkableErrorsTable.colorAssertionError;
							if(severity == XBRLAssertionResult.Severity.OK){
								assertColor = JLinkableErrorsTable.colorOk;
							}
							else if(severity == XBRLAssertionResult.Severity.WARNING){
								assertColor = JLinkableErrorsTable.colorInconsistency;
							}
							msgs.add(new JLinkableErrorsTable.ErrorRow(assertColor, new JLinkableErrorsTable.ClsContent(rsl, null, null, count)));
							count++;
						}
					}
				}
				messages = msgs.toArray(new JLinkableErrorsTable.ErrorRow[msgs.size()]);
			}
			else{
				// A null report gives zero rows.
				messages = null;
			}

			updateData(tbl);

		}

		/**
		 * Farbe je nach Typ der Inconsistency
		 * @param ic (evtl.) auessere Inconsistency
		 * @return Farbe der Darstellung
		 */
		private Color getInconsistencyColor(XBRLInconsistency ic) {
			Color retErrorColor;
			// Quality-check inconsistencies get their own color. All other inconsistencies share
			// colorInconsistency.
			if((Object) ic instanceof QualityCheckInconsistency){
				retErrorColor = JLinkableErrorsTable.colorQualityCheck;
			}
			else{
				retErrorColor = JLinkableErrorsTable.colorInconsistency;
			}
			return retErrorColor;
		}

		/** Model-Methode - Liefert die Spaltenklasse */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Ermittlung der Spalten-Klasse
			return columnClasses[columnIndex];
		}

		@Override
		public int getColumnCount() {
			// Anzahl der Spalten
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return columnNames.elementAt(column);
		}

		@Override
		public int getRowCount() {
			// Anzahl der Zeilen
			return (messages==null?0:messages.length);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Wert in einer Zelle (vordergrund/Hintergrund)
			if(messages == null)return null;
			// Rows past the end and columns above 1 give null instead of throwing.
			if(messages.length <= rowIndex)return null;
			if(columnIndex > 1){
				return null;
			}
			if(columnIndex==0){
				return messages[rowIndex].errorColor;
			}
			else{
				return messages[rowIndex].errorContent;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Bearbeitbar?
			return false;
		}

	}

	/**
	 * Aggregator-Klasse, um hier eine Farb-Anzeige in der linken Spalte zu haben
	 */
	private static class ColorRenderer extends JLabel implements TableCellRenderer{

		private static final long serialVersionUID = 6823312307394229112L;

		/** Konstruktor */
		public ColorRenderer(){

		    setOpaque(true); // MUST do this for background to show up.
		}

		/** Liefert die in die Tabelle einzubettende Komponente - damit zu zeichnen */
		public Component getTableCellRendererComponent(
                        JTable table, Object color,
                        boolean isSelected, boolean hasFocus,
                        int row, int column) {
            setBackground((Color)color);
            // The border in the table background color (2 px top and bottom, 5 px left and right)
            // shrinks the colored area to an inset block.
            setBorder(BorderFactory.createMatteBorder(2,5,2,5,table.getBackground()));
            // Column 1 of the same row. A tooltip is set only when that row holds an assertion
            // result.
            Object o = table.getValueAt(row, 1); // Spalte "message/Text
            if(o instanceof JLinkableErrorsTable.ClsContent){
            	Object itm = ((JLinkableErrorsTable.ClsContent)o).getContent();
            	// Tooltip setzen
            	if(itm instanceof XBRLAssertionResult){
            		setToolTipText(((XBRLAssertionResult)itm).getAssertionID());
            	}
            }
            return this;
        }
	}

}
