/*
 * Draws a JButton as a filled triangle whose apex points in one of four directions, instead of the
 * normal button background. The polygon is rebuilt from the current size whenever the button is
 * resized or its orientation changes. Painting fills it black, or light gray while the button is
 * armed.
 */
package com.elbeno.xbrl.uitools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;

/**
 * This class represents a button with a triangular form; its preferred size
 * is made square.
 *
 */
public class TriangleButton extends JButton {

    private static final long serialVersionUID = 3906281375187985275L;

    /**
     * Triangle in component coordinates, inset 4 pixels from each edge; rebuilt by updateForm.
     */
    private Polygon form;

    public enum VertexOrientation {
        NORTH,
        SOUTH,
        EAST,
        WEST
    };

    private VertexOrientation orientation;

    /**
     * Create a Button with normed size and the specified orientation
     *
     * @param s the button text
     * @param o orientation
     */
    public TriangleButton(String s, VertexOrientation o) {
        super(s);
        // The size is still 0x0 here, so the first polygon is degenerate until the resize listener
        // rebuilds it once layout gives a real size.
        setOrientation(o);
        Dimension d = getPreferredSize();
        // Squares the preferred size using the larger side, e.g. a preferred size of 40x24 becomes
        // 40x40.
        d.width = d.height = Math.max(d.width, d.height);
        setPreferredSize(d);
        // With the content area unfilled, the rectangular background is not painted, leaving only
        // the triangle.
        setContentAreaFilled(false);
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                updateForm();
                invalidate();
                repaint();
            }

        });
        updateForm();
    }

    /**
     * After the Button resized, update the Polygon
     */
    private void updateForm() {
        switch (orientation) {
            case NORTH: {
                // Base along the bottom, apex at the top centre; for a 40x40 button the points are
                // (4,36), (36,36), (20,4).
                form = new Polygon(new int[] {4, getSize().width - 4, getSize().width / 2},
                        new int[] {getSize().height - 4, getSize().height - 4, 4}, 3);
            }
            break;
            case SOUTH: {
                form = new Polygon(new int[] {4, getSize().width - 4, getSize().width / 2}, new int[] {4, 4,
                        getSize().height - 4}, 3);
            }
            break;
            case EAST: {
                form = new Polygon(new int[] {4, 4, getSize().width - 4}, new int[] {4, getSize().height - 4,
                        getSize().height / 2}, 3);
            }
            break;
            case WEST: {
                // Mirrors EAST: base on the right edge, apex at the left middle.
                form = new Polygon(new int[] {getSize().width - 4, getSize().width - 4, 4}, new int[] {4,
                        getSize().height - 4, getSize().height / 2}, 3);
            }
            break;
        }
    }

    /**
     * Create a Button with normed size and EAST orientation
     */
    public TriangleButton() {
        this(null, VertexOrientation.EAST);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Armed means the mouse is pressed over the button, so the triangle lightens while it is
        // held down.
        if (getModel().isArmed()) {
            g.setColor(Color.lightGray);
        } else {
            g.setColor(Color.BLACK);
        }
        if (form == null) {
            updateForm();
        }
        // The button text is not drawn, since the superclass paintComponent is never called.
        g.fillPolygon(form);
    }

    /**
     * The polygon is rebuilt at once from the current size, so the new direction shows on the next
     * paint without waiting for a resize.
     */
    public void setOrientation(VertexOrientation o) {
        orientation = o;
        updateForm();
    }

}
