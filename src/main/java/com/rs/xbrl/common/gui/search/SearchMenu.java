/*
 * Builds the search menu's three check boxes, restores them from the application properties and
 * writes them back, and creates the text field shown beside the menu on first use. Typing restarts
 * a one-shot timer; when it fires with three or more non-blank characters, or when Enter is
 * pressed, searchNow passes the text and the ticked kinds to HasSearch. Text that is empty after
 * trimming, entered with Enter, clears earlier results instead. update must be called when what
 * can be searched changes, so that the field is enabled only while maySearch is true.
 */
package com.rs.xbrl.common.gui.search;

import com.elbeno.xbrl.gui.interfaces.HasProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The search menu of the menu bar: what is searched (concepts, resources, facts), and the search
 * field that goes next to it. Enter searches at once; typing searches after a short pause once
 * three characters are written. The choices are kept in the application properties.
 */
public class SearchMenu extends JMenu {

	private static final long serialVersionUID = -4046102780707468013L;

	/**
	 * Keys under which saveSearchOptions stores each check box as "true" or "false" and from which
	 * the constructor reads them back.
	 */
	private static final String KEY_CONCEPTS = "Search.concepts"; //$NON-NLS-1$
	private static final String KEY_RESOURCES = "Search.resources"; //$NON-NLS-1$
	private static final String KEY_FACTS = "Search.facts"; //$NON-NLS-1$

	private final HasSearch search;

	private final HasProperties properties;

	private final JCheckBoxMenuItem concepts;

	private final JCheckBoxMenuItem resources;

	private final JCheckBoxMenuItem facts;

	/**
	 * Created on first use by getSearchMenuComponents; the constructor's call to update creates
	 * it, so it exists once construction ends.
	 */
	private SearchField searchField = null;

	/** The search field of the menu bar. */
	public class SearchField extends JPanel {

		private static final long serialVersionUID = 2934127749611880457L;

		private final JTextField text = new JTextField(14);

		private final Timer delayed;

		SearchField() {
			super(new BorderLayout());
			setOpaque(false);
			setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
			text.setToolTipText(Messages.getString("SearchMenu.field.tooltip")); //$NON-NLS-1$
			add(text, BorderLayout.CENTER);
			setMaximumSize(new Dimension(220, text.getPreferredSize().height + 2));
			// Fires 600 ms after the last edit; 'ab' does nothing, while 'abc' searches. Shorter
			// texts are searched only by Enter.
			delayed = new Timer(600, e -> {
				if (text.getText().trim().length() >= 3)
					searchNow();
			});
			// One-shot; otherwise the timer would search again every 600 ms.
			delayed.setRepeats(false);
			// Enter stops the pending timer first so the same text is not searched twice, and it
			// searches at any length.
			text.addActionListener(e -> {
				delayed.stop();
				searchNow();
			});
			text.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					// Each edit pushes the deadline back, so a search runs only after a pause in
					// typing.
					delayed.restart();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					delayed.restart();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					delayed.restart();
				}
			});
		}

		private void searchNow() {
			String t = text.getText().trim();
			if (t.isEmpty()) {
				// Empty text gets here only through Enter, because the timer needs three
				// characters; the earlier results are then forgotten.
				search.initSearch();
				return;
			}
			// Nothing happens while there is nothing to search; null as the last argument asks for
			// nothing to run afterwards.
			if (search.maySearch())
				search.doSearchInmediately(t, concepts.isSelected(), resources.isSelected(), facts.isSelected(), null);
		}

		/** Empties the field and the previous results. */
		public void reset() {
			delayed.stop();
			text.setText(""); //$NON-NLS-1$
			delayed.stop(); // setText restarted it
			search.initSearch();
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			text.setEnabled(enabled);
		}
	}

	public SearchMenu(HasSearch search, HasProperties properties) {
		super(Messages.getString("SearchMenu.text")); //$NON-NLS-1$
		this.search = search;
		this.properties = properties;
		// Null properties, or a null properties object, make every box start ticked.
		Properties p = properties == null ? null : properties.getProperties();
		concepts = new JCheckBoxMenuItem(Messages.getString("SearchMenu.concepts"), read(p, KEY_CONCEPTS, true)); //$NON-NLS-1$
		resources = new JCheckBoxMenuItem(Messages.getString("SearchMenu.resources"), read(p, KEY_RESOURCES, true)); //$NON-NLS-1$
		facts = new JCheckBoxMenuItem(Messages.getString("SearchMenu.facts"), read(p, KEY_FACTS, true)); //$NON-NLS-1$
		add(concepts);
		add(resources);
		add(facts);
		update();
	}

	private static boolean read(Properties p, String key, boolean def) {
		// A stored value other than "true" (in any case) reads as false; a missing key gives def,
		// so all three boxes are ticked on first use.
		return p == null ? def : Boolean.parseBoolean(p.getProperty(key, Boolean.toString(def)));
	}

	/** The search field that goes into the menu bar next to this menu. */
	public SearchField getSearchMenuComponents() {
		if (searchField == null)
			searchField = new SearchField();
		return searchField;
	}

	/** Enables the search when there is something to search. */
	public void update() {
		// Only the search field is enabled or disabled; the check boxes stay usable.
		boolean may = search.maySearch();
		getSearchMenuComponents().setEnabled(may);
	}

	/** Writes the choices to the application properties (the caller saves them). */
	public void saveSearchOptions() {
		// Without properties the method returns at once and the choices are not kept.
		if (properties == null || properties.getProperties() == null)
			return;
		Properties p = properties.getProperties();
		p.setProperty(KEY_CONCEPTS, Boolean.toString(concepts.isSelected()));
		p.setProperty(KEY_RESOURCES, Boolean.toString(resources.isSelected()));
		p.setProperty(KEY_FACTS, Boolean.toString(facts.isSelected()));
	}
}
