package com.rs.xbrl.gui.renderhints;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.DTSExplorer;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.HasAccessSelectedRole;
import com.elbeno.xbrl.dts.HasDimensionsTableHeaderItem;
import com.elbeno.xbrl.dts.IdentifierDimension;
import com.elbeno.xbrl.dts.IdentifierMember;
import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.InstanceExplorerEvent;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.PeriodDimension;
import com.elbeno.xbrl.dts.PeriodDimensionDuration;
import com.elbeno.xbrl.dts.PeriodDimensionInstant;
import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.dts.XBRLTreeRoot;
import com.elbeno.xbrl.dts.XBRLTreeWalker;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.DefinitionLinkbase;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.util.EmptyCollection;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.gui.DimensionalViewPanel;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.PaneDataProvider;
import com.rs.xbrl.common.gui.VoidPrimaryItemForTable;
import com.rs.xbrl.common.gui.export.HasPreferredModeAndDimensionAxisResolver;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GuiExporter
    implements InstanceExplorerListener
{
    private static Logger log = LogManager.getLogger( GuiExporter.class );

    /**
     * One exportable view of a role. fragment is the primary item the view is restricted to, or
     * null for the whole role; rolePp holds its axis layout.
     */
    static class ExporterRenderingHints
    {
        public Object                   fragment;
        public RoleRepresentationParameters rolePp;
        public boolean                  preferred;
    }

    private InstanceDocumentPane instanceDocumentPane = null;

    private DimensionalInstanceExplorer ie;

    private LocalHasAccessSelectedRole localHasAccessSelectedRole = new LocalHasAccessSelectedRole();
    private LocalHasDimensionsTableHeaderItem localHasAccessSelectedPrimaryItem = new LocalHasDimensionsTableHeaderItem();
    private RoleRepresentationParameters currentRoleRepresentationParameters = null;

    /**
     * Hints keyed by role and view mode. A key may hold several rows, for example one per primary
     * item plus the whole-role row in mode 2.
     */
    private HashMap<RoleAndModeKey, Collection<ExporterRenderingHints> > renderingHintsByRole = new HashMap<RoleAndModeKey, Collection<ExporterRenderingHints> >();


    public GuiExporter( PaneDataProvider dp )
    {
        this.instanceDocumentPane = dp.getInstanceDocumentPane();
        ie = new DimensionalInstanceExplorer( instanceDocumentPane.getInstancePaneDataProvider(), instanceDocumentPane.getInstancePaneDataProvider(), localHasAccessSelectedPrimaryItem, localHasAccessSelectedRole, instanceDocumentPane.getDefaultUnitProvider() );

        try
        {
            ie.setXDTProcessors(
                instanceDocumentPane.getDimensionsPaneDataProvider().getXDTProc(),
                instanceDocumentPane.getDimensionsPaneDataProvider().getXDTInfoset()
            );
            ie.setTypedDimensionsDomainController(instanceDocumentPane.getInstancePaneDataProvider().getTypedDimensionsController());
        }
        catch(LicenseVerificationException e)
        {
            log.error( e );
        }

        // Must be registered before reload, because addRow depends on the events that ie.update()
        // fires.
        InstanceExplorer.addInstanceExplorerListener( this );

        ie.setInstance( instanceDocumentPane.getInstancePaneDataProvider().getXBRLInstance() );

        reload();
    }

    public void reload()
    {
        if( instanceDocumentPane != null )
        {
            // rebuild structure
            // Scan the roles of each view mode (1 = default, 2 = table, 4 = chart) and collect their rendering hints
            {
                for( XBRLRoleType item : instanceDocumentPane.getRolesForView( 1 ) )
                {
                    localHasAccessSelectedRole.setSelectedRole( item );
                    // Modes 1 and 4 produce one row per role, with no primary item.
                    addRow( item, null, instanceDocumentPane.getPreferredViewMode( item ) == 1, 1 );
                }

                for( XBRLRoleType inst : instanceDocumentPane.getRolesForView( 2 ) )
                {
                    localHasAccessSelectedRole.setSelectedRole( inst );
                    DimensionalViewPanel dimensionalViewPanel = (DimensionalViewPanel)instanceDocumentPane.getViewModePanel( 2 );

                    DTSExplorer dtsE = new DTSExplorer( inst.getContainer() );
                    List<XBRLTreeRoot> trees = (List<XBRLTreeRoot>)(List)dtsE.getRoots( inst.getRoleAndArcroleURI(), DefinitionLinkbase.lbType );

                    // Scan primary items
                    for( XBRLTreeRoot pItemTree : trees )
                    {
                        for( Iterator walkers = pItemTree.getWalkers(); walkers.hasNext(); )
                        {
                            XBRLTreeWalker xbrltw = (XBRLTreeWalker)walkers.next();
                            try
                            {
                                // Only roots reached through the all arcrole of the XDT processor
                                // give a primary item row. Every matching walker adds one row.
                                if( xbrltw.getArcrole().equals( instanceDocumentPane.getDimensionsPaneDataProvider().getXDTProc().getArcroleTypeAll() ) )
                                {
                                    XMLFragment fr = pItemTree.getNode();

                                    if( fr instanceof XBRLItem )
                                    {
                                        localHasAccessSelectedPrimaryItem.setSelectedPrimary( (XBRLItem)fr );
                                        // The row is preferred only when mode 2 is the role's
                                        // preferred view and this primary item is the one the
                                        // panel prefers.
                                        Object preferredPrimaryItem = dimensionalViewPanel.searchPreferredPrimaryItem( inst );

                                        addRow( inst, fr, instanceDocumentPane.getPreferredViewMode( inst ) == 2 && preferredPrimaryItem != null && preferredPrimaryItem.equals( fr ), 2 );
                                    }
                                }
                            }
                            catch( LicenseVerificationException e )
                            {
                                // Unlike in the constructor, a license failure here aborts reload
                                // as an unchecked exception.
                                throw new RuntimeException( e );
                            }
                        }
                    }

                    // Add last hypercube. Primary item should be null to show full content
                    localHasAccessSelectedPrimaryItem.setSelectedPrimary( null );
                    // The whole-role row is preferred when the panel has no preferred primary item
                    // or prefers VoidPrimaryItemForTable.SINGLETON. The selected primary item
                    // stays null afterwards, including for the mode 4 roles.
                    addRow( inst, null, instanceDocumentPane.getPreferredViewMode( inst ) == 2 && (dimensionalViewPanel.searchPreferredPrimaryItem( inst ) == null || dimensionalViewPanel.searchPreferredPrimaryItem( inst ).equals( VoidPrimaryItemForTable.SINGLETON )), 2 );
                }

                for( XBRLRoleType item : instanceDocumentPane.getRolesForView( 4 ) )
                {
                    localHasAccessSelectedRole.setSelectedRole( item );
                    addRow( item, null, instanceDocumentPane.getPreferredViewMode( item ) == 4, 4 );
                }
            }
        }
    }

    private void addRow( XBRLRoleType role, Object p, boolean bPreferredView, int viewIndex )
    {
        // reload sets the selected role and primary item on the holders given to ie at
        // construction before each call. update() must run while this field is set, because
        // instanceEvent only records into it when it is non-null.
        currentRoleRepresentationParameters = new RoleRepresentationParameters( role, p, bPreferredView );
        ie.update(); // fires the events that fill currentRoleRepresentationParameters
        // A view with no dimension on any axis produces no hint, and the empty object is dropped.
        if( currentRoleRepresentationParameters.getX().size() == 0 && currentRoleRepresentationParameters.getY().size() == 0 && currentRoleRepresentationParameters.getZ().size() == 0 )
        {
            currentRoleRepresentationParameters = null;
            return;
        }

        ExporterRenderingHints renderingHints = new ExporterRenderingHints();
        renderingHints.fragment = p;
        renderingHints.rolePp = currentRoleRepresentationParameters;
        renderingHints.preferred = bPreferredView;
        RoleAndModeKey roleAndModeKey = new RoleAndModeKey();
        roleAndModeKey.role = role; roleAndModeKey.mode = viewIndex;
        Collection<ExporterRenderingHints> roleRenderingHints = renderingHintsByRole.get( roleAndModeKey );
        if( roleRenderingHints == null )
        {
            roleRenderingHints = new Vector<ExporterRenderingHints>();
            renderingHintsByRole.put( roleAndModeKey, roleRenderingHints );
        }
        roleRenderingHints.add( renderingHints );
        // The hint holds this same object, so it sees the renumbered axes.
        currentRoleRepresentationParameters.fixupPositions();
        // Set back to null so that events fired outside addRow are dropped by instanceEvent.
        currentRoleRepresentationParameters = null;
    }

    public void instanceEvent( InstanceExplorerEvent e )
    {
        // The listener is registered through the static InstanceExplorer call, so events from
        // other explorers arrive here too and are ignored.
        if( e.getInstanceExplorer() != ie )
        {
            return;
        }

        // Events with code 500 must carry a Dimension; any other payload fails the cast.
        if( e.getEvent() == 500 )
        {
            Dimension dim = (Dimension)e.getObject();
            if( currentRoleRepresentationParameters != null )
            {
                currentRoleRepresentationParameters.addDimension( dim );
            }
        }
        else if( e.getEvent() == 100 )
        {
            if( currentRoleRepresentationParameters != null )
            {
                Object o  = e.getObject();
                ColumnPeriod cp = null;

                if( o instanceof ColumnPeriod )
                {
                    cp = (ColumnPeriod)o;
                }

                if( cp != null )
                {
                    PeriodDimension periodDim = null;
                    if( cp.isInstant() )
                    {
                        periodDim = new PeriodDimensionInstant( instanceDocumentPane.getDimensionsPaneDataProvider() );
                    }
                    // If a period reports both instant and duration, the duration dimension wins.
                    if( cp.isDuration() )
                    {
                        periodDim = new PeriodDimensionDuration( instanceDocumentPane.getDimensionsPaneDataProvider() );
                    }
                    currentRoleRepresentationParameters.addDimension( periodDim );
                    // The name lookup returns the pair that was stored first, so members go to the
                    // dimension object registered then, which need not be the periodDim just
                    // created.
                    DimensionAndMemberPair dimMemPair = currentRoleRepresentationParameters.getDimensionAndMemberPair( periodDim.getName() );
                    // If no axis took the period dimension, this period is dropped.
                    if( dimMemPair == null )
                    {
                        return;
                    }
                    Dimension dim = dimMemPair.getDimension();
                    if( !(dim instanceof PeriodDimension) )
                    {
                        return;
                    }
                    PeriodDimension pd = (PeriodDimension)dim;

                    PeriodMember pdim = new PeriodMember( cp, dim );
                    boolean bAdded = false;

                    if( cp != null )
                    {
                        bAdded = pd.addMember( pdim );
                        if( bAdded )
                        {
                            // If a member has been added and there is no selected member for this dimension in this rolePp yet select this member by default (first member added) as initial selection
                            if( dimMemPair.getMember() == null && dimMemPair.getSelectedMemberStringRepresentation() == null )
                            {
                                dimMemPair.setSelectecMember( pdim );
                            }
                        }
                    }
                }
            }
        }
        else if( e.getEvent() == 300 )
        {
            if( currentRoleRepresentationParameters != null )
            {
                // Add the identifier dimension for the company key
                currentRoleRepresentationParameters.addDimension( new IdentifierDimension() );
                DimensionAndMemberPair dimMemPair = currentRoleRepresentationParameters.getDimensionAndMemberPair( IdentifierDimension.getName( null ) );
                // If no axis took the identifier dimension, the company key is dropped.
                if( dimMemPair == null )
                {
                    return;
                }
                Dimension dim = dimMemPair.getDimension();
                if( !(dim instanceof IdentifierDimension) )
                {
                    return;
                }
                IdentifierDimension pd = (IdentifierDimension)dim;

                // Events with code 300 must carry a CompanyKey. Each key is offered as a member of
                // the identifier dimension found by name.
                CompanyKey object = (CompanyKey)e.getObject();
                IdentifierMember pdim = new IdentifierMember( object, dim );
                boolean bAdded = pd.addMember( pdim );
                if( bAdded )
                {
                    // If a member has been added and there is no selected member for this dimension in this rolePp yet select this member by default (first member added) as initial selection
                    if( dimMemPair.getMember() == null && dimMemPair.getSelectedMemberStringRepresentation() == null )
                    {
                        dimMemPair.setSelectecMember( pdim );
                    }
                }
            }
        }
    }

    /**
     * Mutable holder given to ie at construction. reload changes the selected primary item before
     * each addRow.
     */
    private class LocalHasDimensionsTableHeaderItem
        implements HasDimensionsTableHeaderItem
    {
        private XBRLItem selectedPrimary = null;

        public XBRLItem getSelectedPrimaryItem()
        {
            return selectedPrimary;
        }

        public void setSelectedPrimary( XBRLItem selectedPrimary )
        {
            this.selectedPrimary = selectedPrimary;
        }

    }

    /**
     * Mutable holder given to ie at construction. reload changes the selected role before each
     * addRow.
     */
    private class LocalHasAccessSelectedRole
        implements HasAccessSelectedRole
    {
        private XBRLRoleType selectedRole = null;

        public XBRLRoleType getSelectedRole()
        {
            return selectedRole;
        }

        public void setSelectedRole( XBRLRoleType selectedRole )
        {
            this.selectedRole = selectedRole;
        }
    }

    /**
     * Axis layout of one role view: three maps from slot key to the dimension and member pairs in
     * that slot. They are filled through addDimension while ie.update() runs, then normalized by
     * fixupPositions.
     */
    class RoleRepresentationParameters
    {
        private XBRLRoleType role;

        private LocalMap vXAxis = new LocalMap();
        private LocalMap vYAxis = new LocalMap();
        private LocalMap vZAxis = new LocalMap();
        private HashSet<Dimension<?> > addedDimensions = new HashSet<Dimension<?> >();

        private Object root;
        private boolean isPreferred = false;

        public RoleRepresentationParameters( XBRLRoleType role, Object p, boolean isPreferred )
        {
            this.role = role; this.root = p; this.isPreferred = isPreferred;
        }

        @Override
        protected RoleRepresentationParameters clone()
            throws CloneNotSupportedException
        {
            // The copy shares role, root and the pair objects; only the axis maps and their slot
            // vectors are new. addedDimensions is not copied, so the copy starts with an empty
            // duplicate guard.
            RoleRepresentationParameters rrp = new RoleRepresentationParameters( role, root, isPreferred );
            rrp.vXAxis= vXAxis.clone();
            rrp.vYAxis= vYAxis.clone();
            rrp.vZAxis= vZAxis.clone();
            return rrp;
        }

        public Collection<DimensionAndMemberPair> getX()
        {
            Vector<DimensionAndMemberPair> result = new Vector<DimensionAndMemberPair>();

            Iterator it = vXAxis.values().iterator();
            while( it.hasNext() )
            {
                Vector<DimensionAndMemberPair> vDimMemPairs = (Vector<DimensionAndMemberPair>)it.next();
                for( DimensionAndMemberPair temp : vDimMemPairs )
                {
                    result.add( temp );
                }
            }

            return result;
        }

        public Collection<DimensionAndMemberPair> getY()
        {
            Vector<DimensionAndMemberPair> result = new Vector<DimensionAndMemberPair>();

            Iterator it = vYAxis.values().iterator();
            while( it.hasNext() )
            {
                Vector<DimensionAndMemberPair> vDimMemPairs = (Vector<DimensionAndMemberPair>)it.next();
                for( DimensionAndMemberPair temp : vDimMemPairs )
                {
                    result.add( temp );
                }
            }

            return result;
        }

        public Collection<DimensionAndMemberPair> getZ()
        {
            Vector<DimensionAndMemberPair> result = new Vector<DimensionAndMemberPair>();

            Iterator it = vZAxis.values().iterator();
            while( it.hasNext() )
            {
                Vector<DimensionAndMemberPair> vDimMemPairs = (Vector<DimensionAndMemberPair>)it.next();
                for( DimensionAndMemberPair temp : vDimMemPairs )
                {
                    result.add( temp );
                }
            }

            return result;
        }

        /**
         * Places d on the axis and in the slot that the dimensional view panel prefers for this
         * role and the currently selected primary item, together with the member string the panel
         * has selected for it. A dimension already added since the last fixupPositions is skipped.
         * A position matching none of the three axis constants leaves d marked as added but on no
         * axis. Slot keys are used as the panel returns them; fixupPositions later makes them
         * dense.
         */
        public void addDimension( Dimension<?> d )
        {
            if( addedDimensions.contains( d ) )
            {
                return;
            }

            addedDimensions.add( d );

            // Enrich GuiExporters RolePres structure with the representation parameters from the dimensionsPanel
            DimensionalViewPanel dvp = (DimensionalViewPanel)instanceDocumentPane.getViewModePanel( 2 );

            XBRLItem primaryItem = localHasAccessSelectedPrimaryItem.getSelectedPrimaryItem();
            String linkrole = role.getRoleAndArcroleURI();

            HasPreferredModeAndDimensionAxisResolver.ClsDimensionPosAndMember preferredDimPosAndMem = dvp.getPreferredDimensionPositionAndMember( linkrole, primaryItem, d );
            int iPos = dvp.searchPreferredPosition( linkrole, primaryItem, d, preferredDimPosAndMem.position );
            int iIndex = dvp.searchPreferredIndex( linkrole, primaryItem, d, preferredDimPosAndMem.position );
            String strSelectedMember = dvp.getSelectedDimensionMember( d );
            switch( iPos )
            {
                case HasPreferredModeAndDimensionAxisResolver.Z_AXIS:
                {
                    Vector<DimensionAndMemberPair> dimAndMemPos = vZAxis.get( iIndex );
                    if( dimAndMemPos == null )
                    {
                        dimAndMemPos = new Vector<DimensionAndMemberPair>( 1 );
                        vZAxis.put( iIndex, dimAndMemPos );
                    }
                    dimAndMemPos.add( new DimensionAndMemberPair( d, strSelectedMember ) );
                    break;
                }
                case HasPreferredModeAndDimensionAxisResolver.X_AXIS:
                {
                    Vector<DimensionAndMemberPair> dimAndMemPos = vXAxis.get( iIndex );
                    if( dimAndMemPos == null )
                    {
                        dimAndMemPos = new Vector<DimensionAndMemberPair>( 1 );
                        vXAxis.put( iIndex, dimAndMemPos );
                    }
                    dimAndMemPos.add( new DimensionAndMemberPair( d, strSelectedMember ) );
                    break;
                }
                case HasPreferredModeAndDimensionAxisResolver.Y_AXIS:
                {
                    Vector<DimensionAndMemberPair> dimAndMemPos = vYAxis.get( iIndex );
                    if( dimAndMemPos == null )
                    {
                        dimAndMemPos = new Vector<DimensionAndMemberPair>( 1 );
                        vYAxis.put( iIndex, dimAndMemPos );
                    }
                    dimAndMemPos.add( new DimensionAndMemberPair( d, strSelectedMember ) );
                    break;
                }
            }
        }

        /**
         * Renumbers each axis so keys run 0..n-1 with exactly one pair per key, in key order, and
         * sends pairs keyed -1 to the end of their axis. Because -1 sorts first in the TreeMap,
         * those pairs are met first but get the highest slots. Example: X = {-1:[A], 2:[B],
         * 5:[C,D]} holds 4 pairs, one of them at -1, so A goes to 4-1+0 = 3, B to 0, C to 1 and D
         * to 2, giving {0:B, 1:C, 2:D, 3:A}. Only -1 is special; a key such as -2 is renumbered
         * like any other. Slots left empty by moveDimension hold no pairs and disappear in the
         * rebuild.
         */
        public void fixupPositions()
        {
            // Resets the duplicate guard of addDimension so a later pass on this object can add
            // the same dimensions again.
            addedDimensions.clear();

            Dimension movingDimension = null;
            int axisToMoveDim = -1;

            // Analyze any X Axis for minus ids
            int iXAxisCount = getX().size();
            int[] iXKeys = new int[iXAxisCount];
            {
                int iIndex = 0;
                int iCountKeysDown = 0;
                for( Map.Entry<Integer, Vector<DimensionAndMemberPair> > entry : vXAxis.entrySet() )
                {
                    Vector<DimensionAndMemberPair> vDimMemPairs = entry.getValue();
                    for( DimensionAndMemberPair temp : vDimMemPairs )
                    {
                        if( entry.getKey().intValue() == -1 )
                        {
                            iCountKeysDown++;
                        }
                        iXKeys[iIndex] = entry.getKey().intValue();
                        iIndex++;
                    }
                }

                // Move first minus values to the end
                int ifixupIndex = 0;
                int iLastMinusValue = 0;
                LocalMap naxis = new LocalMap();
                for( Map.Entry<Integer, Vector<DimensionAndMemberPair> > entry : vXAxis.entrySet() )
                {
                    Vector<DimensionAndMemberPair> vDimMemPairs = entry.getValue();
                    for( DimensionAndMemberPair temp : vDimMemPairs )
                    {
                        // Each non -1 pair gets its own new key, so pairs that shared a key before
                        // are split into consecutive slots in their stored order.
                        if( entry.getKey().intValue() != -1 )
                        {

                            Vector<DimensionAndMemberPair> cnaxis= naxis.get( ifixupIndex );
                            if( cnaxis == null )
                            {
                                cnaxis = new Vector<DimensionAndMemberPair>();
                                naxis.put( ifixupIndex, cnaxis );
                            }
                            cnaxis.add( temp );
                            if( temp.getDimension().getName().equals( IdentifierDimension.getName( null ) ) )
                            {
                                movingDimension = temp.getDimension();
                                axisToMoveDim = HasPreferredModeAndDimensionAxisResolver.X_AXIS;
                            }
                            ifixupIndex++;
                        }
                        if( entry.getKey().intValue() == -1 )
                        {
                            // Pairs keyed -1 take the slots after all other pairs: the pair count
                            // minus the -1 count is the first free slot, and iLastMinusValue steps
                            // through the rest.
                            Vector<DimensionAndMemberPair> cnaxis= naxis.get( iXAxisCount - iCountKeysDown + iLastMinusValue );
                            if( cnaxis == null )
                            {
                                cnaxis = new Vector<DimensionAndMemberPair>();
                                naxis.put( iXAxisCount - iCountKeysDown + iLastMinusValue, cnaxis );
                            }
                            cnaxis.add( temp );
                            iLastMinusValue++;
                            if( temp.getDimension().getName().equals( IdentifierDimension.getName( null ) ) )
                            {
                                movingDimension = temp.getDimension();
                                axisToMoveDim = HasPreferredModeAndDimensionAxisResolver.X_AXIS;
                            }
                        }
                    }
                }
                vXAxis = naxis;
            }

            // Analyze any Y Axis for minus ids
            {
                int iIndex = 0;
                int iCountKeysDown = 0;
                int iNumElements = getY().size();
                int[] iKeys = new int[iNumElements];
                for( Map.Entry<Integer, Vector<DimensionAndMemberPair> > entry : vYAxis.entrySet() )
                {
                    Vector<DimensionAndMemberPair> vDimMemPairs = entry.getValue();
                    for( DimensionAndMemberPair temp : vDimMemPairs )
                    {
                        if( entry.getKey().intValue() == -1 )
                        {
                            iCountKeysDown++;
                        }
                        iKeys[iIndex] = entry.getKey().intValue();
                        iIndex++;
                    }
                }

                // Move first minus values to the end
                int ifixupIndex = 0;
                int iLastMinusValue = 0;
                LocalMap naxis = new LocalMap();
                for( Map.Entry<Integer, Vector<DimensionAndMemberPair> > entry : vYAxis.entrySet() )
                {
                    Vector<DimensionAndMemberPair> vDimMemPairs = entry.getValue();
                    for( DimensionAndMemberPair temp : vDimMemPairs )
                    {
                        if( entry.getKey().intValue() != -1 )
                        {

                            Vector<DimensionAndMemberPair> cnaxis= naxis.get( ifixupIndex );
                            if( cnaxis == null )
                            {
                                cnaxis = new Vector<DimensionAndMemberPair>();
                                naxis.put( ifixupIndex, cnaxis );
                            }
                            cnaxis.add( temp );
                            if( temp.getDimension().getName().equals( IdentifierDimension.getName( null ) ) )
                            {
                                movingDimension = temp.getDimension();
                                axisToMoveDim = HasPreferredModeAndDimensionAxisResolver.Y_AXIS;
                            }
                            ifixupIndex++;
                        }
                        if( entry.getKey().intValue() == -1 )
                        {
                            Vector<DimensionAndMemberPair> cnaxis= naxis.get( iNumElements - iCountKeysDown + iLastMinusValue );
                            if( cnaxis == null )
                            {
                                cnaxis = new Vector<DimensionAndMemberPair>();
                                naxis.put( iNumElements - iCountKeysDown + iLastMinusValue, cnaxis );
                            }
                            cnaxis.add( temp );
                            iLastMinusValue++;
                            if( temp.getDimension().getName().equals( IdentifierDimension.getName( null ) ) )
                            {
                                movingDimension = temp.getDimension();
                                axisToMoveDim = HasPreferredModeAndDimensionAxisResolver.Y_AXIS;
                            }
                        }
                    }
                }
                vYAxis = naxis;
            }

            // Analyze any Z Axis for minus ids
            {
                int iIndex = 0;
                int iCountKeysDown = 0;
                int iNumElements = getZ().size();
                int[] iKeys = new int[iNumElements];
                for( Map.Entry<Integer, Vector<DimensionAndMemberPair> > entry : vZAxis.entrySet() )
                {
                    Vector<DimensionAndMemberPair> vDimMemPairs = entry.getValue();
                    for( DimensionAndMemberPair temp : vDimMemPairs )
                    {
                        if( entry.getKey().intValue() == -1 )
                        {
                            iCountKeysDown++;
                        }
                        iKeys[iIndex] = entry.getKey().intValue();
                        iIndex++;
                    }
                }

                // Move first minus values to the end
                int ifixupIndex = 0;
                int iLastMinusValue = 0;
                LocalMap naxis = new LocalMap();
                for( Map.Entry<Integer, Vector<DimensionAndMemberPair> > entry : vZAxis.entrySet() )
                {
                    Vector<DimensionAndMemberPair> vDimMemPairs = entry.getValue();
                    for( DimensionAndMemberPair temp : vDimMemPairs )
                    {
                        if( entry.getKey().intValue() != -1 )
                        {

                            Vector<DimensionAndMemberPair> cnaxis= naxis.get( ifixupIndex );
                            if( cnaxis == null )
                            {
                                cnaxis = new Vector<DimensionAndMemberPair>();
                                naxis.put( ifixupIndex, cnaxis );
                            }
                            cnaxis.add( temp );
                            if( temp.getDimension().getName().equals( IdentifierDimension.getName( null ) ) )
                            {
                                movingDimension = temp.getDimension();
                                axisToMoveDim = HasPreferredModeAndDimensionAxisResolver.Z_AXIS;
                            }
                            ifixupIndex++;
                        }
                        if( entry.getKey().intValue() == -1 )
                        {
                            Vector<DimensionAndMemberPair> cnaxis= naxis.get( iNumElements - iCountKeysDown + iLastMinusValue );
                            if( cnaxis == null )
                            {
                                cnaxis = new Vector<DimensionAndMemberPair>();
                                naxis.put( iNumElements - iCountKeysDown + iLastMinusValue, cnaxis );
                            }
                            cnaxis.add( temp );
                            iLastMinusValue++;
                            if( temp.getDimension().getName().equals( IdentifierDimension.getName( null ) ) )
                            {
                                movingDimension = temp.getDimension();
                                axisToMoveDim = HasPreferredModeAndDimensionAxisResolver.Z_AXIS;
                            }
                        }
                    }
                }

                vZAxis = naxis;
            }

            // Move first row company identifier from z or y axis to x axis
            if( vXAxis.size() == 0 )
            {
                if( axisToMoveDim >= 0 )
                {
                    moveDimension( movingDimension, HasPreferredModeAndDimensionAxisResolver.X_AXIS, 0 );
                }
            }
        }

        /**
         * Removes the first pair holding this exact dimension object (compared by identity, not
         * equals), searching X, then Y, then Z. It then inserts a new pair at the front of slot
         * newPosition on newAxisPosition, carrying over the member and its string form. If nothing
         * matches, the inserted pair has neither. The method ends with fixupPositions, so
         * newPosition is only a key before renumbering.
         */
        public void moveDimension( Dimension<?> movingDimension, int newAxisPosition, int newPosition )
        {
            boolean bDimFound = false;
            Member<?> mem = null;
            String strRepresentation = null;

            // Search Dimension element and delete for next add operation

            if( !bDimFound )
            {
                Iterator it = vXAxis.values().iterator();
                while( it.hasNext() )
                {
                    Vector<DimensionAndMemberPair> dimAndMemPos = (Vector<DimensionAndMemberPair>)it.next();
                    for( DimensionAndMemberPair dimAndMem : dimAndMemPos )
                    {
                        if( movingDimension != dimAndMem.getDimension() )
                        {
                            continue;
                        }
                        mem = dimAndMem.getMember();
                        strRepresentation = dimAndMem.getSelectedMemberStringRepresentation();
                        // Removing inside the for-each is followed at once by break, so the Vector
                        // iterator is never advanced after the change.
                        dimAndMemPos.remove( dimAndMem );
                        bDimFound = true;
                        break;
                    }
                    if( bDimFound )
                    {
                        break;
                    }
                }
            }

            if( !bDimFound )
            {
                Iterator it = vYAxis.values().iterator();
                while( it.hasNext() )
                {
                    Vector<DimensionAndMemberPair> dimAndMemPos = (Vector<DimensionAndMemberPair>)it.next();
                    for( DimensionAndMemberPair dimAndMem : dimAndMemPos )
                    {
                        if( movingDimension != dimAndMem.getDimension() )
                        {
                            continue;
                        }
                        mem = dimAndMem.getMember();
                        strRepresentation = dimAndMem.getSelectedMemberStringRepresentation();
                        dimAndMemPos.remove( dimAndMem );
                        bDimFound = true;
                        break;
                    }
                    if( bDimFound )
                    {
                        break;
                    }
                }
            }

            if( !bDimFound )
            {
                Iterator it = vZAxis.values().iterator();
                while( it.hasNext() )
                {
                    Vector<DimensionAndMemberPair> dimAndMemPos = (Vector<DimensionAndMemberPair>)it.next();
                    for( DimensionAndMemberPair dimAndMem : dimAndMemPos )
                    {
                        if( movingDimension != dimAndMem.getDimension() )
                        {
                            continue;
                        }
                        mem = dimAndMem.getMember();
                        strRepresentation = dimAndMem.getSelectedMemberStringRepresentation();
                        dimAndMemPos.remove( dimAndMem );
                        bDimFound = true;
                        break;
                    }
                    if( bDimFound )
                    {
                        break;
                    }
                }
            }

            switch( newAxisPosition )
            {
                case HasPreferredModeAndDimensionAxisResolver.Z_AXIS:
                {
                    Vector<DimensionAndMemberPair> dimAndMemPos = vZAxis.get( newPosition );
                    if( dimAndMemPos == null )
                    {
                        dimAndMemPos = new Vector<DimensionAndMemberPair>();
                        vZAxis.put( newPosition, dimAndMemPos );
                    }
                    dimAndMemPos.insertElementAt( new DimensionAndMemberPair( movingDimension, mem, strRepresentation ), 0 );
                    break;
                }
                case HasPreferredModeAndDimensionAxisResolver.X_AXIS:
                {
                    Vector<DimensionAndMemberPair> dimAndMemPos = vXAxis.get( newPosition );
                    if( dimAndMemPos == null )
                    {
                        dimAndMemPos = new Vector<DimensionAndMemberPair>();
                        vXAxis.put( newPosition, dimAndMemPos );
                    }
                    dimAndMemPos.insertElementAt( new DimensionAndMemberPair( movingDimension, mem, strRepresentation ), 0 );
                    break;
                }
                case HasPreferredModeAndDimensionAxisResolver.Y_AXIS:
                {
                    Vector<DimensionAndMemberPair> dimAndMemPos = vYAxis.get( newPosition );
                    if( dimAndMemPos == null )
                    {
                        dimAndMemPos = new Vector<DimensionAndMemberPair>();
                        vYAxis.put( newPosition, dimAndMemPos );
                    }
                    dimAndMemPos.insertElementAt( new DimensionAndMemberPair( movingDimension, mem, strRepresentation ), 0 );
                    break;
                }
            }

            fixupPositions();
        }

        public XBRLRoleType getRole()
        {
            return role;
        }

        public Object getRoot()
        {
            return root;
        }

        /**
         * Returns the first pair whose dimension name equals pName, looking through X, Y and Z in
         * that order and in key order within each axis. Returns null when there is no match. pName
         * must be non-null.
         */
        public DimensionAndMemberPair getDimensionAndMemberPair( QName pName )
        {
            Iterator it = vXAxis.values().iterator();
            while( it.hasNext() )
            {
                Vector<DimensionAndMemberPair> v = (Vector<DimensionAndMemberPair>)it.next();
                for( DimensionAndMemberPair dimAndMem : v )
                {
                    if( pName.equals( dimAndMem.getDimension().getName() ) )
                    {
                        return dimAndMem;
                    }
                }
            }
            it = vYAxis.values().iterator();
            while( it.hasNext() )
            {
                Vector<DimensionAndMemberPair> v = (Vector<DimensionAndMemberPair>)it.next();
                for( DimensionAndMemberPair dimAndMem : v )
                {
                    if( pName.equals( dimAndMem.getDimension().getName() ) )
                    {
                        return dimAndMem;
                    }
                }
            }
            it = vZAxis.values().iterator();
            while( it.hasNext() )
            {
                Vector<DimensionAndMemberPair> v = (Vector<DimensionAndMemberPair>)it.next();
                for( DimensionAndMemberPair dimAndMem : v )
                {
                    if( pName.equals( dimAndMem.getDimension().getName() ) )
                    {
                        return dimAndMem;
                    }
                }
            }
            return null;
        }

        /**
         * Writes each pair's axis and key back to the dimensional view panel as its preferred
         * position, clearing the old one first. The primary item comes from the shared holder at
         * call time, not from root.
         */
        public void storePositions()
        {
            // Store POSITIONS in DimensionalViewPanel
            DimensionalViewPanel dvp = (DimensionalViewPanel)instanceDocumentPane.getViewModePanel( 2 );
            String linkrole = role.getRoleAndArcroleURI();
            {
                XBRLItem primaryItem = localHasAccessSelectedPrimaryItem.getSelectedPrimaryItem();
                for( Map.Entry<Integer, Vector<DimensionAndMemberPair> > xAxis : vXAxis.entrySet() )
                {
                    int iXPosition = xAxis.getKey().intValue();
                    for( DimensionAndMemberPair dimAndMemPair : xAxis.getValue() )
                    {
                        Dimension<?> dim = dimAndMemPair.getDimension();

                        // Clear position
                        dvp.resetDimensionPreferredPosition( linkrole, primaryItem, dim );
                        // Save position
                        dvp.setPreferredDimensionPosition( linkrole, primaryItem, dim, HasPreferredModeAndDimensionAxisResolver.X_AXIS, iXPosition );
                    }
                }
                for( Map.Entry<Integer, Vector<DimensionAndMemberPair> > yAxis : vYAxis.entrySet() )
                {
                    int iYPosition = yAxis.getKey().intValue();
                    for( DimensionAndMemberPair dimAndMemPair : yAxis.getValue() )
                    {
                        Dimension<?> dim = dimAndMemPair.getDimension();

                        // Clear position
                        dvp.resetDimensionPreferredPosition( linkrole, primaryItem, dim );
                        // Save position
                        dvp.setPreferredDimensionPosition( linkrole, primaryItem, dim, HasPreferredModeAndDimensionAxisResolver.Y_AXIS, iYPosition );
                    }
                }
                for( Map.Entry<Integer, Vector<DimensionAndMemberPair> > zAxis : vZAxis.entrySet() )
                {
                    int iZPosition = zAxis.getKey().intValue();
                    for( DimensionAndMemberPair dimAndMemPair : zAxis.getValue() )
                    {
                        Dimension<?> dim = dimAndMemPair.getDimension();

                        // Clear position
                        dvp.resetDimensionPreferredPosition( linkrole, primaryItem, dim );
                        // Save position
                        dvp.setPreferredDimensionPosition( linkrole, primaryItem, dim, HasPreferredModeAndDimensionAxisResolver.Z_AXIS, iZPosition );
                    }
                }
            }
        }

        private class LocalMap
            extends TreeMap<Integer, Vector<DimensionAndMemberPair> >
        {
            private static final long serialVersionUID = 1417198553327455324L;

            @Override
            public LocalMap clone()
            {
                // Builds a new map with a shallow copy of each slot vector; the pairs themselves
                // stay shared with the original.
                LocalMap result = new LocalMap();
                Iterator entryIt = entrySet().iterator();
                while( entryIt.hasNext() )
                {
                    Map.Entry entry = (Map.Entry)entryIt.next();
                    Vector v = (Vector)(((Vector)entry.getValue()).clone());
                    result.put( (Integer)entry.getKey(), v );
                }
                return result;
            }
        }
    }

    /**
     * A dimension with its selected member, kept as a resolved Member, as its string form, or
     * both.
     */
    static class DimensionAndMemberPair
    {
        private Dimension<?> dim;
        private Member<?> mem;
        private String strMem;

        public DimensionAndMemberPair( Dimension<?> dimension, Member<?> member, String strRepresentation )
        {
            this.dim = dimension;
            this.mem = member;
            this.strMem = strRepresentation;
        }

        public DimensionAndMemberPair( Dimension<?> dimension, String strRepresentation )
        {
            this( dimension, null, strRepresentation );
        }

        /**
         * Resolves lazily and caches the result in mem. It tries the stored string parsed by the
         * dimension first. With no string, it tries the dimension default. Then, whether or not a
         * string was stored, it falls back to the first member. Once cached, later changes to the
         * dimension's members do not alter the result. Returns null when the dimension is null or
         * yields nothing.
         */
        public Member<?> getMember()
        {
            if( mem == null && strMem != null && dim != null )
            {
                mem = dim.getMemberFromString( strMem );
            }
            if( mem == null && dim != null && strMem == null )
            {
                mem = dim.getDefault();
            }
            if( mem == null && dim != null && strMem == null && dim.getMembers().size() > 0 )
            {
                mem = dim.getMembers().iterator().next();
            }
            if( mem == null && dim != null && strMem != null && dim.getMembers().size() > 0 )
            {
                mem = dim.getMembers().iterator().next();
            }
            return mem;
        }

        public String getSelectedMemberStringRepresentation()
        {
            return strMem;
        }

        public Dimension<?> getDimension()
        {
            return dim;
        }

        /**
         * mem must be non-null. Its toString() becomes the stored string, which keeps
         * getSelectedMemberStringRepresentation() non-null from then on.
         */
        public void setSelectecMember( Member<?> mem )
        {
            this.mem = mem;
            this.strMem = mem.toString();
        }
    }

    /**
     * Never returns null: an unknown role and mode give an empty collection. A known pair returns
     * the stored collection itself, not a copy.
     */
    Collection<ExporterRenderingHints> getRenderHints( XBRLRoleType role, int mode )
    {
        RoleAndModeKey roleAndModeKey = new RoleAndModeKey();
        roleAndModeKey.mode = mode; roleAndModeKey.role = role;
        Collection<ExporterRenderingHints> rendH = renderingHintsByRole.get( roleAndModeKey );
        if( rendH != null )
        {
            return rendH;
        }
        return new EmptyCollection<ExporterRenderingHints>();
    }

    /**
     * Hash key made of role and view mode. equals and hashCode cover both fields, so a freshly
     * built key finds the stored entry. The fields must not change after the key is put in the
     * map.
     */
    static class RoleAndModeKey
    {
        XBRLRoleType role;
        int mode;

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + mode;
            result = prime * result + ((role == null) ? 0 : role.hashCode());
            return result;
        }

        @Override
        public boolean equals( Object obj )
        {
            if( this == obj )
            {
                return true;
            }
            if( obj == null )
            {
                return false;
            }
            if( !(obj instanceof RoleAndModeKey) )
            {
                return false;
            }
            RoleAndModeKey other = (RoleAndModeKey)obj;
            if( mode != other.mode )
            {
                return false;
            }
            if( role == null )
            {
                if( other.role != null )
                {
                    return false;
                }
            }
            else if( !role.equals( other.role ) )
            {
                return false;
            }
            return true;
        }
    }
}
