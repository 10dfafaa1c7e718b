/*
 * Pairs a dimension with the member chosen for it, held as a resolved member, as the member's
 * string form, or both. getMember turns the string into a member only when first asked, and
 * setSelectecMember keeps the two forms in step by storing the member and its text together.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.Member;
import com.rs.xbrl.common.gui.FilteredDimensionVisibility;

/**
 * A dimension with its selected member, kept as a resolved Member, as its string form, or
 * both.
 * <p>
 * Moved here from GuiExporter, whose nested class of the same name it was, so that GuiExporter
 * and the export dialogs share one class.
 */
public class DimensionAndMemberPair
{
    private Dimension<?> dim;
    private Member<?> mem;
    /**
     * Never changed by getMember, so a string that fails to parse is still what
     * getSelectedMemberStringRepresentation returns.
     */
    private String strMem;

    public DimensionAndMemberPair( Dimension<?> dimension, Member<?> member, String strRepresentation )
    {
        this.dim = dimension;
        this.mem = member;
        this.strMem = strRepresentation;
    }

    /**
     * With no member given, the first getMember call resolves one from the string, or from the
     * dimension when the string is null.
     */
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
        // Reached only when a stored string did not parse; for example, a string unknown to a
        // dimension with members A and B gives A, the first in the members' iteration order.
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
     * With useSource, a dimension filtered for visibility (FilteredDimensionVisibility) is
     * unwrapped to the dimension it filters; without, the dimension is returned as it was
     * given.
     */
    @SuppressWarnings("rawtypes")
    public Dimension<?> getDimension( boolean useSource )
    {
        // instanceof is false for null, so a null dimension gives null with or without useSource.
        if( useSource && dim instanceof FilteredDimensionVisibility )
        {
            return ((FilteredDimensionVisibility)dim).getSourceDimension();
        }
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
