/*
 * Interface only, through which the taxonomy panes reach the application. It gives them the DTS,
 * the sibling panes and whether each is visible, the selected tab and role, and the dialog parent
 * frame. It also supplies the properties, the providers of labels, colors and schemes, and a few
 * display settings. Its getLangs narrows the LangsProvider method with an order of preference.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.LangsProvider;
import com.elbeno.xbrl.dts.SchemesProvider;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

import java.awt.Component;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JFrame;

/**
 * What the taxonomy panes (concept list, presentation, calculation, labels, references, tables)
 * ask of the application that shows them: the DTS, the other panes, the user settings and the
 * providers of labels, colors and schemes.
 */
public interface PaneDataProvider extends LangsProvider {

	/** The DTS shown, or null. */
	DTSContainer getDTS();

	/** The list of concepts, resources and facts of the DTS. */
	ConceptResourceInstanceListInterface getDTSPanel();

	/** The pane that shows the data of the selected concept or resource. */
	ConceptDataPanelInterface getConceptsPanel();

	/**
	 * The dimensions, labels, references, tuple and instance panes each come with a matching
	 * visibility check; presentation and calculation have none.
	 */
	DimensionsPane getDimensionsPane();

	boolean isDimensionsPaneVisible();

	LabelsPaneInterface getLabelPane();

	boolean isLabelsPaneVisible();

	ReferencesPane getReferencesPane();

	boolean isReferencesPaneVisible();

	TuplePane getTuplePane();

	boolean isTuplePaneVisible();

	PresentationPane getPresentationPane();

	CalculationPane getCalculationPane();

	InstanceDocumentPane getInstanceDocumentPane();

	boolean isInstancePaneVisible();

	/** The pane of the tab selected, or null when it is not a {@link TabbedPane}. */
	TabbedPane getSelectedPane();

	/** Brings the tab holding the component to the front. */
	void setSelectedPane(Component component);

	/** Shows the extended link role in the panes that show roles. */
	void setSelectedRole(XBRLRoleType roleType);

	/** The parent frame for the dialogs of the panes. */
	JFrame getFrameForDialogs();

	SchemesProvider getSchemesProvider();

	LabelsProviderUI getLabelsProvider();

	/** The application properties (user settings). */
	Properties getProperties();

	/** The properties given to the processor when a DTS is loaded. */
	Properties getProcessorProperties();

	ColorProvider getColorProvider();

	/** The colors of the documents that stay the same between sessions. */
	ColorProviderImplSerializable getPermanentColorProvider();

	/** The languages of the labels, most preferred first. */
	@Override
	Iterator<String> getLangs();

	/** The month the fiscal year begins with (0 = January). */
	int getBoyMonth();

	/** Sets the month the fiscal year ends with (0 = January). */
	void setEoyMonth(int eoyMonth);

	/**
	 * Display switches read by the panes: generic labels for roles, colorized taxonomies and
	 * default values.
	 */
	boolean isUseGenericLabelsForRoles();

	boolean isUseColorizedTaxonomies();

	boolean isShowDefaultValues();

	/** The action that creates a new report for the DTS. */
	Action getCreateInstanceAction();
}
