/*
 * Lets a view hand out its dimensional data provider and be told to hide its means of adding new
 * members.
 */
package com.rs.xbrl.common.gui;

/**
 * A view that knows the provider of the dimensional data of the application.
 */
public interface HasDimensionsPaneDataProvider {

	DimensionsPaneDataProvider getDimensionsPaneDataProvider();

	/** When true the view offers no way to add new dimension members. */
	void setDisableNewDimensions(boolean disableNewDimensions);
}
