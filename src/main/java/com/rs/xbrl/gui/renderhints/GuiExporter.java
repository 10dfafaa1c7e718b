/*
 * Collects, for every role the instance document pane can show, the export rendering hints that
 * describe the role's axes and default member selections. reload walks the roles of each view mode
 * and sets the shared selected-role and selected-primary-item holders before each addRow call.
 * addRow creates a fresh RoleRepresentationParameters, runs the private
 * DimensionalInstanceExplorer's update, and lets instanceEvent fill that object from the
 * dimension, period and company-key events the explorer fires. Non-empty results are stored per
 * role and view mode, and getRenderHints reads them back.
 */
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
import com.rs.xbrl.common.gui.XBRLRoleTypeWrapper;
import com.rs.xbrl.common.gui.export.DimensionAndMemberPair;
import com.rs.xbrl.common.gui.export.HasPreferredModeAndDimensionAxisResolver;
import com.rs.xbrl.common.gui.export.RoleRepresentationParameters;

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
     * One stored row: fragment is the primary item the row was built for, or null for the whole
     * role; rolePp is the parameters filled during update; preferred marks the row matching the
     * pane's preferred view (and, in table mode, its preferred primary item).
     */
    public static class ExporterRenderingHints
    {
        public Object                   fragment;
        public RoleRepresentationParameters rolePp;
        public boolean                  preferred;
    }

    private InstanceDocumentPane instanceDocumentPane = null;

    /**
     * Private explorer whose events this listener reacts to; instanceEvent compares event sources
     * against this reference.
     */
    private DimensionalInstanceExplorer ie;

    /**
     * Both holders are handed to the explorer, and the primary-item holder also to each
     * RoleRepresentationParameters, so reload must set them before every addRow.
     */
    private LocalHasAccessSelectedRole localHasAccessSelectedRole = new LocalHasAccessSelectedRole();
    private LocalHasDimensionsTableHeaderItem localHasAccessSelectedPrimaryItem = new LocalHasDimensionsTableHeaderItem();
    /**
     * Non-null only while addRow runs ie.update(); instanceEvent drops events while it is null.
     */
    private RoleRepresentationParameters currentRoleRepresentationParameters = null;

    /**
     * Rows grouped by role and view mode, each list in the order addRow produced them.
     */
    private HashMap<RoleAndModeKey, Collection<ExporterRenderingHints> > renderingHintsByRole = new HashMap<RoleAndModeKey, Collection<ExporterRenderingHints> >();


    /**
     * Order matters here: the XDT processors are set up before the instance, and the listener is
     * registered before setInstance and reload so that the events fired by update are caught.
     */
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
            // A license failure here is only logged; construction goes on without the XDT
            // processors and typed dimensions controller.
            log.error( e );
        }

        // The registration is static on InstanceExplorer, so events from other explorers arrive
        // too and are filtered in instanceEvent.
        InstanceExplorer.addInstanceExplorerListener( this );

        ie.setInstance( instanceDocumentPane.getInstancePaneDataProvider().getXBRLInstance() );

        reload();
    }

    /**
     * Rebuilds all rows from scratch; the map is cleared first, so each role loses its old rows
     * even if it yields no new non-empty ones.
     */
    public void reload()
    {
        if( instanceDocumentPane != null )
        {
            // rebuild structure
            renderingHintsByRole.clear();
            // Scan the roles of each view mode (1 = default, 2 = table, 4 = chart) and collect their rendering hints
            {
                // Default-mode roles get one row each with no primary item, preferred when the
                // pane's preferred mode for the role is 1.
                for( XBRLRoleType item : instanceDocumentPane.getRolesForView( 1 ) )
                {
                    localHasAccessSelectedRole.setSelectedRole( item );
                    addRow( item, null, instanceDocumentPane.getPreferredViewMode( item ) == 1, 1 );
                }

                for( XBRLRoleType inst : instanceDocumentPane.getRolesForView( 2 ) )
                {
                    localHasAccessSelectedRole.setSelectedRole( inst );
                    // Table mode assumes the mode-2 panel is a DimensionalViewPanel; it is asked
                    // for the preferred primary item of each role.
                    DimensionalViewPanel dimensionalViewPanel = (DimensionalViewPanel)instanceDocumentPane.getViewModePanel( 2 );

                    DTSExplorer dtsE = new DTSExplorer( inst.getContainer() );
                    // Roots of the role's definition linkbase trees; each root node is a candidate
                    // primary item.
                    List<XBRLTreeRoot> trees = (List<XBRLTreeRoot>)(List)dtsE.getRoots( inst.getRoleAndArcroleURI(), DefinitionLinkbase.lbType );

                    // Scan primary items
                    for( XBRLTreeRoot pItemTree : trees )
                    {
                        for( Iterator walkers = pItemTree.getWalkers(); walkers.hasNext(); )
                        {
                            XBRLTreeWalker xbrltw = (XBRLTreeWalker)walkers.next();
                            try
                            {
                                // Only walkers whose arcrole equals the XDT "all" arcrole produce
                                // a row, one row per matching walker, so a root with two such
                                // walkers adds two rows for the same item.
                                if( xbrltw.getArcrole().equals( instanceDocumentPane.getDimensionsPaneDataProvider().getXDTProc().getArcroleTypeAll() ) )
                                {
                                    XMLFragment fr = pItemTree.getNode();

                                    if( fr instanceof XBRLItem )
                                    {
                                        localHasAccessSelectedPrimaryItem.setSelectedPrimary( (XBRLItem)fr );
                                        Object preferredPrimaryItem = dimensionalViewPanel.searchPreferredPrimaryItem( inst );

                                        // Preferred only when table mode is the role's preferred
                                        // mode and the panel's preferred primary item equals this
                                        // node.
                                        addRow( inst, fr, instanceDocumentPane.getPreferredViewMode( inst ) == 2 && preferredPrimaryItem != null && preferredPrimaryItem.equals( fr ), 2 );
                                    }
                                }
                            }
                            catch( LicenseVerificationException e )
                            {
                                // Unlike in the constructor, a license failure while scanning is
                                // rethrown unchecked and ends the reload.
                                throw new RuntimeException( e );
                            }
                        }
                    }

                    // Add last hypercube. Primary item should be null to show full content
                    localHasAccessSelectedPrimaryItem.setSelectedPrimary( null );
                    // The closing null-primary row is preferred in table mode when the panel
                    // reports no preferred primary item or the VoidPrimaryItemForTable singleton;
                    // e.g. a preferred item X makes the X row preferred and this one not.
                    addRow( inst, null, instanceDocumentPane.getPreferredViewMode( inst ) == 2 && (dimensionalViewPanel.searchPreferredPrimaryItem( inst ) == null || dimensionalViewPanel.searchPreferredPrimaryItem( inst ).equals( VoidPrimaryItemForTable.SINGLETON )), 2 );
                }

                // Chart-mode roles are handled like default-mode roles, preferred when the
                // preferred mode is 4.
                for( XBRLRoleType item : instanceDocumentPane.getRolesForView( 4 ) )
                {
                    localHasAccessSelectedRole.setSelectedRole( item );
                    addRow( item, null, instanceDocumentPane.getPreferredViewMode( item ) == 4, 4 );
                }
            }
        }
    }

    /**
     * Builds one row for the role and primary item p; it relies on the holders already being set
     * by the caller.
     */
    private void addRow( XBRLRoleType role, Object p, boolean bPreferredView, int viewIndex )
    {
        // The mode-2 panel is cast to the axis resolver for every mode, including default and
        // chart rows.
        currentRoleRepresentationParameters = new RoleRepresentationParameters( new XBRLRoleTypeWrapper( role, instanceDocumentPane.getInstancePaneDataProvider() ), p, (HasPreferredModeAndDimensionAxisResolver)instanceDocumentPane.getViewModePanel( 2 ), localHasAccessSelectedPrimaryItem );
        ie.update(); // fires the events that fill currentRoleRepresentationParameters
        // If the update produced nothing on any of the three axes, the row is dropped and nothing
        // is stored for it.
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
        // Get-or-create of the list for this role and mode; keys compare by role and mode, so
        // repeated rows for one role append to the same list.
        Collection<ExporterRenderingHints> roleRenderingHints = renderingHintsByRole.get( roleAndModeKey );
        if( roleRenderingHints == null )
        {
            roleRenderingHints = new Vector<ExporterRenderingHints>();
            renderingHintsByRole.put( roleAndModeKey, roleRenderingHints );
        }
        roleRenderingHints.add( renderingHints );
        // Runs after the parameters are stored; the stored row holds the same object, so the
        // fixed-up positions are what getRenderHints returns.
        currentRoleRepresentationParameters.fixupPositions();
        // Cleared so that events fired outside addRow are ignored.
        currentRoleRepresentationParameters = null;
    }

    /**
     * Translates explorer events into dimensions and default member selections on the parameters
     * addRow is currently building; events from other explorers, or arriving when no row is being
     * built, change nothing.
     */
    public void instanceEvent( InstanceExplorerEvent e )
    {
        if( e.getInstanceExplorer() != ie )
        {
            return;
        }

        if( e.getEvent() == 500 )
        {
            // Events with code 500 carry a Dimension, added as it is.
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

                // Events with code 100 are used only when their object is a ColumnPeriod; anything
                // else is ignored.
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
                    // Checked after the instant case, so a period reporting both ends up with the
                    // duration dimension.
                    if( cp.isDuration() )
                    {
                        periodDim = new PeriodDimensionDuration( instanceDocumentPane.getDimensionsPaneDataProvider() );
                    }
                    currentRoleRepresentationParameters.addDimension( periodDim );
                    // The pair is looked up by name, so members go to the dimension held in that
                    // pair, which need not be the instance just created.
                    DimensionAndMemberPair dimMemPair = currentRoleRepresentationParameters.getDimensionAndMemberPair( periodDim.getName() );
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
                        // The first member whose addMember call reports true becomes the default
                        // selection, and only when the pair has neither a member nor a string
                        // selection yet.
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
                // The dimension name used as the lookup key is obtained with a null argument.
                DimensionAndMemberPair dimMemPair = currentRoleRepresentationParameters.getDimensionAndMemberPair( IdentifierDimension.getName( null ) );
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

                CompanyKey object = (CompanyKey)e.getObject();
                IdentifierMember pdim = new IdentifierMember( object, dim );
                // As for periods, the first company key that is accepted and finds no earlier
                // selection becomes the default selection.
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
     * Mutable holder read by the explorer; null means no primary item, which reload uses for the
     * whole-hypercube row.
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
     * Mutable holder for the role reload is currently scanning.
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
     * Returns the stored list itself, so changes to it alter the exporter's state; a role and mode
     * with no rows, e.g. a role whose axes were all empty, yields a new empty collection instead
     * of null.
     */
    public Collection<ExporterRenderingHints> getRenderHints( XBRLRoleType role, int mode )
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
     * Map key pairing a role with a view mode; its fields are mutable, so a key must not be
     * changed once it is in the map.
     */
    static class RoleAndModeKey
    {
        XBRLRoleType role;
        int mode;

        @Override
        public int hashCode()
        {
            // Combines mode and role the same way equals compares them, with a null role hashing
            // as 0, so equal keys always hash alike.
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
