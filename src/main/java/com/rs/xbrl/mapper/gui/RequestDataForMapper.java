/*
 * Builds and runs the modal dialog that gathers the data an instance template is filled with.
 * loadMapper must be called before the dialog is shown. It rebuilds one path field and browse
 * button for each source that requires an input file, and fills the fields table with the map
 * identifiers of facts from web form sources. After the dialog closes, getStatus tells whether OK
 * was pressed, and getData packs the field values and the chosen files into one array. check keeps
 * OK from closing the dialog until every input names an existing file that its source accepts.
 */
package com.rs.xbrl.mapper.gui;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.mapper.Mapper;
import com.elbeno.xbrl.mapper.instance.MapperFact;
import com.elbeno.xbrl.mapper.source.WebFormDataSource;
import com.elbeno.xbrl.mapper.source.XBRLDataSource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * Obtains the data a template is filled with: the input file of each source that needs one
 * (a workbook, a CSV file) and the values of the web form fields (the map identifiers of the
 * facts read from a web form source). The data is
 * <code>{ Properties fields, File input1, File input2, ... }</code>, the inputs in the order of
 * the template's sources.
 */
public class RequestDataForMapper extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Reset to CANCEL_OPTION whenever the dialog is shown, and set to OK_OPTION only after check
	 * passes.
	 */
	private int status = JOptionPane.CANCEL_OPTION;
	/**
	 * inputSources and inputFields are index-aligned: entry i of each belongs to the same source
	 * and becomes data[i + 1] in getData.
	 */
	private final List<XBRLDataSource> inputSources = new ArrayList<XBRLDataSource>();
	private final List<JTextField> inputFields = new ArrayList<JTextField>();
	private final JPanel inputsPanel = new JPanel(new GridBagLayout());
	private final FieldsModel fields = new FieldsModel();
	private final JTable fieldsTable = new JTable(fields);

	public RequestDataForMapper(JFrame owner) {
		super(owner, Messages.getString("RequestDataForMapper.title"), true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		inputsPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("RequestDataForMapper.inputs")));
		fieldsTable.setPreferredScrollableViewportSize(new Dimension(500, 150));
		JScrollPane sp = new JScrollPane(fieldsTable);
		sp.setBorder(BorderFactory.createTitledBorder(Messages.getString("RequestDataForMapper.fields")));

		JButton ok = new JButton(Messages.getString("Dlg.ok"));
		ok.addActionListener(e -> {
			if (fieldsTable.isEditing())
				fieldsTable.getCellEditor().stopCellEditing();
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
		getContentPane().add(inputsPanel, BorderLayout.NORTH);
		getContentPane().add(sp, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	/** Asks for the inputs and fields of the template's sources. */
	public void loadMapper(Mapper mapper) {
		// All three are cleared so that loading a second template leaves no rows from the first.
		inputSources.clear();
		inputFields.clear();
		inputsPanel.removeAll();
		List<XBRLDataSource> forms = new ArrayList<XBRLDataSource>();
		int row = 0;
		for (String key : mapper.getSourceKeys()) {
			XBRLDataSource ds = mapper.getSourceForKey(key);
			if (ds == null)
				continue;
			// A web form is collected before the input-file test, so its fields are asked for even
			// when it needs no input file.
			if (ds instanceof WebFormDataSource)
				forms.add(ds);
			if (!ds.isInputFileRequired())
				continue;
			JTextField tf = new JTextField(40);
			JButton browse = new JButton("...");
			browse.addActionListener(e -> browse(tf));
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(2, 2, 2, 2);
			c.gridy = row++;
			c.anchor = GridBagConstraints.EAST;
			// The label shows the source key and the simple class name of the source.
			inputsPanel.add(new JLabel(key + " (" + ds.getClass().getSimpleName() + "):"), c);
			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			inputsPanel.add(tf, c);
			c.gridx = 2;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			inputsPanel.add(browse, c);
			inputSources.add(ds);
			inputFields.add(tf);
		}
		// row counts only the sources that were given an input row, so the placeholder label
		// appears when no source needs a file.
		if (row == 0)
			inputsPanel.add(new JLabel(Messages.getString("RequestDataForMapper.noInputs")));
		fields.names.clear();
		fields.values.clear();
		collectFields(mapper.getChildrenFacts(), forms);
		fields.fireTableDataChanged();
		// Packed again because the number of rows may have changed.
		pack();
	}

	private void collectFields(Iterator<MapperFact> facts, List<XBRLDataSource> forms) {
		while (facts.hasNext()) {
			MapperFact f = facts.next();
			// Walks the fact tree depth-first, each parent before its children. A map identifier
			// is listed once, at its first occurrence, and only for facts whose source is one of
			// the web forms, as matched by List.contains. Every value starts empty.
			if (f.getMapIdentifier() != null && forms.contains(f.getSource()) && !fields.names.contains(f.getMapIdentifier())) {
				fields.names.add(f.getMapIdentifier());
				fields.values.add("");
			}
			collectFields(f.getChildrenFacts(), forms);
		}
	}

	private void browse(JTextField field) {
		FileDialog fd = new FileDialog(this, Messages.getString("MapperFileDataDialog.searchFileOpenTitle"), FileDialog.LOAD);
		fd.setVisible(true);
		if (fd.getFile() != null)
			field.setText(new File(fd.getDirectory(), fd.getFile()).getPath());
	}

	/** Whether every input is an existing file its source reads; tells the user otherwise. */
	private boolean check() {
		// Checking stops at the first input that is empty, is not an existing regular file, or is
		// rejected by its source's accepts. The message text gets the typed path, or the file
		// name, through String.format.
		for (int i = 0; i < inputFields.size(); i++) {
			String t = inputFields.get(i).getText().trim();
			File f = new File(t);
			String msg = null;
			if (t.isEmpty() || !f.isFile())
				msg = String.format(Messages.getString("RequestDataForMapper.noFile"), t);
			else if (!inputSources.get(i).accepts(f))
				msg = String.format(Messages.getString("RequestDataForMapper.notAccepted"), f.getName());
			if (msg != null) {
				JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

	@Override
	public void setVisible(boolean b) {
		if (b)
			status = JOptionPane.CANCEL_OPTION;
		super.setVisible(b);
	}

	/** 0 (OK) when the user accepted the data. */
	public int getStatus() {
		return status;
	}

	/** The fields (the values given) followed by the input files. */
	public Object[] getData() {
		// Slot 0 holds the fields, followed by one slot per input row; with two input sources the
		// array has length 3.
		Object[] data = new Object[inputFields.size() + 1];
		Properties p = new Properties();
		for (int i = 0; i < fields.names.size(); i++) {
			String v = fields.values.get(i);
			// Fields left empty are left out of the Properties rather than stored as empty
			// strings.
			if (v != null && !v.isEmpty())
				p.setProperty(fields.names.get(i), v);
		}
		data[0] = p;
		for (int i = 0; i < inputFields.size(); i++)
			data[i + 1] = new File(inputFields.get(i).getText().trim()).getAbsoluteFile();
		return data;
	}

	/** The web form fields and their values. */
	private static class FieldsModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		private final List<String> names = new ArrayList<String>();
		private final List<String> values = new ArrayList<String>();

		@Override
		public int getRowCount() {
			return names.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return Messages.getString(column == 0 ? "RequestDataForMapper.field" : "RequestDataForMapper.value");
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only values are editable; the field names come from the template.
			return column == 1;
		}

		@Override
		public Object getValueAt(int row, int column) {
			return column == 0 ? names.get(row) : values.get(row);
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// Only column 1 reaches here, since isCellEditable allows no other column; values are
			// trimmed and null becomes empty.
			values.set(row, value == null ? "" : value.toString().trim());
		}
	}
}
