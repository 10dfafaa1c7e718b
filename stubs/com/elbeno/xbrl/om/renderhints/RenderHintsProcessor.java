/* Stand-in for the processing library's rendering-hints processor contract. */
package com.elbeno.xbrl.om.renderhints;

import com.elbeno.xbrl.om.XBRLPlugInProcessor;

/**
 * Rendering hints per role (registered as "RSRenderingHints"). The stand-in registers no
 * implementation, so DTSContainer.getProcessor returns null.
 */
public interface RenderHintsProcessor extends XBRLPlugInProcessor {

	/** The preferred view mode for a role, or defaultMode when the DTS has no hint for it. */
	int searchPreferredMode(String roleURI, int defaultMode);
}
