/*
 * Shows a QName fact as text and accepts "prefix:name" or "name", where each part must match the
 * NCName pattern and a given prefix must be declared on the report's root node.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.rs.xbrl.common.gui.HasInstanceDocumentPane;

import java.text.ParseException;
import java.util.regex.Pattern;

/**
 * The cell of a QName fact: the value is written prefix:name (or name), and the prefix must be
 * declared in the report.
 */
public class XBRLGFactQName extends XBRLGFactText {

	private static final long serialVersionUID = -8081736590567217150L;

	/**
	 * A letter or underscore, then letters, digits, underscores, dots or hyphens. A colon is never
	 * allowed inside a part.
	 */
	private static final Pattern NCNAME = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_.\\-]*"); //$NON-NLS-1$

	public XBRLGFactQName(HasInstanceDocumentPane hidp) {
		super(hidp);
	}

	@Override
	protected String checkText(XBRLFactItem f, String text) throws ParseException {
		String t = text.trim();
		int colon = t.indexOf(':');
		// The text is split at the first colon. "a:b:c" gives prefix "a" and local part "b:c", and
		// the local part then fails the pattern.
		String prefix = colon < 0 ? null : t.substring(0, colon);
		String local = colon < 0 ? t : t.substring(colon + 1);
		if ((prefix != null && !NCNAME.matcher(prefix).matches()) || !NCNAME.matcher(local).matches())
			throw new ParseException(String.format(Messages.getString("XBRLGFactQName.notQName"), t), 0); //$NON-NLS-1$
		// The prefix is looked up only when the fact has an instance with a root node. An
		// unprefixed name is never looked up.
		if (prefix != null && f.getInstance() != null && f.getInstance().getInstanceRootNode() != null
				&& f.getInstance().getInstanceRootNode().getNamespaceURI(prefix) == null)
			throw new ParseException(String.format(Messages.getString("XBRLGFactQName.unknownPrefix"), prefix), 0); //$NON-NLS-1$
		return t;
	}
}
