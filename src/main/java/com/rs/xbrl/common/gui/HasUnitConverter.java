/*
 * Adds two things to a frame owner: the unit converter, and a read/write switch saying whether
 * values are shown converted to the default unit.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.rs.xbrl.common.gui.unitconversion.UnitConverter;

/**
 * Gives access to the converter of units and to whether values are shown converted.
 */
public interface HasUnitConverter extends HasFrame {

	UnitConverter getUnitConverter();

	/** True when values are shown converted to the default unit. */
	boolean isConvertUnits();

	void setConvertUnits(boolean convertValue);
}
