/*
 * Lets the numeric fact options action reach the helper whose options it edits.
 */
package com.rs.xbrl.common.actions;

import com.rs.xbrl.common.gui.numericfactsoptions.NumericFactHelper;

/**
 * An application that proposes the decimals or precision of new numeric facts.
 */
public interface HasNumericFactHelper {

	NumericFactHelper getNewNumericFactsHelper();
}
