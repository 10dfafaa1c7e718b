/*
 * Gives access to the helper holding the scale proposed for new numeric facts.
 */
package com.rs.xbrl.common.actions;

import com.rs.xbrl.common.gui.numericfactsoptions.ScaleFactHelper;

/**
 * An application that proposes the scale (multiplier) of new numeric facts.
 */
public interface HasScaleFactHelper {

	ScaleFactHelper getNewScaleFactsHelper();
}
