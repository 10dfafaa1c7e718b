/*
 * Shows a component, either the given one or a new JPanel, as a horizontal toolbar inside a scroll
 * pane with no scroll bars, between two triangle buttons. The buttons shift the view by MOVEX
 * pixels in either direction, and holding the left mouse button on one starts an
 * ActionEventSenderAfterSomeTime thread that keeps clicking it. Resizes of the toolbar or of this
 * panel's parent go through the obs object, and update reacts to the matching "RESIZE_TOOLBAR"
 * argument. update re-reads the toolbar width, shows the buttons only when the toolbar is wider
 * than the panel, and fires a "buttonsStatus" property change when their visibility flips. Each
 * child added to the toolbar gets a listener that fixes its size and recomputes the toolbar size
 * from all of its children.
 */
package com.elbeno.xbrl.uitools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * A scrollable panel that contains a toolbar
 *
 */
public class ToolbarScrollablePanel extends JPanel implements Observer {


    /**
     * serialUID
     */
    private static final long serialVersionUID = -1751781530559572698L;

    // parameters for the position of the viewport
    private int x, totalwidth;

    // point used for the viewport
    private Point point;

    // movement of the toolbar when buttons clicked
    private final int MOVEX = 30;

    // scroll backwards button
    private TriangleButton jButton1;

    // scroll forwards button
    private TriangleButton jButton2;

    // scroll pane hosting the toolbar
    private JScrollPane jScrollPane1;


    /**
     * object for the buttons
     */
    private MyObserver obs = new MyObserver();

    /**
     * null means the visibility of the buttons has not been decided yet, so the first update
     * always applies it and fires the property change.
     */
    private Boolean buttonsStatus = null;

    /**
     * Creates the panel with a new toolbar
     */
    public ToolbarScrollablePanel() {
        this(null);
    }

    public ToolbarScrollablePanel(final JComponent cmp) {
        super();
        point = new Point(0, 0);
        initialize(cmp);
        obs.addObserver(this);
        // update acts only on an argument whose text equals this name, ignoring case.
        obs.setControlName("RESIZE_TOOLBAR"); //$NON-NLS-1$
        addHierarchyListener(new HierarchyListener() {

            ComponentAdapter ca = null;

            public void hierarchyChanged(final HierarchyEvent he) {
                if ((he.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) == HierarchyEvent.PARENT_CHANGED) {
                    // The same cached adapter is attached to whatever parent the event reports, so
                    // resizing that parent triggers the toolbar width check.
                    he.getChangedParent().addComponentListener(getComponentAdapter());
                }
            }

            private ComponentAdapter getComponentAdapter() {
                if (ca == null) {
                    ca = new ComponentAdapter() {
                        public void componentResized(final ComponentEvent ce) {
                            obs.sendNotification();
                        }
                    };
                }
                return ca;
            }
        });
    }

    // method for getting the toolbar
    public JComponent getToolbar() {
        return (JComponent) getViewport().getView();
    }

    // viewport
    public JViewport getViewport() {
        return jScrollPane1.getViewport();
    }

    /**
     * The scroll pane is created with a null view, so at the call in initialize this returns a new
     * JPanel; it must run after jScrollPane1 is created.
     */
    private JComponent createToolbar() {
        return
            (JComponent) jScrollPane1.getViewport().getView() == null ?
            new JPanel() :
            (JComponent) jScrollPane1.getViewport().getView();

    }

