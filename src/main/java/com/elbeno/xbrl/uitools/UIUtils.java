package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasSessionProperties;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * A collection of useful stuff
 *
 */
public class UIUtils {

    /**
     * Only static helpers; no instances.
     */
    private UIUtils() {

    }

    /**
     * Sets the bounds of a JDialog to the ones stored in the session
     * properties, so it opens with the <b>same size and position as the last
     * time</b>, and keeps storing them while the dialog is moved or resized.
     *
     * @param dlg
     *            your JDialog
     * @param defaultScreenDlgCoord
     *            position used when none is stored
     * @param defaultWidth
     *            width used when none is stored
     * @param defaultHeight
     *            height used when none is stored
     */
    public static void setDlgBounds(final JDialog dlg, Point defaultScreenDlgCoord, int defaultWidth, int defaultHeight) {
        // Bounds are keyed by the dialog class name, so all dialogs of one class share one stored
        // size and position.
        dlg.setBounds(loadDlgBounds(dlg.getClass().getName(), defaultScreenDlgCoord, defaultWidth, defaultHeight));
        // Every move or resize stores all four values, so the stored bounds follow the last
        // change.
        final ComponentAdapter sizeWindowListener = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                super.componentResized(e);
                saveDlgBounds(dlg);
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                super.componentMoved(e);
                saveDlgBounds(dlg);
            }

        };
        // Both listeners are removed when the dialog is closed. A dialog shown again after that is
        // not tracked unless setDlgBounds is called again.
        final WindowAdapter windowListener = new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                super.windowClosed(e);
                dlg.removeWindowListener(this);
                dlg.removeComponentListener(sizeWindowListener);
            }
        };

        dlg.addComponentListener(sizeWindowListener);
        dlg.addWindowListener(windowListener);
    }

    private static void saveDlgBounds(JDialog dlg) {
        Object application = AppContext.getApplication();
        if (application instanceof HasSessionProperties) { // otherwise there is nowhere to store the bounds
            String key = dlg.getClass().getName();
            HasSessionProperties props = (HasSessionProperties) application;
            props.getSessionProperties().setProperty(key + ".width", Integer.toString(dlg.getWidth()));
            props.getSessionProperties().setProperty(key + ".height", Integer.toString(dlg.getHeight()));
            props.getSessionProperties().setProperty(key + ".x", Integer.toString(dlg.getX()));
            props.getSessionProperties().setProperty(key + ".y", Integer.toString(dlg.getY()));
        }
    }

    /**
     * Each value falls back to its default on its own. A stored value that is not an integer
     * throws NumberFormatException. defaultScreenDlgCoord must not be null while no position is
     * stored.
     */
    private static Rectangle loadDlgBounds(String key, Point defaultScreenDlgCoord, int w, int h) {
        String sWidth = null;
        String sHeight = null;
        String sX = null;
        String sY = null;

        Object application = AppContext.getApplication();
        if (application instanceof HasSessionProperties) { // otherwise nothing is stored
            HasSessionProperties props = (HasSessionProperties) application;
            sWidth = props.getSessionProperties().getProperty(key + ".width");
            sHeight = props.getSessionProperties().getProperty(key + ".height");
            sX = props.getSessionProperties().getProperty(key + ".x");
            sY = props.getSessionProperties().getProperty(key + ".y");
        }

        Rectangle r = new Rectangle();
        r.width = sWidth == null ? w : Integer.valueOf(sWidth);
        r.height = sHeight == null ? h : Integer.valueOf(sHeight);
        r.x = sX == null ? defaultScreenDlgCoord.x : Integer.valueOf(sX);
        r.y = sY == null ? defaultScreenDlgCoord.y : Integer.valueOf(sY);
        return r;
    }

}
