/*
 * Gives the report pane and its views everything beyond the general pane data. That covers the
 * current report, the shared editors and dialogs for entities, units, typed dimensions and long
 * texts, and the display settings. It also covers ending an edit in progress, reaching the
 * database explorer, and a property change channel keyed by property name.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.DefaultUnitEditorInterface;
import com.elbeno.xbrl.dts.TypedDimensionsDomainController;
import com.elbeno.xbrl.gui.interfaces.HasBoySupport;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.table.layout.EditorSource;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.rs.xbrl.common.gui.unitconversion.UnitConverter;
import com.rs.xbrl.instance.XBRLLargeTextField;

import java.beans.PropertyChangeListener;

/**
 * What the report pane ({@link InstanceDocumentPane}) and its views ask of the application besides
 * the pane data: the report, the editors around it and the report settings.
 */
public interface InstancePaneDataProvider extends PaneDataProvider, HasBoySupport {

	/** The report shown, or null. */
	XBRLInstance getXBRLInstance();

	/** Writes the application properties to their file. */
	void saveProperties();

	/** The dialog that asks for the entity of a new context. */
	DlgEditCompany getDlgEditCompany();

	/**
	 * DlgTypedDimensionEditor.setTypedDimensionsDomainController takes this together with the
	 * typed dimensions controller below.
	 */
	EditorSource getEditorSource();

	TypedDimensionsDomainController getTypedDimensionsController();

	UnitConverter getUnitConverter();

	DefaultUnitEditorInterface getUnitEditor();

	/** The editor of long text facts. */
	XBRLLargeTextField getLargeTextField();

	/** The viewer of the dimensional space of the selected fact. */
	XBRLFactDimensionalSpaceViewerInterface getXBRLFactDimensionalSpaceEditor();

	boolean isNegatedLabelsHonored();

	/** The width of the value columns of the tables, in pixels. */
	int getDefaultCellWidth();

	/** Ends an edit in progress: cancels it when cancel is true, stops (commits) it otherwise. */
	void cancelOrStopEdition(boolean cancel);

	/** The database explorer, or null while no database is connected; afterDbInit runs once it is. */
	DatabaseDocumentExplorer getDatabaseDocumentExplorer(Runnable afterDbInit);

	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

	void firePropertyChange(String propertyName, Object oldValue, Object newValue);
}
