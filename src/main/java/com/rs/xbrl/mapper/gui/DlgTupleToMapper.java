/*
 * Lets the user choose a tuple and how many copies to add, then gives the choice as parallel
 * arrays indexed by component row. setMapper has to be called before the dialog is shown. It loads
 * the DTS tuples sorted by prefixed name, the context and unit keys, and it turns the workbook
 * option on when any source is an ExcelDataSource. Choosing a tuple rebuilds the component rows by
 * walking its schema content model. Switching the workbook option changes the table between two
 * and six columns. OK checks the control cell and every component cell with ExcelSheetPointFactory
 * before hiding, and the caller then reads getStatus and the getters.
 */
package com.rs.xbrl.mapper.gui;

import com.elbeno.xbrl.mapper.Mapper;
import com.elbeno.xbrl.mapper.source.ExcelDataSource;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.tools.excel.ExcelSheetPointFactory;
import com.elbeno.xbrl.util.XMLTools;
import com.elbeno.xbrl.util.workbooks.InvalidSheetPointException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.AbstractTableModel;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

/**
 * Adds repeated tuples to a mapper template: the user picks a tuple of the DTS and how many
 * tuples (rows) to add. With a workbook source each component of the tuple is read from a cell of
 * the first row (the next tuples read the rows below), with its context, unit and map properties;
 * the control cell tells whether a row holds a tuple.
 */
