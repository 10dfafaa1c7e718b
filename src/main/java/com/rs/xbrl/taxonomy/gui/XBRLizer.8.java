package com.rs.xbrl.taxonomy.gui;
import com.elbeno.xbrl.dts.XBRLTreeNode;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasLogPanel;
import com.elbeno.xbrl.mapper.MapConfigurationFileException;
import com.elbeno.xbrl.mapper.Mapper;
import com.elbeno.xbrl.mapper.MapperFileSaveInterface;
import com.elbeno.xbrl.mapper.source.WebFormDataSource;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.errors.XBRLSerializationException;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.quality.QualityProcessor;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;
import com.elbeno.xbrl.om.xhtml.elements.ElemBody;
import com.elbeno.xbrl.om.xhtml.elements.ElemForm;
import com.elbeno.xbrl.om.xhtml.elements.ElemInput;
import com.elbeno.xbrl.om.xhtml.elements.ElemLabel;
import com.elbeno.xbrl.om.xhtml.elements.ElemP;
import com.elbeno.xbrl.om.xhtml.elements.ElemTable;
import com.elbeno.xbrl.om.xhtml.elements.ElemTbody;
import com.elbeno.xbrl.om.xhtml.elements.ElemTd;
import com.elbeno.xbrl.om.xhtml.elements.ElemTr;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.uitools.HasOpen;
import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;
import com.elbeno.xbrl.uitools.HasShowEmptyCellDetails;
import com.elbeno.xbrl.uitools.HasShowTableCellDetails;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.xbrl.common.actions.HasNumericFactHelper;
import com.rs.xbrl.common.actions.HasScaleFactHelper;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.CalculationPaneDataProvider;
import com.rs.xbrl.common.gui.ConceptDataPanel;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.HasExperimentalFeatures;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.HasSetDTS;
import com.rs.xbrl.common.gui.HasUnitConverter;
import com.rs.xbrl.common.gui.MainPaneList;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.PresentationPaneDataProvider;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.ValidateXBRLAction;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmActionListener;
import com.rs.xbrl.common.gui.export.HasExportMenu;
import com.rs.xbrl.common.gui.jung.SvgImage;
import com.rs.xbrl.common.gui.search.HasSearch;
import com.rs.xbrl.validator.GenerateExcelReportAction;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import org.apache.batik.util.gui.xmleditor.XMLTextEditor;

/**
 *   This application XBRLize taxonomies into a tree or list like structure
 */
