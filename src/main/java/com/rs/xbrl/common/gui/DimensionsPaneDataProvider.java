package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.interfaces.HasBoySupport;
import com.elbeno.xbrl.om.xdt.XDTInfosetConsumer;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import com.rs.lic.LicenseVerificationException;

/**
 * What the dimensional views and dialogs ask of the application besides the pane data: the
 * dimensions processor of the DTS and its dimensional infoset.
 */
public interface DimensionsPaneDataProvider extends PaneDataProvider, HasBoySupport {

	/** The dimensions processor of the DTS, or null when it cannot be built. */
	XDTProcessor getXDTProc() throws LicenseVerificationException;

	/** The dimensional infoset of the DTS, or null when there is no dimensions processor. */
	XDTInfosetConsumer getXDTInfoset() throws LicenseVerificationException;
}