    private void configureToolbar(final JComponent cmp) {
        cmp.setOpaque(true);
        cmp.setBorder(null);
        // LINE_AXIS lays the children out in a single row, which is what the width sum in the
        // adapter below assumes.
        cmp.setLayout(new BoxLayout(cmp, BoxLayout.LINE_AXIS));

        // listen for components added to the toolbar and attach
        // a MyComponentAdapter to each of them
        cmp.addContainerListener(new ContainerAdapter() {
            // Caches one adapter per child; removing a child drops its entry, so a later re-add
            // creates a new adapter.
            Hashtable<Component, ComponentAdapter> hs = new Hashtable<Component, ComponentAdapter>();

            public void componentAdded(final ContainerEvent ce) {
                ComponentAdapter adp = getComponentAdapter(ce.getChild());
                ce.getChild().addComponentListener(adp);
            }

            public void componentRemoved(final ContainerEvent ce) {
                hs.remove(ce.getChild());
            }

            private ComponentAdapter getComponentAdapter(final Component cmp) {
                ComponentAdapter adp = hs.get(cmp);
                if (adp == null) {
                    adp = new MyComponentAdapter(cmp);
                    hs.put(cmp, adp);
                }
                return adp;
            }

            // Adapter class
            class MyComponentAdapter extends ComponentAdapter {
                private Component component;

                MyComponentAdapter(final Component cmp) {
                    component = cmp;
                }

                public void componentResized(final ComponentEvent ce) {
                    // resizing of the components added to this toolbar
                    final Dimension dm = component.getSize(); // retrieve dimensions from original component

                    // Pinning preferred, minimum and maximum to the current size keeps the
                    // BoxLayout from stretching or shrinking this child.
                    component.setPreferredSize(dm);
                    component.setMinimumSize(dm);
                    component.setMaximumSize(dm);

                    // size the toolbar to the total width and the largest height
                    // of its components
                    adjustPanelWithForRemainingComponents();
                }

                private void adjustPanelWithForRemainingComponents() {

                    // cmp here is the toolbar passed to configureToolbar, not the child.
                    final Dimension toolbarDim = cmp.getSize();

                    final Dimension panelDim = new Dimension();
                    panelDim.height = toolbarDim.height;

                    panelDim.width = 0;

                    // Width is the sum of the children's preferred widths (each truncated to int
                    // by the compound assignment), and height is the largest of the current
                    // toolbar height and the children's heights. For example, widths 40 and 60,
                    // heights 20 and 24, and a toolbar height of 22 give 100 by 24; the height
                    // never drops below the current one.
                    for (Component child : cmp.getComponents()) {
                        panelDim.width += child.getPreferredSize().getWidth();
                        panelDim.height = Math.max(panelDim.height, child.getHeight());
                    }

                    // The toolbar is resized only when the size changed, which avoids needless
                    // validation and extra resize events reaching the listener below.
                    if (panelDim.width != toolbarDim.width || panelDim.height != toolbarDim.height) {
                        cmp.setPreferredSize(panelDim);
                        cmp.setSize(panelDim);
                        cmp.validate();
                    }
                    // Keeps this panel at least MOVEX (30) wide and 6 pixels taller than the
                    // toolbar's preferred height.
                    ToolbarScrollablePanel.this.setMinimumSize(new Dimension(MOVEX, cmp.getPreferredSize().height + 6));
                }
            }
        });
        cmp.addComponentListener(new ComponentAdapter() {
            public void componentResized(final ComponentEvent ce) {
                obs.sendNotification();
            }
        });
    }

