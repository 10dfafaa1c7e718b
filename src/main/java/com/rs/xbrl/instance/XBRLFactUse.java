/*
 * Represents one cell of an instance table: either a fact or an empty slot, with its usage,
 * column, company and explorer, plus the XBRL context needed to create a new fact there. The first
 * and third constructors fill this state; the `String` constructor makes an empty, locked cell
 * with no collaborators. `getDimensions` returns a stored member list, or builds one from the row
 * key plus entity, column period and instant mode. `getNewContext` takes a context from the
 * column, from the stored members or from a plain entity and period. It then swaps in an equal
 * context already in the instance. `createOrGetContext` walks a member list to gather entity,
 * period, and segment and scenario fragments, and can ask the user for a missing period through a
 * dialog.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.ContextProvider;
import com.elbeno.xbrl.dts.DDimension;
import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.EDimension;
import com.elbeno.xbrl.dts.FactUse;
import com.elbeno.xbrl.dts.FactUseItem;
import com.elbeno.xbrl.dts.FactUseTuple;
import com.elbeno.xbrl.dts.FactsColumn;
import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.dts.IdentifierDimension;
import com.elbeno.xbrl.dts.IdentifierMember;
import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.InstanceExplorerInterface;
import com.elbeno.xbrl.dts.InstantModeMember;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.MemberInfo;
import com.elbeno.xbrl.dts.MemberQName;
import com.elbeno.xbrl.dts.NullMember;
import com.elbeno.xbrl.dts.PDimension;
import com.elbeno.xbrl.dts.PMember;
import com.elbeno.xbrl.dts.PeriodDimensionDuration;
import com.elbeno.xbrl.dts.PeriodDimensionInstant;
import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.dts.RowKey;
import com.elbeno.xbrl.dts.ValidCombinationMember;
import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.elbeno.xbrl.dts.XDimension;
import com.elbeno.xbrl.dts.XMLFragmentMember;
import com.elbeno.xbrl.gui.interfaces.HasBoySupport;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLDimensionsContainer;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLScenario;
import com.elbeno.xbrl.om.instance.XBRLSegment;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.xdt.XDTHypercubeUse;
import com.elbeno.xbrl.om.xdt.XDTPrimaryItem;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import com.rs.xbrl.common.gui.ColorProvider;
import com.rs.xbrl.common.gui.DimensionAndValuePair;
import com.rs.xbrl.common.gui.DimensionsPaneDataProvider;
import com.rs.xbrl.common.gui.DlgEditContextSimplifiedForFactCreation;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.LineTitle;
import com.rs.xbrl.common.gui.LineTitleDimension;
import com.rs.xbrl.common.gui.LineTitleMember;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XBRLFactUse
{
	private static final Logger log = LogManager.getLogger(XBRLFactUse.class);

	/**
	 * Fact shown in the cell; null when the cell has no fact yet, which makes `getDimensions` add
	 * the primary item member itself.
	 */
	private   XBRLFact           fact;
	private   FactUse            use;
	/**
	 * Pane whose instance data provider supplies the validation report, the period dimensions and
	 * the dialog frame.
	 */
	private   InstanceDocumentPane pp;
	private   DimensionsPaneDataProvider dp;
	private   ColorProvider      cp;
	private   FactsColumn        fc;
	private   CompanyKey         ck;
	/**
	 * The same object is also stored in `ctxP`, so the explorer and context provider getters
	 * return one instance.
	 */
	private   InstanceExplorerInterface      ie;
	private   ContextProvider    ctxP;
	private   XBRLFactsList      parent;
	private   int                dateStep;
	/**
	 * Explicit member list; when null, `getDimensions` derives a new list from the use's row key
	 * on each call.
	 */
	private   List<Member<?>>    dimensions;
	/**
	 * Created on first need by `getEditContextSimplifiedDialog` and reused afterwards.
	 */
	private   DlgEditContextSimplifiedForFactCreation editContextDialog = null;
	/**
	 * Row and column stay -1 for a cell made by the empty-cell constructor.
	 */
	private   int                row;
	private   int                column;
	private   boolean	         isEmpty = false;
	private   String             emptyReason = null;
	private   boolean            lockIsLocked  = false;
	private   boolean            lockVisible   = false;

	// Reasons for an empty cell
	public	static final String EMPTY_REASON_COLUMN_PERIOD_INSTANT_ITEM_DURATION = "Column period is instant and item is duration";
	public	static final String EMPTY_REASON_COLUMN_PERIOD_DURATION_ITEM_INSTANT = "Column period is duration and item is instant";
	public	static final String EMPTY_REASON_INVALID_DIMENSION = "Invalid dimension";
	public  static final String EMPTY_REASON_OPEN_CELL = "Open cell";
	public  static final String EMPTY_REASON_CELL_DISABLED = "Disabled cell";
	public  static final String EMPTY_REASON_NOT_TABLE_DATA = "No data cell";
	public	static final String EMPTY_REASON_NO_ITEM = "No item or abstract item";
	/**
	 * Reason strings are handed to the empty-cell constructor or to `setEmpty` and read back
	 * through `getEmptyReason`.
	 */
	public	static final String NO_CELL_AT_COORDS = "No cell at coordinates";

	/**
	 * Builds the `FactUse` from the fact's type: an item gets a `FactUseItem` carrying use code,
	 * date step, option and row key; a tuple gets a `FactUseTuple`; any other fact, or null, gets
	 * no use. Dimensions are passed as null, so `getDimensions` works from the row key.
	 */
	public XBRLFactUse(XBRLFact fact,
			int row,
			int column,
			boolean lockVisible,
			boolean lockIsLocked,
			int itemUse,
			boolean itemOption,
			int itemDateStep,
			InstanceDocumentPane pp,
			DimensionsPaneDataProvider dp,
			ColorProvider cp,
			FactsColumn fc,
			CompanyKey ck,
			InstanceExplorerInterface ie,
			int dateStep,
			XBRLFactsList parent,
			RowKey rowKey
	){
		this(fact,row,column,lockVisible, lockIsLocked,
				fact instanceof XBRLFactItem ? new FactUseItem(((XBRLFactItem)fact).getParentXBRLFactsList(),((XBRLFactItem)fact).getElementDefinition(),itemUse,itemDateStep,itemOption, rowKey) :
					fact instanceof XBRLFactTuple ? new FactUseTuple(((XBRLFactTuple)fact).getParentXBRLFactsList(), ((XBRLFactTuple)fact).getElementDefinition(), rowKey) : null,pp,dp,cp,fc,ck,ie,dateStep,parent,null);
	}

	/**
	 * Empty-cell constructor: every collaborator is null and the cell is locked with the lock
	 * hidden. `getDimensions` therefore returns null, and methods that reach through `pp`, `fc` or
	 * `ie` are not usable on such a cell.
	 */
	public XBRLFactUse(String emptyReason) {
		this.setEmpty(true, emptyReason);
		this.fact       = null;
		this.row        = -1;
		this.column     = -1;
		this.use        = null;
		this.cp         = null;
		this.pp         = null;
		this.dp			= null;
		this.fc         = null;
		this.ck         = null;
		this.ie         = null;
		this.ctxP       = null;
		this.dateStep   = 0;
		this.parent     = null;
		this.dimensions = null;
		this.lockIsLocked = true;
		this.lockVisible  = false;
	}
            
	/**
	 * Main constructor that the first one delegates to; it stores each argument as given and marks
	 * the cell non-empty.
	 */
	public XBRLFactUse(XBRLFact fact,
			int row,
			int column,
			boolean lockVisible,
			boolean lockIsLocked,
			FactUse use,
			InstanceDocumentPane pp,
			DimensionsPaneDataProvider dp,
			ColorProvider cp,
			FactsColumn fc,
			CompanyKey ck,
			InstanceExplorerInterface ie,
			int dateStep,
			XBRLFactsList parent,
			List<Member<?>> dimensions
	){
		this.setEmpty(false, null);
		this.fact = fact;
		this.row = row;
		this.column = column;
		this.use = use;
		this.cp = cp;
		this.pp = pp;
		this.dp = dp;
		this.fc = fc;
		this.ck = ck;
		this.ie = ie;
		this.ctxP = ie;
		this.dateStep = dateStep;
		this.parent = parent;
		this.dimensions = dimensions;
		this.lockIsLocked = lockIsLocked;
		this.lockVisible  = lockVisible;
	}

	public XBRLFact getFact() {return fact;}
	/**
	 * Accepts only item facts, although the field and getter use the wider `XBRLFact` type.
	 */
	public void setFact(XBRLFactItem fact) {this.fact = fact;}

	public FactUse getUse() {return use;}
	public ColorProvider getColorProvider() {return cp;}
	public FactsColumn getFactsColumn() {return fc;}
	public CompanyKey getCompanyKey()   {return ck;}
	public InstanceExplorerInterface getInstanceExplorer() {return ie;}
	public ContextProvider getContextProvider() {return ctxP;}
	public int getDateStep() {return dateStep;}
	public InstanceDocumentPane getInstanceDocumentPane() {return pp;}
	public DimensionsPaneDataProvider getDimensionsPane() { return dp;}
	public XBRLFactsList getParent() {return parent;}
	

	/**
	 * Requires `pp`, so it cannot be used on a cell made by the empty-cell constructor.
	 */
	public HasBoySupport getHasBoySupport() {return pp.getInstancePaneDataProvider();}


	/**
	 * Returns the stored list when present. Otherwise, if the use has a row key, it builds a new
	 * list: row key members, then the company identifier, the column period and an instant mode.
	 * When there is no fact, the primary item is added too. This result is not stored, so each
	 * call yields a fresh list.
	 */
	public List<Member<?>> getDimensions() {
		if (this.dimensions == null && this.use != null) {
			RowKey rowKey = this.use.getRowKey();
			// do we have a rowkey to act from
			if (rowKey != null) {
				List<Member<?>> at = null;
				try {
					at = rowKey.getMembersArrayList();
				} catch (XBRLValidationException e) {
					// A row key validation failure is recorded in the DTS report, and building
					// continues from an empty list. The entity, period and instant mode members
					// are still added.
					this.pp.getInstancePaneDataProvider().getDTS().getValidationReport().addException(e);
					at = new ArrayList<Member<?>>();
				}
				// entity
				IdentifierDimension ie = new IdentifierDimension();
				IdentifierMember m = new IdentifierMember(this.ck,ie);
				ie.addMember(m);
				at.add(m);

				// period
				// build the period dimension/period member for the required column period
				// instant column
				ColumnPeriod cp = this.fc.getPeriod();
				if (cp.isInstant()) {
					PeriodDimensionInstant ppi = new PeriodDimensionInstant(this.pp.getInstancePaneDataProvider());
					at.add(new PeriodMember(this.fc.getPeriod(),ppi));
				}
				// duration column
				else if (cp.isDuration()) {
					PeriodDimensionDuration ppd = new PeriodDimensionDuration(this.pp.getInstancePaneDataProvider());
					at.add(new PeriodMember(this.fc.getPeriod(), ppd));
				}

				// instant mode to get to the right context
				InstantModeMember im = null;
				// get the use if this use is on an item fact
				if (this.getUse() instanceof FactUseItem) {
					
					FactUseItem fui = (FactUseItem) this.getUse();
					
					// Use codes map to instant modes: 0 and 2 give end of period, 1 gives
					// beginning of period. Any other code, or a tuple use, falls through to `ANY`
					// below.
					switch (fui.getUse()) {
					case 0:
						im = new InstantModeMember(HandleDateStep.InstantMode.EOP,null);
						break;
					case 1:
						im = new InstantModeMember(HandleDateStep.InstantMode.BOP,null);
						break;
					case 2:
						im = new InstantModeMember(HandleDateStep.InstantMode.EOP,null);
						break;
					}

				}
				if (im == null) 
					im = new InstantModeMember(HandleDateStep.InstantMode.ANY,null);
				at.add(im);

				// get use item - needed for validation of period dimensionality
				if (this.fact == null) {
					at.add(new PMember(this.use.getItem(),null));
				}

				return at;
			}
		}
		return this.dimensions;
	}
	
	/**
	 * Appends to whatever `getDimensions` returns; only when `dimensions` is stored does the
	 * addition persist on this object.
	 */
	public void	addMember(InstantModeMember m) {
		List<Member<?>> memberList = getDimensions();
		if (memberList != null) {
			memberList.add(m);
		}
	}

	/**
	 * The reason is kept only for an empty cell; marking the cell non-empty clears it, whatever
	 * reason is passed.
	 */
	public void setEmpty(boolean	isEmpty, String emptyReason) {
		this.isEmpty = isEmpty;
		if (isEmpty){
			this.emptyReason = emptyReason;
		} else {
			this.emptyReason = null;
		}
	}

	/**
	 * Builds the context for a new fact in this cell.
	 * @return    New context or null for user cancel
	 */
	public XBRLContext getNewContext() {
		XBRLContext ctx = null;
		XBRLFactsList	l = this.getParent();
		XBRLInstance	i = null;
		if (l != null) {
			i = l.getInstance();
		}
		FactUse use = this.getUse();
		XBRLItem item = null;

		if (use != null) item = (XBRLItem) use.getItem();
		DTSContainer	c = null;
		// The container comes from the parent list's instance, falling back to the item's
		// container; with neither, no context can be built.
		if (i != null)	c = i.getContainer();
		if (c == null && item != null) c = item.getContainer();
		if (c == null) return null;
		
		
		if (this.fc != null) {
			// Assumes an item use; the column picks its context from the item's period type and
			// the use code.
			ctx = this.fc.getContexts(item.getPeriodType(),((FactUseItem)this.use).getUse());
		}
		if (this.dimensions != null) {
			// build all the fragments if there is an rowkey
			ctx = this.createOrGetContext(this.dimensions,c,true);
			if (ctx == null ) return null;
		}
		// still no context
		if (ctx == null) {
			// The plain context has an entity built from the company key's scheme and identifier,
			// no segment and no scenario.
			XBRLEntity 	entity = new XBRLEntity(c,this.ck.getScheme(),this.ck.getIdentifier(),null);
			
			XBRLPeriod period = null;
			XBRLItem.PeriodType type = item.getPeriodType();
			if (XBRLItem.PeriodType.INSTANT.equals(type)) {
				// Codes 0 and 2 place the instant at the column end and code 1 at the column
				// start, each passed through `gcCloneAndAdd`. Any other code leaves the period
				// null.
				switch (((FactUseItem)this.use).getUse()) {
				case 0:
				case 2:
					GregorianCalendar	date = InstanceExplorer.gcCloneAndAdd(this.fc.getPeriod().getEnd(),GregorianCalendar.DAY_OF_MONTH,false);
					period = new XBRLPeriod(c,date,false,false);
					break;

				case 1:
					date = InstanceExplorer.gcCloneAndAdd(this.fc.getPeriod().getStart(),GregorianCalendar.DAY_OF_MONTH,false);
					period = new XBRLPeriod(c,(GregorianCalendar)date.clone(),false,false);
					break;

				default:
					break;
				}

			} else if (XBRLItem.PeriodType.DURATION.equals(type)) {
				// The start is cloned so the new period does not share the column's calendar
				// object; the end goes through `gcCloneAndAdd` like the instant case.
				GregorianCalendar	start = (GregorianCalendar) this.fc.getPeriod().getStart().clone();
				GregorianCalendar	end   = InstanceExplorer.gcCloneAndAdd(this.fc.getPeriod().getEnd(),GregorianCalendar.DAY_OF_MONTH	,false);
				period 	= new XBRLPeriod(c,start,end,false,false);
			}
			ctx = new XBRLContext(c,entity,period,null);
			
		}
		// The new context is matched against the instance root node; without an instance, or
		// without an equal context there, it is returned as built.
		XBRLContext existing = i == null ? null : i.getInstanceRootNode().getContextCompatible(ctx);
		if (existing != null) ctx = existing;
		return ctx;

	}
	
	/**
	 * Creates or gets a context from a list of dimensions.
	 * 					
	 * @param dimensions	List of dimensions and members
	 * @param c				DTS container
	 * @param interactive	Whether the user may be asked for a missing period
	 * @return				New or existing context
	 */
	public XBRLContext createOrGetContext(List<Member<?>> dimensions,DTSContainer c,boolean interactive) {
		XBRLContext ctx = null;
		XBRLEntity 			entity = null;
		XBRLPeriod			period = null;
		XBRLSegment			segment = null;
		XBRLScenario		scenario = null;
		PeriodMember        pMember = null;
		ValidCombinationsFilter.PeriodCombination	pCombination = null;
		HandleDateStep.InstantMode			instantMode = HandleDateStep.InstantMode.ANY;

		// The primary item comes from the use when it is an `XBRLItem`; otherwise it is looked up
		// among the members below.
		XBRLItem item = this.use!= null ?  this.use.getItem() instanceof XBRLItem ? (XBRLItem)this.use.getItem() : null: null;

		// only process non abstract items
		if (item != null && item.isAbstract()) {
			return null;
		}

		// If the item is null then find the item in the use members
		if (item == null && dimensions!= null ) {
			// The first `PMember` that yields an item wins. Its dimension may be a `PDimension`, a
			// `DDimension`, a line title dimension named primary, or none at all.
			for(Member<?> m:dimensions) {
				if (m instanceof PMember ) {
					if ( m.getDimension() instanceof PDimension) {
						item = (XBRLItem) ((PMember)m).getMember().getItem();
					} else if ( m.getDimension() instanceof DDimension ) {
						item = (XBRLItem) ((MemberInfo)m.getMember()).getItem();
					} else if ( 
							(m.getDimension() instanceof LineTitleDimension) &&
							LineTitleDimension.primary.equals(m.getDimension().getName())
							) {
						item = (XBRLItem) ((MemberInfo)m.getMember()).getItem();
					} else if ( m.getDimension() == null &&
							((PMember)m).getMember() != null
							){
						item = (XBRLItem) ((PMember)m).getMember().getItem();
					}
				}
				if (item != null) break;
			}
			// if the item is abstract return null
			if (item != null && item.isAbstract()) {
				return null;
			}
		}
		// if no dimension list and no item fail
		if (item == null ) {
			log.error("Attempt to create a context but primary item not included in members list");
			return null;
		}



		// Keyed by dimension QName, these tables record which dimensions already have a fragment.
		// A second member for the same dimension then replaces the first instead of adding a
		// duplicate. Example: members D=a then D=b; a is added, and b finds D present, so
		// `replaceDimension` swaps a for b.
		Hashtable<QName,XMLFragment>	segmentFragments  = new Hashtable<QName,XMLFragment>();
		Hashtable<QName,XMLFragment>	scenarioFragments = new Hashtable<QName,XMLFragment>(); 
		Hashtable<QName,XMLFragment>	fragments         = null; 
		if (dimensions!=null) {
			for(Member<?> m:dimensions) {

				if (m instanceof IdentifierMember) {

					// A later identifier member overrides an earlier one; an entity is needed
					// further down, where the segment is set on it.
					entity = ((IdentifierMember)m).toEntity(c);

				} else if (m instanceof PeriodMember) {

					// Only kept here; it is turned into a period after the loop because the
					// instant mode member may come later in the list.
					pMember = (PeriodMember)m;

				} else if (m instanceof NullMember){

					// null members add nothing to the context

				} else if (m instanceof InstantModeMember){

					instantMode = ((InstantModeMember)m).getMember();

				} else if (m instanceof ValidCombinationMember){

					pCombination = (ValidCombinationsFilter.PeriodCombination)m.getMember();
				} else if (m instanceof XMLFragmentMember){
					// test to see if an existing dimension being replaced
					// get the container

					int	container = -1;
					if (m.getDimension() instanceof EDimension) {
						container = ((EDimension) m.getDimension()).getContainer();
						if (container == 5){
							// resolve the container from the primary item and dimension
							container =  ((XDTProcessor)c.getProcessor("XBRLDimensions")).getContainerForPrimaryItemAndDimension(((EDimension) m.getDimension()).getDimension().getItem().getQName(),item.getQName());
						}

					} else if (m.getDimension() instanceof XDimension) {
						container = ((XDimension) m.getDimension()).getContainer();
						if (container == 5){
							// resolve the container from the primary item and dimension
							container =  ((XDTProcessor)c.getProcessor("XBRLDimensions")).getContainerForPrimaryItemAndDimension(((XDimension) m.getDimension()).getDimension().getItem().getQName(),item.getQName());
						}
					}


					XMLFragment fragment = ((XMLFragmentMember)m).toFragment(c);
					// allocate the new fragment to a container based on container mode
					fragments = (container==4)? scenarioFragments: segmentFragments ;
					
					boolean	exists = fragments.containsKey(m.getDimension().getName());
					fragments.put(m.getDimension().getName(),fragment);

					switch (container) {
					case 3 : 			if (segment == null) {
										segment = XBRLSegment.make(c);
					}
					if (!exists) {
						segment.addContent(fragment);
					} else {
						this.replaceDimension(segment, m.getDimension().getName(),fragment);
					}
					break;
					case 4 : 			if (scenario == null) {
											scenario = XBRLScenario.make(c);
					}
					if (!exists) {
						scenario.addContent(fragment);
					} else {
						this.replaceDimension(scenario, m.getDimension().getName(),fragment);
					}
					break;
					// Unresolved codes add the fragment to neither element; only the debug message
					// records it.
					default : 			log.debug("Unknown dimension container for typed dimension");

					}

				} else if (m instanceof PMember){
					if (m.getDimension() instanceof XDimension ) {
						// Default members of an `XDimension` add no fragment; members of a
						// `PDimension` add nothing, since the primary item is handled separately.
						if (!((PMember)m).isDefault()) {
							XMLFragment fragment = ((PMember)m).toFragment(c);

							int	container = ((XDimension) m.getDimension()).getContainer();
							// allocate the new fragment to a container based on container mode
							fragments = (container==4)? scenarioFragments: segmentFragments ;

							boolean	exists = fragments.containsKey(m.getDimension().getName());
							fragments.put(m.getDimension().getName(),fragment);

							switch (container) {
							case 3 : 			if (segment == null) {
								segment = XBRLSegment.make(c);
							}
							if (!exists) {
								segment.addContent(fragment);
							} else {
								this.replaceDimension(segment, m.getDimension().getName(),fragment);
							}
							break;
							case 4 : 			if (scenario == null) {
								scenario = XBRLScenario.make(c);
							}
							if (!exists) {
								scenario.addContent(fragment);
							} else {
								this.replaceDimension(scenario, m.getDimension().getName(),fragment);
							}

							break;
							default : break;
							}
						}
					} else if (m.getDimension() instanceof PDimension ) {

					}
				} else if (m instanceof MemberQName){
					MemberQName memberQName = (MemberQName) m;
					EDimension dim = (EDimension)memberQName.getDimension();
					Member<?> dimensionDefault = dim.getDefault();
					// A member equal to its dimension's default is left out of the context; the
					// default is assumed to be a `MemberQName` for this comparison.
					if (dimensionDefault != null && ((MemberQName) dimensionDefault).getMember().equals(memberQName.getMember())){
						// don't put it in the context!
					} else {
						XMLFragment fragment = memberQName.toFragment(c);
						int	container = dim.getContainer();
						fragments = null;
						switch (container) {
						case 3 : fragments = segmentFragments; break;
						case 4 : fragments = scenarioFragments; break;
						case 5 :
							// use rule Container translation
							container = ((XDTProcessor)c.getProcessor("XBRLDimensions")).getContainerForPrimaryItemAndDimension(dim.getDimension().getItem().getQName(),item.getQName());
							switch (container) {
								case 3 : fragments = segmentFragments; break;
								case 4 : fragments = scenarioFragments;break;
								// A resolved code of 0, or any code not matched here, leaves
								// `fragments` null, so the check below skips this member.
								case 0 : fragments = null;      // since the container is unknown this dimension & value is not supported
							}
							break;
						default: fragments = null;
						}

						if (fragments != null && fragment != null) {

							boolean	exists = fragments.containsKey(m.getDimension().getName());
							fragments.put(m.getDimension().getName(),fragment);

							switch (container) {
							case 3 : 			if (segment == null) {
													segment = XBRLSegment.make(c);
							}
							if (!exists) {
								segment.addContent(fragment);
							} else {
								this.replaceDimension(segment, m.getDimension().getName(),fragment);
							}
							break;
							case 4 : 			if (scenario == null) {
													scenario = XBRLScenario.make(c);
							}
							if (!exists) {
								scenario.addContent(fragment);
							} else {
								this.replaceDimension(scenario, m.getDimension().getName(),fragment);
							}
							break;
							default : break;
							}
						}
					}
				} else  if (m instanceof LineTitleMember){

					// Both segment and scenario are created first because `processLineTitle` may
					// write to either. Explicit members equal to their dimension default are then
					// stripped from both.
					LineTitleMember		lm = (LineTitleMember) m;
					// work on the line title fragment
					XDTProcessor xdtProcessor = null;
					LineTitle	lt = lm.getMember();
					if (scenario == null) {
						scenario = XBRLScenario.make(c);
					}
					if (segment == null) {
						segment = XBRLSegment.make(c);
					}
					if (xdtProcessor == null) {
						xdtProcessor = (XDTProcessor) c.getProcessor("XBRLDimensions");
					}
					this.processLineTitle(lt,xdtProcessor, c, item, scenarioFragments, segmentFragments, fragments, scenario, segment);
					this.removeDefaults(scenario,xdtProcessor);
					this.removeDefaults(segment,xdtProcessor);
				}
			}
		}
		// check if no period at all
		if (pMember != null) {
			// get the period type
			XBRLItem.PeriodType 	type = item.getPeriodType();

			// get a period from the period dimension
			if (XBRLItem.PeriodType.INSTANT.equals(type)) {

				period = pMember.toPeriod(c,XBRLItem.PeriodType.INSTANT,instantMode);

			}
			else if (XBRLItem.PeriodType.DURATION.equals(item.getPeriodType())) {

				period = pMember.toPeriod(c,XBRLItem.PeriodType.DURATION,instantMode);
			}
		} else if (pCombination != null) {

			XBRLItem.PeriodType 	type = item.getPeriodType();

			// get a period from the period dimension
			if (XBRLItem.PeriodType.INSTANT.equals(type)) {

				// For an instant item, beginning or end mode takes that boundary from the duration
				// part of the combination. Any other mode uses the instant part instead.
				if (instantMode == HandleDateStep.InstantMode.BOP || instantMode == HandleDateStep.InstantMode.EOP)
					period = pCombination.getDurationPart().toPeriod(c,instantMode);
				else
					period = pCombination.getInstantPart().toPeriod(c);

			}
			else {

				// Duration items always use the duration part, with the instant mode forced to
				// `ANY`.
				period = pCombination.getDurationPart().toPeriod(c,HandleDateStep.InstantMode.ANY);
			}

		}
		// if there is no period allow the user to choose a period
		if (period == null ) {
			// In non-interactive use a missing period ends with null; otherwise the user supplies
			// it through the dialog.
			if (!interactive) {
				return null;
			} else {
				DlgEditContextSimplifiedForFactCreation dlg = getEditContextSimplifiedDialog();
				// set to create a new context
				dlg.setContext(null);
				dlg.setItem(item);
				dlg.setVisible(true);


				// Status -1 from the dialog ends the method with null, which `getNewContext`
				// passes on to its caller.
				if (dlg.getStatus() == -1) {
					return null;
				}

				// The period is cloned so the new context does not share it with the dialog's
				// context.
				period = dlg.getContext().getPeriod().clone();
				if (item.isNumeric()) {
					// store a suggested unit for a new cell
					((DimensionalInstanceExplorer)this.ie).setSuggestedUnit(item, new CompanyKey(entity), dlg.getUnit());
				}
			}
		}

		// A null segment is set as given; the context is returned without looking for an equal one
		// in the instance, unlike `getNewContext`.
		entity.setSegment(segment);

		ctx = new XBRLContext(c,entity,period,scenario);
		return ctx;
	}


	/**
	 * Collects the matches first and removes them afterwards, so the content iterator is never
	 * used while its node changes. A fragment matches when it is an explicit member whose value
	 * equals the default of the dimension named in its dimension attribute.
	 */
	private void removeDefaults(XBRLDimensionsContainer node, XDTProcessor xdtProcessor) {
		Vector<XMLFragment> referenceV = new Vector<XMLFragment>();
		// check the explicit members for default members - remove them
		Iterator<XMLFragment>	iM = node.getContent();
		while (iM.hasNext()) {
			XMLFragment fragment = iM.next();
			if (XDTProcessor.explicitMemberContainerQName.equals(fragment.getNodeName())) {
				QName dimQName = fragment.getAttributeQNameValue(XDTProcessor.dimensionQName);
				// if member is the default remove
				if (fragment.getQNameValue().equals(xdtProcessor.getDimension(dimQName).getDefault())) {
					referenceV.add(fragment);
				}
			}
		}
		// remove the default members

		for ( XMLFragment rFragment:referenceV) {
			node.removeChild(rFragment);
		}
	}


	/**
	 * The parent line title is processed first, so its dimension values are placed before the
	 * child's and a child value for the same dimension replaces them. The container is taken from
	 * the first hypercube, across all bases of the primary item, that holds the dimension. If none
	 * holds it, the value stays -1, is recorded in the segment table and is added to neither
	 * element. The caller must pass non-null segment and scenario.
	 */
	private void processLineTitle(LineTitle 			lt, 
			XDTProcessor 				xdtProcessor, 
			DTSContainer 				c, 
			XBRLItem 				item,
			Hashtable<QName,XMLFragment>	scenarioFragments,
			Hashtable<QName,XMLFragment>	segmentFragments,
			Hashtable<QName,XMLFragment>	fragments,
			XBRLScenario scenario, 
			XBRLSegment segment) {
		// use the parent first
		if (lt.getParent() instanceof LineTitle) {
			this.processLineTitle((LineTitle) lt.getParent(), xdtProcessor, c, item, scenarioFragments, segmentFragments, fragments, scenario, segment);
		} 
		for ( DimensionAndValuePair p:lt.getvDimsAndValues()) {

			QName dimQName = p.getDimension();
			int	 container = -1;
			// choose a container based on where the dimension belongs on the primary item
			XDTPrimaryItem primaryItemLink	= xdtProcessor.getPrimaryItem(item.getQName());
			Iterator<DTSBase> headers = primaryItemLink.getBases();
			while (headers.hasNext() && container < 0 ) {
				DTSBase base = headers.next();
				Iterator<XDTHypercubeUse> hypercubes  = primaryItemLink.getHypercubes(base);
				while (hypercubes.hasNext() && container < 0 ) {
					XDTHypercubeUse hypercube =  hypercubes.next();
					if (hypercube.getDimension(dimQName) != null) {
						container = hypercube.getContextElement();
					}

				}
			}

			XMLFragment fragment = p.toFragment(c);
			fragments = (container==4)? scenarioFragments: segmentFragments ;

			boolean	exists = fragments.containsKey(dimQName);
			fragments.put(dimQName,fragment);
			// put to the appropriate dimensions container
			switch (container) {
			case 3 : 			
				if (!exists) {
					segment.addContent(fragment);
				} else {
					this.replaceDimension(segment, dimQName,fragment);
				}
				break;
			case 4 : 			
				if (!exists) {
					scenario.addContent(fragment);
				} else {
					this.replaceDimension(scenario, dimQName,fragment);
				}
				break;
			default : break;
			}
		}
	}

	/**
	 * Removes the first child whose dimension attribute equals `dimension`, stopping right after,
	 * so removal does not disturb the index walk. The new fragment is appended even when no child
	 * matched.
	 */
	private void replaceDimension(XBRLDimensionsContainer c, QName dimension, XMLFragment fragment) {
		int n = c.getNumberOfElements();
		for (int i = 0; i < n ; i++) {
			XMLFragment f = c.getNthElement(i);
			if (dimension.equals(f.getAttributeQNameValue(XDTProcessor.dimensionQName)) ) {
				c.removeChild(f);
				break;
			}
		}
		c.addChild(fragment);
	}





	/**
	 * The dialog is built on first use from the pane's data provider and frame, then reused for
	 * later cells needing a period.
	 */
	private DlgEditContextSimplifiedForFactCreation getEditContextSimplifiedDialog() {
		if (this.editContextDialog == null) {
			this.editContextDialog = new DlgEditContextSimplifiedForFactCreation(this.pp.getInstancePaneDataProvider().getFrameForDialogs(),this.pp.getInstancePaneDataProvider(), this.dp);
		}
		return editContextDialog;
	}
	/**
	 * A numeric fact supplies its own unit. Any other cell, including one with a non-numeric fact,
	 * asks the explorer for the unit suggested for this company and the use's item.
	 */
	public XBRLUnit getUnit() {
		XBRLUnit unit;
		if (fact instanceof XBRLFactNumeric) {

			unit = ((XBRLFactNumeric)this.fact).getUnit();
		}
		else {
			unit = this.ie.getSuggestedUnit(this.ck,(XBRLItem)this.getUse().getItem());
		}
		return unit;
	}
	public int getRow() {
		return row;
	}
	public int getColumn() {
		return column;
	}
	public boolean isEmpty() {
		return this.isEmpty;
	}

	/**
	 * @return     Is locked, true/false
	 */
	public boolean	isLockLocked() { return this.lockIsLocked;}
	/**
	 * Lock flags come from the constructors; the empty-cell constructor makes the lock locked but
	 * not visible.
	 */
	public boolean  isLockVisible() { return this.lockVisible; }
	public String	getEmptyReason() { return this.emptyReason; }

}
