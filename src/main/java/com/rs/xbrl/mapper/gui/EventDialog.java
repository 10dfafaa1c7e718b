/*
 * Builds a modal dialog that adds an event to a Loader or edits one: the event's key, the driver
 * chosen from the loader's drivers, an optional target, and a filter written as an expression.
 * setDialogData must run before the dialog is shown, because it sets the mode, loader, DTS and
 * original key that store later reads, and it refills every field and both combo boxes. The Insert
 * button only appends terms to the expression text. OK calls store, which checks the input, parses
 * the expression, writes filter, driver and target to the loader and refreshes the viewer; the
 * dialog hides only when store succeeds.
 */
package com.rs.xbrl.mapper.gui;

import com.elbeno.xbrl.dataloader.Loader;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.mapper.filters.XBRLFacetFilter;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.rs.xbrl.common.gui.LabelsProviderUI;
import com.rs.xbrl.mapper.filters.gui.FilterExpressionBuilder;
import com.rs.xbrl.mapper.filters.gui.FilterExpressionSyntaxException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Adds an event to a loader, or edits one: its key, the driver its facts go to, the target there
 * (a cell such as "Sheet1!B2", optional) and the filter that selects its facts, written as an
 * expression. Concepts of the DTS can be put in the expression from the list. OK stores the event
 * in the loader and tells the events viewer.
 */
