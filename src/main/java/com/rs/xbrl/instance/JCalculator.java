/*
 * A label with a calculator icon whose popup menu lists the summation-item calculation
 * relationships that start at an item, grouped by the role of the extended link each belongs to.
 * The public setItem collects relationships under the 2003 arcrole and, when it is loaded, the
 * 2023 one through getRelationshipsMap. It then builds menus through the private setItem and
 * addRelationshipsSet, which call each other to nest a contributing item's own contributors in the
 * same role. Choosing an entry switches the instance document pane to that role and calls editFact
 * on the matching fact, or on the cell found for the context and unit. The label hides itself when
 * there is nothing to list.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.KeysForFactsProvider;
import com.elbeno.xbrl.dts.LabelsProviderInstance;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.CalculationLinkbase;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.XBRLExtendedLink;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.util.GeneralIterable;
import com.elbeno.xbrl.util.TextTools;
import com.rs.xbrl.common.gui.HasInstanceDocumentPane;
import com.rs.xbrl.common.gui.RowAndCol;
import com.rs.xbrl.common.gui.jung.SvgImage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Calculator label whose popup menu lists the summation relationships of an item
 */
public class JCalculator extends JLabel {
    /** java ID */
    private static final long serialVersionUID = 949876951814797062L;

    /**
     * logger
     */
    private static Logger log = LogManager.getLogger(JCalculator.class);

    /**
     * Calculator icon
     */
    private static Icon calcIcon = null;

    /**
     * @return the calculator icon
     */
    private static Icon getCalculatorIcon() {
        // The icon is loaded once and cached in a static field. If the resource is missing or
        // rendering throws, the field stays null, the label gets no icon, and the next call tries
        // again.
        if (calcIcon == null) {
            URL vectorIcon = Thread.currentThread().getContextClassLoader().getResource("calculator.svg"); //$NON-NLS-1$
            if (vectorIcon != null) {
                try {
                    calcIcon = new ImageIcon(new SvgImage(vectorIcon, 12, 16).getImage());
                } catch (Exception e) {
                    log.debug("SVG icon generation failed for: " + vectorIcon, e);
                }
            }
        }
        return calcIcon;
    }

    /**
     * permanently current {@link HasInstanceDocumentPane} holding this button
     */
    private transient HasInstanceDocumentPane idp;

