/* Stand-in for the processing library's unit model: the unit and scale settings of the views. */
package com.elbeno.xbrl.dts;

import javax.xml.namespace.QName;

/** The settings that say whether numeric values are converted to the default unit and scaled. */
public interface DefaultUnitEditorInterface extends DefaultUnitProviderInterface {

	boolean isConvertUnits();

	void setConvertUnits(boolean convert);

	boolean isScaleValues();

	ScaleValue getScaleValues();

	void setScaleValues(ScaleValue scale);

	void setUnit(QName unit);
}
