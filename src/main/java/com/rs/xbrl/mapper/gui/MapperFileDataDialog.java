/*
 * Collects in a modal dialog everything needed to create an instance template and exposes it
 * through getters that are read after the dialog closes. The caller sets the suggested template
 * file and the report's periods, shows the dialog, then reads getStatus and, on OK, the entity,
 * the data source, the period mappings and the optional section. Period dates are turned into
 * relative expressions by expressionFor when they are shown, edited in the PeriodsModel table and
 * paired with their periods by getPeriodMappings. The source combo and the section check box
 * decide which fields are enabled, through updateEnabled.
 */
package com.rs.xbrl.mapper.gui;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.mapper.Mapper;
import com.elbeno.xbrl.mapper.source.CSVDataSource;
import com.elbeno.xbrl.mapper.source.ExcelDataSource;
import com.elbeno.xbrl.mapper.source.WebFormDataSource;
import com.elbeno.xbrl.mapper.source.XBRLDataSource;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.rs.xbrl.common.gui.PaneDataProvider;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.xml.namespace.QName;

/**
 * Asks for what a new instance template needs: the template file, the entity (scheme and
 * company), the source of the values (a workbook, a CSV file or a web form) and its configuration
 * file, how each period of the report is computed when an instance is generated, and optionally a
 * section of the report that all facts of the template belong to.
 * <p>
 * A period is computed from expressions relative to the date of the run: "boy" / "eoy" (begin /
 * end of the year) with a signed duration, as "eoy-P1Y" for the end of the previous year, or a
 * plain date.
 */
