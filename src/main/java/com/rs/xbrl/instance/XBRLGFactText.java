/*
 * The base for non-numeric fact cells, where the field's value is the fact object itself.
 * FactFormatter turns the fact into text for display. On commit it writes the typed text straight
 * into that same fact: as blank, as nil, or as a value that the subclass's checkText and the
 * concept's content validator both accept. Subclasses add a west or east component and may
 * override toText and checkText. FactTextField reports a rejected commit as a "Validation"
 * property change before rethrowing it.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.om.XBRLSchemaErrorListener;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.rs.xbrl.common.gui.HasInstanceDocumentPane;
import com.saxonica.ee.validate.ContentValidator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.trans.XPathException;

/**
 * A cell of a non-numeric fact: the context and period marks on the left, the value as text,
 * and whatever a kind of fact adds on the left ({@link #getWestComponent}) or right
 * ({@link #getEastComponent}). The text is checked by {@link #checkText} and against the type of
 * the concept before it is written into the fact; an empty text leaves the fact blank.
 */
public abstract class XBRLGFactText extends XBRLGFactItem {

	private static final long serialVersionUID = -1689598683081244683L;

	private JPanel west;

	protected XBRLGFactText(HasInstanceDocumentPane hidp) {
		super(hidp);
	}

	/** The text field of a non-numeric fact; its value is the fact. */
	protected static class FactTextField extends JFormattedTextFieldWithKeyBindings {

		private static final long serialVersionUID = 8617051659264718263L;

		private final transient XBRLGFactText owner;

		FactTextField(XBRLGFactText owner) {
			// The formatter factory is set after initialize, so the FactFormatter tied to this
			// cell is the one that handles every display and commit.
			super(null);
			this.owner = owner;
			initialize();
			setFormatterFactory(new DefaultFormatterFactory(new FactFormatter(owner)));
		}

		XBRLGFactText getOwner() {
			return owner;
		}

		/** A text that is not a value of the fact is reported with a "Validation" property change. */
		@Override
		public void commitEdit() throws ParseException {
			try {
				super.commitEdit();
			} catch (ParseException e) {
				// Listeners receive the ParseException as the new value of "Validation". It is
				// then rethrown, so the edit still counts as failed.
				firePropertyChange("Validation", null, e); //$NON-NLS-1$
				throw e;
			}
		}
	}

	/** Writes the text into the fact and shows the fact as text. */
	private static class FactFormatter extends DefaultFormatter {

		private static final long serialVersionUID = -4398063124522993934L;

		private final transient XBRLGFactText owner;

		FactFormatter(XBRLGFactText owner) {
			this.owner = owner;
			// The fact changes only on an explicit commit, never on each keystroke, and typing
			// inserts rather than overwrites.
			setCommitsOnValidEdit(false);
			setOverwriteMode(false);
		}

		@Override
		public String valueToString(Object value) throws ParseException {
			// Anything that is not a fact, including null, shows as an empty field.
			if (!(value instanceof XBRLFactItem))
				return ""; //$NON-NLS-1$
			XBRLFactItem f = (XBRLFactItem) value;
			if (f.isBlank())
				return ""; //$NON-NLS-1$
			if (f.isNil())
				return "nil"; //$NON-NLS-1$
			return owner.toText(f);
		}

		@Override
		public Object stringToValue(String text) throws ParseException {
			// The field's current value is the fact, and it is changed in place and returned. A
			// value that is not a fact is returned unchanged, and the text is dropped.
			Object v = getFormattedTextField() == null ? null : getFormattedTextField().getValue();
			if (!(v instanceof XBRLFactItem))
				return v;
			XBRLFactItem f = (XBRLFactItem) v;
			String t = text == null ? "" : text; //$NON-NLS-1$
			// Text that is empty or only whitespace marks the fact blank without checking it.
			if (t.trim().isEmpty()) {
				f.setBlank(true);
				return f;
			}
			XMLElementDefinition el = f.getElementDefinition();
			// The literal "nil" means nil only for a nillable concept. For any other concept it
			// goes through checkText and the validator as ordinary text.
			if ("nil".equals(t.trim()) && el != null && el.getNillable()) { //$NON-NLS-1$
				f.setNil(true);
				f.setBlank(false);
				return f;
			}
			// Subclasses may normalise the text, reject it with a ParseException, or return null
			// to leave the fact untouched.
			String value = owner.checkText(f, t);
			if (value == null)
				return f;
			String problem = invalidValue(f, value);
			if (problem != null)
				throw new ParseException(problem, 0);
			// A runtime failure while setting the value becomes a ParseException, so commitEdit
			// reports it like any other rejected text.
			try {
				f.setValue(new XdmAtomicValue(value));
			} catch (RuntimeException e) {
				throw new ParseException(e.getMessage(), 0);
			}
			return f;
		}
	}

	/**
	 * Why the text is not a value of the type of the fact's concept, as the concept's content
	 * validator tells, or null when it is.
	 */
	static String invalidValue(XBRLFactItem f, String value) {
		XMLElementDefinition el = f.getElementDefinition();
		// A concept that is not an XBRLItem, or has no content validator, accepts any text.
		ContentValidator cv = el instanceof XBRLItem ? ((XBRLItem) el).getContentValidator() : null;
		if (cv == null)
			return null;
		XBRLSchemaErrorListener errors = new XBRLSchemaErrorListener();
		// A fresh listener collects the validator's errors. The result is the message of a thrown
		// XPathException or, failing that, the first collected error.
		cv.getPipelineConfiguration().setErrorListener(errors);
		try {
			cv.characters(value, 0, 0);
			cv.endElement();
		} catch (XPathException e) {
			return e.getMessage();
		}
		return errors.getErrors().isEmpty() ? null : errors.getErrors().get(0).getMessage();
	}

	@Override
	protected JFormattedTextFieldWithKeyBindings getJTValue() {
		if (jTValue == null)
			jTValue = new FactTextField(this);
		return jTValue;
	}

	@Override
	protected void initialize() {
		setLayout(new BorderLayout(0, 0));
		west = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		west.setOpaque(false);
		west.add(getLContext());
		west.add(getLPeriod());
		// The extra west component goes after the context and period marks, and the extra east
		// component after the value field.
		JComponent w = getWestComponent();
		if (w != null)
			west.add(w);
		add(west, BorderLayout.WEST);
		add(getJTValue(), BorderLayout.CENTER);
		JComponent e = getEastComponent();
		if (e != null)
			add(e, BorderLayout.EAST);
	}

	@Override
	protected JComponent getFocusComponent() {
		return getJTValue();
	}

	@Override
	protected void setBackgroundInternal(Color bg) {
		// Only the subclass components get the colour; the value field keeps its own background.
		JComponent w = getWestComponent();
		if (w != null)
			w.setBackground(bg);
		JComponent e = getEastComponent();
		if (e != null)
			e.setBackground(bg);
	}

	/** A component shown after the period mark, or null. Built on first call. */
	protected JComponent getWestComponent() {
		return null;
	}

	/** A component shown after the text, or null. Built on first call. */
	protected JComponent getEastComponent() {
		return null;
	}

	/** The text shown for a fact that is neither blank nor nil. */
	protected String toText(XBRLFactItem f) {
		String s = f.getStringValue();
		return s == null ? "" : s; //$NON-NLS-1$
	}

	/**
	 * The value to write for the text typed, or null to leave the fact as it is.
	 *
	 * @throws ParseException the text is not a value of the fact
	 */
	protected String checkText(XBRLFactItem f, String text) throws ParseException {
		return text;
	}
}
