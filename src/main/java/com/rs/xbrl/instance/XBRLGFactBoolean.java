/*
 * Shows a boolean fact with an icon before its text, kept in step with the field by listening to
 * both its value property and its document. The mark reads the trimmed text through normalize, so
 * 1 or true in any case counts as true, and 0 or false as false. Clicking the mark while editing
 * and enabled writes the opposite word into the field. checkText accepts only texts that normalize
 * to true or false and returns that word.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.rs.xbrl.common.gui.HasInstanceDocumentPane;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The cell of a boolean fact: a mark (ok for true, not ok for false, a question mark without a
 * value) before the text. While editing, a click on the mark switches the value.
 */
public class XBRLGFactBoolean extends XBRLGFactText {

	private static final long serialVersionUID = -4871612007611592406L;

	private JLabel mark;

	public XBRLGFactBoolean(HasInstanceDocumentPane hidp) {
		super(hidp);
		// Both a value set from the fact and edits made by typing update the mark.
		getJTValue().addPropertyChangeListener("value", e -> updateMark()); //$NON-NLS-1$
		getJTValue().getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			@Override
			public void insertUpdate(javax.swing.event.DocumentEvent e) {
				updateMark();
			}

			@Override
			public void removeUpdate(javax.swing.event.DocumentEvent e) {
				updateMark();
			}

			@Override
			public void changedUpdate(javax.swing.event.DocumentEvent e) {
				updateMark();
			}
		});
	}

	@Override
	protected JComponent getWestComponent() {
		// Built on first use; updateMark goes through this too, so the mark exists whenever the
		// text changes.
		if (mark == null) {
			mark = new JLabel();
			mark.setOpaque(true);
			mark.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (isEditor() && getJTValue().isEnabled())
						getJTValue().setText("true".equals(normalize(getJTValue().getText())) ? "false" : "true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			});
		}
		return mark;
	}

	private void updateMark() {
		String v = normalize(getJTValue().getText());
		((JLabel) getWestComponent()).setIcon(
				"true".equals(v) ? getChkOkIcon() : "false".equals(v) ? getChkNotOkIcon() : getQuestionIcon()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** "true" or "false" for the texts that mean them, else the text trimmed. */
	private static String normalize(String t) {
		String s = t == null ? "" : t.trim(); //$NON-NLS-1$
		if ("1".equals(s) || "true".equalsIgnoreCase(s)) //$NON-NLS-1$ //$NON-NLS-2$
			return "true"; //$NON-NLS-1$
		if ("0".equals(s) || "false".equalsIgnoreCase(s)) //$NON-NLS-1$ //$NON-NLS-2$
			return "false"; //$NON-NLS-1$
		return s;
	}

	@Override
	protected String checkText(XBRLFactItem f, String text) throws ParseException {
		String v = normalize(text);
		if (!"true".equals(v) && !"false".equals(v)) //$NON-NLS-1$ //$NON-NLS-2$
			throw new ParseException(String.format(Messages.getString("XBRLGFactBoolean.notBoolean"), text.trim()), 0); //$NON-NLS-1$
		// The normalized word is returned, so 1 comes back as true.
		return v;
	}
}