public class MapperFileDataDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * These are the indexes of the cmbSource items, in the order the items are listed;
	 * getDataSource and updateEnabled rely on this order.
	 */
	private static final int EXCEL = 0;
	private static final int CSV = 1;
	private static final int WEBFORM = 2;

	/**
	 * Reset to CANCEL_OPTION each time the dialog is shown and set to OK_OPTION only by a
	 * successful OK, so closing the window reads as cancel.
	 */
	private int status = JOptionPane.CANCEL_OPTION;
	private final JFrame owner;
	private final JTextField txtConfFile = new JTextField(40);
	private final JTextField txtScheme = new JTextField("http://www.xbrl.org/scheme", 40);
	private final JTextField txtCompany = new JTextField(40);
	private final JComboBox<String> cmbSource = new JComboBox<String>(new String[] {
			Messages.getString("MapperFileDataDialog.sourceExcel"), Messages.getString("MapperFileDataDialog.sourceCSV"),
			Messages.getString("MapperFileDataDialog.sourceWebForm") });
	private final JTextField txtSourceConfig = new JTextField(40);
	private final JButton btnSourceConfig = new JButton("...");
	private final PeriodsModel periodsModel = new PeriodsModel();
	private final JCheckBox chkSection = new JCheckBox(Messages.getString("MapperFileDataDialog.section"));
	private final JTextArea txtSectionDoc = new JTextArea(3, 40);
	private final JTextField txtSectionRole = new JTextField(40);
	private final JTextField txtSectionElement = new JTextField(40);
	private final JTextField txtSectionRule = new JTextField(40);
	private final JTextField txtSectionFiles = new JTextField(40);
	private final JButton btnSectionFiles = new JButton("...");

	public MapperFileDataDialog(JFrame owner) {
		super(owner, Messages.getString("MapperFileDataDialog.title"), true);
		this.owner = owner;
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		JPanel center = new JPanel(new GridBagLayout());
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		// Grid row counter shared by the single-line rows and by the periods and section panels
		// that follow them.
		int row = 0;
		JButton btnConfFile = new JButton("...");
		btnConfFile.addActionListener(e -> browseConfFile());
		addRow(center, row++, "MapperFileDataDialog.confFile", txtConfFile, btnConfFile);
		addRow(center, row++, "MapperFileDataDialog.scheme", txtScheme, null);
		addRow(center, row++, "MapperFileDataDialog.company", txtCompany, null);
		addRow(center, row++, "MapperFileDataDialog.source", cmbSource, null);
		// The source configuration is picked in LOAD mode, unlike the template file, which
		// browseConfFile picks in SAVE mode so that a new name can be given.
		btnSourceConfig.addActionListener(e -> browse(txtSourceConfig, FileDialog.LOAD));
		addRow(center, row++, "MapperFileDataDialog.sourceConfig", txtSourceConfig, btnSourceConfig);
		cmbSource.addActionListener(e -> updateEnabled());

		JTable periods = new JTable(periodsModel);
		JScrollPane spPeriods = new JScrollPane(periods);
		spPeriods.setPreferredSize(new java.awt.Dimension(500, 120));
		spPeriods.setBorder(BorderFactory.createTitledBorder(Messages.getString("MapperFileDataDialog.periods")));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row++;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		// Only the periods table takes extra vertical space; the section panel below it stretches
		// horizontally only.
		c.weighty = 1;
		center.add(spPeriods, c);

		JPanel section = new JPanel(new GridBagLayout());
		section.setBorder(BorderFactory.createTitledBorder(Messages.getString("MapperFileDataDialog.sectionTitle")));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.WEST;
		section.add(chkSection, c);
		addRow(section, 1, "MapperFileDataDialog.sectionDoc", new JScrollPane(txtSectionDoc), null);
		addRow(section, 2, "MapperFileDataDialog.sectionRole", txtSectionRole, null);
		addRow(section, 3, "MapperFileDataDialog.sectionElement", txtSectionElement, null);
		addRow(section, 4, "MapperFileDataDialog.sectionRule", txtSectionRule, null);
		btnSectionFiles.addActionListener(e -> addSectionFile());
		addRow(section, 5, "MapperFileDataDialog.sectionFiles", txtSectionFiles, btnSectionFiles);
		txtSectionElement.setToolTipText(Messages.getString("MapperFileDataDialog.sectionElementTip"));
		txtSectionFiles.setToolTipText(Messages.getString("MapperFileDataDialog.sectionFilesTip"));
		chkSection.addActionListener(e -> updateEnabled());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row++;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		center.add(section, c);

		JButton ok = new JButton(Messages.getString("Dlg.ok"));
		// Commits an edit in progress in the periods table first, so getPeriodMappings returns the
		// typed expression; the dialog stays open while check finds something missing.
		ok.addActionListener(e -> {
			if (periods.isEditing())
				periods.getCellEditor().stopCellEditing();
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
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Run once here so the initial state matches the defaults: Excel as the source, with its
		// configuration field enabled, and the section unchecked, with its fields disabled.
		updateEnabled();
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	private static void addRow(JPanel p, int row, String labelKey, JComponent field, JButton button) {
		// One constraints object is reused for every cell of the row; GridBagLayout keeps its own
		// copy on each add.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 0;
		c.gridy = row;
		// The label is anchored top right so it lines up with the top of taller fields such as the
		// documentation area. The field takes all the extra width, and the optional button keeps
		// its own size.
		c.anchor = GridBagConstraints.NORTHEAST;
		p.add(new JLabel(Messages.getString(labelKey)), c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		p.add(field, c);
		if (button != null) {
			c.gridx = 2;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			p.add(button, c);
		}
	}

	private void updateEnabled() {
		// A web form needs no configuration file, so its field and button are disabled; any text
		// stays in the field, but getConfigConfigFile ignores it.
		boolean config = cmbSource.getSelectedIndex() != WEBFORM;
		txtSourceConfig.setEnabled(config);
		btnSourceConfig.setEnabled(config);
		boolean s = chkSection.isSelected();
		txtSectionDoc.setEnabled(s);
		txtSectionRole.setEnabled(s);
		txtSectionElement.setEnabled(s);
		txtSectionRule.setEnabled(s);
		txtSectionFiles.setEnabled(s);
		btnSectionFiles.setEnabled(s);
	}

	/** The template file; the name always ends in .xbrlt. */
	private void browseConfFile() {
		browse(txtConfFile, FileDialog.SAVE);
		String f = txtConfFile.getText().trim();
		// Compared case-insensitively, so a name already ending in ".XBRLT" is left alone. An
		// empty field stays empty. This also runs after a cancelled chooser, so text that was
		// already there gets the extension.
		if (!f.isEmpty() && !f.toLowerCase().endsWith(".xbrlt"))
			txtConfFile.setText(f + ".xbrlt");
	}

	private void browse(JTextField field, int mode) {
		FileDialog fd = new FileDialog(this, Messages.getString("MapperFileDataDialog.searchFileOpenTitle"), mode);
		// Opens the chooser on the folder and name of the file currently typed, when there is one.
		File current = field.getText().trim().isEmpty() ? null : new File(field.getText().trim());
		if (current != null) {
			fd.setDirectory(current.getParent());
			fd.setFile(current.getName());
		}
		fd.setVisible(true);
		// getFile is null when the user cancels, and then the field is left unchanged.
		if (fd.getFile() != null)
			field.setText(new File(fd.getDirectory(), fd.getFile()).getPath());
	}

	private void addSectionFile() {
		FileDialog fd = new FileDialog(this, Messages.getString("MapperFileDataDialog.searchFileOpenTitle"), FileDialog.LOAD);
		fd.setVisible(true);
		if (fd.getFile() != null) {
			String f = new File(fd.getDirectory(), fd.getFile()).getPath();
			String t = txtSectionFiles.getText().trim();
			// Appends with ';', the separator getSectionFiles splits on; choosing the same file
			// twice lists it twice.
			txtSectionFiles.setText(t.isEmpty() ? f : t + ";" + f);
		}
	}

	/** Whether the data is complete; tells the user what is missing otherwise. */
	private boolean check() {
		String msg = null;
		// Checks stop at the first problem, in this order: template file, entity, section anchor.
		// The anchor is checked only when the section is on and something is typed, since an empty
		// anchor is allowed.
		if (txtConfFile.getText().trim().isEmpty())
			msg = Messages.getString("MapperFileDataDialog.noConfFile");
		else if (getScheme().isEmpty() || getCompany().isEmpty())
			msg = Messages.getString("MapperFileDataDialog.noEntity");
		else if (hasSection() && txtSectionElement.getText().trim().length() > 0 && getSectionElement() == null)
			msg = Messages.getString("MapperFileDataDialog.badElement");
		if (msg != null) {
			JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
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

	/** Sets the suggested template file (a path). */
	public void setConfFileName(String fileName) {
		txtConfFile.setText(fileName == null ? "" : fileName);
	}

	/** The template file. */
	public URI getConfFileName() {
		// A relative path is resolved against the working directory; on OK, check has already made
		// sure the text is not empty.
		return new File(txtConfFile.getText().trim()).getAbsoluteFile().toURI();
	}

	public String getScheme() {
		return txtScheme.getText().trim();
	}

	public String getCompany() {
		return txtCompany.getText().trim();
	}

	/** The configuration file of the data source, or null (none given, or a web form). */
	public URI getConfigConfigFile() {
		String f = txtSourceConfig.getText().trim();
		// Returns null for a web form even when text remains in the disabled field.
		if (f.isEmpty() || cmbSource.getSelectedIndex() == WEBFORM)
			return null;
		return new File(f).getAbsoluteFile().toURI();
	}

	/** A new data source of the chosen kind, with the configuration file given. */
	public XBRLDataSource getDataSource() {
		XBRLDataSource ds;
		// Any index other than CSV or WEBFORM, including -1 for no selection, gives an Excel
		// source.
		switch (cmbSource.getSelectedIndex()) {
		case CSV:
			ds = new CSVDataSource();
			break;
		case WEBFORM:
			ds = new WebFormDataSource();
			break;
		case EXCEL:
		default:
			ds = new ExcelDataSource();
			break;
		}
		ds.setConfigFile(getConfigConfigFile());
		return ds;
	}

	/** Shows the periods of the report, each with the expressions suggested for it. */
	public void setPeriods(List<XBRLPeriod> periods) {
		periodsModel.setPeriods(periods);
	}

	/** How each period is computed, as edited. */
	public ArrayList<Mapper.PeriodMapping> getPeriodMappings() {
		ArrayList<Mapper.PeriodMapping> l = new ArrayList<Mapper.PeriodMapping>();
		// The model's three lists are index-aligned, because setPeriods adds one entry to each for
		// every period; row i pairs the period with its first and second expressions.
		for (int i = 0; i < periodsModel.periods.size(); i++)
			l.add(new Mapper.PeriodMapping(periodsModel.periods.get(i), periodsModel.first.get(i), periodsModel.second.get(i)));
		return l;
	}

	public boolean hasSection() {
		return chkSection.isSelected();
	}

	public String getSectionDocumentation() {
		return txtSectionDoc.getText().trim();
	}

	public String getSectionRole() {
		String r = txtSectionRole.getText().trim();
		// An empty role is returned as null, not as an empty string.
		return r.isEmpty() ? null : r;
	}

	/**
	 * The anchor element of the section: given as {namespace}name, or as prefix:name of a concept
	 * of the DTS of the window; null when empty or not found.
	 */
	public QName getSectionElement() {
		String t = txtSectionElement.getText().trim();
		if (t.isEmpty())
			return null;
		// Text starting with "{" is parsed by QName.valueOf as {namespace}localPart, with no check
		// that such a concept exists.
		if (t.startsWith("{"))
			return QName.valueOf(t);
		// Otherwise the concepts of the owner window's DTS are searched, when the owner provides
		// one. The first concept whose DlgTupleToMapper.name or plain name equals the text wins.
		DTSContainer dts = owner instanceof PaneDataProvider ? ((PaneDataProvider) owner).getDTS() : null;
		if (dts != null) {
			for (XMLElementDefinition e : dts.getConcepts())
				if (t.equals(DlgTupleToMapper.name(e)) || t.equals(e.getName()))
					return e.getQName();
		}
		return null;
	}

	public String getSectionRuleIdentifier() {
		String r = txtSectionRule.getText().trim();
		return r.isEmpty() ? null : r;
	}

	/** The files of the section (separated by ';' in the field). */
	public URI[] getSectionFiles() {
		List<URI> l = new ArrayList<URI>();
		for (String f : txtSectionFiles.getText().split(";")) {
			f = f.trim();
			if (f.isEmpty())
				continue;
			// Text that starts with a scheme of two or more letters and a colon, such as http: or
			// urn:, is kept as a URI. A one-letter drive prefix fails the pattern, and isAbsolute
			// sends any absolute path the pattern matches to the file branch.
			if (f.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(f).isAbsolute())
				l.add(URI.create(f));
			else
				l.add(new File(f).getAbsoluteFile().toURI());
		}
		// Empty segments, as in ";;" or an empty field, are skipped, so the array may be empty.
		return l.toArray(new URI[0]);
	}

	/**
	 * The expression of a date relative to the date of the run: "eoy" / "boy" for the last /
	 * first day of a year, with the years back or ahead ("eoy-P1Y"); any other date as it is.
	 */
	static String expressionFor(String date, int thisYear) {
		if (date == null)
			return "";
		String d = date.trim();
		// Anything not shaped as four digits, dash, two digits, dash, two digits is returned
		// trimmed as it is; this includes an expression the user already typed.
		if (!d.matches("\\d{4}-\\d{2}-\\d{2}"))
			return d;
		int year = Integer.parseInt(d.substring(0, 4));
		String md = d.substring(5);
		String base;
		if ("12-31".equals(md))
			base = "eoy";
		else if ("01-01".equals(md))
			base = "boy";
		else
			return d;
		// n counts years back from the run year. With thisYear one more than the year of a 12-31
		// date, n is 1 and the result is "eoy-P1Y". With thisYear two less than the year of a
		// 01-01 date, n is -2 and the result is "boy+P2Y". The same year gives plain "eoy" or
		// "boy".
		int n = thisYear - year;
		if (n == 0)
			return base;
		return n > 0 ? base + "-P" + n + "Y" : base + "+P" + (-n) + "Y";
	}

	/** The periods with their expressions: one for an instant, start and end for a duration. */
	private static class PeriodsModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		private final List<XBRLPeriod> periods = new ArrayList<XBRLPeriod>();
		private final List<String> first = new ArrayList<String>();
		private final List<String> second = new ArrayList<String>();

		void setPeriods(List<XBRLPeriod> l) {
			periods.clear();
			first.clear();
			second.clear();
			// The run year is read once per call from the default calendar, so every row is
			// relative to the same year.
			int thisYear = new GregorianCalendar().get(Calendar.YEAR);
			if (l != null) {
				for (XBRLPeriod p : l) {
					periods.add(p);
					if (p.isDuration()) {
						first.add(expressionFor(p.getRawDate(XBRLPeriod.START), thisYear));
						second.add(expressionFor(p.getRawDate(XBRLPeriod.END), thisYear));
					} else if (p.isInstant()) {
						// An instant puts its expression in the first column and leaves the second
						// empty. A period that is neither instant nor duration gets two empty
						// cells, so the three lists always stay the same length.
						first.add(expressionFor(p.getRawDate(XBRLPeriod.INSTANT), thisYear));
						second.add("");
					} else {
						first.add("");
						second.add("");
					}
				}
			}
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return periods.size();
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return Messages.getString("MapperFileDataDialog.period");
			case 1:
				return Messages.getString("MapperFileDataDialog.startOrInstant");
			default:
				return Messages.getString("MapperFileDataDialog.end");
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			XBRLPeriod p = periods.get(row);
			// Column 0 is never editable. Column 1 is editable for every period except forever,
			// and column 2 only for durations, matching the cells setPeriods leaves empty.
			return column == 1 && !p.isForever() || column == 2 && p.isDuration();
		}

		@Override
		public Object getValueAt(int row, int column) {
			switch (column) {
			case 0:
				return periods.get(row).toString();
			case 1:
				return first.get(row);
			default:
				return second.get(row);
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// Values are trimmed and null becomes empty; edits to column 0 are ignored.
			String v = value == null ? "" : value.toString().trim();
			if (column == 1)
				first.set(row, v);
			else if (column == 2)
				second.set(row, v);
		}
	}
}
