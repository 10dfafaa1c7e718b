/*
 * Collects which dimensions of one role view lie on the X, Y and Z axes, in what order, and with
 * which selected member. addDimension asks the resolver for each dimension's preferred axis and
 * slot. fixupPositions renumbers every axis to dense slots and may move the identifier dimension
 * onto an empty X axis, and moveDimension applies a single move and renumbers. Members and Z
 * slices then set selections in pairs found by dimension name, and storePositions writes the final
 * slots back to the resolver. The three maps and the duplicate guard are the shared state, and
 * clear empties all of them.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.HasDimensionsTableHeaderItem;
import com.elbeno.xbrl.dts.IdentifierDimension;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.om.table.layout.AxisSlice;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.rs.xbrl.common.gui.XBRLRoleTypeWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * Axis layout of one role view: three maps from slot key to the dimension and member pairs in
 * that slot. They are filled through addDimension while ie.update() runs, then normalized by
 * fixupPositions.
 * <p>
 * Moved here from GuiExporter, whose inner class of the same name it was, so that GuiExporter
 * and the export dialogs share one class. What the inner class took from GuiExporter (the
 * dimensional view panel and the holder of the selected primary item) is given to the
 * constructor. The resolver may be null for a view whose axes are not taken from the
 * dimensional view (table layouts); addDimension and storePositions need it.
 */
public class RoleRepresentationParameters
{
    /**
     * Source of the link role URI, read through getRole().getRoleAndArcroleURI() each time
     * positions are read or stored.
     */
    private XBRLRoleTypeWrapper role;
    /**
     * Read only by addDimension and storePositions; every other method works without it.
     */
    private HasPreferredModeAndDimensionAxisResolver resolver;
    /**
     * Asked on each getPrimaryItem call when the root is not an item, so the selection at that
     * moment decides the key used.
     */
    private HasDimensionsTableHeaderItem primaryItemHolder;

    /**
     * Maps slot keys to the pairs in each slot, and TreeMap order makes key order the order along
     * the axis. Several pairs can share a key until fixupPositions splits them.
     */
    private LocalMap vXAxis = new LocalMap();
    private LocalMap vYAxis = new LocalMap();
    private LocalMap vZAxis = new LocalMap();
    /**
     * Dimensions added by addDimension since the last fixupPositions or clear. Membership follows
     * the dimensions' equals and hashCode.
     */
    private HashSet<Dimension<?> > addedDimensions = new HashSet<Dimension<?> >();

    /**
     * Typed Object because it may be an item, a table layout or another fragment. Only the
     * XBRLItem case is examined here.
     */
    private Object root;

    /**
     * @param p the primary item, table layout or other fragment the view is restricted to
     * @param resolver the preferred axis positions of the dimensional view, or null
     * @param primaryItemHolder gives the primary item selected when dimensions are added or
     *        positions stored
     */
    public RoleRepresentationParameters( XBRLRoleTypeWrapper role, Object p, HasPreferredModeAndDimensionAxisResolver resolver, HasDimensionsTableHeaderItem primaryItemHolder )
    {
        // Nothing is checked here; the resolver is first used when addDimension or storePositions
        // runs.
        this.role = role; this.root = p; this.resolver = resolver; this.primaryItemHolder = primaryItemHolder;
    }

    @Override
    protected RoleRepresentationParameters clone()
        throws CloneNotSupportedException
    {
        // The copy shares role, root and the pair objects; only the axis maps and their slot
        // vectors are new. addedDimensions is not copied, so the copy starts with an empty
        // duplicate guard.
        RoleRepresentationParameters rrp = new RoleRepresentationParameters( role, root, resolver, primaryItemHolder );
        rrp.vXAxis= vXAxis.clone();
        rrp.vYAxis= vYAxis.clone();
        rrp.vZAxis= vZAxis.clone();
        return rrp;
    }

    /**
     * Flattens the X slots into a new Vector, in ascending key order and, within a slot, in stored
     * order. For {0:[A], 2:[B, C]} it returns [A, B, C]. Changing the Vector leaves the axis
     * alone, but the pairs in it are the live ones.
     */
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