@SuppressWarnings("serial")
public final class XBRLizer extends GuiApplication
                            implements PresentationPaneDataProvider, CalculationPaneDataProvider, ClipboardOwner,
                            		   HasLogPanel, MenuAndGuiComponents.JoinUnitEditorAndPaneDataProviderInterfaces, HasDateOptions,
                            		   HasOtherDTSOptionsGUI, HasEnableDisableOpenMenus, HasEnableDisableSaveCloseExitMenus, 
                            		   StorageEventListener, HasOpenDTS, HasCreateFormulaParameterResolver, HasUnitConverter, 
                            		   HasExperimentalFeatures, SaveInstanceAction.SaveInstanceDataProviderInterface, NewInstanceFromTemplate.NewInstanceFromTemplateInterface, 
                            		   ValidateXBRLAction.HasValidationInterface, AutoSumAction.HasAutoSumInterface, HasExportMenu, HasOpen, 
                            		   HasShowTableCellDetails, HasShowEmptyCellDetails, MapDimensionToAlgorithmActionListener.HasMapDimensionToAlgorithm, 
                            		   HasNumericFactHelper, HasScaleFactHelper, HasReportVisibleTypes, GenerateExcelReportAction.HasGenerateExcelReport,
                            		   HasSearch, QualityProcessor.EnableQualityProcessorInGUI, HasSetDTS {
		
	/******************************
	 * Application related fields *
	 ******************************/
	
	/** Unique XBRL Entry Point in an XBRL Document */
	private DTSContainer dts = null;
	
	/** Hashtable containing the context menus to create a form from a node of the taxonomy */
	private Hashtable<XBRLTreeNode, JMenuItem> jhtBuildFormMenuItem = null;

	/** JSplitPane include two others. It is the container for all the application */
	private JSplitPane jSplitPane = null;
	
	/** JSplitPane that includes the treeview representing the items in the XBRL,
	 *  and the bottom panel allowing you to see details about a concept. 
	 */
	private JSplitPane jSplitPane1 = null;
	
	/** Pane to show details of a Concept in a generic pane */
	private ConceptDataPanel itemPane = null;
	
	/** Menu item "exit" */
	private JMenuItem jFileExitMenuItem = null;
	
	/** Component showing the content of a XBRL entry point or DTS */
	private MainPaneList dtsPanel = null;

	/** Bottom panel containing the XML source for a given concept */
	private JSplitPane pnlBottom = null;
	
	/** Text viewer showing the XML source for a concept */
	private XMLTextEditor xmlEditor = null;

	/** "Simple JavaBean Listener to store XML fragments selected in the tree" */
	private StoreLastSelectedElement xmlEditorRefireEvents = null;
	
	/** Scroll pane for XMLViewer */
	private JScrollPane xmlEditorPane = null;

	
	/** Steps run when the DTS or report is closed, i.e. reset all variables */
	private transient Runnable closeSteps = () -> {
		// Clear everything
		showErrors(null);
		// Steps run in this order: errors are cleared, then the DTS, then the validation reports.
		// validateXBRL comes last, so it sees the cleared state.
		clearDTS();
		validationReport = null;
		extraValidationReport = null;
		extraValidationReportSet = false;
		validateXBRL();
	};
	
	
	/**
	 * "Simple JavaBean Listener to store XML fragments selected in the tree" <br>
	 * This class stores the property sent to it into the property newValue, so it can
	 * be retrieved later, and shows the XML fragment in the XML editor.
	 */
	public class StoreLastSelectedElement implements PropertyChangeListener {

	    /** Last value selected by the PropertyStore */
		private Object newValue = null;


		/**
		 * "Simple JavaBean Listener to store XML fragments selected in the tree"
		 * @param propOrigin Component emitting the property listened
		 * @param listenedProperty Property listened
		 */
		public StoreLastSelectedElement(final Component propOrigin, final String listenedProperty) {
			// Registers for the named property only, so other property changes of the component
			// never reach this listener.
			propOrigin.addPropertyChangeListener(listenedProperty, this);
		}

		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			// The value is stored before it is shown, so resendValue returns the same value the
			// editor last received.
			newValue = evt.getNewValue();
			sendValue();
		}

		/**
		 * Shows the stored value in the XML editor
		 */
		private void sendValue() {
			// Any value that is not an XMLFragment, including null, empties the editor.
			if (newValue instanceof XMLFragment) {
				getXMLEditor().setText(XMLTools.indentXML(((XMLFragment)newValue).toString()));
			} else {
				getXMLEditor().setText(null);
			}
		}

		/**
		 * @return the last value received
		 */
		public Object resendValue() {
			// Null until the first property change arrives.
			return newValue;
		}
	}
	
	/**
	 * Build a submenu item to create forms <br> 
	 * @return Menu Item JBuild form to create forms
	 */
	private JMenuItem getJBuildFormMenuItem(final XBRLTreeNode el) {
		
		// The map is created on first use. Each tree node gets one menu item, which is reused on
		// later popups, so its listener is never added twice.
		if (jhtBuildFormMenuItem == null)  jhtBuildFormMenuItem = new Hashtable<XBRLTreeNode, JMenuItem> ();
		
		JMenuItem thisJBuildFormMenuItem = jhtBuildFormMenuItem.get(el);
		if (thisJBuildFormMenuItem == null) {
			thisJBuildFormMenuItem = new JMenuItem();
			thisJBuildFormMenuItem.setText(Messages.getString("XBRLizer.jBuildFormMenuItem.text")); //$NON-NLS-1$
			thisJBuildFormMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					// Ask for the web form file
					final FileDialog fileDialog = new FileDialog(XBRLizer.this, "Save web form", FileDialog.SAVE);
					fileDialog.setVisible(true);
					String strWebForm = null;
					// getFile returns null when the dialog is cancelled. The action then ends
					// before anything is built or written.
					if ( (strWebForm = fileDialog.getFile())==null ) return; 
					strWebForm = fileDialog.getDirectory()+strWebForm;
					
					// Ask for the mapper config file
					final FileDialog mapperDialog = new FileDialog(XBRLizer.this, "Save mapper config file", FileDialog.SAVE);
					mapperDialog.setVisible(true);
					String strMapperFile = null;
					// Cancelling the second dialog also stops the action, even though a web form
					// name was already chosen.
					if ( (strMapperFile = mapperDialog.getFile())==null ) return; 
					strMapperFile = mapperDialog.getDirectory()+strMapperFile;

					
					// Make up some XBRL simple facts pointing to the elements received
					final DTSContainer dts = getDTS();
					// A new instance is built for every click and holds only the sample contexts
					// and unit made below.
					final XBRLInstance instance = new XBRLInstance(dts);
					
					final XBRLEntity entity = new XBRLEntity(dts, "_", "_", null); //$NON-NLS-1$ //$NON-NLS-2$
					final XBRLPeriod period = new XBRLPeriod(dts, "2008-04-01");//$NON-NLS-1$
					final XBRLPeriod period2 = new XBRLPeriod(dts, "2008-04-01", "2008-04-01");//$NON-NLS-1$
					final XBRLContext context = new XBRLContext(instance, entity, period, null); 
					final XBRLContext context2 = new XBRLContext(instance, entity, period2, null);
					
					// Create period mappings
					final ArrayList<Mapper.PeriodMapping> periodMappings = new ArrayList<Mapper.PeriodMapping>();
					// The first mapping pairs the single-date period with one expression and an
					// empty second one. The second pairs the two-date period with a start and an
					// end expression. The list order follows context then context2.
					final Mapper.PeriodMapping p1 = new Mapper.PeriodMapping(period, "eoy-P1Y", "");//$NON-NLS-1$ //$NON-NLS-2$
					final Mapper.PeriodMapping p2 = new Mapper.PeriodMapping(period2, "boy-P1Y", "eoy-P1Y"); //$NON-NLS-1$ //$NON-NLS-2$
					periodMappings.add(p1);
					periodMappings.add(p2);
					
					// Contexts are added before the unit and before the mapper config is created
					// from this instance.
					try {
						instance.getInstanceRootNode().addContext(context);
						instance.getInstanceRootNode().addContext(context2);
					} catch (XBRLInconsistentDTSException _e) {
						_e.printStackTrace();
						JOptionPane.showMessageDialog(XBRLizer.this, "Internal error", "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
					
					// Measure in the ISO 4217 currency namespace. The unit has this single
					// numerator measure and no denominator.
					final QName measure = new QName("http://www.xbrl.org/2003/iso4217", "EUR");//$NON-NLS-1$ //$NON-NLS-2$
					final Vector<QName> numerator = new Vector<QName>();
					numerator.add(measure);
					final XBRLUnit unit = new XBRLUnit(dts, numerator, null);
					try {
						instance.getInstanceRootNode().addUnit(unit);
					} catch (XBRLInconsistentDTSException _e1) {
						_e1.printStackTrace();
						JOptionPane.showMessageDialog(XBRLizer.this, "Internal error", "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
					Mapper mapper = null;
					try {
						// The config file is written with Mapper.save. When the returned object is
						// not itself a Mapper, the mapper is reloaded from the URI of the saved
						// config file, so saving has to happen first. On either exception the
						// mapper stays null.
						final MapperFileSaveInterface mfsi = Mapper.createConfigFile(instance, new File(strMapperFile).toURI() , null, "http://www.xbrl.org/scheme", "Sample Company", periodMappings, new WebFormDataSource());//$NON-NLS-1$ //$NON-NLS-2$
						// Save the generated mapper
						Mapper.save(mfsi);
						
						// Assign new mapper if possible
						if (mfsi instanceof Mapper) mapper = (Mapper)mfsi ;
						else mapper = new Mapper(mfsi.getUriOfConfigFile(),null);
					} catch (XBRLSerializationException _e) {
						_e.printStackTrace();
						JOptionPane.showMessageDialog(XBRLizer.this, "XBRL Serialization Exception", "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						return;
					} catch (MapConfigurationFileException _e) {
						_e.printStackTrace();
						JOptionPane.showMessageDialog(XBRLizer.this, "XBRL Serialization Exception", "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
					
					
					// Create HTML Form
					final HTMLDocumentImpl df = new HTMLDocumentImpl(getDTS());
					df.getElemHtml().getElemHead().getElemTitle().setText("Sample form generated automatically");//$NON-NLS-1$
					final ElemBody elemBody = df.getElemHtml().getElemBody();
					elemBody.addElem(new ElemP(df, "Sample form generated automatically"));//$NON-NLS-1$
					// Root URIs are joined with ";". For example, two roots a and b give "a;b",
					// and no roots give an empty string.
					final StringBuilder entryPoints = new StringBuilder();
					for (final URI uri:getDTS().getRootURIs()) {
						if (entryPoints.length()>0)entryPoints.append(";");//$NON-NLS-1$
						entryPoints.append(uri.toString());
					}
					elemBody.addElem(new ElemP(df, "Taxonomy entry point: "+entryPoints.toString()));//$NON-NLS-1$
					elemBody.addElem(new ElemP(df, "Presentation link role: "+el.getWalker().getDTSBase().getRole().getRoleAndArcroleURI()));//$NON-NLS-1$
					elemBody.addElem(new ElemP(df, "Starting node: "+el.getNodeName()));//$NON-NLS-1$
					final ElemForm elemForm = new ElemForm(df);
					// The form posts to "GenerateXBRL", resolved relative to wherever the saved
					// page is served from.
					elemForm.setAttribute("action", "GenerateXBRL");
					elemForm.setAttribute("method", "post");//$NON-NLS-1$ //$NON-NLS-2$
					elemBody.addElem(elemForm);
					final ElemTable thisTable = new ElemTable(df);
					elemForm.addElem(thisTable);
					final ElemTbody tbody = new ElemTbody(df);
					thisTable.addElem(tbody);
					// Call function to add elements recursively
					for (final XBRLTreeNode element:el.getChildren()){
						this.createTableRow(df, element, tbody, mapper);
					}
					// The final row spans both columns and holds only the submit button.
					final ElemTr lastTr = new ElemTr(df);
					tbody.addElem(lastTr);
					final ElemTd lastTd = new ElemTd(df);
					lastTd.setAttributeColspan(2);
					lastTr.addElem(lastTd);
					final ElemInput lastInput = new ElemInput(df);
					lastInput.setAttribute("type", "submit");//$NON-NLS-1$ //$NON-NLS-2$
					lastTd.addElem(lastInput);
					
					try {
						// The base URI chosen in the first dialog is the file that save writes.
						df.setBaseURI(strWebForm);
						df.save();
					} catch (FileNotFoundException _e) {
						_e.printStackTrace();
						JOptionPane.showMessageDialog(XBRLizer.this, "File Not Found Exception", "Error", JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$ //$NON-NLS-2$
					} catch (IOException _e) {
						_e.printStackTrace();
						JOptionPane.showMessageDialog(XBRLizer.this, "IO Exception", "Error", JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$ //$NON-NLS-2$
					}
				}
										
				/**
				 * Create a table row element for the node and, recursively, for its children
				 * @param df HTML document being built
				 * @param el node to add
				 * @param tbody table body receiving the rows
				 * @param mapper mapper giving the identifiers of the concepts
				 */
				private void createTableRow(final HTMLDocumentImpl df, final XBRLTreeNode el, final ElemTbody tbody, final Mapper mapper) {
					final ElemTr _tr = new ElemTr(df);
					// Check if abstract
					if (((XMLElementDefinition) el.getNode()).isAbstract()) {
						final ElemTd _td = new ElemTd(df);
						// Takes the first label in getLangs order. An empty label set makes next
						// throw NoSuchElementException.
						_td.setText((String) el.getLabel(getLangs()).iterator().next());
						_td.setAttributeColspan(2);
						_tr.addElem(_td);
					} else {
						final ElemTd td2 = new ElemTd(df);
						_tr.addElem(td2);
						// get ID of element to construct
						final String idInNode = mapper.getMapIdentifierForElement(((XMLElementDefinition) el.getNode()).getQName());
						if (idInNode!=null) {
							final ElemLabel label = new ElemLabel(df);
							label.setAttribute("for", idInNode);//$NON-NLS-1$
							label.setText((String) el.getLabel(getLangs()).iterator().next());
							td2.addElem(label);
							final ElemTd td3 = new ElemTd(df);
							_tr.addElem(td3);
							final ElemInput input = new ElemInput(df);
							input.setAttribute("type", "text");//$NON-NLS-1$ //$NON-NLS-2$
							input.setAttribute("name", idInNode);//$NON-NLS-1$
							input.setAttribute("id", idInNode);//$NON-NLS-1$
							td3.addElem(input);
						} else {
							// One dialog is shown per concept missing from the mapper. Its row
							// keeps only an empty cell, and its children are still processed.
							JOptionPane.showMessageDialog(XBRLizer.this, "Concept not found in mapper: "+el.getNodeName(), "Error", JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					// The row is added before the children's rows, giving a flat table in
					// depth-first pre-order.
					tbody.addElem(_tr);
					for (final XBRLTreeNode element:el.getChildren()) {
						this.createTableRow(df, element, tbody, mapper);
					}
				}
			});
			jhtBuildFormMenuItem.put(el, thisJBuildFormMenuItem);
		}
		return thisJBuildFormMenuItem;
	}
	
	/**
	 * Builds a menu item expanding all the nodes under el in the presentation pane <br>
	 * @return Menu item to expand all concepts
	 */
	private JMenuItem getExpanAllPresentationMenuItem(final TreePath el) {
		final JMenuItem jExpandAllMenuItem = new JMenuItem();
		jExpandAllMenuItem.setText(Messages.getString("XBRLizer.expandAllMenuItem.text")); //$NON-NLS-1$
		jExpandAllMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent e) {
				// Expands only the subtree under el, the path on which the popup was opened.
				getPresentationPane().expandAll(el);
			}
		});
		return jExpandAllMenuItem;
	}

	/**
	 * Builds a menu item expanding all the nodes under el in the calculation pane <br>
	 * @return Menu item to expand all concepts
	 */
	private JMenuItem getExpanAllCalculationMenuItem(final TreePath el) {
		final JMenuItem jExpandAllMenuItem = new JMenuItem();
		jExpandAllMenuItem.setText(Messages.getString("XBRLizer.expandAllMenuItem.text")); //$NON-NLS-1$
		jExpandAllMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent e) {
				// A new empty set is passed on every click, so nothing carries over between
				// expansions.
				getCalculationPane().expandAll(el, new HashSet<>());
			}
		});
		return jExpandAllMenuItem;
	}

	/**
	 * Main split pane of the application, having two panes inside: the left one
	 * holds the DTS list and concept details, the right one the other panes.
	 * 
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			// A saved divider location must be an integer string, otherwise Integer.valueOf throws
			// NumberFormatException. With nothing saved, 303 is used.
			final String dividerlocation = getProperties().getProperty("MainSplit.dividerlocation"); //$NON-NLS-1$
			final int dividerLocation = dividerlocation==null?303:Integer.valueOf(dividerlocation).intValue();
			jSplitPane = new JSplitPane();
			jSplitPane.setDividerLocation(dividerLocation);
			jSplitPane.setOneTouchExpandable(true);
			jSplitPane.setRightComponent(getJSplitPane2());
			jSplitPane.setLeftComponent(getJSplitPane1());
			// Every divider move is written to the properties, and the value is read back the next
			// time the pane is built.
			jSplitPane.addPropertyChangeListener("dividerLocation", 
					  ev -> getProperties().setProperty("MainSplit.dividerlocation", String.valueOf(ev.getNewValue())));
		}
		return jSplitPane;
	}
	
	/**
	 * Lower side of the left part of the application, having two panes inside:
	 * the concept details on top and the XML source of the selected element below.
	 * 
	 */
	private JSplitPane getBottomPanel() {
		if (pnlBottom == null) {
			final String dividerlocation = getProperties().getProperty(
					"split3.dividerlocation"); //$NON-NLS-1$
			// Falls back to 100 when no location is saved. The saved text must parse as an
			// integer.
			final int dividerLocation = dividerlocation == null ? 100 : Integer
					.valueOf(dividerlocation).intValue();
			pnlBottom = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			pnlBottom.setDividerLocation(dividerLocation);
			pnlBottom.setOneTouchExpandable(true);
			pnlBottom.setTopComponent(getConceptsPanel());
			pnlBottom.setBottomComponent(getXMLEditorPane());
			// The XML source is view only. Building the editor here also hooks it to the DTS panel
			// selection.
			getXMLEditor().setEditable(false);
			pnlBottom.addPropertyChangeListener("dividerLocation",
					ev -> getProperties().setProperty("split3.dividerlocation", String
							.valueOf(ev.getNewValue())));
		}
		return pnlBottom;
	}	
	
	/**
	 * @return the scroll pane for the text viewer
	 */
	private JScrollPane getXMLEditorPane() {
		if (xmlEditorPane==null) {
			xmlEditorPane = new JScrollPane();
			xmlEditorPane.setViewportView(getXMLEditor());
			// The vertical scroll bar stays visible even for short fragments.
			xmlEditorPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			
		}
		return xmlEditorPane;
	}
	
	
	/**
	 * XML source viewer showing the element selected in the DTS panel
	 * 
	 * @return the xmlEditor
	 */
	public XMLTextEditor getXMLEditor() {
		if (xmlEditor==null) {
			xmlEditor = new XMLTextEditor();
			xmlEditor.setFont(new Font("monospaced", Font.PLAIN, 11));//$NON-NLS-1$
			// The editor follows the DTS panel selection only from the moment it is first built,
			// because this is where its listener is created.
			xmlEditorRefireEvents = new StoreLastSelectedElement(getDTSPanel(), "visibleElement"); 
			getDTSPanel().addPropertyChangeListener("visibleElement", xmlEditorRefireEvents);//$NON-NLS-1$
		}
		return xmlEditor;
	}
	
	/**
	 * If you want to see details about a Concept and report generated from the DTS
	 * you can use this panel.
	 * This ConceptDataPanel listens to "visibleElement" property changes and is
	 * cleared when the DTS is removed
	 *  
	 */
	@Override
	public ConceptDataPanel getConceptsPanel() {
		if (itemPane==null) {
			itemPane = new ConceptDataPanel(this);
			// Concept definitions and resources go to separate setters. Any other value, including
			// null, clears the panel.
			getDTSPanel().addPropertyChangeListener("visibleElement", new PropertyChangeListener() {//$NON-NLS-1$
				public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
					final Object source = propertyChangeEvent.getNewValue();
					if (source instanceof XMLElementDefinition) {
						getConceptsPanel().setItem((XMLElementDefinition)source);
					} else if (source instanceof XBRLResource) {
						getConceptsPanel().setResource((XBRLResource)source);
					} else {
						getConceptsPanel().setItem(null);
					}
				}
			});
			// Clear the concept panel when the DTS is removed
			addPropertyChangeListener("DTSSet", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// The panel is cleared only when the DTS is removed. Loading a new DTS leaves
					// it as it is until a new element is selected.
					if (getDTS() ==null) XBRLizer.this.itemPane.setItem(null);
				}
			});
		}
		return itemPane;
	}
	
	/**
	 * @return jFileExitMenuItem Item Exit
	 */
	private JMenuItem getFileExitMenuItem() {
		if (jFileExitMenuItem==null) {
			jFileExitMenuItem = new JMenuItem();
			jFileExitMenuItem.setText(Messages.getString("XBRLizer.jFileExitMenuItem.text"));//$NON-NLS-1$ 
			// If the SVG icon cannot be loaded, the IOException is ignored and the item is kept
			// without an icon.
			try {
				jFileExitMenuItem.setIcon(new ImageIcon(new SvgImage(this.getClass().getClassLoader()
						.getResource("power.svg"), 16, 16).getImage()));
			} catch (IOException e1) {
			}
			jFileExitMenuItem.addActionListener(e -> {
				// Stop any edition in progress
				cancelOrStopEdition(true);
				// Search options and properties are saved before the frame is disposed. closeSteps
				// then clears the DTS, and runAtExit runs last.
				final Runnable runIt = () -> {
					getSearchMenu().saveSearchOptions();
					saveProperties();
					getFrameForDialogs().dispose();
					closeSteps.run();
					runAtExit();
				};
				// With unsaved changes, runIt is handed to the save prompt instead of being run
				// here. The return keeps it from running a second time.
				if (getInstanceDocumentPane().getInstanceModifiedFlag()==true) {
					askToSaveChanges((SaveInstanceAction)getFileSaveReportMenuItem().getAction(), runIt);
					return;
				}
				runIt.run();
			}
			);
		}
		return jFileExitMenuItem;
	}
	
	/**
	 * @return jSplitPane1 (DTS panel on top, concept details and XML source below)
	 */
	private JSplitPane getJSplitPane1() {
		if (jSplitPane1 == null) {
			final String dividerlocation = getProperties().getProperty("split1.dividerlocation"); //$NON-NLS-1$
			// Falls back to 280 when no location is saved. The saved text must parse as an
			// integer.
			final int dividerLocation = dividerlocation==null?280:Integer.valueOf(dividerlocation).intValue();
			jSplitPane1 = new JSplitPane();
			jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
			jSplitPane1.setDividerLocation(dividerLocation);
			// Extra space goes to the top component
			jSplitPane1.setResizeWeight(1.0);
			jSplitPane1.setTopComponent(getDTSPanel());
			jSplitPane1.setBottomComponent(getBottomPanel());
			jSplitPane1.addPropertyChangeListener(
					"dividerLocation", 
					ev -> {
						getProperties().setProperty("split1.dividerlocation", String.valueOf(ev.getNewValue()));
						});
		}
		return jSplitPane1;
	}
	
	/**
	 * Panel listing the content of the DTS, updated when the DTS is set.<br>
	 * @return the DTS panel
	 */
	@Override
	public MainPaneList getDTSPanel() {
		if (dtsPanel==null) {
			dtsPanel = new MainPaneList(this, this.getLabelsProvider());
			// The panel is refreshed on every DTSSet event. The listener is added once because the
			// panel is created lazily, only once.
			addPropertyChangeListener("DTSSet", ev -> dtsPanel.update());//$NON-NLS-1$
		}
		return dtsPanel;
	}
}