    private void initialize(JComponent cmp) {
        setOpaque(true);
        jButton1 = new TriangleButton();
        jButton1.setOrientation(TriangleButton.VertexOrientation.WEST);
        jButton2 = new TriangleButton();
        jButton2.setOrientation(TriangleButton.VertexOrientation.EAST);
        buttonsStatus = null;

        this.setLayout(new BorderLayout());
        this.setSize(new Dimension(173, 28));
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jButton1ActionPerformed(e);
            }
        });
        jButton1.addMouseListener(new MouseAdapter() {
            ActionEventSenderAfterSomeTime actionEvent = null;

            public void mousePressed(final MouseEvent me) {
                // Only a left-button press starts repeated clicking; any other press, and any
                // release, click or exit, stops it.
                if ((me.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK)
                    turnOnTimer();
                else
                    turnOffTimer();
            }

            public void mouseReleased(final MouseEvent e) {
                turnOffTimer();
            }

            public void mouseClicked(final MouseEvent e) {
                turnOffTimer();
            }

            public void mouseExited(final MouseEvent e) {
                turnOffTimer();
            }

            // Any running repeater is stopped first, so at most one clicking thread per button is
            // tracked; the thread waits 500 ms and then clicks every 100 ms until stopped.
            private void turnOnTimer() {
                if (actionEvent != null)
                    turnOffTimer();
                actionEvent = new ActionEventSenderAfterSomeTime(ToolbarScrollablePanel.this, jButton1);
                new Thread(actionEvent).start();
            }

            private void turnOffTimer() {
                if (actionEvent != null) {
                    actionEvent.stop();
                    actionEvent = null;
                }
            }
        });
        this.add(jButton1, BorderLayout.BEFORE_LINE_BEGINS);

        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jButton2ActionPerformed(e);
            }
        });
        jButton2.addMouseListener(new MouseAdapter() {
            ActionEventSenderAfterSomeTime actionEvent = null;

            public void mousePressed(final MouseEvent me) {
                if ((me.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK)
                    turnOnTimer();
                else
                    turnOffTimer();
            }

            public void mouseReleased(final MouseEvent e) {
                turnOffTimer();
            }

            public void mouseClicked(final MouseEvent e) {
                turnOffTimer();
            }

            public void mouseExited(final MouseEvent e) {
                turnOffTimer();
            }

            private void turnOnTimer() {
                if (actionEvent != null)
                    turnOffTimer();
                actionEvent = new ActionEventSenderAfterSomeTime(ToolbarScrollablePanel.this, jButton2);
                new Thread(actionEvent).start();
            }

            private void turnOffTimer() {
                if (actionEvent != null) {
                    actionEvent.stop();
                    actionEvent = null;
                }
            }
        });

        this.add(jButton2, BorderLayout.AFTER_LINE_ENDS);

        // Scrolling happens only through setViewPosition. Returning false from isValidateRoot lets
        // revalidation from the toolbar continue past the scroll pane to this panel and its
        // ancestors.
        jScrollPane1 = new JScrollPane(null, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {
            private static final long serialVersionUID = 1L;

            public boolean isValidateRoot() {
                return false;
            }
        };
        // A null cmp, as passed by the no-argument constructor, gets the default toolbar.
        if (cmp == null)
            cmp = createToolbar();
        configureToolbar(cmp);
        jScrollPane1.setViewportView(cmp);
        this.add(jScrollPane1, BorderLayout.CENTER);
    }

    private void jButton2ActionPerformed(final ActionEvent evt) {
        // Moves forward while the toolbar width is at least x plus the visible width. With a width
        // of 300 and 200 visible, x goes 0, 30, 60, 90, 120; at 120, 120 + 200 = 320 exceeds 300,
        // so it stops.
        if (totalwidth >= x + jScrollPane1.getVisibleRect().width) {
            x = x + MOVEX;
            point.x = x;
            jScrollPane1.getViewport().setViewPosition(point);
        }
    }

    private void jButton1ActionPerformed(final ActionEvent evt) {
        // x only moves in steps of MOVEX from 0, so stepping back lands exactly on 0 and stops
        // there.
        if (x != 0) {
            x = x - MOVEX;
            point.x = x;
            jScrollPane1.getViewport().setViewPosition(point);
        }
    }

    public void update(final Observable obs, final Object arg) {
        if (arg.toString().equalsIgnoreCase("RESIZE_TOOLBAR")) { //$NON-NLS-1$
            // The toolbar's actual width is kept for the forward-scroll bound in
            // jButton2ActionPerformed.
            totalwidth = getToolbar().getBounds().width;
            boolean shouldShow;
            // The panel's width includes the buttons' space. When the toolbar fits, x is reset so
            // that the next scroll counts from the left edge.
            if (getBounds().width < totalwidth)
                shouldShow = true;
            else {
                shouldShow = false;
                x = 0;
            }

            // Visibility is changed, the layout revalidated and the event fired only when the
            // decision differs from the last one, or on the first call.
            if (buttonsStatus == null || buttonsStatus.booleanValue() != shouldShow) {
                jButton1.setVisible(shouldShow);
                jButton2.setVisible(shouldShow);
                validate();
                buttonsStatus = shouldShow;
                // Listeners receive the old and new values as booleans; the old value is taken as
                // the opposite of the new one, including on the first call.
                firePropertyChange("buttonsStatus", !shouldShow, shouldShow); //$NON-NLS-1$
            }
        }
    }

}
