/*
 * Shows, read-only, the current value of one fact in an editor pane inside a scroll pane. setFact
 * stores the fact and calls update. update picks HTML or plain text from the fact's state each
 * time it runs, so it can be called again after the fact changes.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactNonNumeric;
import com.elbeno.xbrl.util.TextTools;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Shows the whole value of the fact being edited: a text block (escaped HTML) drawn as HTML,
 * any other value as text. It is only a view; the value is edited in its cell.
 */
public class XBRLLargeTextField extends JScrollPane {

	private static final long serialVersionUID = 1967423318006981093L;

	private final JEditorPane pane = new JEditorPane();

	private transient XBRLFact fact = null;

	public XBRLLargeTextField() {
		pane.setEditable(false);
		setViewportView(pane);
	}

	/** The fact shown; null shows nothing. */
	public void setFact(XBRLFact fact) {
		this.fact = fact;
		update();
	}

	public XBRLFact getFact() {
		return fact;
	}

	/** Shows the fact again as it is now. */
	public void update() {
		XBRLFact f = fact;
		// A missing, dead or deleted fact empties the view and switches it back to plain text.
		if (f == null || f.isDead() || f.isDeleted()) {
			pane.setContentType("text/plain"); //$NON-NLS-1$
			pane.setText(""); //$NON-NLS-1$
			return;
		}
		// A blank fact shows as empty and a nil fact as "nil"; a null string value also becomes
		// empty.
		String value = f.isBlank() ? "" : f.isNil() ? "nil" : f.getStringValue(); //$NON-NLS-1$ //$NON-NLS-2$
		if (value == null)
			value = ""; //$NON-NLS-1$
		// HTML is used only for a non-numeric fact with a value that is marked as encoded HTML. A
		// fragment is wrapped in html and body elements unless TextTools.isHTML already accepts
		// it.
		if (f instanceof XBRLFactNonNumeric && !f.isBlank() && !f.isNil() && ((XBRLFactNonNumeric) f).isEncodedHTML()) {
			pane.setContentType("text/html"); //$NON-NLS-1$
			pane.setText(TextTools.isHTML(value) ? value : "<html><body>" + value + "</body></html>"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			pane.setContentType("text/plain"); //$NON-NLS-1$
			pane.setText(value);
		}
		// The caret goes back to the start, so a long value opens scrolled to its top.
		pane.setCaretPosition(0);
	}
}