public class EventDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** A new event. */
	public static final int ADD = 0;
	/** An existing event. */
	public static final int UPDATE = 1;

	/**
	 * May be null; store refreshes it only when it is set.
	 */
	private final EventsViewer viewer;
	private final LabelsProviderUI labels;
	/**
	 * Stays ADD until setDialogData sets it.
	 */
	private int mode = ADD;
	private Loader loader;
	private DTSContainer dts;
	/**
	 * The key the event had when it was opened for UPDATE, and null for ADD. store lets this key
	 * pass the duplicate check and removes its entry when the event is renamed.
	 */
	private String originalKey;
	private final JTextField txtKey = new JTextField(30);
	private final JComboBox<String> cmbDriver = new JComboBox<String>();
	private final JTextField txtTarget = new JTextField(30);
	private final JTextArea txtFilter = new JTextArea(4, 40);
	private final JComboBox<XMLElementDefinition> cmbConcepts = new JComboBox<XMLElementDefinition>();

	public EventDialog(JFrame owner, EventsViewer viewer, LabelsProviderUI labels) {
		super(owner, Messages.getString("EventDialog.title"), true);
		this.viewer = viewer;
		this.labels = labels;
		// The dialog is hidden rather than disposed, so one instance can be filled again by
		// setDialogData and shown again.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		txtFilter.setLineWrap(true);
		txtFilter.setToolTipText(Messages.getString("EventDialog.filterTip"));
		cmbConcepts.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// The renderer gets the text from conceptText instead of the definition's
				// toString; a null value, such as an empty selection, renders as "".
				return super.getListCellRendererComponent(list, conceptText((XMLElementDefinition) value), index, isSelected, cellHasFocus);
			}
		});

		JPanel center = new JPanel(new GridBagLayout());
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		addRow(center, 0, "EventDialog.key", txtKey);
		addRow(center, 1, "EventDialog.driver", cmbDriver);
		addRow(center, 2, "EventDialog.target", txtTarget);
		addRow(center, 3, "EventDialog.filter", new JScrollPane(txtFilter));
		JPanel concepts = new JPanel(new BorderLayout(4, 4));
		concepts.add(cmbConcepts, BorderLayout.CENTER);
		JButton insert = new JButton(Messages.getString("EventDialog.insert"));
		insert.addActionListener(e -> insertConcept());
		concepts.add(insert, BorderLayout.EAST);
		addRow(center, 4, "EventDialog.concept", concepts);

		JButton ok = new JButton(Messages.getString("Dlg.ok"));
		// When store fails it has already shown the reason, and the dialog stays open so the user
		// can correct the input.
		ok.addActionListener(e -> {
			if (store())
				setVisible(false);
		});
		JButton cancel = new JButton(Messages.getString("Dlg.cancel"));
		// Cancel hides the dialog without touching the loader.
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	/**
	 * Puts the label in column 0, anchored NORTHEAST so it lines up with the top of tall fields
	 * such as the filter area. The field goes in column 1, where weightx 1 and HORIZONTAL fill
	 * give it all the extra width.
	 */
	private static void addRow(JPanel p, int row, String labelKey, Component field) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 0;
		c.gridy = row;
		c.anchor = GridBagConstraints.NORTHEAST;
		p.add(new JLabel(Messages.getString(labelKey)), c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		p.add(field, c);
	}

	/**
	 * Sets what the dialog works on.
	 * @param mode {@link #ADD} or {@link #UPDATE}
	 * @param filter the filter of the event edited (null to add)
	 * @param eventKey the key of the event edited (null to add)
	 */
	public void setDialogData(int mode, Loader loader, DTSContainer dts, XBRLFacetFilter filter, String eventKey) {
		this.mode = mode;
		this.loader = loader;
		this.dts = dts;
		// In ADD mode the given key is not kept as the original, so store checks a typed key
		// against every existing event key.
		this.originalKey = mode == UPDATE ? eventKey : null;
		setTitle(Messages.getString(mode == UPDATE ? "EventDialog.titleUpdate" : "EventDialog.title"));
		txtKey.setText(eventKey == null ? "" : eventKey);
		txtFilter.setText(filter == null ? "" : filter.toExpression(false));
		// The driver list is rebuilt on every call. The default combo model selects the first item
		// added, so a new event starts with the first driver.
		cmbDriver.removeAllItems();
		for (String k : loader.getDriverKeys())
			cmbDriver.addItem(k);
		// The driver the loader holds for this filter replaces that default only when the loader
		// returns one.
		String driver = filter == null ? null : loader.getDriverKeyForFilter(filter);
		if (driver != null)
			cmbDriver.setSelectedItem(driver);
		String target = eventKey == null ? null : loader.getTargetForKey(eventKey);
		txtTarget.setText(target == null ? "" : target);
		List<XMLElementDefinition> l = new ArrayList<XMLElementDefinition>();
		// Only non-abstract concepts are offered; a null DTS leaves the list empty.
		if (dts != null)
			for (XMLElementDefinition e : dts.getConcepts())
				if (!e.isAbstract())
					l.add(e);
		// Sorted by the text DlgTupleToMapper.name gives, the same text that insertConcept writes
		// into the expression.
		Collections.sort(l, new Comparator<XMLElementDefinition>() {
			@Override
			public int compare(XMLElementDefinition a, XMLElementDefinition b) {
				return DlgTupleToMapper.name(a).compareTo(DlgTupleToMapper.name(b));
			}
		});
		cmbConcepts.removeAllItems();
		for (XMLElementDefinition e : l)
			cmbConcepts.addItem(e);
	}

	/**
	 * With name "a:X" and label "Total X" the text is "a:X - Total X". A null, empty or equal
	 * label gives the name alone.
	 */
	private String conceptText(XMLElementDefinition e) {
		if (e == null)
			return "";
		String label = labels == null ? null : labels.getLabel(e);
		String name = DlgTupleToMapper.name(e);
		return label == null || label.isEmpty() || label.equals(name) ? name : name + " - " + label;
	}

	/** Adds a concept-name-is term of the chosen concept to the expression. */
	private void insertConcept() {
		XMLElementDefinition e = (XMLElementDefinition) cmbConcepts.getSelectedItem();
		// With no concept selected nothing is inserted.
		if (e == null)
			return;
		String term = "concept-name-is(" + DlgTupleToMapper.name(e) + ")";
		String t = txtFilter.getText().trim();
		// Existing text "t" becomes "t and concept-name-is(a:X)"; an empty or blank field receives
		// the term alone.
		txtFilter.setText(t.isEmpty() ? term : t + " and " + term);
	}

	/** Stores the event in the loader; tells the user what is wrong otherwise. */
	private boolean store() {
		// The checks run in order (empty key, no driver, key already used by another event,
		// expression syntax), and only the first failure is reported.
		String key = txtKey.getText().trim();
		String driver = (String) cmbDriver.getSelectedItem();
		String msg = null;
		XBRLFacetFilter filter = null;
		if (key.isEmpty())
			msg = Messages.getString("EventDialog.noKey");
		else if (driver == null)
			msg = Messages.getString("EventDialog.noDriver");
		else if (!key.equals(originalKey) && loader.getEventKeys().contains(key))
			msg = String.format(Messages.getString("EventDialog.keyUsed"), key);
		else {
			try {
				filter = new FilterExpressionBuilder(dts).stringToFilter(txtFilter.getText());
			} catch (FilterExpressionSyntaxException e) {
				msg = e.getMessage();
				// The caret moves to the error offset, limited to the text length, because
				// setCaretPosition throws for a position past the end.
				txtFilter.setCaretPosition(Math.min(e.getErrorOffset(), txtFilter.getText().length()));
			}
		}
		if (msg != null) {
			JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// On a rename the entry under the old key is removed before the filter is added under the
		// new one; an unchanged key is passed to addFilter without any removal.
		if (mode == UPDATE && originalKey != null && !originalKey.equals(key))
			loader.removeFilter(originalKey);
		loader.addFilter(filter, key, driver);
		String target = txtTarget.getText().trim();
		// A blank target is stored as null.
		loader.setTargetForKey(key, target.isEmpty() ? null : target);
		if (viewer != null)
			viewer.updateEventsGUI();
		return true;
	}
}
