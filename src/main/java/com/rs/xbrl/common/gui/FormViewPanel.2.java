package com.rs.xbrl.common.gui;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.EDimension;
import com.elbeno.xbrl.dts.EditorSourceImpl;
import com.elbeno.xbrl.dts.HandleInstantMode;
import com.elbeno.xbrl.dts.HasDimensionsTableHeaderItem;
import com.elbeno.xbrl.dts.IdentifierDimension;
import com.elbeno.xbrl.dts.IdentifierMember;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.MemberQName;
import com.elbeno.xbrl.dts.MemberVisibilityListener;
import com.elbeno.xbrl.dts.PeriodDimensionDuration;
import com.elbeno.xbrl.dts.PeriodDimensionInstant;
import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.dts.XMLFragmentMember;
import com.elbeno.xbrl.om.formula.filters.XBRLExplicitDimensionFilter;
import com.elbeno.xbrl.om.formula.filters.XBRLFormulaFilter;
import com.elbeno.xbrl.om.formula.filters.XBRLTypedDimensionFilter;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.table.XBRLFilterUse;
import com.elbeno.xbrl.om.table.definition.EntityIdentifierAspectNode;
import com.elbeno.xbrl.om.table.definition.ExplicitDimensionAspectNode;
import com.elbeno.xbrl.om.table.definition.PeriodAspectNode;
import com.elbeno.xbrl.om.table.definition.TypedDimensionAspectNode;
import com.elbeno.xbrl.om.table.layout.EditorSource;
import com.elbeno.xbrl.om.table.layout.OpenAspectValueResolver;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.xdt.DimensionAndFragmentMemberPair;
import com.elbeno.xbrl.om.xdt.DimensionAndMemberQNamesPair;
import com.elbeno.xbrl.util.GeneralIterable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;
import javax.xml.namespace.QName;

/**
 * Form view that turns the table's period, entity identifier and dimension aspects into z-axis
 * selector panels, and keeps their selections in step with panel events.
 */
