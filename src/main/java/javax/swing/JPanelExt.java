package javax.swing;

import com.rs.xbrl.common.gui.DimensionPanelExt;

import java.awt.Color;
import java.awt.Component;

/**
 *  A JPanel that marks the nearest dimension panel as drop location
 */
public class JPanelExt extends JPanel {

	private static final long serialVersionUID = -7080942139422684309L;

	/**
	 * Shows the drop indication on the dimension panel nearest to the drop point
	 */
	Object setDropLocation(TransferHandler.DropLocation loc, Object state, boolean forDrop) {
		Component c;
		DimensionPanelExt dim, target = null;
		double dist = Double.MAX_VALUE;
		for (Component comp : this.getComponents()){
			c = comp;
			if (c instanceof DimensionPanelExt){
				dim = (DimensionPanelExt)c;
				dim.getDropLocationPanel().setShowDropIndication(false);
				if (loc == null){
					continue;
				}
				// Squared distance orders panels the same as true distance. Measured to each
				// panel's top-left corner; on a tie, the first panel found wins.
				double d = dim.getLocation().distanceSq(loc.getDropPoint());
				if (d < dist){
					dist = d;
					target = dim;
				}
			}
		}
		if (target != null){
			target.getDropLocationPanel().setShowDropIndication(true);
		}
		return state;
	}

	/**
	 * Highlights the panel background
	 * @param bDrop true to highlight, false to restore the default background
	 */
	public void setShowDropMark(boolean bDrop){
		// A null background makes the panel take its parent's background.
		setBackground(bDrop ? Color.orange : null);
	}
}