public class DlgTupleToMapper extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Nodes are recognised as schema constructs only in this namespace.
	 */
	private static final String XS = XMLConstants.W3C_XML_SCHEMA_NS_URI;

	private int status = JOptionPane.CANCEL_OPTION;
	private MapperEditor editor;
	private final JComboBox<XBRLTuple> cmbTuple = new JComboBox<XBRLTuple>();
	/**
	 * Starts at 1 and allows 1 to 100000 in steps of 1, so getNumberOfRows is never below 1.
	 */
	private final JSpinner spnRows = new JSpinner(new SpinnerNumberModel(1, 1, 100000, 1));
	private final JCheckBox chkExcel = new JCheckBox(Messages.getString("DlgTupleToMapper.excel"));
	private final JTextField txtControl = new JTextField(12);
	private final ComponentsModel model = new ComponentsModel();
	private final JTable table = new JTable(model);
	private final JComboBox<String> cmbContexts = new JComboBox<String>();
	private final JComboBox<String> cmbUnits = new JComboBox<String>();

	public DlgTupleToMapper(MapperEditor owner) {
		super(owner, Messages.getString("DlgTupleToMapper.title"), true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		JPanel top = new JPanel(new GridBagLayout());
		top.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.EAST;
		c.gridx = 0;
		c.gridy = 0;
		top.add(new JLabel(Messages.getString("DlgTupleToMapper.tuple")), c);
		c.gridy = 1;
		top.add(new JLabel(Messages.getString("DlgTupleToMapper.rows")), c);
		c.gridy = 3;
		top.add(new JLabel(Messages.getString("DlgTupleToMapper.control")), c);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		top.add(cmbTuple, c);
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		top.add(spnRows, c);
		c.gridy = 2;
		top.add(chkExcel, c);
		c.gridy = 3;
		top.add(txtControl, c);
		txtControl.setToolTipText(Messages.getString("DlgTupleToMapper.controlTip"));
		// Shows each tuple by its prefixed name rather than its toString.
		cmbTuple.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, value == null ? "" : name((XBRLTuple) value), index, isSelected, cellHasFocus);
			}
		});

		// Each new selection rebuilds the component rows, which drops any cells and contexts
		// already typed.
		cmbTuple.addActionListener(e -> model.setTuple((XBRLTuple) cmbTuple.getSelectedItem()));
		// The workbook option changes the column count. fireTableStructureChanged makes JTable
		// build new columns and lose their editors, so setEditors must run again.
		chkExcel.addActionListener(e -> {
			txtControl.setEnabled(chkExcel.isSelected());
			model.fireTableStructureChanged();
			setEditors();
		});

		table.setPreferredScrollableViewportSize(new Dimension(640, 200));
		JScrollPane sp = new JScrollPane(table);
		sp.setBorder(BorderFactory.createTitledBorder(Messages.getString("DlgTupleToMapper.components")));

		JButton ok = new JButton(Messages.getString("Dlg.ok"));
		ok.addActionListener(e -> {
			// Commits a cell still being edited, so check and the getters see its value.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			if (check()) {
				status = JOptionPane.OK_OPTION;
				setVisible(false);
			}
		});
		JButton cancel = new JButton(Messages.getString("Dlg.cancel"));
		cancel.addActionListener(e -> {
			status = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(ok);
		buttons.add(cancel);
		getRootPane().setDefaultButton(ok);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(sp, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/** The editor whose labels name the concepts. */
	public void setRequiredComponents(MapperEditor editor) {
		this.editor = editor;
	}

	/**
	 * Offers the tuples of the mapper's DTS, its contexts and units; the workbook option only when
	 * the mapper has a workbook source.
	 */
	public void setMapper(Mapper mapper) {
		DTSContainer dts = mapper.getContainer();
		List<XBRLTuple> tuples = new ArrayList<XBRLTuple>();
		if (dts != null) {
			for (Iterator<XBRLTuple> it = dts.getTupleDeclarations(); it.hasNext();)
				tuples.add(it.next());
		}
		Collections.sort(tuples, new Comparator<XBRLTuple>() {
			@Override
			public int compare(XBRLTuple a, XBRLTuple b) {
				return name(a).compareTo(name(b));
			}
		});
		cmbTuple.removeAllItems();
		for (XBRLTuple t : tuples)
			cmbTuple.addItem(t);

		cmbContexts.removeAllItems();
		// A leading empty entry lets a component have no context or unit, and setValueAt stores it
		// as null.
		cmbContexts.addItem("");
		for (Iterator<String> it = mapper.getContextsKeys(); it.hasNext();)
			cmbContexts.addItem(it.next());
		cmbUnits.removeAllItems();
		cmbUnits.addItem("");
		for (String u : mapper.getUnitKeys())
			cmbUnits.addItem(u);

		// The workbook option is offered, and selected by default, only when some source of the
		// mapper is a workbook source.
		boolean hasExcel = false;
		Set<String> keys = mapper.getSourceKeys();
		for (String k : keys)
			if (mapper.getSourceForKey(k) instanceof ExcelDataSource)
				hasExcel = true;
		chkExcel.setEnabled(hasExcel);
		chkExcel.setSelected(hasExcel);
		txtControl.setEnabled(hasExcel);
		// Rebuilds the rows for the first tuple, which the combo box selects when it gets items.
		model.setTuple((XBRLTuple) cmbTuple.getSelectedItem());
		model.fireTableStructureChanged();
		setEditors();
	}

	private void setEditors() {
		// The context and unit editors belong to columns 3 and 4, which exist only in the
		// six-column workbook layout.
		if (table.getColumnCount() > 5) {
			table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(cmbContexts));
			table.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(cmbUnits));
		}
	}

	/** Whether the data is complete; tells the user what is missing otherwise. */
	private boolean check() {
		String msg = null;
		if (getTuple() == null) {
			msg = Messages.getString("DlgTupleToMapper.noTuple");
		} else if (isExcelSource()) {
			// Checks the control cell first and then each component cell in row order, and stops
			// at the first problem. makeSheetPoint throws for a reference it cannot read, and that
			// exception's message becomes the warning.
			ExcelSheetPointFactory f = new ExcelSheetPointFactory();
			try {
				if (getControl() == null)
					msg = Messages.getString("DlgTupleToMapper.noControl");
				else
					f.makeSheetPoint(getControl());
				for (int i = 0; msg == null && i < model.rows.size(); i++) {
					String cell = model.rows.get(i).cell;
					if (cell == null || cell.isEmpty())
						msg = String.format(Messages.getString("DlgTupleToMapper.noCell"), model.rows.get(i).concept);
					else
						f.makeSheetPoint(cell);
				}
			} catch (InvalidSheetPointException e) {
				msg = e.getMessage();
			}
		}
		if (msg != null) {
			JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	@Override
	public void setVisible(boolean b) {
		// Each showing starts as cancelled, so only a new OK reports acceptance.
		if (b)
			status = JOptionPane.CANCEL_OPTION;
		super.setVisible(b);
	}

	/** 0 (OK) when the user accepted. */
	public int getStatus() {
		return status;
	}

	public XBRLTuple getTuple() {
		return (XBRLTuple) cmbTuple.getSelectedItem();
	}

	/** How many tuples to add. */
	public int getNumberOfRows() {
		return ((Number) spnRows.getValue()).intValue();
	}

	/** Whether the values are read from the workbook source. */
	public boolean isExcelSource() {
		// A selected but disabled box counts as no workbook source.
		return chkExcel.isEnabled() && chkExcel.isSelected();
	}

	/** The control cell of the first tuple, or null. */
	public String getControl() {
		String s = txtControl.getText().trim();
		return s.isEmpty() ? null : s;
	}

	/** The components of the tuple, in the order of its content model. */
	public XMLElementDefinition[] getTupleFacts() {
		XMLElementDefinition[] a = new XMLElementDefinition[model.rows.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = model.rows.get(i).concept;
		return a;
	}

	/** The cell of each component in the first tuple. */
	public String[] getMappedCells() {
		String[] a = new String[model.rows.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = model.rows.get(i).cell;
		return a;
	}

	/** The context of each component (null: none). */
	public String[] getContextIds() {
		String[] a = new String[model.rows.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = model.rows.get(i).context;
		return a;
	}

	/** The unit of each component (null: none). */
	public String[] getUnitIds() {
		String[] a = new String[model.rows.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = model.rows.get(i).unit;
		return a;
	}

	/** The map properties of each component, from "name=value; name=value" (null: none). */
	public Properties[] getProperties() {
		Properties[] a = new Properties[model.rows.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = parseProperties(model.rows.get(i).properties);
		return a;
	}

	/** The minOccurs of each component in the tuple's content model. */
	public int[] getMinOccurs() {
		int[] a = new int[model.rows.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = model.rows.get(i).minOccurs;
		return a;
	}

	/** The prefixed name of a concept. */
	static String name(XMLElementDefinition e) {
		return XMLTools.qnameToString(e.getQName());
	}

	/**
	 * Splits on ";" and then on the first "=", trimming both sides, so "a=1; b = x=y" gives a=1
	 * and b=x=y. Pairs with no "=" or with an empty name are skipped. Blank text gives null.
	 */
	static Properties parseProperties(String text) {
		if (text == null || text.trim().isEmpty())
			return null;
		Properties p = new Properties();
		for (String pair : text.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
		return p;
	}

	/** One row per component of the tuple. */
	private static class Component {
		final XMLElementDefinition concept;
		final int minOccurs;
		String cell;
		String context;
		String unit;
		String properties;

		Component(XMLElementDefinition concept, int minOccurs) {
			this.concept = concept;
			this.minOccurs = minOccurs;
		}
	}

	/**
	 * The components of a tuple: the elements its content model refers to (xs:element/@ref), in
	 * order, each with its least number of occurrences (the product of the minOccurs on its way;
	 * 0 inside a choice of several particles).
	 */
	static List<Object[]> components(XBRLTuple tuple) {
		// Each entry is {XMLElementDefinition, Integer minimum}, in document order.
		List<Object[]> l = new ArrayList<Object[]>();
		XMLFragment def = null;
		XBRLXSDTypeDefinition type = tuple.getType();
		if (type != null)
			def = type.getDefinition();
		// With no type definition, the tuple's own declaration is walked, so a complex type nested
		// inside it is found.
		if (def != null)
			walk(tuple.getContainer(), def, 1, l);
		else
			walk(tuple.getContainer(), tuple, 1, l);
		return l;
	}

	private static void walk(DTSContainer dts, XMLFragment f, int min, List<Object[]> out) {
		// A choice lowers its particles to 0 only when it has more than one element.
		boolean choice = isXs(f, "choice") && f.getNumberOfElements() > 1;
		for (XMLFragment child : f.getChildren()) {
			// Children without a node name, or outside the schema namespace, are skipped.
			if (child.getNodeName() == null || !XS.equals(child.getNodeName().getNamespaceURI()))
				continue;
			// Multiplies the minimums along the path. An element with minOccurs 1 inside a
			// sequence with minOccurs="0" gets 1*0*1 = 0. Inside a choice of two, each element
			// gets 0. maxOccurs is not read.
			int m = min * minOccurs(child) * (choice ? 0 : 1);
			if (isXs(child, "element")) {
				String ref = child.getAttributeValue(new QName("ref"));
				if (ref == null)
					continue;
				// The ref prefix is resolved against the namespaces in scope at the element. A ref
				// that resolves to no concept of the DTS is left out.
				QName q = child.resolveQName(ref.trim());
				XMLElementDefinition e = q == null ? null : dts.getConcept(q);
				if (e != null)
					out.add(new Object[] { e, Integer.valueOf(m) });
			} else if (isXs(child, "complexType") || isXs(child, "complexContent") || isXs(child, "extension")
					|| isXs(child, "restriction") || isXs(child, "sequence") || isXs(child, "choice") || isXs(child, "all")) {
				// Descends only into these constructs, and the minimum found so far passes down.
				walk(dts, child, m, out);
			}
		}
	}

	private static boolean isXs(XMLFragment f, String name) {
		QName n = f.getNodeName();
		return n != null && XS.equals(n.getNamespaceURI()) && name.equals(n.getLocalPart());
	}

	/**
	 * A missing or non-numeric minOccurs counts as 1, the schema default.
	 */
	private static int minOccurs(XMLFragment f) {
		String m = f.getAttributeValue(new QName("minOccurs"));
		if (m == null)
			return 1;
		try {
			return Integer.parseInt(m.trim());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** The components of the chosen tuple; the workbook columns only with a workbook source. */
	private class ComponentsModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		private final List<Component> rows = new ArrayList<Component>();

		void setTuple(XBRLTuple tuple) {
			rows.clear();
			if (tuple != null) {
				for (Object[] c : components(tuple))
					rows.add(new Component((XMLElementDefinition) c[0], ((Integer) c[1]).intValue()));
			}
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			// Six columns (concept, minOccurs, cell, context, unit, properties) with a workbook
			// source, otherwise only the two read-only ones.
			return isExcelSource() ? 6 : 2;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return Messages.getString("DlgTupleToMapper.concept");
			case 1:
				return Messages.getString("DlgTupleToMapper.minOccurs");
			case 2:
				return Messages.getString("DlgTupleToMapper.cell");
			case 3:
				return Messages.getString("DlgTupleToMapper.context");
			case 4:
				return Messages.getString("DlgTupleToMapper.unit");
			default:
				return Messages.getString("DlgTupleToMapper.properties");
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// The concept and minOccurs columns are read-only, so in the two-column layout nothing
			// can be edited.
			return column >= 2;
		}

		@Override
		public Object getValueAt(int row, int column) {
			Component c = rows.get(row);
			switch (column) {
			case 0:
				// Adds the label from the editor's labels provider after the prefixed name, unless
				// there is no label, it is empty or it equals the name.
				String label = editor == null ? null : editor.getLabelsProvider().getLabel(c.concept);
				String name = name(c.concept);
				return label == null || label.isEmpty() || label.equals(name) ? name : name + " - " + label;
			case 1:
				return Integer.valueOf(c.minOccurs);
			case 2:
				return c.cell;
			case 3:
				return c.context;
			case 4:
				return c.unit;
			default:
				return c.properties;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			Component c = rows.get(row);
			// Values are trimmed, and blank values are stored as null, so the getters give null
			// for "none".
			String v = value == null || value.toString().trim().isEmpty() ? null : value.toString().trim();
			switch (column) {
			case 2:
				c.cell = v;
				break;
			case 3:
				c.context = v;
				break;
			case 4:
				c.unit = v;
				break;
			case 5:
				c.properties = v;
				break;
			default:
				break;
			}
		}
	}
}
