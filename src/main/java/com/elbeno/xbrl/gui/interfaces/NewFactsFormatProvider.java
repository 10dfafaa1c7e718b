/*
 * Declares, per concept, the exactitude mode of new numeric facts and the number that goes with
 * it.
 */
package com.elbeno.xbrl.gui.interfaces;

import com.elbeno.xbrl.om.instance.XBRLNumber;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;

/**
 * The exactitude new numeric facts of a concept get: decimals or precision, and its value.
 */
public interface NewFactsFormatProvider {

	public XBRLNumber.ExactitudeMode getFormat(XBRLItem item);

	public int getFormatValue(XBRLItem item);
}
