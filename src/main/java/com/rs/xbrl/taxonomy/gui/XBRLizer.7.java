/*
 * Builds and caches one menu item per presentation tree node. Choosing the item writes a generic
 * linkbase file holding an XForms resource, made of two parts. An xf:model wraps a template XBRL
 * instance with one placeholder fact per non-abstract concept under the node. One xf:input with a
 * label follows for each such concept. The action asks for a target file, makes sure the XForms
 * taxonomy and its arcrole are in the current DTS, links the resource from the root taxonomy,
 * fills the model and inputs by walking the tree twice, then serialises the linkbase.
 */
package com.rs.xbrl.taxonomy.gui;

import com.elbeno.xbrl.dts.XBRLTreeNode;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasLogPanel;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLDuplicateException;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.errors.XBRLSerializationException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.exLinks.GenericLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFactNonNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLNumber;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.quality.QualityProcessor;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTaxonomy;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.uitools.HasOpen;
import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;
import com.elbeno.xbrl.uitools.HasShowEmptyCellDetails;
import com.elbeno.xbrl.uitools.HasShowTableCellDetails;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.actions.HasNumericFactHelper;
import com.rs.xbrl.common.actions.HasScaleFactHelper;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.CalculationPaneDataProvider;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.HasExperimentalFeatures;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.HasSetDTS;
import com.rs.xbrl.common.gui.HasUnitConverter;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.PresentationPaneDataProvider;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.ValidateXBRLAction;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmActionListener;
import com.rs.xbrl.common.gui.export.HasExportMenu;
import com.rs.xbrl.common.gui.search.HasSearch;
import com.rs.xbrl.validator.GenerateExcelReportAction;
import java.awt.FileDialog;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.xml.namespace.QName;

import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.value.StringValue;