@SuppressWarnings("javadoc")
public class FormViewPanel extends CommonDimViewPanel
implements SupportsXBRLReportEdition
	, HasDimensionsTableHeaderItem
	, InstanceExplorerListener
	, HasInstanceDocumentPane
	, HasDimensionsPaneDataProvider
	, HandleInstantMode
	, TablePanel, OpenAspectValueResolver, HasCellFocusEvents, MemberVisibilityListener
{
	private XBRLRoleType lastSelectedRole = null;
	/**
	 * These maps are excluded from serialization. If the panel were restored by default
	 * deserialization, field initializers do not rerun, so they would be null rather than empty.
	 */
	private transient HashMap<Dimension<?>, Object> htTableObjectByKey = new HashMap<>();
	private transient HashMap<Member<?>, Object> htTableObjectByMember = new HashMap<>();
	/**
	 * These QNames have no namespace.
	 */
	public static final QName dimension = new QName("dimension");
	public static final QName name = new QName("name");
	public static final QName instant = new QName("instant");
	
	/**
	 * Builds one z-axis selector panel per aspect keyed by obj from the values in vals, keeping
	 * the earlier selection where possible, and places it under id. Returns true when at least one
	 * panel was added.
	 */
	private boolean	prepareDimensionPanel(Object obj, Set<?> vals, int id, boolean registerPeriod)
	{
		// obj is compared with boxed Integer 16 and 8 before the QName test. Integer.equals only
		// matches another Integer, so a Long or String key falls through every branch and the
		// method returns false.
		boolean status = false;
		// If any element of vals is an aspect node, raw values (XBRLPeriod, XBRLEntity, member
		// pairs) are skipped and members come only from the aspect nodes.
		boolean hasAspect = checkSetHasAspect(vals);
		// period aspect
		if(obj.equals(16))
		{
			// The locals instant and dimension hide the static QName fields of the same name
			// inside this branch. The TreeSet also merges periods that TimeSorterInstance ranks
			// equal, so each appears once.
			TreeSet<XBRLPeriod> instant = new TreeSet<XBRLPeriod>(XBRLPeriod.TimeSorterInstance);
			TreeSet<XBRLPeriod> interval = new TreeSet<XBRLPeriod>(XBRLPeriod.TimeSorterInstance);
			for(Object o : vals)
			{
				if(!hasAspect && o instanceof XBRLPeriod)
				{
					XBRLPeriod 	p = (XBRLPeriod)o;
					if(p.isInstant()) 		instant.add(p);
					if(p.isDuration()) 	interval.add(p);
				}					
				if(o instanceof PeriodAspectNode)
				{
					for(XBRLPeriod p : ((PeriodAspectNode)o).getPeriods())
					{
						if(p.isInstant()) 		instant.add(p);
						if(p.isDuration()) 	interval.add(p);
					}
				}
			}
			
			if(!instant.isEmpty())
			{
				PeriodDimensionInstant dimension = new PeriodDimensionInstant(getDimensionsPaneDataProvider());
				// When registerPeriod is false, the dimension and its members are still built and
				// shown but are not recorded in either lookup map. The same flag governs the
				// identifier and QName branches too.
				if(registerPeriod)
				{
					htTableObjectByKey.put(dimension, obj);
				}
				
				// A previous selection is restored in one of two ways. A remembered Member object
				// is reapplied directly. If only its text survives, validateSelection matches it
				// by toString against the rebuilt members.
				String selected = getSelectedDimensionMember((Dimension<?>)dimension);
				boolean selectFirst = selected == null;
				boolean validateSelection = false;
				boolean selected_exists_in_new_set = false;
				if(!selectFirst)
				{
					Member<?> mem = getSelectedDimensionMemberMember((Dimension<?>)dimension);
					if(mem != null)
					{
						setSelectedDimensionMemberMember((Dimension<?>)dimension, mem);
						selected_exists_in_new_set = true;
					}
					else
						validateSelection = true;
				}
								
				Member<?> last = null;
				// The walk runs in reverse sorter order. last holds the first member visited, the
				// greatest period under TimeSorterInstance, and becomes the selection when the
				// previous choice is not among the new members.
				for(XBRLPeriod p : instant.descendingSet())
				{
					PeriodMember m = (PeriodMember)prepareValue(getDimensionsPaneDataProvider(), p, (Dimension<?>)dimension);
										
					if(registerPeriod)
					{
						htTableObjectByMember.put(m, p);
					}
					dimension.addMember((Member<?>)m);
					
					if(last == null) last = m;
					if(selectFirst)
					{
						setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
						selected_exists_in_new_set = true;
						setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
						selectFirst = false;
						selected = m.toString();
					}
					if(validateSelection && selected != null && selected.equals(m.toString()))
					{
						setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
						selected_exists_in_new_set = true;
						validateSelection = false;
					}
				}
				// Only the local text is updated here, which is what the panel receives through
				// setSelectedMember below.
				if(!selected_exists_in_new_set && last != null)
				{
					setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)last);
					selected = last.toString();
				}
				
				DimensionPanelPeriod pnl = new DimensionPanelPeriod(new FilteredDimensionVisibility<>((Dimension<?>)dimension, lastSelectedRole), getJTableData(), getInstanceDocumentPane(), this);
				if(selected != null)
				{
					pnl.setSelectedMember(selected);
				}					
				// Each listener captures this call's dimension and panel, so events change only
				// the dimension instance built here.
				pnl.addPropertyChangeListener("SelectedMemberChanged", p->{
					if("SelectedMemberChanged".equals(p.getPropertyName()))
					{
						setSelectedMember((Dimension<?>)dimension, (Member<?>)p.getNewValue());
					}
				});
				// The new member is added to the dimension before it is selected, and update()
				// runs last so the panel redraws with it present and chosen.
				pnl.addPropertyChangeListener("FormUpdateRequired", p->{
					if("FormUpdateRequired".equals(p.getPropertyName()))
					{
						Object newVal = p.getNewValue();
						Member<?> m = (Member<?>)newVal;
						dimension.addMember( (Member<?>) m);
						setSelectedDimensionMemberMember((Dimension<?>)dimension, m);
						setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
						pnl.update();						
					}
				});
				addDimensionZAxisPanel(new DimensionPanelExt(pnl), id);
				status = true;
			}
			// Instant and duration periods get separate panels. The method returns false for this
			// aspect only when vals yielded neither kind.
			if(!interval.isEmpty())
			{
				PeriodDimensionDuration dimension = new PeriodDimensionDuration(getDimensionsPaneDataProvider());
				if(registerPeriod)
				{
					htTableObjectByKey.put(dimension, obj);
				}
				String selected = getSelectedDimensionMember((Dimension<?>)dimension);
				boolean selectFirst = selected == null;
				boolean validateSelection = false;
				boolean selected_exists_in_new_set = false;
				
				if(!selectFirst)
				{
					Member<?> mem = getSelectedDimensionMemberMember((Dimension<?>)dimension);
					if(mem != null)
					{
						setSelectedDimensionMemberMember((Dimension<?>)dimension, mem);
						selected_exists_in_new_set = true;
					}
					else
						validateSelection = true;
				}
								
				Member<?> last = null;
				for(XBRLPeriod p : interval.descendingSet())
				{
					PeriodMember m = (PeriodMember)prepareValue(getDimensionsPaneDataProvider(), p, (Dimension<?>)dimension);
					// strM is empty when prepareValue returns null, so the string comparisons
					// below cannot throw.
					String strM = m == null ? "" : m.toString(); 
					
					if(registerPeriod)
					{
						htTableObjectByMember.put(m, p);
					}
					dimension.addMember((Member<?>)m);
					
					if(last == null) last = m;
					if(selectFirst)
					{
						setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
						selected_exists_in_new_set = true;
						setSelectedDimensionMember((Dimension<?>)dimension, strM);
						selectFirst = false;
						selected = strM;
					}
					if(validateSelection && selected != null && selected.equals(strM))
					{
						setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
						selected_exists_in_new_set = true;
						validateSelection = false;
					}
				}
				if(!selected_exists_in_new_set && last != null)
				{
					setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)last);
					selected = last.toString();
				}
					
				DimensionPanelPeriod pnl = new DimensionPanelPeriod(new FilteredDimensionVisibility<>((Dimension<?>)dimension, lastSelectedRole), getJTableData(), getInstanceDocumentPane(), this);
				if(selected != null)
				{
					pnl.setSelectedMember(selected);
				}
				pnl.addPropertyChangeListener("SelectedMemberChanged", p->{
					if("SelectedMemberChanged".equals(p.getPropertyName()))
					{
						setSelectedMember((Dimension<?>)dimension, (Member<?>)p.getNewValue());
					}
				});
				pnl.addPropertyChangeListener("FormUpdateRequired", p->{
					if("FormUpdateRequired".equals(p.getPropertyName()))
					{
						Object newVal = p.getNewValue();
						Member<?> m = (Member<?>)newVal;
						dimension.addMember( (Member<?>) m);
						setSelectedDimensionMemberMember((Dimension<?>)dimension, m);
						setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
						pnl.update();						
					}
				});

				addDimensionZAxisPanel(new DimensionPanelExt(pnl), id);
				status = true;
			}
		}
		// entity identifier aspect
		else if(obj.equals(8))
		{
			IdentifierDimension dimension = new IdentifierDimension();
			if(registerPeriod)
			{
				htTableObjectByKey.put(dimension, obj);
			}
			String selected = getSelectedDimensionMember((Dimension<?>)dimension);
			boolean selectFirst = selected == null;
			boolean validateSelection = false;
			boolean selected_exists_in_new_set = false;
			if(!selectFirst)
			{
				Member<?> mem = getSelectedDimensionMemberMember((Dimension<?>)dimension);
				if(mem != null)
				{
					setSelectedDimensionMemberMember((Dimension<?>)dimension, mem);
					selected_exists_in_new_set = true;
				}
				else
					validateSelection = true;
			}
									
			Member<?> last = null;
			// Raw entities are added in the iteration order of vals, and last is the first one
			// added.
			for(Object o : vals)
			{
				if(!hasAspect && o instanceof XBRLEntity)
				{
					IdentifierMember m = (IdentifierMember)prepareValue(getDimensionsPaneDataProvider(), o, (Dimension<?>)dimension);
					
					if(registerPeriod)
					{
						htTableObjectByMember.put(m,  o);
					}
					dimension.addMember((Member<?>)m);
					
					if(last == null) last = m;
					if(selectFirst)
					{
						setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
						selected_exists_in_new_set = true;
						setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
						selectFirst = false;
						selected = m.toString();
					}
					if(validateSelection && selected != null && selected.equals(m.toString()))
					{
						setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
						selected_exists_in_new_set = true;
						validateSelection = false;
					}
				}
				
				if(o instanceof EntityIdentifierAspectNode)
				{
					// Entities from aspect nodes are never matched against a remembered name and
					// never become last. They can be selected only when nothing was selected
					// before.
					for(XBRLEntity e : ((EntityIdentifierAspectNode)o).getEntities())
					{
						IdentifierMember m = (IdentifierMember)prepareValue(getDimensionsPaneDataProvider(), e, (Dimension<?>)dimension);
						if(registerPeriod)
						{
							htTableObjectByMember.put(m,  e);
						}
						
						dimension.addMember((Member<?>)m);
						if(selectFirst)
						{
							setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
							selected_exists_in_new_set = true;
							selected = m.toString();
							setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
							selectFirst = false;
						}
					}
				}
			}
			if(!selected_exists_in_new_set && last != null)
			{
				setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)last);
				selected = last.toString();
			}
				
			DimensionPanelIdentifier pnl = new DimensionPanelIdentifier(new FilteredDimensionVisibility<>((Dimension<?>)dimension, lastSelectedRole), getJTableData(), getInstanceDocumentPane(), this);
			if(selected != null)
			{
				pnl.setSelectedMember(selected);
			}
			pnl.addPropertyChangeListener("SelectedMemberChanged", p->{
				if("SelectedMemberChanged".equals(p.getPropertyName()))
				{
					setSelectedMember((Dimension<?>)dimension, (Member<?>)p.getNewValue());
				}
			});
			pnl.addPropertyChangeListener("FormUpdateRequired", p->{
				if("FormUpdateRequired".equals(p.getPropertyName()))
				{
					Object newVal = p.getNewValue();
					Member<?> m = (Member<?>)newVal;
					dimension.addMember( (Member<?>) m);
					setSelectedDimensionMemberMember((Dimension<?>)dimension, m);
					setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
					pnl.update();						
				}
			});

			addDimensionZAxisPanel(new DimensionPanelExt(pnl), id);
			// The panel is added even if no entity produced a member.
			status = true;
		}
		else if(obj instanceof QName)
		{
			EDimension dimension = new EDimension(getInstanceExplorer(),(QName)obj);
			if(registerPeriod)
			{
				htTableObjectByKey.put(dimension, obj);
			}
			String selected = getSelectedDimensionMember((Dimension<?>)dimension);
			boolean selectFirst = selected == null;
			boolean validateSelection = false;
			
			boolean selected_exists_in_new_set = false;
			if(!selectFirst)
			{
				Member<?> mem = getSelectedDimensionMemberMember((Dimension<?>)dimension);
				if(mem != null)
				{
					setSelectedDimensionMemberMember((Dimension<?>)dimension, mem);
					selected_exists_in_new_set = true;
				}
				else
					validateSelection = true;
			}
									
			Member<?> last_explicit = null;
			Member<?> last_typed = null;
			// explicit dimension
			if(dimension.getDimension().getDimensionType() == 1)
			{
				for(Object o: vals)
				{
					if(!hasAspect && o instanceof DimensionAndMemberQNamesPair)
					{
						MemberQName m = (MemberQName)prepareValue(getDimensionsPaneDataProvider(), ((DimensionAndMemberQNamesPair)o).getMember(), (Dimension<?>)dimension);				
			
						if(registerPeriod)
						{
							htTableObjectByMember.put(m,  o);
						}
						
						if(last_explicit == null) last_explicit = m;
						dimension.addMember((Member<?>) m);
						if(selectFirst)
						{
							setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
							selected_exists_in_new_set = true;
							setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
							selectFirst = false;
							selected = m.toString();
						}
						if(validateSelection && selected != null && selected.equals(m.toString()))
						{
							setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
							selected_exists_in_new_set = true;
							validateSelection = false;
						}
					}
					
					// Members taken from an aspect node never set last_explicit or the selection.
					if(o instanceof ExplicitDimensionAspectNode)
					{
						ExplicitDimensionAspectNode node = (ExplicitDimensionAspectNode)o;
						
						boolean dtsDependantOnly = false;
						// Only non-complement filters count. If an explicit-dimension filter is
						// DTS-dependent only, members come from its DTS values, and QName values
						// are also registered with an EditorSourceImpl source. Otherwise the whole
						// dimension domain is added.
						for(XBRLFilterUse u : GeneralIterable.asIterator(node.getAspectNode().getFilters()))
						{
							if(!u.isComplement())
							{
								XBRLFormulaFilter filter = u.getFilter();
								if(filter instanceof XBRLExplicitDimensionFilter)
								{
									XBRLExplicitDimensionFilter f = (XBRLExplicitDimensionFilter)filter;
									if(f.isDTSDependantOnly())
									{
										dtsDependantOnly = true;
										for(Object qname : f.getAspectDistinctValuesFromDTS())
										{
											dimension.addMember((Member<QName>)(MemberQName)prepareValue(getDimensionsPaneDataProvider(), qname, (Dimension<?>)dimension));
											EditorSource source =  getInstancePaneDataProvider().getEditorSource();
											
											if(source instanceof EditorSourceImpl)
											{
												if(qname instanceof QName)
												{
													((EditorSourceImpl)source).addExplicitDimensionMemberValue(dimension.getName(), (QName)qname);
												}
											}										
										}
										
									}
								}
							}
						}
						
						if(!dtsDependantOnly)
						{
							for(QName q : GeneralIterable.asIterator(dimension.getDimension().getDomain()))
							{
								dimension.addMember((Member<QName>)(MemberQName)prepareValue(getDimensionsPaneDataProvider(), q, (Dimension<?>)dimension));
							}
						}
					}
				}
			}
			else
			{
				for(Object o: vals)
				{
					if(!hasAspect && o instanceof DimensionAndFragmentMemberPair)
					{
						XMLFragmentMember m = (XMLFragmentMember)prepareValue(getDimensionsPaneDataProvider(), ((DimensionAndFragmentMemberPair)o).getMember(), (Dimension<?>)dimension);				
			
						if(registerPeriod)
						{
							htTableObjectByMember.put(m,  o);
						}
						
						if(last_typed == null) last_typed = m;
						dimension.addMember((Member<?>) m);
						if(selectFirst)
						{
							setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
							selected_exists_in_new_set = true;
							setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
							selectFirst = false;
						}
						if(validateSelection && selected != null && selected.equals(m.toString()))
						{
							setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
							selected_exists_in_new_set = true;
							validateSelection = false;
						}
					}
					
					if(o instanceof TypedDimensionAspectNode)
					{
						TypedDimensionAspectNode node = (TypedDimensionAspectNode)o;
						
						boolean dtsDependantOnly = false;
						for(XBRLFilterUse u : GeneralIterable.asIterator(node.getAspectNode().getFilters()))
						{
							if(!u.isComplement())
							{
								XBRLFormulaFilter filter = u.getFilter();
								if(filter instanceof XBRLTypedDimensionFilter)
								{
									XBRLTypedDimensionFilter f = (XBRLTypedDimensionFilter)filter;
									if(f.isDTSDependantOnly())
									{
										dtsDependantOnly = true;
									}
								}
							}
						}
						
						if(!dtsDependantOnly)
						{
							// The cast expects a LinkedHashSet from the controller, so typed
							// members are added in its insertion order. Any other returned type
							// throws ClassCastException.
							for(XMLFragmentMember s : (LinkedHashSet<XMLFragmentMember>)getInstancePaneDataProvider().getTypedDimensionsController().get(dimension))
							{
								dimension.addMember((Member<?>)s);
							}
						}
					}					
				}
				
			}
			
			if(!selected_exists_in_new_set)
			{
				if(last_explicit != null)
				{
					setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)last_explicit);
					selected = last_explicit.toString();
				}
				if(last_typed != null)
				{
					setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)last_typed);
					selected = last_typed.toString();
				}
			}

			// Unlike the period and identifier panels, this panel is built without the instance
			// document pane.
			DimensionPanel pnl = new DimensionPanel(new FilteredDimensionVisibility<>((Dimension<?>)dimension, lastSelectedRole), getJTableData(), this);
			if(selected != null)
			{
				pnl.setSelectedMember(selected);
			}
			pnl.addPropertyChangeListener("SelectedMemberChanged", p->{
				if("SelectedMemberChanged".equals(p.getPropertyName()))
				{
					setSelectedMember((Dimension<?>)dimension, (Member<?>)p.getNewValue());
				}
			});
			pnl.addPropertyChangeListener("FormUpdateRequired", p->{
				if("FormUpdateRequired".equals(p.getPropertyName()))
				{
					Object newVal = p.getNewValue();
					// For a MemberGroup, null entries are skipped and the first non-null member is
					// selected. update() still runs when the group is empty. A value of any other
					// type is ignored without refreshing the panel.
					if(newVal instanceof MemberGroup)
					{
						Member<?> last = null;
						for(Member<?> m :  ((MemberGroup) newVal).getMember())
						{
							if(m != null)
							{
								dimension.addMember( (Member<?>) m);
								if(last == null) last = m;
							}
						}
						if(last != null)
						{
							setSelectedDimensionMemberMember((Dimension<?>)dimension, last);
							setSelectedDimensionMember((Dimension<?>)dimension, last.toString());
						}
						pnl.update();
					}
					else
					if(newVal instanceof Member)
					{
						Member<?> m = (Member<?>)newVal;
						dimension.addMember( (Member<?>) m);
						setSelectedDimensionMemberMember((Dimension<?>)dimension, m);
						setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
						pnl.update();
					}
					else
						if(newVal instanceof Member[])
						{
							// The first array element becomes the selection, and an empty array
							// only refreshes the panel.
							Member<?> last = null;
							for(Member<?> m :  ((Member<?>[]) newVal))
							{
								if(last == null) last = m;
								dimension.addMember( (Member<?>) m);
							}
							if(last != null)
							{
								setSelectedDimensionMemberMember((Dimension<?>)dimension, last);
								setSelectedDimensionMember((Dimension<?>)dimension, last.toString());
							}
							pnl.update();
						}
				}
			});

			addDimensionZAxisPanel(new DimensionPanelExt(pnl), id);
			// A panel is added even when the dimension ends up with no members, so this branch
			// always reports success.
			status = true;
		}
		return status;
	}
		
}
