/*
 * Base text field of fact cells, whose value is a fact object converted to and from text by its
 * formatter. Subclasses call initialize after construction and may override getTextForCommit and
 * createPopupMenuSubItems. Listeners learn of each successful commit through a CommitEvent
 * property change. The popup menu is built by chaining: the parent set through
 * setHandleExtensibleMenuItemParent adds its items first, then the field adds its own.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.uitools.ExtensibleTextMenuItem;
import com.elbeno.xbrl.uitools.ParentExtensibleTextMenuItem;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * The text field of a fact cell. The value of the field is the fact itself; its formatter turns
 * the fact into text and writes the text typed into the fact. The component holding the field
 * passes its key strokes on to it ({@link #processKeyBinding} is open to the package), and its
 * popup menu carries the items of that component followed by those of the field.
 */
public abstract class JFormattedTextFieldWithKeyBindings extends JFormattedTextField
		implements ExtensibleTextMenuItem, ParentExtensibleTextMenuItem {

	private static final long serialVersionUID = 2745082193566602873L;

	/** The concept of the facts edited, or null. */
	protected final transient XMLElementDefinition element;

	/**
	 * Null until a holding component registers itself; from then on its menu items come first.
	 */
	private transient ExtensibleTextMenuItem menuParent = null;

	protected JFormattedTextFieldWithKeyBindings(XMLElementDefinition element) {
		super();
		this.element = element;
	}

	/** The concept of the facts edited, or null. */
	public XMLElementDefinition getElementDefinition() {
		return element;
	}

	/**
	 * Sets the field up; subclasses add their own set-up after calling this. An edit is kept
	 * (not reverted) when the field loses the focus, so the cell editor decides when to commit.
	 */
	protected void initialize() {
		// PERSIST keeps the typed text when the focus is lost, neither committing nor reverting
		// it, so a cell editor losing focus neither loses the edit nor forces it.
		setFocusLostBehavior(JFormattedTextField.PERSIST);
		setBorder(NoBorder.wb);
	}

	/**
	 * The text of the value committed, or null when the fact has no value; by default the text
	 * of the field.
	 */
	public String getTextForCommit() {
		return getText();
	}

	/**
	 * Writes the text into the fact through the formatter, shows the fact again and tells the
	 * listeners with a "CommitEvent" property change whose new value is
	 * {@link #getTextForCommit()} (null when the fact was left without a value).
	 *
	 * @throws ParseException the text is not a valid value
	 */
	@Override
	public void commitEdit() throws ParseException {
		super.commitEdit();
		// Runs only when super.commitEdit did not throw. The old value is a Boolean and the new
		// one a String or null, so they never compare equal and the event always fires, even for
		// unchanged text.
		firePropertyChange("CommitEvent", Boolean.FALSE, getTextForCommit()); //$NON-NLS-1$
	}

	/** Forgets the fact. */
	public void clear() {
		setValue(null);
	}

	/** Refreshes the facts shown with this one (totals, for instance) in the report pane. */
	public void updateDependants(Component pane) {
		// A null pane is ignored; by default the pane is only repainted.
		if (pane != null)
			pane.repaint();
	}

	/** Key strokes sent to the holding component are handled here, as if the field had the focus. */
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// Redeclared here so that classes of this package may call it, since a protected member is
		// open to the package of the class declaring it; the work is the superclass's.
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	@Override
	public void setHandleExtensibleMenuItemParent(ExtensibleTextMenuItem parent) {
		this.menuParent = parent;
	}

	/** The items of the holding component (footnotes...), then those of the field. */
	@Override
	public void createPopupMenu(JPopupMenu popup) {
		if (menuParent != null)
			menuParent.createPopupMenu(popup);
		createPopupMenuSubItems(popup);
	}

	/** Adds the items of the field to its popup menu; none by default. */
	protected void createPopupMenuSubItems(JPopupMenu popup) {
	}
}
