package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.instance.XBRLFact;

/**
 * A view that wants to know when a cell editor gains or loses the focus.
 */
public interface HasCellFocusEvents {

	/** The editor of the cell got the focus; fact is the fact edited or null. */
	void fireFocusGain(int row, int col, XBRLFact fact);

	/** The editor of the cell lost the focus. */
	void fireFocusLost(int row, int col);
}
