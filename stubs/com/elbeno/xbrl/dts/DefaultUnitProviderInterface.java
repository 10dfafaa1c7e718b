/* Stand-in for the processing library's unit model: the defaults for new facts. */
package com.elbeno.xbrl.dts;

import javax.xml.namespace.QName;

/** The unit and scheme proposed for new facts and contexts. */
public interface DefaultUnitProviderInterface {

	/** The measure of the default unit. */
	QName getDefaultUnit();

	void setDefaultUnit(QName unit);

	Scheme getDefaultScheme();

	/** True when empty cells show the default values. */
	boolean isShowDefaultValues();
}