    /**
     * Flattens the Y slots the same way as getX. Its size is a pair count, which can exceed the
     * number of keys.
     */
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

    /**
     * Flattens the Z slots the same way; getAxisOf searches this list first.
     */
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

        // Marked before the resolver is asked, so a dimension whose position matches no axis is
        // still skipped on a second call.
        addedDimensions.add( d );

        // Enrich GuiExporters RolePres structure with the representation parameters from the dimensionsPanel
        HasPreferredModeAndDimensionAxisResolver dvp = resolver;

        // Resolved on every call, so when the root is not an item the holder's current selection
        // is used.
        XBRLItem primaryItem = getPrimaryItem();
        String linkrole = role.getRole().getRoleAndArcroleURI();

        // The stored position is read once and given to both search methods, which turn it into
        // the axis constant and the slot key.
        HasPreferredModeAndDimensionAxisResolver.ClsDimensionPosAndMember preferredDimPosAndMem = dvp.getPreferredDimensionPositionAndMember( linkrole, primaryItem, d );
        // Example: if the axis comes back as X_AXIS (2) and the index as 3, the pair goes into
        // vXAxis slot 3. A later dimension with the same result is appended to that slot, and an
        // index of -1 is kept for the end of the axis.
        int iPos = dvp.searchPreferredPosition( linkrole, primaryItem, d, preferredDimPosAndMem.position );
        int iIndex = dvp.searchPreferredIndex( linkrole, primaryItem, d, preferredDimPosAndMem.position );
        // The member is kept as the panel's text, not as a Member object. The pair is added even
        // when this text is null.
        String strSelectedMember = dvp.getSelectedDimensionMember( d );
        // There is no default branch, so any other iPos adds nothing to the axes.
        switch( iPos )
        {
            case HasPreferredModeAndDimensionAxisResolver.Z_AXIS:
            {
                // Slots are created on first use, and later dimensions with the same key join the
                // same vector in call order.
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

        // Holds the last pair found whose dimension is named IdentifierDimension.getName(null),
        // together with its axis; -1 means none was found. Because X, Y and Z are scanned in that
        // order, a match on Z overrides one on Y.
        Dimension movingDimension = null;
        int axisToMoveDim = -1;

        // Analyze any X Axis for minus ids
        int iXAxisCount = getX().size();
        int[] iXKeys = new int[iXAxisCount];
        {
            int iIndex = 0;
            int iCountKeysDown = 0;
            // First pass over X counts the pairs keyed -1. Their slots in the rebuilt axis start
            // at the pair count minus that number.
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
            // Built fresh and swapped in at the end, so the loop never changes the map it
            // iterates, and old keys, including empty slots, do not carry over.
            LocalMap naxis = new LocalMap();
            // Second pass, in key order: pairs not keyed -1 take slots 0, 1, 2 and so on, while
            // the -1 pairs fill the slots after them.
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
                        // A match is recorded on X too, but then X is not empty and the move at
                        // the end does not happen.
                        if( temp.getDimension().getName().equals( IdentifierDimension.getName( null ) ) )
                        {
                            movingDimension = temp.getDimension();
                            axisToMoveDim = HasPreferredModeAndDimensionAxisResolver.X_AXIS;
                        }
                        // Advances once per pair, not once per key, so it ends equal to the number
                        // of pairs not keyed -1.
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
                        // Each -1 pair takes the slot after the previous one.
                        iLastMinusValue++;
                        if( temp.getDimension().getName().equals( IdentifierDimension.getName( null ) ) )
                        {
                            movingDimension = temp.getDimension();
                            axisToMoveDim = HasPreferredModeAndDimensionAxisResolver.X_AXIS;
                        }
                    }
                }
            }
            // From here X holds keys 0..n-1 with one pair each.
            vXAxis = naxis;
        }

        // Analyze any Y Axis for minus ids
        {
            int iIndex = 0;
            int iCountKeysDown = 0;
            // Counts the pairs on Y before it is rebuilt; the same two passes as for X follow.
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
            // Uses the same placement as X. For example, {-1:[A], 0:[B]} has 2 pairs with one at
            // -1, so B goes to 0 and A to 2-1+0 = 1, giving {0:B, 1:A}.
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
                        // With 3 pairs, two of them keyed -1, the first -1 pair lands at 3-2+0 = 1
                        // and the second at 3-2+1 = 2.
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
            // Counts the pairs on Z, which then gets the same two passes and ends with keys
            // 0..n-1.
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
                        // Uses the same formula as on X and Y: pair count, minus the -1 count,
                        // plus the running -1 offset.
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
            // At this point the identifier can only have been found on Y or Z, because X has no
            // pairs. moveDimension calls fixupPositions again, and that call finds the moved pair
            // on X, so the move does not repeat.
            if( axisToMoveDim >= 0 )
            {
                // Example: X is empty and Y is {0:[Id], 1:[B]}. Id is removed from Y and put in X
                // slot 0, and the nested renumbering gives X {0:Id} and Y {0:B}.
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
        // Together with mem and strRepresentation, carries what the removed pair held over into
        // the new pair.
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
                    // Identity test: a different Dimension object with the same name is not moved.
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

        // Y is searched only when X had no match, and Z only when neither had one, so at most one
        // pair is removed.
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

        // A newAxisPosition other than the three constants matches no case, so the pair found is
        // removed and not put back.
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
                // Inserted at index 0, so the moved pair comes before the pairs already in that
                // slot and gets the lower slot after renumbering. Example: with X {0:[A], 1:[B]},
                // moving D to X slot 1 gives {0:[A], 1:[D, B]}, which fixupPositions turns into
                // {0:A, 1:D, 2:B}.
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

        // Renumbers all axes and clears the duplicate guard. If this move emptied X, it may also
        // move the identifier dimension there.
        fixupPositions();
    }

    /**
     * The primary item of the view: the root when it is an item, otherwise the one the shared
     * holder gives at call time.
     */
    private XBRLItem getPrimaryItem()
    {
        return root instanceof XBRLItem ? (XBRLItem)root : primaryItemHolder.getSelectedPrimaryItem();
    }

    public XBRLRoleTypeWrapper getRole()
    {
        return role;
    }

    /**
     * Returned exactly as given to the constructor; getPrimaryItem treats it as the item when it
     * is one.
     */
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
                // Matched by name, unlike the identity test in moveDimension.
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
     * position, clearing the old one first. The primary item is that of the view (see
     * getPrimaryItem), so the positions are read back for the same view.
     */
    public void storePositions()
    {
        // Store POSITIONS in DimensionalViewPanel
        HasPreferredModeAndDimensionAxisResolver dvp = resolver;
        String linkrole = role.getRole().getRoleAndArcroleURI();
        {
            // One primary item serves all three axes and is taken once, before the loops.
            XBRLItem primaryItem = getPrimaryItem();
            // Keys are written as they stand: after fixupPositions they run 0..n-1, and before it
            // they may include -1 or gaps.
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
            // Y is written after X and Z last, so a dimension present on more than one axis keeps
            // the position written last.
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

    /**
     * Adds a member to the dimension of its pair (found by the name of the member's dimension)
     * and selects it when the pair has no selection yet. A member of a dimension on no axis is
     * dropped.
     */
    public void addMember( Member<?> member )
    {
        // The dimension comes from the member itself, so its pair is found by that dimension's
        // name on any axis.
        DimensionAndMemberPair dimMemPair = getDimensionAndMemberPair( member.getDimension().getName() );
        if( dimMemPair == null )
        {
            return;
        }
        // The member is always offered to the pair's dimension first. It becomes the selection
        // only when that call returns true and the pair has neither a member nor a member text.
        if( dimMemPair.getDimension( true ).addMember( member ) && dimMemPair.getMember() == null && dimMemPair.getSelectedMemberStringRepresentation() == null )
        {
            dimMemPair.setSelectecMember( member );
        }
    }

    /** Empties the three axes. */
    public void clear()
    {
        vXAxis.clear();
        vYAxis.clear();
        vZAxis.clear();
        // Also resets the duplicate guard, so addDimension accepts every dimension again.
        addedDimensions.clear();
    }

    /** Whether the view has the dimension of instant periods on an axis. */
    public boolean isInstant()
    {
        return getDimensionAndMemberPair( Dimension.periodDimensionInstant ) != null;
    }

    /** Whether the view has the dimension of duration periods on an axis. */
    public boolean isDuration()
    {
        return getDimensionAndMemberPair( Dimension.periodDimensionDuration ) != null;
    }

    /** The axis (Z_AXIS, X_AXIS or Y_AXIS) holding the instant periods, or -1. */
    public int getInstantAxis()
    {
        return getAxisOf( Dimension.periodDimensionInstant );
    }

    /** The axis (Z_AXIS, X_AXIS or Y_AXIS) holding the duration periods, or -1. */
    public int getDurationAxis()
    {
        return getAxisOf( Dimension.periodDimensionDuration );
    }

    /**
     * Searches Z, then X, then Y, while getDimensionAndMemberPair searches X, Y, Z. A dimension on
     * two axes can therefore be reported on a different axis from the pair that lookup returns.
     */
    private int getAxisOf( QName pName )
    {
        for( DimensionAndMemberPair dimAndMem : getZ() )
        {
            if( pName.equals( dimAndMem.getDimension().getName() ) )
            {
                return HasPreferredModeAndDimensionAxisResolver.Z_AXIS;
            }
        }
        for( DimensionAndMemberPair dimAndMem : getX() )
        {
            if( pName.equals( dimAndMem.getDimension().getName() ) )
            {
                return HasPreferredModeAndDimensionAxisResolver.X_AXIS;
            }
        }
        for( DimensionAndMemberPair dimAndMem : getY() )
        {
            if( pName.equals( dimAndMem.getDimension().getName() ) )
            {
                return HasPreferredModeAndDimensionAxisResolver.Y_AXIS;
            }
        }
        return -1;
    }

    /** The instant periods of the view: the members of its instant period dimension. */
    public List<ColumnPeriod> instantPeriods()
    {
        return periods( Dimension.periodDimensionInstant );
    }

    /** The duration periods of the view: the members of its duration period dimension. */
    public List<ColumnPeriod> durationPeriods()
    {
        return periods( Dimension.periodDimensionDuration );
    }

    /**
     * Returns an empty list when the dimension is on no axis. Members that are not PeriodMember
     * are skipped, and the rest are unwrapped to their ColumnPeriod in getMembers order.
     */
    private List<ColumnPeriod> periods( QName pName )
    {
        List<ColumnPeriod> result = new ArrayList<ColumnPeriod>();
        DimensionAndMemberPair dimMemPair = getDimensionAndMemberPair( pName );
        if( dimMemPair != null )
        {
            for( Member<?> m : dimMemPair.getDimension( true ).getMembers() )
            {
                if( m instanceof PeriodMember )
                {
                    result.add( ((PeriodMember)m).getMember() );
                }
            }
        }
        return result;
    }

    /**
     * Selects, in the pair of each dimension of the slice, the member the slice gives it. This
     * is how one combination of the Z axis is chosen for export.
     */
    public void setZSlice( AxisSlice slice )
    {
        // Entries whose key is not a Dimension or whose value is not a Member are skipped, and so
        // are dimensions without a pair. The lookup is by name across all three axes, so a slice
        // naming a dimension placed on X or Y changes its selection there too.
        for( Map.Entry<?, ?> entry : slice.entrySet() )
        {
            if( entry.getKey() instanceof Dimension && entry.getValue() instanceof Member )
            {
                DimensionAndMemberPair dimMemPair = getDimensionAndMemberPair( ((Dimension<?>)entry.getKey()).getName() );
                if( dimMemPair != null )
                {
                    dimMemPair.setSelectecMember( (Member<?>)entry.getValue() );
                }
            }
        }
    }

    /**
     * A TreeMap, so iteration in getX, getY, getZ and fixupPositions runs in ascending slot key
     * order, with -1 first.
     */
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
