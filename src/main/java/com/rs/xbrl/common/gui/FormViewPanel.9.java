package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.EDimension;
import com.elbeno.xbrl.dts.FactUseItem;
import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.dts.HandleInstantMode;
import com.elbeno.xbrl.dts.HasDimensionsTableHeaderItem;
import com.elbeno.xbrl.dts.IdentifierDimension;
import com.elbeno.xbrl.dts.IdentifierMember;
import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.InstanceExplorerEvent;
import com.elbeno.xbrl.dts.InstanceExplorerInterface;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.MemberQName;
import com.elbeno.xbrl.dts.MemberVisibilityListener;
import com.elbeno.xbrl.dts.PMember;
import com.elbeno.xbrl.dts.PeriodDimensionDuration;
import com.elbeno.xbrl.dts.PeriodDimensionInstant;
import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.dts.RowKey;
import com.elbeno.xbrl.dts.XMLFragmentMember;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLFactsListImpl;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.rstable.IRSTableTableModel;
import com.elbeno.xbrl.om.rstable.RSTableManager;
import com.elbeno.xbrl.om.table.definition.ConceptAspectRule;
import com.elbeno.xbrl.om.table.definition.ExplicitDimensionAspectNode;
import com.elbeno.xbrl.om.table.definition.TypedDimensionAspectNode;
import com.elbeno.xbrl.om.table.layout.FactsListClassifier;
import com.elbeno.xbrl.om.table.layout.OpenAspectValueResolver;
import com.elbeno.xbrl.om.table.layout.OpenCell;
import com.elbeno.xbrl.om.table.layout.XBRLTableLayout;
import com.elbeno.xbrl.om.table.structural.OCCAspectData;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.xdt.DimensionAndFragmentMemberPair;
import com.elbeno.xbrl.om.xdt.DimensionAndMemberQNamesPair;
import com.elbeno.xbrl.util.TimeUtils;
import com.rs.xbrl.instance.XBRLConceptCellRenderer;
import com.rs.xbrl.instance.XBRLFactUse;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import javax.swing.table.DefaultTableModel;
import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FormViewPanel extends CommonDimViewPanel 
implements SupportsXBRLReportEdition, HasDimensionsTableHeaderItem, 
	InstanceExplorerListener, HasInstanceDocumentPane, HasDimensionsPaneDataProvider, HandleInstantMode, TablePanel, OpenAspectValueResolver, HasCellFocusEvents, 
	MemberVisibilityListener { 
	private static final Logger log = LogManager.getLogger(FormViewPanel.class);

	public static final QName dimension = new QName("dimension");

	private transient DimensionsPaneDataProvider dp;
	private transient InstanceExplorerInterface ie = null;
	private transient Table tb = null;

	/**
	 * Table model of the form view. It caches per UI cell whether the cell is editable and its
	 * dimensional validation result.
	 */
	static class FormTableDataModel extends DefaultTableModel implements TableFocusPolicy.FocusableTableModel, LockableCellTable.ILockableCellModel, IRSTableTableModel  {
		private FormViewPanel parent;
		private transient Table tb;
		private transient RSTableManager tbManager;	/// manager of an RS table

		private transient HashMap<RowAndCol, Boolean> isEditable = new HashMap<RowAndCol, Boolean>();
		private transient HashMap<RowAndCol/*row and col of rt table*/, String/*dima validation message*/> isDimensionallyValid = new HashMap<RowAndCol, String>();
		
		private RowAndCol lockedUnlocked = null; 	/// the row and col of the unlocked cell or null if all locked

		/**
		 * Resolves the value of a UI cell. It works out the primary item, the layout aspects and
		 * members, a default entity and period, then the matching fact and dimensional validity.
		 * item, when given, replaces the cell's primary item.
		 */
		private Object getValueAtPrivTableLayout(
				int row, 
				int col,
				XBRLItem item
				) {
			RowAndCol rc = new RowAndCol(row, col);
			
			// Every call first marks the cell read-only; only the finally block of
			// processValueAtTableLayout overwrites this, so each early return below leaves the
			// cell non-editable.
			isEditable.put(rc, false);

			if (!this.parent.getRowsHeader().isTableDataRow(row)) {
				return new XBRLFactUse("No data cell");
			}

			XBRLTableLayout l = tb.getTableLayout();
			// the given item, otherwise the primary item of the cell
			XBRLItem ii;
			if (item != null) {
				ii = item;
			} else {
				ii = this.parent.getPrimaryItem(l, row, col);
				if (
						ii == null 
						||
						ii.isAbstract()) {
					return new XBRLFactUse("No item or abstract item");
				}
			}

			CompanyKey entity = null;
			ColumnPeriod period = null;

			// dima members
			List<Member<?>> members = new LinkedList<Member<?>>();
			// The primary item member goes in first; its instant mode is read later for the
			// BOP/EOP check.
			PMember pm = new PMember(ii, null); members.add(pm);

			XBRLFactItem fact = null;

			// row ui -> table real
			int rowTbl = this.parent.getRowsHeader().transformUIRowToTblRow(row);
			int colTbl = this.parent.getColumnsHeader().transformUIColumnToTblColumn(col);

			if (!l.isCellAt(rowTbl, colTbl)) {
				return new XBRLFactUse("No cell at coordinates");
			}
			com.elbeno.xbrl.om.table.layout.Cell c = l.getCellAt(rowTbl, colTbl);

			// check for open use
			if ((Object) c instanceof OpenCell) {
				return new XBRLFactUse("Open cell");
			}

			int use = c.getUse();

			// get the taxonomy cell members categories
			boolean measurePresent = false;
			boolean entityPresent = false;
			// Concept, unit and OCC aspects add no member here; periods, entities and fixed or
			// selected dimension members do.
			for (Object m : c.getMembers()) {

				if (m instanceof QName) {
					// ignore
					continue;
				} else 	if (m instanceof ConceptAspectRule) {
					// ignore
					continue;
				} else 	if (m instanceof DimensionAndMemberQNamesPair) {
					// specific member def
					DimensionAndMemberQNamesPair fm = (DimensionAndMemberQNamesPair)m;
					if (fm.getMember() != null) {
						// create member
						Member mem = new MemberQName(fm.getMember(),
								new EDimension((DimensionalInstanceExplorer)this.parent.ie, fm.getDimension()));
						members.add(mem);
					}
				} else if (m instanceof DimensionAndFragmentMemberPair) {
					// specific member def
					DimensionAndFragmentMemberPair fm = (DimensionAndFragmentMemberPair)m;
					if (fm.getMember() != null) {
						// create member
						XMLFragmentMember mem = new XMLFragmentMember(fm.getMember(),
								new EDimension((DimensionalInstanceExplorer)this.parent.ie, fm.getDimension()), null);
						// notify
						InstanceExplorer.sendEvent(new InstanceExplorerEvent(this.parent.ie, 
								503, mem, ii));
						// add
						members.add(mem);
					}
				} else if (m instanceof XBRLPeriod) {
					XBRLPeriod period2 = (XBRLPeriod)m;

					// Marks that the layout fixed a period, so no default period is added from the
					// pane selection below.
					measurePresent = true;
					Dimension d = period2.isDuration() ? 
							(Dimension)new PeriodDimensionDuration(parent.dp) :(Dimension)new PeriodDimensionInstant(parent.dp) ;
							PeriodMember pm2 = new PeriodMember((XBRLPeriod)m, parent.dp, d);
							members.add(pm2); 	
							period = pm2.getMember();
				} else if (m instanceof XBRLUnit) {
					// ignore
				} else if (m instanceof OCCAspectData) {
					// ignore
				} else if (m instanceof XBRLEntity) {
					entityPresent = true;
					entity = new CompanyKey((XBRLEntity)m);
					// add
					Dimension d = new IdentifierDimension();
					Member mem = new IdentifierMember(entity, d);
					members.add(mem);
				} else if (m instanceof TypedDimensionAspectNode) {
					// get the dim name and check if selected
					TypedDimensionAspectNode tdan = (TypedDimensionAspectNode)m;
					QName dimName = tdan.getDimension();
					Dimension d = new EDimension((DimensionalInstanceExplorer)parent.ie, 
							dimName);
					// Typed and explicit dimensions open in the layout take their member from the
					// pane selection, if one is selected.
					Member mmm = parent.getSelectedDimensionMemberMember(d);
					if (mmm != null) {
						members.add(mmm);
					}
				} else if (m instanceof ExplicitDimensionAspectNode) {
					// get the dim name and check if selected
					ExplicitDimensionAspectNode edan = (ExplicitDimensionAspectNode)m;
					QName dimName = edan.getDimension();
					Dimension d = new EDimension((DimensionalInstanceExplorer)parent.ie, 
							dimName);
					Member mmm = parent.getSelectedDimensionMemberMember(d);
					if (mmm != null) {
						members.add(mmm);
					}
				}
			}

			// An entity fixed by the layout wins over the pane selection.
			if (entity == null) {
				// get entity from the pane selection
				entity = this.parent.getSelectedCompany();
			}
			// no entity at all
			if (entity == null) {
				// With no entity from the layout or from the pane selection there is nothing to
				// look up; this returns null, not an XBRLFactUse.
				return null;
			}

			// ensure entity
			if (!entityPresent) {
				Dimension d = new IdentifierDimension();
				Member mem = new IdentifierMember(this.parent.getSelectedCompany(), d);
				members.add(mem);
			}

			// period
			if (!measurePresent) {
				// ensure period
				Dimension d = null;
				XBRLPeriod p = null;
				PeriodMember sel = null;
				// Instant items take the selected instant period, else the end date; all other
				// items take the selected duration, else the start-to-end range.
				switch (ii.getPeriodType()) {
				case INSTANT:					

					d = (Dimension)new PeriodDimensionInstant(parent.dp);
					Member mmm = parent.getSelectedDimensionMemberMember(d);
					if (mmm instanceof PeriodMember) {
						sel = (PeriodMember)mmm; p = ((PeriodMember)mmm).getPeriod();
					} else {
						GregorianCalendar calendar = new GregorianCalendar();
						calendar.setTime(this.parent.getDEnd().getDate());
						// Dates are normalized to a common time zone before building the period.
						GregorianCalendar nCalendar = TimeUtils.normalizeTimeZone(calendar);
						p = new XBRLPeriod(ii.getContainer(), nCalendar, false, false);
					}

					break;
				default:
					d = (Dimension)new PeriodDimensionDuration(parent.dp);	

					// check it
					Member mmm2 = parent.getSelectedDimensionMemberMember(d);
					if (mmm2 instanceof PeriodMember) {
						sel = (PeriodMember)mmm2; p = ((PeriodMember)mmm2).getPeriod();
					} else {
						GregorianCalendar calendar = new GregorianCalendar();
						calendar.setTime(this.parent.getDStart().getDate());
						GregorianCalendar nCalendar = TimeUtils.normalizeTimeZone(calendar);
						GregorianCalendar calendar2 = new GregorianCalendar();
						calendar2.setTime(this.parent.getDEnd().getDate());
						GregorianCalendar nCalendar2 = TimeUtils.normalizeTimeZone(calendar2);
						p = new XBRLPeriod(ii.getContainer(), nCalendar, nCalendar2, false, false);
					}
					break;
				}

				// A period member selected in the pane is reused as is; otherwise a new one wraps
				// the default period.
				if (sel == null) {
					sel = new PeriodMember(p, parent.dp, d);			
				} 

				members.add(sel);			

				period = sel.getMember();
			}

			// facts held by the layout at the cell
			Collection cellVal = l.getValueAt(this.parent.getRowsHeader().transformUIRowToTblRow(row), this.parent.getColumnsHeader().transformUIColumnToTblColumn(col));
			// convert to fact list (naive)
			DTSContainer tblContainer = l.getStructuralTable().getTableDefinition().getContainer();
			XBRLFactsListImpl candidates = new XBRLFactsListImpl(
					tblContainer, null);
			for (Object o : (Collection<XBRLFact>)cellVal) {
				candidates.add((XBRLFact)o);
			}
			//
			int missingAspects = l.getMissingAspects();
			FactsListClassifier classifier = new FactsListClassifier(candidates, missingAspects, tblContainer);
			Collection matches;
			// search by the aspects missing in the layout: concept (1), period (0x10), entity (8)
			try {
				List<Object> aspectsM = new LinkedList<Object>();
				if ((missingAspects & 1) == 1) aspectsM.add(ii.getQName()); 			
				if ((missingAspects & 0x10) == 0x10) aspectsM.add(period.toPeriod(tblContainer)); 
				if ((missingAspects & 8) == 8) aspectsM.add(entity.toEntity(tblContainer));
				matches = classifier.search(aspectsM);
			} finally {
				// clear
				classifier.clear();
			}

			// any
			if (matches != null && !matches.isEmpty()) { 
				// Several facts matching one cell means the table is not congruent; only the first
				// is used and the count is logged.
				if (matches.size() > 1) {
					// incongruent table: we use only one as deterministic execution is fuzzy by dimensions
					log.warn(matches.size()+" values matches for cell("+row+","+col+")");
				}
				// get the item (first)
				XBRLFact xf = (XBRLFact)matches.iterator().next();
				// A matching fact that is not an item leaves the cell without a fact.
				if (xf instanceof XBRLFactItem) {
					fact = (XBRLFactItem)xf;
				}
			}

			/*
			 *
			 *	DIMA validation
			 *
			 * */
			if (fact == null) {
				// Validation results are cached per UI cell: an empty string means the cell
				// passed, a non-empty one is the message to show again. The cache is only
				// consulted when no fact was found.
				String dimaMessage = isDimensionallyValid.get(rc);
				if (dimaMessage == null) {
					// not done yet: make a final cell dimensional validation
					//
					if (ii.getPeriodType() == XBRLItem.PeriodType.DURATION && (period == null || period.isInstant())) {
						dimaMessage = "Column period is instant and item is duration";
						isDimensionallyValid.put(rc, dimaMessage);
						return new XBRLFactUse(dimaMessage);
					}
					//
					boolean bop = period != null && !period.isInstant() && (pm.getInstantMode() == HandleDateStep.InstantMode.BOP || pm.getInstantMode() == HandleDateStep.InstantMode.EOP);
					if (ii.getPeriodType() == XBRLItem.PeriodType.INSTANT && !bop && !period.isInstant()) {
						dimaMessage = "Column period is instant and item is duration";
						isDimensionallyValid.put(rc, dimaMessage);
						return new XBRLFactUse(dimaMessage);
					}
					//
					// cell
					DimensionsPreValidator dp = new DimensionsPreValidator(this.parent.dp, this.parent);
					//
					if (!dp.isValidCombination(ii.getQName(), members)) {
						dimaMessage = "Invalid dimension:\n"+ dp.getValidationLog();
						if (log.isTraceEnabled()) {
							log.trace("FormView: Row="+row+" Col="+col+" "+dimaMessage);
						}
						isDimensionallyValid.put(rc, dimaMessage);
						return new XBRLFactUse(dimaMessage);
					} else {
						// Cached as passed so the combination is not validated again for this
						// cell.
						isDimensionallyValid.put(rc, "");
					}
				} else if (dimaMessage != null && dimaMessage.length() > 0) {				
					return new XBRLFactUse(dimaMessage);
				}
			}

			// get the context if available
			RowKey rk = ((fact == null) ? null : new RowKey(fact.getContext()));

			/*
			 *
			 *	FORMAT
			 *
			 * */
			InstancePaneDataProvider ip = (parent.getInstancePaneDataProvider());

			// Without a fact, a new value would belong to the instance root; otherwise to the list
			// that already holds the fact.
			return processValueAtTableLayout(
					ii, 
					fact, rc, (fact == null) ? ip.getXBRLInstance().getInstanceRootNode() : fact.getParentXBRLFactsList(), use, rk, 
					entity,
					members);
		}

		/**
		 * Builds the cell value; a disabled cell loses its fact.
		 * 
		 * @param primaryItem Item of the cell.
		 * @param factItem Fact found for the cell or null.
		 * @param col UI row and column of the cell.
		 * @param parentList List holding the fact.
		 * @param inheritFrom Use of the cell.
		 * @param rk Context key of the fact or null.
		 * @param entity Entity of the cell.
		 * @param dimensionMembers Members of the cell.
		 * @return The cell value.
		 */
		private XBRLFactUse processValueAtTableLayout(
				XBRLItem primaryItem,
				XBRLFactItem factItem,
				RowAndCol col, 
				XBRLFactsList parentList,
				int inheritFrom,
				RowKey rk, 
				CompanyKey entity,
				List<Member<?>> dimensionMembers
				) {

			// Without an RS table manager no cell is disabled; the manager is asked in table
			// coordinates at the current z level.
			Boolean b = this.tbManager == null ? false 
					: this.tbManager.isDisabled(
							this.parent.getRowsHeader().transformUIRowToTblRow(col.getRow()), 
							this.parent.getColumnsHeader().transformUIColumnToTblColumn(col.getCol()),
							this.parent.getZLevelValue());

			// setup cell
			Boolean temp = (b == null || !b);

			try {
				// clean
				if (temp == false) {
					// A disabled cell loses any fact it held; listeners are notified only when the
					// fact was really removed from its list.
					if (factItem != null) {						
						if (parentList.remove(factItem)) {
							this.parent.getInstanceDocumentPane().instanceEvent(
									new InstanceExplorerEvent(this.parent.ie, 
											201, 
											factItem, 
											(Object)null, parentList));					
						}
					}
					// invalid
					return new XBRLFactUse("Disabled cell");
				}

				FactUseItem fui = new FactUseItem(
						parentList,					
						primaryItem,
						inheritFrom, 
						0, 
						false, 
						rk
						);
				
				// The cell is computed when application auto-sum is on and the item is
				// auto-calculable, or when the manager marks it as a value target. It is locked
				// unless it is the one unlocked cell.
				return new XBRLFactUse(factItem,
						col.getRow(), col.getCol(), 
						AutoSumAction.checkAppAutoSum() && XBRLConceptCellRenderer.isAutoCalculableItem(primaryItem) 
						|| 
						(this.tbManager != null) && this.tbManager.isValueTarget(
								this.parent.getRowsHeader().transformUIRowToTblRow(col.getRow()), 
								this.parent.getColumnsHeader().transformUIColumnToTblColumn(col.getCol()),
								this.parent.getZLevelValue()), 
						(this.lockedUnlocked != null) ? !(lockedUnlocked.equals(col)) : true, 
						fui, 						
						this.parent.getInstanceDocumentPane(), 
						this.parent.dp,
						this.parent.getInstancePaneDataProvider().getColorProvider(), 
						null,
						entity, 
						this.parent.ie, 
						this.parent.getInstanceDocumentPane().getDateStep(),
						parentList,
						dimensionMembers);
			} finally {
				// Editability is recorded even if building the value throws: true exactly when the
				// cell is not disabled by the RS table manager.
				this.isEditable.put(col, temp);
			}
		}
	}
}
