/*
 * Wraps one taxonomy element as a list entry whose text is a fixed label and whose equality and
 * hash follow the element. Its main job is building a popup menu on demand. getContextMenu scans
 * the element's outgoing and incoming relationships to list each presentation or calculation link
 * that uses it. It also adds jumps to the other members of the element's substitution group, an
 * entry to create a fact in the open instance, and a copy-href entry. The menu is cached in a
 * field until the popup hides, so the next request rebuilds it. Fact-creation entries come from
 * getCreateFactMenuItem, which picks periods and entities from the instance editor source and
 * hands each choice to createFactCreateMenuItem.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.InstanceExplorerInterface;
import com.elbeno.xbrl.dts.KeysForFactsProvider;
import com.elbeno.xbrl.om.exLinks.CalculationLinkbase;
import com.elbeno.xbrl.om.exLinks.PresentationLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLExtendedLink;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLNumber;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.table.layout.EditorSource;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.sf.saxon.s9api.XdmAtomicValue;

public class ListConcept implements HasIndex {
	private XMLElementDefinition el;
	private String label;
	private PaneDataProvider provider;
	private String tooltip=null;
	/**
	 * Cached popup, reset to null by its own popup listener whenever it hides or is cancelled, so
	 * each showing reflects the current relationships and instance state.
	 */
	private JPopupMenu jMenu=null;
	private JMenuItem jMenuItemCreateInstance=null;
	
	/**
	 * Which linkbase kind a use comes from; it selects the label prefix and the icon set in
	 * RoleTypeSelectedAction.
	 */
	private static enum HierarchySource {PRE,CAL}
	/**
	 * Where the element sits in a link: from-side only, to-side only, or both, which becomes
	 * BRANCH.
	 */
	private static enum TreePosition {LEAF,BRANCH,ROOT};
	private int index;
	/**
	 * One link usage of the element. equals and hashCode use only link and source, not pos, so a
	 * LinkedHashSet keeps one entry per link and kind in first-seen order, and pos can be changed
	 * in place without disturbing the set.
	 */
	private class UseInfo {
		XBRLExtendedLink link;
		HierarchySource source;
		TreePosition pos;
		public UseInfo(XBRLExtendedLink link,HierarchySource s,TreePosition pos)
		{
			this.link=link;
			source=s;
			this.pos=pos;
		}
		public void setPosition(TreePosition pos)
		{
			this.pos=pos;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((link == null) ? 0 : link.hashCode());
			result = prime * result + ((source == null) ? 0 : source.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof UseInfo)) {
				return false;
			}
			UseInfo other = (UseInfo) obj;
			if (link == null) {
				if (other.link != null) {
					return false;
				}
			} else
				if (!link.equals(other.link))
				{
					return false;
				}
			if (source == null) {
				if (other.source != null) {
					return false;
				}
			} else
				if (!source.equals(other.source))
				{
					return false;
				}
			return true;
		}
		
	}
	public ListConcept(XMLElementDefinition el,String label,PaneDataProvider provider) {
		this.el=el;
		this.label=label;
		this.provider=provider;
	}
	@Override
	public String toString() {
		return label;
	}
	public XMLElementDefinition getElement()
	{
		return el;
	}
	@Override
	public int hashCode() {
		return el.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj==this) return true;
		if (obj instanceof ListConcept) return getElement().equals(((ListConcept) obj).getElement());
		if (obj instanceof XMLElementDefinition) return getElement().equals((XMLElementDefinition) obj);
		return false;

	}
	/**
	 * Returns the cached popup or builds a new one; list is used only by the substitution-group
	 * jump actions.
	 */
	public JPopupMenu getContextMenu(final MainPaneList list)
	{
		if (jMenu==null)
		{
			LinkedHashSet<UseInfo> set=new LinkedHashSet<UseInfo>();
			// Outgoing relationships: in a presentation link the element starts as ROOT, in a
			// calculation link as LEAF. Relationships whose parent is any other linkbase kind are
			// ignored.
			Iterator<XBRLRelationship> fromRels = el.getFromRelationships();
			while (fromRels.hasNext())
			{
				XBRLRelationship rel = fromRels.next();
				if (rel.getParentXBRL()instanceof PresentationLinkbase)
				{
					set.add(new UseInfo(rel.getParentXBRL(),HierarchySource.PRE,TreePosition.ROOT));
				}else if (rel.getParentXBRL()instanceof CalculationLinkbase)
				{
					set.add(new UseInfo(rel.getParentXBRL(),HierarchySource.CAL,TreePosition.LEAF));
				}
			}
			// Incoming relationships use the opposite defaults: presentation LEAF, calculation
			// ROOT.
			Iterator<XBRLRelationship> toRels = el.getToRelationships();
			while (toRels.hasNext())
			{
				XBRLRelationship rel = toRels.next();
				if (rel.getParentXBRL()instanceof PresentationLinkbase)
				{
					// If the link and source pair is already in the set, add returns false. The
					// stored entry is then located with a probe whose null position is ignored by
					// equals, and it is marked BRANCH. Example: an element that is a presentation
					// parent and also a child in the same link is first added as ROOT and turns
					// BRANCH here.
					if (!set.add(new UseInfo(rel.getParentXBRL(),HierarchySource.PRE,TreePosition.LEAF)))
					{
						UseInfo t = new UseInfo(rel.getParentXBRL(),HierarchySource.PRE,null);
						Iterator<UseInfo> it = set.iterator();
						while (it.hasNext())
						{
							UseInfo next = it.next();
							if (next.equals(t))
							{
								next.setPosition(TreePosition.BRANCH);
								break;
							}
						}
					}
				}else if (rel.getParentXBRL()instanceof CalculationLinkbase)
				{
					// Same merge for calculation links: when the pair is already present, the
					// stored entry becomes BRANCH.
					if (!set.add(new UseInfo(rel.getParentXBRL(),HierarchySource.CAL,TreePosition.ROOT)))
					{
						UseInfo t = new UseInfo(rel.getParentXBRL(),HierarchySource.CAL,null);
						Iterator<UseInfo> it = set.iterator();
						while (it.hasNext())
						{
							UseInfo next = it.next();
							if (next.equals(t))
							{
								next.setPosition(TreePosition.BRANCH);
								break;
							}
						}
					}
				}
			}
			JMenuItem jmi;
			// With no uses, the popup gets one informational item and no title. Otherwise each
			// UseInfo becomes one RoleTypeSelectedAction item, in set order.
			if (set.size()==0)
			{
				jMenu=new JPopupMenu();
				jmi=new JMenuItem(Messages.getString("ListConcept.NotUsedInPresentationOrCalculation")); //$NON-NLS-1$
				jMenu.add(jmi);
			}else
			{
				jMenu = new JPopupMenu(Messages.getString("ListConcept.UsedIn")); //$NON-NLS-1$
				Iterator<UseInfo> it = set.iterator();
				while (it.hasNext())
				{
					UseInfo info = it.next();
					jmi = new JMenuItem(new RoleTypeSelectedAction(info,el,provider));
					jMenu.add(jmi);
				}
			}
			// The submenu appears only when the group holds more than one element; the identity
			// check leaves this element out of its own list.
			if (el.getInSubstitutionGroup().size()>1)
			{
				final JMenu m = new JMenu(Messages.getString("ListConcept.InThisElementSubstitutionGroup")); //$NON-NLS-1$
				jMenu.add(m);
				Iterator<XMLElementDefinition> iter = el.getInSubstitutionGroup().iterator();
				while (iter.hasNext())
				{
					XMLElementDefinition elNext = iter.next();
					if (elNext==el) continue;
					jmi=new JMenuItem(new MainPaneList.GotoElementAction(list,elNext));
					m.add(jmi);
				}
			}
			boolean addCreateInstance=false;
			// Fact creation is offered only for non-abstract items and tuples. It also needs a
			// provider, an instance pane, an instance data provider and a loaded instance; the new
			// fact goes under the instance root node.
			if (((el instanceof XBRLTuple)||(el instanceof XBRLItem))&&(!el.isAbstract()))
			{
				addCreateInstance=true;
				InstanceDocumentPane instance = provider==null?null:provider.getInstanceDocumentPane();
				if (instance==null) {
					addCreateInstance=false;
				}else
				{
					InstancePaneDataProvider instanceProv = instance.getInstancePaneDataProvider();
					if (instanceProv!=null)
					{
						XBRLInstance xi = instanceProv.getXBRLInstance();
						if (xi==null) {
							addCreateInstance=false;
						}else 
						{
							XBRLFactsList instanceRootNode = xi.getInstanceRootNode();
							jmi = getCreateFactMenuItem(el,instanceRootNode);
							jMenu.add(jmi);
							addCreateInstance=false;
						}
					}else
					{
						addCreateInstance=false;
					}
				}
			}
			
			if (addCreateInstance) {
				jmi=getCreateInstanceMenuItem();
				if (jmi!=null) {
					jMenu.add(jmi);
				}
			}

			
			// The copy-href entry is added in every case; its supplier returns this element.
			jMenu.add(new JMenuItem(new CopyHREFAction(()->el)));

			// Clearing the cached field on hide or cancel makes the next getContextMenu call
			// rebuild the menu.
			jMenu.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					jMenu=null;
				}
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
					jMenu=null;
				}
			});
		}
		return jMenu;
	}
	/**
	 * For a tuple, the item creates a tuple instance with value 0 and asks the view-mode panel to
	 * reparse. For an item concept, it returns either one direct entry or a submenu that is filled
	 * lazily, depending on the candidate periods and entities. Any other element kind yields null.
	 */
	private JMenuItem getCreateFactMenuItem(XMLElementDefinition el2, final XBRLFactsList parent) {
		JMenuItem jmi = null;
		if (el2 instanceof XBRLTuple)
		{
			jmi=new JMenuItem(Messages.getString("ListConcept.CreateFactAction.CreateFactTupleAction"));
			jmi.addActionListener(new AbstractAction() {
				private static final long serialVersionUID = -3490570271271113550L;

				@Override
				public void actionPerformed(ActionEvent e) {
					XBRLFact.createTupleInstance(parent,(XBRLTuple) el2, true).setValue(new XdmAtomicValue(0L));
					provider.getInstanceDocumentPane().getViewModePanel().reparseInstanceAndUpdate();
				}
			});
		}else if (el2 instanceof XBRLItem)
		{
			final XBRLItem elItem=(XBRLItem) el2;
			EditorSource src = provider.getInstanceDocumentPane().getInstancePaneDataProvider().getEditorSource();
			HashSet<XBRLPeriod> periodsHashSet = new HashSet<XBRLPeriod>();
			// period aspect
			src.processAspect(16, null, periodsHashSet, null);
			// Candidate periods are kept only if they match the item's period type, and they are
			// sorted by time. A period type other than DURATION or INSTANT leaves the set empty.
			TreeSet<XBRLPeriod> periodsSet = new TreeSet<XBRLPeriod>(XBRLPeriod.TimeSorterInstance);
			switch (elItem.getPeriodType())
			{
				case DURATION:
					Iterator<XBRLPeriod> it = periodsHashSet.iterator();
					while (it.hasNext())
					{
						XBRLPeriod p = it.next();
						if (p.isDuration()) periodsSet.add(p);
					}
					break;
				case INSTANT:
					it = periodsHashSet.iterator();
					while (it.hasNext())
					{
						XBRLPeriod p = it.next();
						if (p.isInstant()) periodsSet.add(p);
					}
					break;
			}
			HashSet<XBRLEntity> entitiesSet = new HashSet<XBRLEntity>();
			// entity aspect
			src.processAspect(8, null, entitiesSet, null);
			// With exactly one candidate of each, no choice is needed and a single direct item is
			// returned.
			if ((periodsSet.size()==1)&&(entitiesSet.size()==1))
			{
				return createFactCreateMenuItem(elItem,parent,entitiesSet.iterator().next(), periodsSet.first(), Messages.getString("ListConcept.CreateFactAction.CreateFactAction"));
			}
			final JMenu menu = new JMenu(Messages.getString("ListConcept.CreateFactAction.CreateFactAction"));
			jmi = menu;
			// Sub-items are built on every selection and removed on deselect or cancel, so the
			// menu is repopulated each time it opens. The period and entity sets are captured
			// once, when this menu is built.
			menu.addMenuListener(new MenuListener() {
				
				@Override
				public void menuSelected(MenuEvent e) {
					// The larger set becomes the first level. Example: 3 periods and 2 entities
					// give one submenu per period, each listing 2 entities. 1 period and 4
					// entities give a flat list of entities. Equal sizes such as 2 and 2 nest
					// periods under entities. When both sets are empty, the menu stays empty.
					if (periodsSet.size()>entitiesSet.size())
					{
						// A single entity needs no nesting, so the periods are listed flat under
						// their period text.
						if (entitiesSet.size()==1)
						{
							XBRLEntity entity = entitiesSet.iterator().next();
							Iterator<XBRLPeriod> it = periodsSet.iterator();
							while (it.hasNext())
							{
								XBRLPeriod p = it.next();
								menu.add(createFactCreateMenuItem(elItem, parent, entity, p,InstanceExplorer.getStringOfPeriod(p)));
							}
						}else
						{
							Iterator<XBRLPeriod> it = periodsSet.iterator();
							while (it.hasNext())
							{
								final XBRLPeriod p = it.next();
								JMenu m = new JMenu(InstanceExplorer.getStringOfPeriod(p));
								// Nested submenus follow the same fill-on-select, clear-on-close
								// pattern.
								m.addMenuListener(new MenuListener() {
									
									@Override
									public void menuSelected(MenuEvent e) {
										Iterator<XBRLEntity> itEntities = entitiesSet.iterator();
										while (itEntities.hasNext())
										{
											XBRLEntity entity = itEntities.next();
											m.add(createFactCreateMenuItem(elItem, parent, entity, p,entity.getIdentifier()));
										}
									}
									
									@Override
									public void menuDeselected(MenuEvent e) {
										m.removeAll();
									}
									
									@Override
									public void menuCanceled(MenuEvent e) {
										m.removeAll();
									}
								});
								
								menu.add(m);
							}
						}
					}else if (periodsSet.size()==1)
					{
						XBRLPeriod p = periodsSet.first();
						Iterator<XBRLEntity> it = entitiesSet.iterator();
						while (it.hasNext())
						{
							XBRLEntity entity = it.next();
							menu.add(createFactCreateMenuItem(elItem, parent, entity, p, entity.getIdentifier()));
						}
					}else
					{
						Iterator<XBRLEntity> it = entitiesSet.iterator();
						while (it.hasNext())
						{
							final XBRLEntity entity = it.next();
							JMenu m = new JMenu(entity.getIdentifier());
							m.addMenuListener(new MenuListener() {
								
								@Override
								public void menuSelected(MenuEvent e1) {
									Iterator<XBRLPeriod> itPeriods = periodsSet.iterator();
									while (itPeriods.hasNext())
									{
										XBRLPeriod p = itPeriods.next();
										m.add(createFactCreateMenuItem(elItem,parent, entity, p,InstanceExplorer.getStringOfPeriod(p)));
									}
								}
								
								@Override
								public void menuDeselected(MenuEvent e1) {
									m.removeAll();
								}
								
								@Override
								public void menuCanceled(MenuEvent e1) {
									m.removeAll();
								}
							});
							menu.add(m);
						}
					}
				}
				@Override
				public void menuDeselected(MenuEvent e) {
					removeSubMenus();
				}
				
				@Override
				public void menuCanceled(MenuEvent e) {
					removeSubMenus();
				}

				private void removeSubMenus() {
					menu.removeAll();
				}
			});
		}
		return jmi;
	}
	/**
	 * The action builds a new context from the item's container and the chosen entity and period.
	 * It does nothing unless the pane has an instance explorer. The fact kind is tested fraction
	 * first, then numeric using the pane's exactitude format and value, otherwise non-numeric.
	 * After adding the fact, the action reparses the pane and opens the fact for editing under the
	 * currently selected role.
	 */
	private JMenuItem createFactCreateMenuItem(final XBRLItem el,final XBRLFactsList parent,final XBRLEntity e,final XBRLPeriod p,String text) {
		JMenuItem jmi;
		jmi=new JMenuItem(text);
		jmi.addActionListener(new AbstractAction() {
			private static final long serialVersionUID = -6960784933410089012L;

			@Override
			public void actionPerformed(ActionEvent evt) {
				XBRLContext context = new XBRLContext(el.getContainer(), e, p, null);
				InstanceExplorerInterface currentInstance = provider.getInstanceDocumentPane().getInstanceExplorer();
				if (currentInstance!=null)
				{
					// The unit suggestion is keyed by entity and item, and only the fraction and
					// numeric branches use it.
					XBRLUnit unit=currentInstance.getSuggestedUnit(new CompanyKey(e),el);
					XBRLFactItem fact = null;
					if (el.isFraction())
					{
						fact=XBRLFact.createFractionItemInstance(parent, el, context, unit, null, null, true);
					}else if (el.isNumeric())
					{
						XBRLNumber.ExactitudeMode format = provider.getInstanceDocumentPane().getFormat(el);
						int formatValue = provider.getInstanceDocumentPane().getFormatValue(el);
						fact=XBRLFact.createNumericItemInstance(parent,el,context,unit,null,format,formatValue,true);
					}else if (!el.isNumeric())
					{
						fact=XBRLFact.createNonNumericItemInstance(parent, el, context, null, true);
					}
					if (fact!=null) {
						currentInstance.addFact(fact);
						provider.getInstanceDocumentPane().reparseAndUpdate();
						KeysForFactsProvider.ReferenciableFact factRef = new KeysForFactsProvider.ReferenciableFact(fact, provider.getInstanceDocumentPane().getSelectedRole());
						provider.getInstanceDocumentPane().editFact(factRef, true);
					}
				}
			}
		});
		return jmi;
	}
	/**
	 * Wraps the provider's create-instance action once; later calls and menu rebuilds reuse the
	 * same item.
	 */
	private JMenuItem getCreateInstanceMenuItem() {
		if (jMenuItemCreateInstance==null)
		{
			Action action = provider.getCreateInstanceAction();
			jMenuItemCreateInstance=new JMenuItem(action);
		}
		return jMenuItemCreateInstance;
	}
	/**
	 * The tooltip is computed once from the element and cached; a null result is recomputed on the
	 * next call.
	 */
	public String getTooltip() {
		if (tooltip==null)
		{
			tooltip = IconsHandler.getTooltip(el);
		}
		return tooltip;
	}
	/**
	 * Menu action for one link use. Its name is the localized Calculation or Presentation word, a
	 * space, and the link's role-type text. Its icon is chosen by source and position, and a null
	 * position leaves it without an icon.
	 */
	private static class RoleTypeSelectedAction extends AbstractAction {
		private static final long serialVersionUID = -1564910928694794918L;
		private XBRLExtendedLink link;
		private XMLElementDefinition el;
		private PaneDataProvider provider;

		public RoleTypeSelectedAction(UseInfo info,XMLElementDefinition el,PaneDataProvider provider)
		{
			this.link=info.link;
			this.el=el;
			this.provider=provider;
			StringBuilder str = new StringBuilder();
			str.append(info.source==HierarchySource.CAL?Messages.getString("RoleTypeSelectedAction.Calculation"):Messages.getString("RoleTypeSelectedAction.Presentation")); //$NON-NLS-1$ //$NON-NLS-2$
			str.append(" "); //$NON-NLS-1$
			str.append(new XBRLRoleTypeWrapper(link.getRoleType(),provider).getRepresentativeText());
			putValue(NAME, str.toString());
			if (info.source==HierarchySource.CAL)
			{
				if (info.pos==TreePosition.LEAF)
					putValue(SMALL_ICON, GUIIcons.getIcon("SumaTotal",16,16)); //$NON-NLS-1$
				else if (info.pos==TreePosition.ROOT)
					putValue(SMALL_ICON, GUIIcons.getIcon("SumaSumand",16,16)); //$NON-NLS-1$
				else if (info.pos==TreePosition.BRANCH)
					putValue(SMALL_ICON, GUIIcons.getIcon("SumaSubtotal",16,16)); //$NON-NLS-1$
			}else
			{
				if (info.source==HierarchySource.PRE)
				{
					if (info.pos==TreePosition.LEAF)
						putValue(SMALL_ICON, GUIIcons.getIcon("PresLeaf",16,16)); //$NON-NLS-1$
					else if (info.pos==TreePosition.ROOT)
						putValue(SMALL_ICON, GUIIcons.getIcon("PresRoot",16,16)); //$NON-NLS-1$
					else if (info.pos==TreePosition.BRANCH)
						putValue(SMALL_ICON, GUIIcons.getIcon("PresBranch",16,16)); //$NON-NLS-1$
				}
			}
		}
		/**
		 * Switches to the matching pane only if it is not already selected, then shows the link's
		 * role and highlights the element. A null provider, or a link of another kind, does
		 * nothing.
		 */
		@Override
		public void actionPerformed(ActionEvent evt) {
			if (provider==null) return;
			if (link instanceof PresentationLinkbase)
			{
				PresentationPane p = provider.getPresentationPane();
				if (provider.getSelectedPane()!=p) provider.setSelectedPane(p);
				p.setSelectedRole(link.getRoleType());
				p.setHighlightedElement(el);

			}else if (link instanceof CalculationLinkbase)
			{
				CalculationPane p = provider.getCalculationPane();
				if (provider.getSelectedPane()!=p) provider.setSelectedPane(p);
				p.setSelectedRole(link.getRoleType());
				p.setHighlightedElement(el);

			}
		}
		
	}
	/**
	 * Index slot required by HasIndex; this class only stores and returns it.
	 */
	@Override
	public int getIndex() {
		return index;
	}
	@Override
	public void setIndex(int index) {
		this.index=index;
	}
}