public final class XBRLizer extends GuiApplication implements
		PresentationPaneDataProvider, CalculationPaneDataProvider,
		ClipboardOwner, HasLogPanel,
		MenuAndGuiComponents.JoinUnitEditorAndPaneDataProviderInterfaces, HasDateOptions, 
		HasOtherDTSOptionsGUI, HasEnableDisableOpenMenus, HasEnableDisableSaveCloseExitMenus, 
		StorageEventListener, HasOpenDTS, HasCreateFormulaParameterResolver,
		HasUnitConverter, HasExperimentalFeatures, SaveInstanceAction.SaveInstanceDataProviderInterface, 
		NewInstanceFromTemplate.NewInstanceFromTemplateInterface, ValidateXBRLAction.HasValidationInterface, AutoSumAction.HasAutoSumInterface, 
		HasExportMenu, HasOpen, HasShowTableCellDetails, HasShowEmptyCellDetails,
		MapDimensionToAlgorithmActionListener.HasMapDimensionToAlgorithm, HasNumericFactHelper, HasScaleFactHelper,
		HasReportVisibleTypes, GenerateExcelReportAction.HasGenerateExcelReport, HasSearch,
		QualityProcessor.EnableQualityProcessorInGUI, HasSetDTS {
	
	/**
	 * Container passed straight to the fragment, instance, entity, period and unit constructors
	 * inside the action listener; other steps reach the DTS through getDTS().
	 */
	private DTSContainer dts = null;

	/**
	 * Cache of built menu items keyed by tree node; stays null until the first request, so every
	 * access goes through getJBuildXFormMenuItem.
	 */
	private Hashtable<XBRLTreeNode,JMenuItem> jhtBuildXFormMenuItem = null;

	// one menu item per tree node, created on first request
	private JMenuItem getJBuildXFormMenuItem(final XBRLTreeNode rootNode) {
		if (jhtBuildXFormMenuItem == null) {
			jhtBuildXFormMenuItem = new Hashtable<XBRLTreeNode,JMenuItem>();
		}

		JMenuItem jmBuild = jhtBuildXFormMenuItem.get(rootNode);

		// The listener is attached only when the item is first created, so asking twice for the
		// same node returns the same item without adding a second listener.
		if (jmBuild == null) {
			jmBuild = new JMenuItem();
			jmBuild.setText("Build XHTML 1.0 Form linkbase");
			jmBuild.addActionListener(new ActionListener() {
				
				// Single binding reused for every XForms element this listener creates (model,
				// instance, input, label), so they all share the xf prefix.
				private NamespaceBinding xformsNS = new NamespaceBinding("xf", "http://www.w3.org/2002/xforms");

				public void actionPerformed(ActionEvent ae) {
					// The SAVE dialog is modal; setVisible returns only after the user picks a
					// file or cancels.
					FileDialog fd = new FileDialog(XBRLizer.this, "Save an XFORMS 1.0 linkbase", FileDialog.SAVE);
					fd.setVisible(true);
			        
					String fileNameWithoutPath;
			        // A cancelled dialog gives a null file name, and the action stops before
			        // touching the DTS.
			        if ((fileNameWithoutPath = fd.getFile()) == null) return;
			        File fFile = new File(fd.getDirectory()+fileNameWithoutPath);

			        // If the XForms taxonomy namespace is already in the DTS, the first match is
			        // reused and its arcrole is taken as already registered.
			        Iterator<XBRLTaxonomy> it = getDTS().getTaxonomyByNamespace("http://www.xbrltools.example/2008/xbrl-xforms1.0");
			        XBRLTaxonomy taxonomy = null;
			        boolean xfTaxonomyAlreadyInDTS = false;
			        
			        if (it.hasNext()) {
			        	taxonomy = it.next();
			        	xfTaxonomyAlreadyInDTS = true;
			        } else {
			        	try {
							// The schema is loaded through a fresh container compatible with the
							// current DTS and sharing its properties, then added to the current
							// DTS; a load failure ends the action before any linkbase exists.
							taxonomy = (XBRLTaxonomy) DTSContainer.newCompatibleContainer(getDTS(), getDTS().getProperties()).load(URI.create("http://www.xbrltools.example/schemas/xforms/xbrl-xforms-2008.xsd"));
							(getDTS()).addDocumentToDTS(taxonomy);
						} catch (DTSDiscoveryException e) {
							e.printStackTrace();
							JOptionPane.showMessageDialog(XBRLizer.this, "DTS Discovery Exception. Cannot access to the xbrl-xforms-2008.xsd schema", "Error", JOptionPane.ERROR_MESSAGE);
							return;
						} catch (LicenseVerificationException e) {
							e.printStackTrace();
							JOptionPane.showMessageDialog(XBRLizer.this, "License Verification Exception. Cannot access to the xbrl-xforms-2008.xsd schema", "Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
			        }
			        
        			// Linkbase document plus a generic link with the standard link role; the
        			// resource, arc and the file output all hang off these two objects.
        			XBRLLinkbase genericLinkbase = new XBRLLinkbase(getDTS(), false);
        			GenericLinkbase sLinkbase = new GenericLinkbase(genericLinkbase, getDTS().getStaticRoleTypeByURI("http://www.xbrl.org/2003/role/link"));
			        
			        // the DTS root URI is taken to be the root taxonomy
			        URI rootTaxonomyURI = getDTS().getRootURI();
			        // getTaxonomyByURI returns null when the entry point is not a taxonomy (for
			        // instance an instance document), and the action stops with a dialog.
			        XBRLTaxonomy rootTaxonomy = getDTS().getTaxonomyByURI(rootTaxonomyURI);
			        
			        if (rootTaxonomy == null) {
			        	JOptionPane.showConfirmDialog(getFrameForDialogs(), "The DTS entry point is not a Taxonomy!");
			        	return;
			        }
			        
			        XBRLResource xforms = new XBRLResource(sLinkbase, new QName("http://www.xbrltools.example/2008/xbrl-xforms1.0", "xform", "xbrlxforms"), false);
			        // Marked complex-typed before the model and input elements are appended to it
			        // further down.
			        xforms.setComplexType();
			        
			        XBRLArcroleType xbrlxfArcrole = taxonomy.getArcroleTypeByURI("http://www.xbrltools.example/2008/arcrole/dts-form");
			        // A freshly loaded arcrole still belongs to the loading container, so it is
			        // removed there, registered with the current DTS (whose returned code is
			        // stored on it) and added back to the taxonomy before the arc uses it.
			        if (!xfTaxonomyAlreadyInDTS) {
			        	(xbrlxfArcrole.getContainer()).delArcroleType(xbrlxfArcrole);
			        	xbrlxfArcrole.setCode((getDTS()).addArcroleType(xbrlxfArcrole));
			        	taxonomy.addArcroleType(xbrlxfArcrole);
			        }
			        
			        try {
			        	// Arc from the root taxonomy node to the xform resource; a validation
			        	// failure is only printed, and the file is still written without this arc.
			        	XBRLRelationship.make(sLinkbase, GenericLinkbase.standard_arc, rootTaxonomy.getTaxonomyRootNode(), xforms, xbrlxfArcrole, null, false);
			        } catch (XBRLValidationException e1) {
			        	e1.printStackTrace();
			        }

			        // Nesting built here is xform > model > instance; the instance root node is
			        // placed inside it after the facts exist.
			        XMLFragment model = new XMLFragment(dts, "model", xformsNS);
	        		xforms.addChild(model); 

	        		XMLFragment instance = new XMLFragment(dts, "instance", xformsNS);
	        		model.addChild(instance); 

	        		XBRLInstance xbrlInstance = new XBRLInstance(dts);

	        		// Placeholder entity and one instant and one duration period; every generated
	        		// fact uses one of these two shared contexts.
	        		XBRLEntity entity = new XBRLEntity(dts, "_", "_", null);
	        		XBRLPeriod instant = new XBRLPeriod(dts, "2008-04-01");
	        		XBRLPeriod duration = new XBRLPeriod(dts, "2008-04-01", "2008-04-01");

	        		XBRLContext instantContext = new XBRLContext(xbrlInstance, entity, instant, null);
	        		XBRLContext durationContext = new XBRLContext(xbrlInstance, entity, duration, null);
	        		
	        		// Single-measure unit taken from the ISO 4217 namespace; buildNodes gives it
	        		// to every numeric fact.
	        		QName namespaceId = new QName("http://www.xbrl.org/2003/iso4217", "EUR");
	        		Vector<QName> unitWeight = new Vector<QName>();
	        		unitWeight.add(namespaceId);

	        		XBRLUnit unit = new XBRLUnit(dts, unitWeight, null);
	        		try {
						// The unit is registered on the instance root before any fact refers to
						// it; an inconsistency aborts the whole action.
						xbrlInstance.getInstanceRootNode().addUnit(unit);
					} catch (XBRLInconsistentDTSException e) {
						e.printStackTrace();
			        	JOptionPane.showMessageDialog(XBRLizer.this, "Internal error", "Error", JOptionPane.ERROR_MESSAGE);
			        	return;
					}

					buildNodes(xbrlInstance.getInstanceRootNode(),
							rootNode, unit, durationContext, instantContext);
					
	        		try {
	        			// The instance takes the output file's URI before its root node is
	        			// attached under xf:instance.
	        			xbrlInstance.setURI(fFile.toURI());
	        			instance.addChild(xbrlInstance.getInstanceRootNode());
	        		} catch (DTSDiscoveryException e1) {
	        			e1.printStackTrace();
	        			JOptionPane.showMessageDialog(XBRLizer.this, "DTS Discovery Exception while creating the instance document for the xf:model", "Error", JOptionPane.ERROR_MESSAGE);
	        			return;
	        		}

					// Called after the model is added, so in the resource the model comes first
					// and the inputs follow in tree order.
					buildInputFields(xforms, rootNode);
					
					try {
						// A duplicate when attaching the resource to the link is ignored and the
						// save continues.
						xforms.setRawParentXBRL(sLinkbase);
					} catch (XBRLDuplicateException e) {
						// ignored
					}
					
					try {
						// The linkbase takes the same URI as the instance above, and its generated
						// document node is written to the chosen file; each failure is printed and
						// shown in a dialog, and the action ends.
						genericLinkbase.setURI(fFile.toURI());
						XMLTools.saveDocumentFile(fFile, genericLinkbase.generateDocNode());
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
			        	JOptionPane.showMessageDialog(XBRLizer.this, "File Not Found Exception", "Error", JOptionPane.ERROR_MESSAGE);
					} catch (XBRLSerializationException e1) {
						e1.printStackTrace();
			        	JOptionPane.showMessageDialog(XBRLizer.this, "XBRL Serialization Exception", "Error", JOptionPane.ERROR_MESSAGE);
					} catch (IOException e1) {
						e1.printStackTrace();
			        	JOptionPane.showMessageDialog(XBRLizer.this, "IO Exception", "Error", JOptionPane.ERROR_MESSAGE);
					} catch (DTSDiscoveryException e) {
						e.printStackTrace();
			        	JOptionPane.showMessageDialog(XBRLizer.this, "DTS Discovery Exception", "Error", JOptionPane.ERROR_MESSAGE);
					}
				}

				// Pre-order walk adding an xf:input per non-abstract concept, with its namespace
				// declared on the input so the prefixed ref resolves. Abstract nodes give no input
				// but their children are still visited, so abstract A with children B and C yields
				// inputs for B then C.
				private void buildInputFields(XBRLResource xforms,
						XBRLTreeNode rootNode2) {
					XMLElementDefinition xbrlNode = (XMLElementDefinition) rootNode2.getNode();
					
					if (!xbrlNode.isAbstract()) {
						XMLFragment input = new XMLFragment(dts, "input", xformsNS);
						input.addNamespace(xbrlNode.getQName().getPrefix(), xbrlNode.getQName().getNamespaceURI());
						input.addAttribute("ref", xbrlNode.getQName().getPrefix()+":"+xbrlNode.getQName().getLocalPart());
						
						XMLFragment label = new XMLFragment(dts, "label", xformsNS);
						input.addChild(label);
						// The first label in the configured languages is taken without a check, so
						// each non-abstract node needs at least one label there.
						label.setValue(rootNode2.getLabel(getLangs()).iterator().next());
						
						xforms.addChild(input);
					}

					XBRLTreeNode[] kids = rootNode2.getChildren();
					for(XBRLTreeNode kid : kids) {
						buildInputFields(xforms, kid);
					}
				}

				// Pre-order walk adding one placeholder fact per non-abstract item or tuple. The
				// same facts list is passed down on recursion, so facts for a tuple's children sit
				// beside the tuple fact rather than inside it.
				private void buildNodes(XBRLFactsList rootNode2, XBRLTreeNode node, XBRLUnit unit, XBRLContext durationContext, XBRLContext instantContext) {
					XMLElementDefinition xbrlNode = (XMLElementDefinition) node.getNode();

					if (!xbrlNode.isAbstract()) {
						if (xbrlNode instanceof XBRLItem) {
							// Non-numeric items get no unit; numeric ones share the single unit
							// built by the caller.
							XBRLUnit xbrlUnit = unit;
							if (!((XBRLItem)xbrlNode).isNumeric()) {
								xbrlUnit = null;
							}

							// Context follows the item's period type; any type other than instant
							// or duration leaves it null.
							XBRLContext context = null;
							if (XBRLItem.PeriodType.INSTANT.equals(((XBRLItem)xbrlNode).getPeriodType())) {
								context = instantContext;
							} else if (XBRLItem.PeriodType.DURATION.equals(((XBRLItem)xbrlNode).getPeriodType())) {
								context = durationContext;
							}

							if (((XBRLItem)xbrlNode).isNumeric()) {
								// Nillable numeric items become nil facts; the others get the
								// value 1 with the fixed decimals argument shown and DECIMALS
								// exactitude.
								if (((XBRLItem)xbrlNode).getNillable()) {
									XBRLFactNumeric.make(rootNode2, context, (XBRLItem)xbrlNode, xbrlUnit, true);
								} else {
									XBRLFactNumeric.make(rootNode2, context, (XBRLItem)xbrlNode, xbrlUnit, Integer.valueOf(1), -95876916, XBRLNumber.ExactitudeMode.DECIMALS, null, true);									
								}
							} else {
								// Nillable non-numeric items become nil facts; the others get the
								// literal text "void value".
								if (((XBRLItem)xbrlNode).getNillable()) {
									XBRLFactNonNumeric.make(rootNode2, context, (XBRLItem)xbrlNode, true);
								} else {
									XBRLFactNonNumeric id = new XBRLFactNonNumeric(rootNode2, context, (XBRLItem)xbrlNode, true);
									id.setValue(new StringValue("void value"));
								}
							}
						} else if (xbrlNode instanceof XBRLTuple) {
							// Tuples get an empty tuple fact, and their child concepts are handled
							// by the recursion below.
							XBRLFactTuple.make(rootNode2, (XBRLTuple)xbrlNode, true);
						}
					}

					XBRLTreeNode[] kids = node.getChildren();
					for(XBRLTreeNode kid : kids) {
						buildNodes(rootNode2, kid, unit, durationContext, instantContext);
					}
				}
			});
			// Stored only after the listener is attached, so later calls for this node return the
			// ready item.
			jhtBuildXFormMenuItem.put(rootNode, jmBuild);
		}
		return jmBuild;
	}

}
