/*
 * Lets other code show or close the application's report and register property change listeners by
 * property name.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.instance.XBRLInstance;

import java.beans.PropertyChangeListener;

/**
 * An application whose report can be replaced.
 */
public interface HasSetInstance {

	/** Shows the report; null closes it. */
	void setInstance(XBRLInstance instance);

	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
