/*
 * A 3-pixel-wide panel with a raised bevel border, first as tall as
 * DimensionPanelExt.DIMENSION_PANEL_HEIGHT, whose height can later be changed while its width
 * stays as it is.
 */
package com.elbeno.xbrl.uitools;

import com.rs.xbrl.common.gui.DimensionPanelExt;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * A thin vertical bar with a raised bevel border.
 *
 */
class VerticalBar extends JPanel {

    private static final long serialVersionUID = 8331982651446611834L;

    /**
     * This is the default constructor
     */
    public VerticalBar() {
        initialize();
    }

    public void setHeight(int i) {
        // When the height already matches, no size is changed.
        if (getHeight() == i) {
            return;
        }
        // Keeps the current width; size and preferred size are always updated.
        Dimension d = new Dimension(getSize().width, i);
        setSize(d);
        setPreferredSize(d);
        // Minimum and maximum are pinned only for a positive height; for zero or less they keep
        // their earlier values.
        if (i > 0) {
            setMaximumSize(d);
            setMinimumSize(d);
        }
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        setMaximumSize(new Dimension(3, DimensionPanelExt.DIMENSION_PANEL_HEIGHT));
        setMinimumSize(new Dimension(3, DimensionPanelExt.DIMENSION_PANEL_HEIGHT));
        setPreferredSize(new Dimension(3, DimensionPanelExt.DIMENSION_PANEL_HEIGHT));
        setSize(3, DimensionPanelExt.DIMENSION_PANEL_HEIGHT);
        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    }

}
