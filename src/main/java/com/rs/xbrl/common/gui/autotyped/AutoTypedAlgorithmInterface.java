package com.rs.xbrl.common.gui.autotyped;

import com.elbeno.xbrl.dts.XMLFragmentMember;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;

import java.util.Properties;

import javax.xml.namespace.QName;

/**
 * A way of making new values of a typed dimension when the user asks for one (for example by
 * clicking an open row of a form). Implementations need a public no-argument constructor (see
 * {@link AutoTypedAlgorithmFactory}).
 */
public interface AutoTypedAlgorithmInterface {

	/**
	 * Called once after construction.
	 *
	 * @param defaultType the typed element of the dimension, or null
	 * @param properties settings of the algorithm, or null
	 */
	void initialize(QName defaultType, Properties properties);

	/**
	 * New values for the typed dimension; null when none is made (for example, the user
	 * cancelled).
	 */
	XMLFragmentMember[] getNewValues(InstancePaneDataProvider provider, QName dimension);

	/** True when a nil value (the total of the dimension) is to be offered automatically. */
	boolean getAutoCreateTotals();
}