    /**
     *
     * Constructor
     *
     * @param idp permanently current {@link HasInstanceDocumentPane} holding this button
     */
    public JCalculator(HasInstanceDocumentPane idp) {
        super(getCalculatorIcon());
        // An opaque label paints its own background, so the hierarchy listener below copies the
        // parent's background to blend in.
        setOpaque(true);

        this.addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                // This reacts only when this label itself gets a new non-null parent, not when an
                // ancestor moves. It takes the parent's background at that moment and does not
                // follow later changes.
                if (e.getID() == HierarchyEvent.HIERARCHY_CHANGED && (e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0
                        && e.getChanged() == JCalculator.this && JCalculator.this.getParent() != null) {
                    JCalculator.this.setBackground(JCalculator.this.getParent().getBackground());
                }
            }
        });

        setToolTipText(Messages.getString("JCalculator.Tooltip")); //$NON-NLS-1$

        // The pane is used by the menu actions to switch role and edit facts; the field is
        // transient, so it is not serialized with the label.
        this.idp = idp;

        addMouseListener(new MouseAdapter() {

            // The flag is set on press and cleared on exit or click, so a release shows the popup
            // only when the press began on the label and the pointer has not left it since.
            private boolean activateOnRelease = false;

            @Override
            public void mouseClicked(MouseEvent e) {
                activateOnRelease = false;
                // A completed click also shows the popup and resets the flag.
                showPopup(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
                activateOnRelease = false;
            }

            @Override
            public void mousePressed(MouseEvent e) {
                activateOnRelease = true;
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (activateOnRelease) {
                    showPopup(e);
                }
            }

            // Shows the menu installed by setItem at the pointer position relative to this label;
            // after clear, or when setItem hid the label, there is no menu and nothing happens.
            private void showPopup(MouseEvent e) {
                JPopupMenu popup = JCalculator.this.getComponentPopupMenu();
                if (popup != null) {
                    popup.show(JCalculator.this, e.getX(), e.getY());
                }
            }
        });
    }

    /**
     * Set item
     *
     * @param concept instance of {@link XBRLItem}
     * @param fi      instance of {@link XBRLFactsList}
     * @param cx      instance of {@link XBRLContext}
     * @param unit    instance of {@link XBRLUnit}
     */
    public void setItem(final XBRLItem concept, final XBRLFactsList fi, final XBRLContext cx, final XBRLUnit unit) {
        // search for all available roles for summation-type
        TreeMap<XBRLRoleType, SortedSet<XBRLRelationship>> relsPerRole = getRelationshipsMap(concept, null);
        // The map is built with no role filter, so it holds every role in which the concept is the
        // source of a summation relationship. When there is none, the label loses its menu and is
        // hidden.
        if (relsPerRole.isEmpty()) {
            // nothing to show for this item
            setComponentPopupMenu(null);
            setVisible(false);
        } else {
            JPopupMenu popupMenu = new JPopupMenu();

            // The private overload fills the popup and returns the number of role groups, which is
            // the map's key count here.
            if (setItem(fi, cx, unit, popupMenu, relsPerRole, null) > 0) {
                setComponentPopupMenu(popupMenu);
                setVisible(true);
            } else {
                setComponentPopupMenu(null);
                setVisible(false);
            }
        }
    }

    /**
     * Set item
     *
     * @param fi                instance of {@link XBRLFactsList}
     * @param cx                instance of {@link XBRLContext}
     * @param unit              instance of {@link XBRLUnit}
     * @param component         instance of {@link JComponent}
     * @param relationshipsMap  instance of {@link TreeMap}
     * @param currentRoleFilter role filter
     * @return number of sets
     */
    private int setItem(final XBRLFactsList fi, final XBRLContext cx, final XBRLUnit unit, final JComponent component,
            final TreeMap<XBRLRoleType, SortedSet<XBRLRelationship>> relationshipsMap, final XBRLRoleType currentRoleFilter) {
        // With a filter the caller has already chosen one role, so exactly one group is built;
        // otherwise there is one group per role key.
        int numberSets = currentRoleFilter == null ? relationshipsMap.keySet().size() : 1;

        if (numberSets > 1) {
            // eliminateCommon receives the role-and-arcrole URIs of all roles and returns a name
            // for each; the lookup below uses the same URI as key.
            List<String> list = new LinkedList<String>();
            for (XBRLRoleType rt : relationshipsMap.keySet()) {
                list.add(rt.getRoleAndArcroleURI());
            }
            Map<String, String> matches = TextTools.eliminateCommon(list);

            for (Entry<XBRLRoleType, SortedSet<XBRLRelationship>> entry : relationshipsMap.entrySet()) {
                String name = matches.get(entry.getKey().getRoleAndArcroleURI());
                // A role whose name comes back empty is shown as "---" so its submenu still has a
                // visible title.
                if (name.isEmpty()) {
                    name = "---"; //$NON-NLS-1$
                }
                // Submenus follow the TreeMap's standardRoleComparator order.
                JMenu menu = new JMenu(name);
                addRelationshipsSet(menu, entry.getKey(), entry.getValue(), fi, cx, unit);
                component.add(menu);
            }
        }

        else if (numberSets == 1) {
            if (currentRoleFilter == null) {
                // A single role needs no submenu, so its entries go straight into the given
                // component.
                Entry<XBRLRoleType, SortedSet<XBRLRelationship>> entry = relationshipsMap.firstEntry();
                addRelationshipsSet(component, entry.getKey(), entry.getValue(), fi, cx, unit);
            }

            else {
                // Callers pass a filter only after finding it among the map's keys, so this get
                // returns that role's set.
                addRelationshipsSet(component, currentRoleFilter, relationshipsMap.get(currentRoleFilter), fi, cx, unit);
            }
        }

        return numberSets;
    }

    /**
     * Add relationship set
     *
     * @param component instance of {@link JComponent}
     * @param role      instance of {@link XBRLRoleType}
     * @param set       instance of {@link SortedSet}
     * @param fi        instance of {@link XBRLFactsList}
     * @param cx        instance of {@link XBRLContext}
     * @param unit      instance of {@link XBRLUnit}
     */
    private void addRelationshipsSet(final JComponent component, final XBRLRoleType role, final SortedSet<XBRLRelationship> set,
            final XBRLFactsList fi, final XBRLContext cx, final XBRLUnit unit) {
        // Entries follow the set's OrderComparator2 order; relationships whose target is not an
        // XBRLItem add nothing.
        for (final XBRLRelationship rel : set) {
            XMLFragment fr = rel.getTo();

            if (fr instanceof XBRLItem) {
                final XBRLItem item = (XBRLItem) fr;
                String label = LabelsProviderInstance.getLabelsProvider().getLabel(item);
                double weight = CalculationLinkbase.getWeight(rel);
                // The weight is printed with a forced sign and no decimals, so weights 1 and -1
                // give "+1 ✕ label" and "-1 ✕ label".
                String menuLabel = String.format("%1$+1.0f ✕ %2$s", weight, label); //$NON-NLS-1$
                // Without a facts list, a context and a unit there is nothing to look up, so the
                // entry gets no listener and choosing it does nothing.
                ActionListener listener = (fi == null || cx == null || unit == null) ? null : new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // move to the role of the relationship
                        XBRLRoleType presentationRole = rel.getParentXBRL().getRoleType();
                        // The role is taken from the relationship's own extended link and set on
                        // the pane before the lookup; an equal role is left as it is.
                        if (!presentationRole.equals(JCalculator.this.idp.getInstanceDocumentPane().getSelectedRole())) {
                            JCalculator.this.idp.getInstanceDocumentPane().setSelectedRole(presentationRole);
                        }

                        // An existing fact is edited through a ReferenciableFact tied to the role.
                        // Otherwise the pane looks for the cell of this item, context and unit and
                        // edits it, and does nothing when no cell is found.
                        XBRLFact fact = search(fi, item, cx, unit);

                        if (fact == null) {
                            RowAndCol rc = JCalculator.this.idp.getInstanceDocumentPane().findRowColumn(fi, item, cx, unit);
                            if (rc != null) {
                                JCalculator.this.idp.getInstanceDocumentPane().editFact(rc, true);
                            }
                        } else {
                            KeysForFactsProvider.ReferenciableFact rf = new KeysForFactsProvider.ReferenciableFact(fact, presentationRole);
                            JCalculator.this.idp.getInstanceDocumentPane().editFact(rf, true);
                        }
                    }

                    private XBRLFact search(XBRLFactsList factList, XBRLItem item, XBRLContext cx, XBRLUnit unit) {
                        // Returns the first fact of the item whose context equals cx and which is
                        // numeric with a unit equal to unit; non-numeric facts never match.
                        for (XBRLFactItem f2 : GeneralIterable.asIterator(factList.getItems(item))) {
                            // must be a valid fact
                            if (cx.equals(f2.getContext())) {
                                if (f2 instanceof XBRLFactNumeric && unit.equals(((XBRLFactNumeric) f2).getUnit())) {
                                    return f2;
                                }
                            }
                        }

                        return null;
                    }
                };

                // Restricting the lookup to the current role finds this item's own contributors in
                // the same calculation base; with none the entry is a plain menu item.
                TreeMap<XBRLRoleType, SortedSet<XBRLRelationship>> relsPerRole = getRelationshipsMap(item, role);
                if (relsPerRole.isEmpty()) {
                    JMenuItem mi = new JMenuItem();
                    mi.setText(menuLabel);
                    mi.addActionListener(listener);
                    component.add(mi);
                } else {
                    for (Entry<XBRLRoleType, SortedSet<XBRLRelationship>> entry : relsPerRole.entrySet()) {
                        // Only the group of the current role is used, so nesting never moves into
                        // another role.
                        if (!entry.getKey().equals(role)) {
                            continue;
                        }

                        JMenu menuItem = new JMenu();
                        menuItem.setText(menuLabel);
                        // A JMenu opens its submenu instead of firing an action, so a mouse click
                        // is wired to the same listener; that listener never reads the null event.
                        menuItem.addMouseListener(new MouseAdapter() {
                            @Override
                            public void mouseClicked(MouseEvent e) {
                                if (listener != null) {
                                    listener.actionPerformed(null);
                                }
                            }
                        });
                        component.add(menuItem);
                        // Recursing with the role as filter adds the item's contributors into this
                        // submenu, one level per calculation step, so the menu depth follows the
                        // relationships.
                        setItem(fi, cx, unit, menuItem, relsPerRole, role);
                    }
                }
            }
        }

    }

    /**
     * Get relationship map
     *
     * @param concept instance of {@link XBRLItem}
     * @param role    instance of {@link XBRLRoleType}
     * @return {@link TreeMap} of {@link XBRLRoleType} and {@link SortedSet} of {@link XBRLRelationship}
     */
    private TreeMap<XBRLRoleType, SortedSet<XBRLRelationship>> getRelationshipsMap(final XBRLItem concept, final XBRLRoleType role) {
        // Role groups are ordered by standardRoleComparator, and roles it treats as equal share
        // one group.
        TreeMap<XBRLRoleType, SortedSet<XBRLRelationship>> relationshipsMap = new TreeMap<XBRLRoleType, SortedSet<XBRLRelationship>>(
                XBRLRoleType.standardRoleComparator);

        DTSContainer container = concept.getContainer();

        // The 2003 summation-item arcrole type is always looked up. The 2023 one is used only when
        // the container reports it loaded, and then the first type registered for that URI is
        // taken.
        XBRLArcroleType at = container.getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/summation-item"); //$NON-NLS-1$
        XBRLArcroleType atC11 = null;

        if (container.isC11LoadedInDTS()) {

            List<XBRLArcroleType> atl = container.getArcroleType("https://xbrl.org/2023/arcrole/summation-item"); //$NON-NLS-1$
            if (atl.size() > 0) {
                atC11 = atl.iterator().next();
            }
        }

        Iterator<XBRLRelationship> relationships = null;
        Iterator<XBRLRelationship> relationshipsc11 = null;
        // A null role collects the concept's relationships from every base; otherwise only those
        // in the calculation linkbase base of that role, as used for nested entries.
        if (role == null) {
            relationships = concept.getFromRelationships(at);
            if (atC11 != null) {
                relationshipsc11 = concept.getFromRelationships(atC11);
            }
        } else {
            DTSBase configuration = container.getBase(CalculationLinkbase.lbType, role);
            relationships = concept.getFromRelationships(at, configuration);
            if (atC11 != null) {
                relationshipsc11 = concept.getFromRelationships(atC11, configuration);
            }
        }

        // With neither iterator an empty map is returned, which hides the label at top level or
        // makes a plain entry when nested.
        if (relationships == null && relationshipsc11 == null) {
            return relationshipsMap;
        }
        if (relationships != null) {
            for (XBRLRelationship rel : GeneralIterable.asIterator(relationships)) {
                // Relationships without an extended link, or whose link has no role type, cannot
                // be grouped and are dropped.
                XBRLExtendedLink exLink = rel.getParentXBRL();
                if (exLink == null) {
                    continue;
                }

                XBRLRoleType roleType = exLink.getRoleType();
                if (roleType != null) {
                    // Each role's set is a TreeSet ordered by OrderComparator2, so of
                    // relationships it ranks equal only the first added is kept; relationships of
                    // both arcroles go into the same set for their role.
                    SortedSet<XBRLRelationship> list = relationshipsMap.computeIfAbsent(roleType, key -> new TreeSet<>(XBRLRelationship.OrderComparator2));
                    list.add(rel);
                }
            }
        }
        if (relationshipsc11 != null) {
            for (XBRLRelationship rel : GeneralIterable.asIterator(relationshipsc11)) {
                XBRLExtendedLink exLink = rel.getParentXBRL();
                if (exLink == null) {
                    continue;
                }

                XBRLRoleType roleType = exLink.getRoleType();
                if (roleType != null) {
                    SortedSet<XBRLRelationship> list = relationshipsMap.computeIfAbsent(roleType, key -> new TreeSet<>(XBRLRelationship.OrderComparator2));
                    list.add(rel);
                }
            }
        }

        return relationshipsMap;
    }

    /**
     * Clear the popup menu
     */
    public void clear() {
        // Only the menu is removed; visibility stays as it is, and clicks show nothing until
        // setItem runs again.
        setComponentPopupMenu(null);
    }
}
