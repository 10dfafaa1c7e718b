package com.rs.xbrl.instance;

import com.rs.xbrl.common.gui.jung.SvgImage;

import java.awt.Container;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Label showing a locked or unlocked icon
 */
public class JLock extends JLabel {
    /** java ID */
    private static final long serialVersionUID = 8475154230434742311L;

    /**
     * logger
     */
    private static Logger log = LogManager.getLogger(JLock.class);

    /**
     * Lock icons
     */
    private static Icon lockLockedIcon = null;
    /**
     * Both icons are cached after the first successful load. A failed load leaves them null and is
     * retried on each call.
     */
    private static Icon lockUnlockedIcon = null;

    /**
     * current lock state
     */
    private boolean locked = true;

    /**
     * @return the locked icon
     */
    private static Icon getLockedIcon() {
        if (lockLockedIcon == null) {
            URL vectorIcon = Thread.currentThread().getContextClassLoader().getResource("wizard.svg"); //$NON-NLS-1$
            if (vectorIcon != null) {
                try {
                    // Catches Throwable, so any rendering failure leaves the icon null instead of
                    // breaking construction.
                    lockLockedIcon = new ImageIcon(new SvgImage(vectorIcon, 16, 16).getImage());
                } catch (Throwable e) {
                    log.debug("SVG icon generation failed for: " + vectorIcon, e);
                }
            }
        }
        return lockLockedIcon;
    }

    /**
     * @return the unlocked icon
     */
    private static Icon getUnlockedIcon() {
        if (lockUnlockedIcon == null) {
            URL vectorIcon = Thread.currentThread().getContextClassLoader().getResource("Pencil.svg"); //$NON-NLS-1$
            if (vectorIcon != null) {
                try {
                    lockUnlockedIcon = new ImageIcon(new SvgImage(vectorIcon, 16, 16).getImage());
                } catch (Throwable e) {
                    log.debug("SVG icon generation failed for: " + vectorIcon, e);
                }
            }
        }
        return lockUnlockedIcon;
    }

    /**
     *
     * Constructor
     */
    public JLock() {
        super(getLockedIcon());
        setOpaque(true);

        this.addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                if (e.getID() == HierarchyEvent.HIERARCHY_CHANGED) {
                    // Opaque label: it takes the parent's background so the icon blends into the
                    // cell.
                    Container parent = JLock.this.getParent();
                    if (parent != null) {
                        JLock.this.setBackground(parent.getBackground());
                    }
                }
            }
        });

        setToolTipText(Messages.getString("JLock.Tooltip")); //$NON-NLS-1$

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Hovering always shows the open icon, and leaving restores the icon of the current
                // state.
                setIcon(getUnlockedIcon());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setIcon(locked ? getLockedIcon() : getUnlockedIcon());
            }
        });
    }

    /**
     * set button status to open
     */
    public void setLockOpen() {
        locked = false;
        setIcon(getUnlockedIcon());
    }

    /**
     * set button status to closed
     */
    public void setLockClosed() {
        locked = true;
        setIcon(getLockedIcon());
    }

    /**
     * @return true if the button is closed
     */
    public boolean isLocked() {
        // The state is kept separately from the icon, so hovering does not change it.
        return locked;
    }

}
