/*
 * Lets the user build an ordered list of language tags. The left list holds the sorted tags of
 * every installed locale that has no script or variant. The right list holds the chosen tags in
 * order of preference. The add, remove, up and down buttons edit the right list's model directly,
 * and a text field accepts tags that are not offered on the left. The caller seeds the choice with
 * setSelectedLanguages, shows the modal dialog, then reads getSelectedLocales.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Chooses the languages of the labels, in order of preference. Languages are language tags such as
 * "en" or "de-DE". {@link #getSelectedLocales()} gives the chosen tags, or null when the dialog was
 * cancelled.
 */
public class DlgLanguages extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as cancel and is reset to cancel on every showing, so closing the window by its frame
	 * leaves it cancelled; only the OK listener, with at least one tag chosen, sets OK.
	 */
	private int status = JOptionPane.CANCEL_OPTION;
	private final DefaultListModel<String> available = new DefaultListModel<>();
	/**
	 * Ordered list of the chosen tags with no duplicates (addSelected keeps that rule); its order
	 * is the preference order that getSelectedLocales returns.
	 */
	private final DefaultListModel<String> selected = new DefaultListModel<>();
	private final JList<String> lstAvailable = new JList<>(available);
	private final JList<String> lstSelected = new JList<>(selected);
	private final JTextField txtOther = new JTextField(8);

	public DlgLanguages(Frame owner) {
		super(owner, Messages.getString("DlgLanguages.title"), true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		// The TreeSet sorts the tags alphabetically and drops repeats, so each tag is offered once
		// in a stable order.
		TreeSet<String> tags = new TreeSet<>();
		for (Locale l : Locale.getAvailableLocales()) {
			String tag = l.toLanguageTag();
			// Leaves out the root locale ("und") and any locale with a script or variant, so for
			// example "sr-Latn" is skipped while "sr" and "sr-RS" stay.
			if (!tag.isEmpty() && !"und".equals(tag) && l.getVariant().isEmpty() && l.getScript().isEmpty())
				tags.add(tag);
		}
		for (String t : tags)
			available.addElement(t);
		lstAvailable.setCellRenderer(new LanguageRenderer());
		lstSelected.setCellRenderer(new LanguageRenderer());
		// Single selection, because move works on one index.
		lstSelected.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JButton add = new JButton(Messages.getString("DlgLanguages.add"));
		add.addActionListener(e -> {
			// Highlighted tags are added in list order, after any already chosen.
			for (String t : lstAvailable.getSelectedValuesList())
				addSelected(t);
			String other = txtOther.getText().trim();
			if (!other.isEmpty()) {
				// The typed text is passed through Locale so it is stored in the same normalised
				// form as the offered tags, for example "EN-us" becomes "en-US"; text that is not
				// a well-formed tag becomes "und".
				addSelected(Locale.forLanguageTag(other).toLanguageTag());
				txtOther.setText("");
			}
		});
		JButton remove = new JButton(Messages.getString("DlgLanguages.remove"));
		remove.addActionListener(e -> {
			// Removal is by value, and tags are unique, so each call removes exactly one entry.
			for (String t : lstSelected.getSelectedValuesList())
				selected.removeElement(t);
		});
		JButton up = new JButton(Messages.getString("DlgLanguages.up"));
		up.addActionListener(e -> move(-1));
		JButton down = new JButton(Messages.getString("DlgLanguages.down"));
		down.addActionListener(e -> move(1));

		JPanel middle = new JPanel(new GridLayout(0, 1, 4, 4));
		middle.add(add);
		middle.add(remove);
		middle.add(up);
		middle.add(down);
		middle.add(new JLabel(Messages.getString("DlgLanguages.other")));
		middle.add(txtOther);

		JScrollPane spAvailable = new JScrollPane(lstAvailable);
		spAvailable.setPreferredSize(new Dimension(220, 260));
		JScrollPane spSelected = new JScrollPane(lstSelected);
		spSelected.setPreferredSize(new Dimension(220, 260));
		JPanel center = new JPanel(new BorderLayout(6, 6));
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		center.add(spAvailable, BorderLayout.WEST);
		// The FlowLayout wrapper keeps the button column at its preferred size instead of
		// stretching it to the full height of the centre.
		JPanel mid = new JPanel(new FlowLayout());
		mid.add(middle);
		center.add(mid, BorderLayout.CENTER);
		center.add(spSelected, BorderLayout.EAST);

		getContentPane().setLayout(new BorderLayout());
		// OK with an empty choice only shows a warning and leaves the dialog open, so an OK status
		// always comes with at least one tag.
		DialogButtons.add(this, center, e -> {
			if (selected.isEmpty()) {
				JOptionPane.showMessageDialog(this, Messages.getString("DlgLanguages.noneSelected"), getTitle(),
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			status = JOptionPane.OK_OPTION;
			setVisible(false);
		}, e -> {
			status = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		});
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	/**
	 * A tag already present is ignored and keeps its earlier position.
	 */
	private void addSelected(String tag) {
		if (!selected.contains(tag))
			selected.addElement(tag);
	}

	/**
	 * Example: with the row at index 2 selected, up (delta -1) moves it to index 1 and the
	 * selection follows it. Up on the first row, down on the last row, or no selection does
	 * nothing.
	 */
	private void move(int delta) {
		int i = lstSelected.getSelectedIndex();
		int j = i + delta;
		if (i < 0 || j < 0 || j >= selected.size())
			return;
		String t = selected.remove(i);
		selected.add(j, t);
		lstSelected.setSelectedIndex(j);
	}

	@Override
	public void setVisible(boolean b) {
		// The reset keeps an OK from an earlier showing from leaking into this one.
		if (b)
			status = JOptionPane.CANCEL_OPTION;
		super.setVisible(b);
	}

	/** Fills the list of chosen languages. */
	public void setSelectedLanguages(Iterator<String> langs) {
		// Replaces the whole choice; a null iterator leaves it empty, and null or repeated tags
		// are skipped.
		selected.clear();
		while (langs != null && langs.hasNext()) {
			String l = langs.next();
			if (l != null)
				addSelected(l);
		}
	}

	/** The chosen language tags, most preferred first; null when the dialog was cancelled. */
	public Collection<String> getSelectedLocales() {
		if (status != JOptionPane.OK_OPTION)
			return null;
		// The choice is copied into a new list, so later edits in the dialog do not change the
		// returned list.
		List<String> ret = new ArrayList<>();
		for (int i = 0; i < selected.size(); i++)
			ret.add(selected.get(i));
		return ret;
	}

	/** 0 (OK) when the user accepted the choice. */
	public int getStatus() {
		return status;
	}

	/** Shows a language tag with the name of the language. */
	private static class LanguageRenderer extends javax.swing.DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			String tag = String.valueOf(value);
			// Example: "de-DE" shows as "de-DE  (German (Germany))" when the default locale is
			// English, because the name is in the default locale's language.
			String text = tag + "  (" + Locale.forLanguageTag(tag).getDisplayName() + ")";
			return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
		}
	}
}
