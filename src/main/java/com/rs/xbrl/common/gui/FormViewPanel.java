package com.rs.xbrl.common.gui;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.DefaultUnitProviderInterface;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.EDimension;
import com.elbeno.xbrl.dts.HandleInstantMode;
import com.elbeno.xbrl.dts.HasDimensionsTableHeaderItem;
import com.elbeno.xbrl.dts.IdentifierDimension;
import com.elbeno.xbrl.dts.InstanceExplorerInterface;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.MemberVisibilityListener;
import com.elbeno.xbrl.dts.PeriodDimension;
import com.elbeno.xbrl.dts.PeriodDimensionDuration;
import com.elbeno.xbrl.dts.PeriodDimensionInstant;
import com.elbeno.xbrl.dts.VirtualDimension;
import com.elbeno.xbrl.dts.XMLFragmentMember;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLAttribute;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.table.layout.AxisSlice;
import com.elbeno.xbrl.om.table.layout.FactsListClassifier;
import com.elbeno.xbrl.om.table.layout.OpenAspectValueResolver;
import com.elbeno.xbrl.om.table.layout.XBRLTableLayout;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.DimensionAndFragmentMemberPair;
import com.elbeno.xbrl.om.xdt.DimensionAndMemberQNamesPair;
import com.elbeno.xbrl.uitools.HasFirePropertyChange;
import com.elbeno.xbrl.uitools.ToolbarScrollablePanel;
import com.michaelbaranov.microba.calendar.DatePicker;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeSet;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.xml.namespace.QName;
import net.sf.saxon.value.DecimalValue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FormViewPanel extends CommonDimViewPanel
		implements SupportsXBRLReportEdition, HasDimensionsTableHeaderItem, InstanceExplorerListener,
		HasInstanceDocumentPane, HasDimensionsPaneDataProvider, HandleInstantMode, TablePanel,
		OpenAspectValueResolver, HasCellFocusEvents, MemberVisibilityListener {

	public static final String FORM_CHANGED_EVENT = "FORM_CHANGED_EVENT";
	/**
	 * Orders relationships by the xr:order attribute, falling back to the standard order
	 * attribute. Relationships with neither sort before those that have one. Values compare as
	 * decimals, so "10" follows "9" and "1.5" falls between 1 and 2. A non-numeric value throws
	 * NumberFormatException out of the sort.
	 */
	static final Comparator<XBRLRelationship> FormOrderComparator = (xrel1, xrel2) -> {
		XBRLAttribute att1 = xrel1.getAttribute(FormViewPanel.order);
		if (att1 == null) {
			att1 = xrel1.getAttribute(XBRLRelationship.orderQName);
		}
		XBRLAttribute att2 = xrel2.getAttribute(FormViewPanel.order);
		if (att2 == null) {
			att2 = xrel2.getAttribute(XBRLRelationship.orderQName);
		}
		if (att1 == null) {
			if (att2 == null) {
				return 0;
			} else {
				return -1;
			}
		} else if (att2 == null) {
			return 1;
		}
		String attv1 = att1.getStringValue();
		DecimalValue orderAttval1 = new DecimalValue(new BigDecimal(attv1));
		String attv2 = att2.getStringValue();
		DecimalValue orderAttval2 = new DecimalValue(new BigDecimal(attv2));
		return orderAttval1.compareTo(orderAttval2);
	};
	private static final Logger log = LogManager.getLogger(FormViewPanel.class);

	public static final String table_axis_arcroleURI = "http://www.eurofiling.info/arcrole/2010/table-axis";
	public static final String axis_member_arcroleURI = "http://www.eurofiling.info/arcrole/2010/axis-member";
	private static final String unreportable_combination_arcroleURI = "http://www.xbrl4.org/arcrole/2011/unreportable-combination";

	public static final String REND_NS = "http://www.eurofiling.info/2010/rendering";
	public static final String RS_REND_NS = "http://www.xbrl4.org/2011/rendering";
	public static final QName axisType = new QName("axisType");
	public static final QName qAbstract = new QName("abstract");
	public static final QName dimension = new QName("dimension");
	public static final QName key = new QName("key");
	public static final QName value = new QName("value");
	public static final QName name = new QName("name");
	public static final QName order = new QName(RS_REND_NS, "order", "xr");
	public static final QName position = new QName(RS_REND_NS, "position", "xr");
	public static final QName title = new QName(RS_REND_NS, "title", "xr");
	public static final QName primaryItem = new QName(REND_NS, "primaryItem", "rend");
	public static final QName timeReference = new QName(REND_NS, "timeReference", "rend");
	public static final QName axisCoord = new QName(REND_NS, "axisCoord", "rend");
	public static final QName explicitDimCoord = new QName(REND_NS, "explicitDimCoord", "rend");
	public static final QName typedDimCoord = new QName(REND_NS, "typedDimCoord", "rend");
	public static final QName instant = new QName("instant");
	public static final QName offset = new QName("offset");
	public static final QName openAxisCoord = new QName(RS_REND_NS, "openAxisCoord", "xr");
	public static final QName xRexplicitDimCoord = new QName(RS_REND_NS, "explicitDimCoord", "xr");
	public static final QName xRtypedDimCoord = new QName(RS_REND_NS, "typedDimCoord", "xr");

	private static final String[] dtf = { "yyyy-MMM-dd", " HH:mm" };
	private static final long serialVersionUID = -5532695605313874234L;

	private JScrollPane jScrollPane = null;
	private DimJTable jViewTable = null;
	private JDimColumns pColumnsHeaders = null;
	private JDimRows pRowsHeaders = null;
	private transient HasUnitConverter hf;
	private boolean processTableAction;
	private transient DimensionsPaneDataProvider dp;
	private transient DefaultUnitProviderInterface defaultUnitProvider;
	private boolean eventsRegistered = false;

	private int instanceHashcode = -1;

	private transient InstanceExplorerInterface ie = null;
	
	private JLabel jLabel = null;
	private JPanel pnlTop = null;
	private JLabel jLabel1 = null;
	private JComboBox<Object> cmbForms = null;
	private transient Table tb = null;
	private transient HasDateOptions dOptions;

	private JPanel pnlOld = null;

	private JLabel jLabel2 = null;
	private JComboBox<CompanyKey> cmbCompany = null;
	private DatePicker dStart = null;
	private DatePicker dEnd = null;
	
	private JLabel jLabel3 = null;
	private JLabel jLabel4 = null;
	private PeriodDimension pd = null;
	private int bGUIUpdates = 0;
	private XBRLRoleType lastSelectedRole = null;
	private int dateStep = 1;

	private boolean forzeUpdate = false;
	private transient OpenTableInstanceExplorer openTableKeyExplorer = null;
	private DlgTypedDimensionEditor dlgTypedDimensionEditor = null;
	private DlgFormNewRowKey dlgFormNewRowKey = null;
	private JPanel zAxisCardPanel;
	private JPanel panel;
	private JPanel pnlForLabel;
	private JPanel zAxisMotherPanel = null;
	private JPanel zAxisPanel = null;
	private ToolbarScrollablePanel tBarZaxis = null;
	private transient HashMap<Dimension<?>, Object> htTableObjectByKey = new HashMap<>();
	private transient HashMap<Member<?>, Object> htTableObjectByMember = new HashMap<>();
	private int storeDimensionPositionsEnabled = 0;

	private transient Object lastTableOrRelationship = null;
	private boolean bEnableTableManager = true;
	public static final String USE_TABLE_MANAGER_EVENT = "TableManagerEvent";

	/**
	 * Drops cached cell values for the fact carried as the event's new value, so the next paint
	 * reads it again.
	 */
	private PropertyChangeListener thePpch = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent pe) {
			log.debug("en property change por fact en formulario");
			((FormTableDataModel) getJTableData().getModel()).removeChachedValues((XBRLFact) pe.getNewValue());
		}
	};

	private TreeSet<XBRLPeriod> columnPeriods = new TreeSet<>(XBRLPeriod.TimeSorterInstance);

	private TreeSet<XBRLEntity> companys = new TreeSet<>(XBRLEntity.EntityComparatorInstance);

	private boolean bInUpdateFacts = false;

	public FormViewPanel(HasInstanceDocumentPane poInstanceDocumentPane, InstancePaneDataProvider dtspv,
			DimensionsPaneDataProvider dp, HasUnitConverter hf, DefaultUnitProviderInterface defaultUnitProvider,
			HasDateOptions dOptionsIn, boolean processTableAction) {
		super(poInstanceDocumentPane, dtspv);
		this.hf = hf;
		this.dp = dp;
		this.defaultUnitProvider = defaultUnitProvider;
		this.dOptions = dOptionsIn;
		this.processTableAction = processTableAction;
		initialize();

		Object app = AppContext.getApplication();
		// Both listeners depend on the application firing property changes. Otherwise neither is
		// registered.
		if (app instanceof HasFirePropertyChange) {
			((HasFirePropertyChange) app).addPropertyChangeListener("SELECTED_ERROR_CHANGED_EVENT",
					(PropertyChangeEvent pe) -> {
						// Hidden forms skip the repaint.
						if (isVisible()) {
							((FormTableDataModel) getJTableData().getModel()).fireTableDataChanged();
						}
					});
			// The table-manager listener is registered only if the pane is editable at
			// construction. Toggling editability later does not add it.
			bEnableTableManager = getInstanceDocumentPane().isEditable();
			if (bEnableTableManager) {
				((HasFirePropertyChange) app).addPropertyChangeListener(USE_TABLE_MANAGER_EVENT,
						(PropertyChangeEvent pe) -> {
							if (USE_TABLE_MANAGER_EVENT.equals(pe.getPropertyName())) {
								// Any value other than a case-insensitive "true" turns the manager
								// off.
								bEnableTableManager = Boolean.parseBoolean(pe.getNewValue().toString());
								FormTableDataModel ftm = (FormTableDataModel) getJTableData().getModel();
								if (bEnableTableManager) {
									ftm.fireTableInit();
								} else if (ftm.tbManager != null) {
									ftm.tbManager.endTableAction();
									ftm.tbManager = null;
								}

								if (isVisible()) {
									ftm.fireTableDataChanged();
								}
							}
						});
			}
		}
	}

	/**
	 * Maps each dimension of a title line to the title member itself, walking its domain
	 * depth-first. A deeper title overwrites an earlier one for the same dimension. Children that
	 * are not LineTitleMember end the walk.
	 */
	private void recursiveCollect(Member<?> par, Map<QName, Member<?>> memsaux) {
		if (par instanceof LineTitleMember) {
			LineTitleMember ltm = (LineTitleMember) par;
			for (DimensionAndValuePair dimensionAndValuePair : ltm.getMember().getvDimsAndValues()) {
				memsaux.put(dimensionAndValuePair.getDimension(), par);
			}
			Collection domain = ltm.getDomain();
			if (domain != null) {
				for (Object object : domain) {
					recursiveCollect((Member<?>) object, memsaux);
				}
			}
		}
	}

	/**
	 * Rebuilds the z-axis selectors from scratch. The panel is cleared even when there is no table
	 * or layout, so old selectors never linger. The z-level content selector is rebuilt only when
	 * updateTable is true.
	 */
	public void setTableZAxis(boolean updateTable) {
		getZAxisPanel().removeAll();
		confPanel(getZAxisPanel(), getTbarZAxis().getViewport());
		if (tb == null) {
			return;
		}

		XBRLTableLayout tableLayout = tb.getTableLayout();
		if (tableLayout == null) {
			return;
		}
		// Slot number for the next selector. It advances only when a selector was actually added,
		// so slots stay contiguous.
		int nzds = 1;
		if (updateTable) {
			this.prepareDimensionPanel(tableLayout.getZLevelContent(), nzds++);
		}
		// Applied after the z-level selector is prepared, so the layout sees the selection just
		// restored or defaulted.
		tableLayout.setZlevel(this.getZLevelValue());
		{// Process aspects
			int aspects = tableLayout.getMissingAspects();
			FactsListClassifier factsListClassifier = tableLayout.getFactsSelector();
			// Bit flags of aspects the layout leaves open: 1 concept, 16 period, 8 entity.
			if ((aspects & 1) == 1) {
				//Concept
				LinkedHashSet<Object> ddv = new LinkedHashSet<>();
				ddv.addAll(factsListClassifier.getAspectDistinctValues(1, null));
				this.getInstancePaneDataProvider().getEditorSource().processAspect(1, null, ddv, null);
				if (this.prepareDimensionPanel(1, ddv, nzds, false)) {
					nzds++;
				}
			}
			if ((aspects & 16) == 16) {
				// Period
				boolean bLimitInstant = false;
				boolean bLimitDuration = false;
				DTSContainer dts = this.getInstancePaneDataProvider().getDTS();
				for (Object z : tableLayout.getConcepts()) {
					XMLElementDefinition cpt = dts.getConcept((QName) z);
					if (cpt instanceof XBRLItem) {
						if (cpt.isAbstract()) {
							continue;
						}
						XBRLItem it = (XBRLItem) cpt;
						bLimitInstant |= (it.getPeriodType() == XBRLItem.PeriodType.INSTANT);
						bLimitDuration |= (it.getPeriodType() == XBRLItem.PeriodType.DURATION);
					}
				}
				LinkedHashSet<Object> ddv = new LinkedHashSet<>();
				// Known column periods go in first, so they keep their leading order. Periods
				// found in facts are appended once, with duplicates removed by the set.
				ddv.addAll(columnPeriods);
				ddv.addAll(factsListClassifier.getAspectDistinctValues(16, null));
				this.getInstancePaneDataProvider().getEditorSource().processAspect(16, null, ddv, null);
				LinkedHashSet<XBRLPeriod> periodDefs = new LinkedHashSet<>();
				for (Object object : ddv) {
					if (bLimitInstant && object instanceof XBRLPeriod && ((XBRLPeriod) object).isInstant()) {
						periodDefs.add((XBRLPeriod) object);
					} else if (bLimitDuration && object instanceof XBRLPeriod && ((XBRLPeriod) object).isDuration()) {
						periodDefs.add((XBRLPeriod) object);
					}
				}
				if (this.prepareDimensionPanel(16, periodDefs, nzds, false)) {
					nzds++;
				}
			}
			if ((aspects & 8) == 8) {
				// Entity
				LinkedHashSet<Object> ddv = new LinkedHashSet<>();
				// Known entities come first, then entities found in facts, without duplicates.
				ddv.addAll(companys);
				ddv.addAll(factsListClassifier.getAspectDistinctValues(8, null));
				this.getInstancePaneDataProvider().getEditorSource().processAspect(8, null, ddv, null);
				if (this.prepareDimensionPanel(8, ddv, nzds, false)) {
					nzds++;
				}
			}
		}
	}

	/**
	 * Maps an aspect key (16 = period, 8 = entity, or a dimension QName) to the dimension that represents it.
	 */
	public static Dimension<?> keyToDimension(DimensionalInstanceExplorer explorer, DimensionsPaneDataProvider provider,
			Object aspectKey, Object aspectValue) {
		// Keys are matched with equals against Integer values. A Long 16 or 8 falls through and
		// yields null, as does a period that is neither instant nor duration, or any other key.
		if (aspectKey.equals(16)) {
			if (aspectValue instanceof XBRLPeriod) {
				XBRLPeriod period = (XBRLPeriod) aspectValue;
				if (period.isInstant()) {
					return new PeriodDimensionInstant(provider);
				}
				if (period.isDuration()) {
					return new PeriodDimensionDuration(provider);
				}
			}
		} else {
			if (aspectKey.equals(8)) {
				return new IdentifierDimension();
			}
			if (aspectKey instanceof QName) {
				return new EDimension(explorer, (QName) aspectKey);
			}
		}
		return null;
	}

	public void clearZDependants() {
		((FormTableDataModel) getJTableData().getModel()).clearZDependants();
	}

	/**
	 * Builds one z-axis selector whose choices are the non-open slices of the z level. A stored
	 * selection is handled in one of three ways. With no stored key, the first group is selected
	 * and its key stored. With a stored key whose member is still known, that member is restored.
	 * With a key but no member, the group whose toString equals the key is selected.
	 */
	private void prepareDimensionPanel(Map<AxisSlice, Integer> zlevelContent, int nzds) {
		boolean hasValue = false;
		boolean hasCts = false;
		// a stored selection exists but its member must be found among the groups
		boolean matchKey = false;
		String isKey = prepareLabel();
		// The name carries the slot number, so each z slot keeps its stored selection under its
		// own key.
		VirtualDimension dimension = new VirtualDimension(new QName("http://www.reportingstandard.com/virtualDimension/tableSelector", "dim" + nzds),
				isKey);
		isKey = this.getSelectedDimensionMember(dimension);
		if (isKey == null) {
			hasCts = true;
		} else {
			Member selectedMember = this.getSelectedDimensionMemberMember(dimension);
			if (selectedMember != null) {
				this.setSelectedDimensionMemberMember(dimension, selectedMember);
				hasValue = true;
			} else {
				matchKey = true;
			}
		}
		MemberGroup isValue = null;
		for (Map.Entry<AxisSlice, Integer> dsl : zlevelContent.entrySet()) {
			AxisSlice ds = dsl.getKey();
			Integer integer = dsl.getValue();
			MemberGroup memGroup = new MemberGroup(dimension, ds.getLabel(), integer);

			for (Map.Entry<?, ?> en : ds.entrySet()) {
				Object idm = en.getKey();
				Object xbrlObject = en.getValue();
				Dimension<?> idmN = keyToDimension(getInstanceExplorer(), this.getDimensionsPaneDataProvider(),
						idm, xbrlObject);
				// Open dimensions are recorded before the open-slice check, so they register even
				// for slices that contribute no members.
				if (idmN instanceof EDimension) {
					if (((EDimension) idmN).isOpen()) {
						dimension.addOpenDimension((QName) idm);
					}
				}
				// Open slices yield no members, no map entries and no group.
				if (ds.isOpen()) {
					continue;
				}
				htTableObjectByKey.put(idmN, idm);
				// Unwraps pair objects so both lookup maps hold the bare member value.
				if (xbrlObject instanceof DimensionAndMemberQNamesPair) {
					xbrlObject = ((DimensionAndMemberQNamesPair) xbrlObject).getMember();
				}
				if (xbrlObject instanceof DimensionAndFragmentMemberPair) {
					xbrlObject = ((DimensionAndFragmentMemberPair) xbrlObject).getMember();
				}
				Member<?> pr = prepareValue(getDimensionsPaneDataProvider(), xbrlObject, idmN);
				htTableObjectByMember.put(pr, xbrlObject);
				memGroup.add(pr);
			}
			if (ds.isOpen()) {
				continue;
			}

			dimension.addMember(memGroup);
			if (isValue == null) {
				isValue = memGroup;
			}
			if (hasCts) {
				for (Member<?> dimensionAndValuePair : memGroup.getMember()) {
					if (dimensionAndValuePair != null) {
						this.setSelectedDimensionMemberMember(dimensionAndValuePair.getDimension(),
								dimensionAndValuePair);
					}
				}
				hasValue = true;
				this.setSelectedDimensionMember(dimension, memGroup.toString());
				hasCts = false;
				isKey = memGroup.toString();
			}
			if (matchKey && (isKey != null) && isKey.equals(memGroup.toString())) {
				for (Member<?> dimensionAndValuePair : memGroup.getMember()) {
					if (dimensionAndValuePair != null) {
						this.setSelectedDimensionMemberMember(dimensionAndValuePair.getDimension(),
								dimensionAndValuePair);
					}
				}
				hasValue = true;
				matchKey = false;
			}
		}
		// If no group matched the stored key, the first group is shown without rewriting the
		// stored key. When there are no groups, isKey stays as stored or null.
		if (!hasValue && (isValue != null)) {
			for (Member<?> dimensionAndValuePair : isValue) {
				if (dimensionAndValuePair != null) {
					this.setSelectedDimensionMemberMember(dimensionAndValuePair.getDimension(), dimensionAndValuePair);
				}
			}
			isKey = isValue.toString();
		}
		DimensionPanel dp = new DimensionPanel(new FilteredDimensionVisibility<>(dimension, lastSelectedRole),
				FormViewPanel.this.getJTableData(), this);
		if (isKey != null) {
			dp.setSelectedMember(isKey);
		}
		dp.addPropertyChangeListener("SelectedMemberChanged", (PropertyChangeEvent pce) -> {
			if ("SelectedMemberChanged".equals(pce.getPropertyName())) {
				// Clears every dimension of the previous group first, so a dimension absent from
				// the new group keeps no stale member.
				Member<?> oMost = (Member<?>) pce.getOldValue();
				if (oMost instanceof MemberGroup) {
					MemberGroup most = (MemberGroup) oMost;
					for (Member<?> dimensionAndValuePair : most.getMember()) {
						if (dimensionAndValuePair != null) {
							this.setSelectedDimensionMemberMember(dimensionAndValuePair.getDimension(), null);
						}
					}
				}

				Member<?> oNewValue = (Member<?>) pce.getNewValue();
				if (oNewValue instanceof MemberGroup) {
					MemberGroup newValue = (MemberGroup) oNewValue;
					for (Member<?> dimensionAndValuePair : newValue.getMember()) {
						if (dimensionAndValuePair != null) {
							this.setSelectedDimensionMemberMember(dimensionAndValuePair.getDimension(),
									dimensionAndValuePair);
						}
					}
					this.setSelectedDimensionMember(dimension, newValue.toString());
					// Only user selections refresh the view. Selections made while the panel is
					// being built leave the table as it is.
					if (this.isUserSelecting()) {
						if (tb.isTableLayout()) {
							int zl = this.getZLevelValue();
							// Z-dependent data is dropped and rebuilt only when setZlevel returns
							// something other than the level requested.
							if (zl != tb.getTableLayout().setZlevel(zl)) {
								((FormTableDataModel) getJTableData().getModel()).clearZDependants();
								((FormTableDataModel) getJTableData().getModel()).fireTableInit();
								updateView();
							}
						} else {
							updateView();
						}
					}
				}
			}
		});
		dp.addPropertyChangeListener("FormUpdateRequired", (PropertyChangeEvent pce) -> {
			if ("FormUpdateRequired".equals(pce.getPropertyName())) {
				Object oNewValue = pce.getNewValue();
				if (oNewValue instanceof MemberGroup) {
					MemberGroup newValue = (MemberGroup) oNewValue;
					for (Member<?> dimensionAndValuePair : newValue.getMember()) {
						if (dimensionAndValuePair != null) {
							this.setSelectedDimensionMemberMember(dimensionAndValuePair.getDimension(),
									dimensionAndValuePair);
						}
					}
					this.setSelectedDimensionMember(dimension, ((Member<?>) pce.getNewValue()).toString());
					if (this.isUserSelecting()) {
						if (tb.getTableLayout() != null) {
							tb.getTableLayout().setZlevel(this.getZLevelValue());
						}
						this.updateTable();
					}
				} else if (oNewValue instanceof XMLFragmentMember[]) {
					XMLFragmentMember[] newValue = (XMLFragmentMember[]) oNewValue;
					if (newValue.length > 0) {
						XMLFragmentMember xMLFragmentMember = newValue[0];
						this.setSelectedDimensionMemberMember(xMLFragmentMember.getDimension(), xMLFragmentMember);
					}
					if (this.isUserSelecting()) {
						if (tb.isTableLayout()) {
							int zl = this.getZLevelValue();
							if (zl != tb.getTableLayout().setZlevel(zl)) {
								((FormTableDataModel) getJTableData().getModel()).fireTableInit();
								updateView();
							}
						} else {
							this.updateTable();
						}
					}
				}
			}
		});
		this.addDimensionZAxisPanel(new DimensionPanelExt(dp), nzds);
	}

	private String prepareLabel() {
		StringBuilder builder = new StringBuilder();
		builder.append(Messages.getString("FormViewPanel.MembersCombinationLabel"));
		return builder.toString();
	}

	/**
	 * The stored key is member.toString(), the same form prepareDimensionPanel compares group
	 * strings against when matching.
	 */
	private void setSelectedMember(Dimension<?> dimension, Member<?> member) {
		this.setSelectedDimensionMemberMember(dimension, member);
		this.setSelectedDimensionMember(dimension, member.toString());
		if (this.isUserSelecting()) {
			// The z level is pushed to the layout before the view is redrawn, so the redraw uses
			// the new selection.
			if (tb.getTableLayout() != null) {
				tb.getTableLayout().setZlevel(this.getZLevelValue());
			}
			updateView();
		}
	}

}
