/*
 * Shows an enumeration fact as text with a "..." button. The allowed values come from the first
 * plug-in processor of the fact's container that declares a value space for the fact's element
 * name. The button's popup lists those values, with a readable label for QName values where the
 * provider gives one. In an editor, choosing an entry only puts its text into the field. checkText
 * then normalises the whitespace and rejects any space-separated part that is not one of the
 * allowed texts.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.value.IValueSpaceProvider;
import com.elbeno.xbrl.util.GeneralIterable;
import com.rs.xbrl.common.gui.HasInstanceDocumentPane;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.xml.namespace.QName;

/**
 * The cell of an enumeration fact (an extensible enumeration, or a concept whose values a
 * processor knows). The button lists the allowed values; while editing, choosing one writes it.
 * When the allowed values are known, each space separated part of the text must be one of them.
 */
public class XBRLGFactExEnum extends XBRLGFactText {

	private static final long serialVersionUID = 6373620232125669016L;

	private JButton button;

	public XBRLGFactExEnum(HasInstanceDocumentPane hidp) {
		super(hidp);
	}

	/** The processor that knows the values of the fact's concept, or null. */
	private static IValueSpaceProvider provider(XBRLFactItem f) {
		// Returns null when the fact, its container or its node name is missing. Otherwise the
		// first processor that claims the name wins.
		if (f == null || f.getContainer() == null || f.getNodeName() == null)
			return null;
		for (XBRLPlugInProcessor p : GeneralIterable.asIterator(f.getContainer().getProcessors())) {
			if (p instanceof IValueSpaceProvider && ((IValueSpaceProvider) p).isValueSpace(f.getNodeName()))
				return (IValueSpaceProvider) p;
		}
		return null;
	}

	/** The text form of an allowed value. */
	private static String text(Object v) {
		if (v instanceof QName) {
			QName q = (QName) v;
			// An unprefixed QName becomes namespace#local; a prefixed one becomes prefix:local.
			// The menu writes these same strings and checkText compares against them, so the two
			// always agree.
			return q.getPrefix() == null || q.getPrefix().isEmpty() ? q.getNamespaceURI() + '#' + q.getLocalPart()
					: q.getPrefix() + ':' + q.getLocalPart();
		}
		return String.valueOf(v);
	}

	/** The allowed values of the fact as text, or null when they are not known. */
	private static List<Object> values(XBRLFactItem f) {
		IValueSpaceProvider p = provider(f);
		if (p == null)
			return null;
		List<Object> l = new ArrayList<Object>();
		// A null iterator gives an empty list. Callers treat an empty list like unknown values:
		// the menu shows the "no values" entry and checkText does not restrict the text.
		for (Iterator<?> it = p.getValueSpace(f.getNodeName()); it != null && it.hasNext();)
			l.add(it.next());
		return l;
	}

	@Override
	protected JComponent getEastComponent() {
		if (button == null) {
			button = new JButton("..."); //$NON-NLS-1$
			button.setMargin(new java.awt.Insets(0, 2, 0, 2));
			button.setToolTipText(Messages.getString("XBRLGFactExEnum.button")); //$NON-NLS-1$
			button.addActionListener(e -> {
				XBRLFactItem f = getFact();
				// The values and the provider are looked up again on every click, so the menu
				// follows whichever fact the cell shows now.
				List<Object> values = values(f);
				IValueSpaceProvider p = provider(f);
				JPopupMenu menu = new JPopupMenu();
				if (values == null || values.isEmpty()) {
					JMenuItem none = new JMenuItem(Messages.getString("XBRLGFactExEnum.noValues")); //$NON-NLS-1$
					none.setEnabled(false);
					menu.add(none);
				} else {
					for (Object v : values) {
						final String t = text(v);
						// For a QName value the provider may supply a label, and the entry then
						// reads "label  (text)". Without a label, only the text is shown.
						String label = v instanceof QName && p != null ? p.getStringValueFromQNameValue(f.getNodeName(), (QName) v) : null;
						JMenuItem item = new JMenuItem(label == null || label.isEmpty() ? t : label + "  (" + t + ")"); //$NON-NLS-1$ //$NON-NLS-2$
						// Entries are disabled outside an editor. Choosing one only sets the
						// field's text; the value reaches the fact when the field commits.
						item.setEnabled(isEditor());
						item.addActionListener(ev -> getJTValue().setText(t));
						menu.add(item);
					}
				}
				menu.show(button, 0, button.getHeight());
			});
		}
		return button;
	}

	@Override
	protected String checkText(XBRLFactItem f, String text) throws ParseException {
		// Runs of whitespace collapse to single spaces, for example "  a:x \t b:y " becomes "a:x
		// b:y". Each of the two parts is then checked on its own.
		String t = text.trim().replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
		List<Object> values = values(f);
		if (values != null && !values.isEmpty()) {
			List<String> allowed = new ArrayList<String>();
			for (Object v : values)
				allowed.add(text(v));
			for (String part : t.split(" ")) { //$NON-NLS-1$
				if (!allowed.contains(part))
					throw new ParseException(String.format(Messages.getString("XBRLGFactExEnum.notAllowed"), part), 0); //$NON-NLS-1$
			}
		}
		return t;
	}
}
