/*
 * Defines how a view keeps and hands out the preferred axis, slot and member of each dimension,
 * keyed by link role URI, primary item and dimension. RoleRepresentationParameters reads the raw
 * stored position once and turns it into an axis and a slot through the two search methods. After
 * an edit it clears and then sets each dimension's position.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;

/**
 * A view that keeps where the user wants each dimension of a role: on which axis and at which
 * place, per role (link role URI) and primary item, and which member is selected. The
 * dimensional view panel is one; {@link RoleRepresentationParameters} lays a view out from it
 * and stores the positions edited for export back into it.
 */
public interface HasPreferredModeAndDimensionAxisResolver {

	/** The axis of the sheets (common filters): one member of each dimension at a time. */
	int Z_AXIS = 1;
	/** The axis of the columns. */
	int X_AXIS = 2;
	/** The axis of the rows. */
	int Y_AXIS = 3;

	/**
	 * The preferred position of a dimension as the view keeps it; {@link #searchPreferredPosition}
	 * and {@link #searchPreferredIndex} turn it into an axis and a place on it.
	 */
	class ClsDimensionPosAndMember {
		/**
		 * Passed unchanged to searchPreferredPosition and searchPreferredIndex, which derive the
		 * axis constant and the slot key from it.
		 */
		public int position;

		public ClsDimensionPosAndMember(int position) {
			this.position = position;
		}
	}

	/**
	 * Read first by RoleRepresentationParameters.addDimension. The position in its result is then
	 * given to both search methods for the same role, item and dimension.
	 */
	ClsDimensionPosAndMember getPreferredDimensionPositionAndMember(String linkrole, XBRLItem primaryItem, Dimension<?> dimension);

	/** The axis (Z_AXIS, X_AXIS or Y_AXIS) for the dimension; any other value puts it on none. */
	int searchPreferredPosition(String linkrole, XBRLItem primaryItem, Dimension<?> dimension, int position);

	/** The place of the dimension on its axis; -1 puts it after the others. */
	int searchPreferredIndex(String linkrole, XBRLItem primaryItem, Dimension<?> dimension, int position);

	/** The text of the member selected for the dimension, or null. */
	String getSelectedDimensionMember(Dimension<?> dimension);

	/** Forgets the preferred position of the dimension. */
	void resetDimensionPreferredPosition(String linkrole, XBRLItem primaryItem, Dimension<?> dimension);

	/**
	 * RoleRepresentationParameters.storePositions calls this right after
	 * resetDimensionPreferredPosition, with an axis constant and the slot key the pair holds.
	 */
	void setPreferredDimensionPosition(String linkrole, XBRLItem primaryItem, Dimension<?> dimension, int axis, int index);
}
