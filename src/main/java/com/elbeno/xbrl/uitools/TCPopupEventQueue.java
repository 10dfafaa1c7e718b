/*
 * Adds a cut/copy/paste/select-all popup menu to text components by hooking into AWT event
 * dispatch. After each event is dispatched normally, dispatchEvent looks for a mouse popup trigger
 * and finds the innermost component under the pointer. For a JTextComponent, createPopupMenu
 * builds four actions, binds each to that component and adds them to a fresh menu; an
 * ExtensibleTextMenuItem may then append its own items. showPopup places the menu at the mouse
 * position. Each action works out its enabled state from the bound component, and the paste action
 * also checks the system clipboard.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.om.Platform;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * An Event Queue that shows a cut/copy/paste popup menu when a popup trigger occurs on a text component
 */
public class TCPopupEventQueue extends EventQueue {

    /**
     * popup - menu
     */
    public JPopupMenu popup;

    /**
     * Cut action
     */
    public BasicAction cut;

    /**
     * Copy action
     */
    public BasicAction copy;

    /**
     * Paste action
     */
    public BasicAction paste;

    /**
     * Select all
     */
    public BasicAction selectAll;

    /**
     * Creates a popup menu filled by the given component
     */

    public void createPopupMenu( final ExtensibleTextMenuItem txt) {

        // Replaces the menu with an empty one and lets the component fill it; the cut, copy, paste
        // and select-all fields keep whatever actions an earlier text-component menu left in them.
        popup = new JPopupMenu();
        txt.createPopupMenu(popup);

    }

    /**
     * Creates the popup menu
     *
     * @param txt
     */
    public void createPopupMenu(final JTextComponent txt) {
        // Create the actions
        cut = new CutAction(Messages.getString("TCPopupEventQueue.Cut"), null); //$NON-NLS-1$
        copy = new CopyAction(Messages.getString("TCPopupEventQueue.Copy"), null); //$NON-NLS-1$
        paste = new PasteAction(Messages.getString("TCPopupEventQueue.Paste"), null); //$NON-NLS-1$
        selectAll = new SelectAllAction(Messages.getString("TCPopupEventQueue.SelectAll"), null); //$NON-NLS-1$

        // Tell the action the JTextComponent it is serving
        cut.setTextComponent(txt);
        // Each action reads the component through its comp field in both isEnabled and
        // actionPerformed, so binding has to happen before the menu is shown; a new set of actions
        // is made for every menu, so none stays tied to an earlier target.
        copy.setTextComponent(txt);
        paste.setTextComponent(txt);
        selectAll.setTextComponent(txt);

        // Add the actions to the menu
        popup = new JPopupMenu();
        popup.add(cut);
        popup.add(copy);
        popup.add(paste);
        popup.addSeparator();
        popup.add(selectAll);

        // If txt implements ExtensibleTextMenuItem
        // add separator and allow it to update the menu.
        if (txt instanceof ExtensibleTextMenuItem) {
            popup.addSeparator();
            ((ExtensibleTextMenuItem) txt).createPopupMenu(popup);
        }
    }

    public void showPopup(final Component c, final MouseEvent m) {
        // Lays out the newly added items before display; dispatchEvent passes the event source as
        // c, which is the component the mouse coordinates are relative to.
        popup.validate();
        popup.show(c, m.getX(), m.getY());
    }

    protected void dispatchEvent(final AWTEvent event) {
        // The event is always dispatched normally first and is never consumed here; the popup
        // handling that follows only runs for mouse events that the platform marks as popup
        // triggers, which can be a press or a release depending on the platform.
        super.dispatchEvent(event);
        if (!(event instanceof MouseEvent)) {
            return;
        }
        final MouseEvent mEvent = (MouseEvent) event;
        if (!mEvent.isPopupTrigger()) {
            return;
        }

        if (!(mEvent.getSource() instanceof Component))
            return;
        // Mouse coordinates are relative to the source, so this finds the innermost child under
        // the pointer; for example, a trigger on a panel at a point covered by a text field yields
        // that text field.
        final Component childComp = SwingUtilities.getDeepestComponentAt((Component) mEvent.getSource(), mEvent.getX(), mEvent.getY());
        if ((childComp instanceof JTextComponent)) {
            // If any menu is already open, the trigger is ignored for text components so that a
            // second popup is not stacked over the menu in use; the extensible branch below has no
            // such check.
            if (MenuSelectionManager.defaultManager().getSelectedPath().length > 0)
                return;
            createPopupMenu((JTextComponent) childComp);
            showPopup((Component) mEvent.getSource(), mEvent);
        } else if (childComp instanceof ExtensibleTextMenuItem) {
            createPopupMenu((ExtensibleTextMenuItem) childComp);
            showPopup((Component) mEvent.getSource(), mEvent);
        }
    }

    private String mouseEventToString(final int id) {
        switch (id) {
        case MouseEvent.MOUSE_CLICKED:
            return "Click"; //$NON-NLS-1$
        case MouseEvent.MOUSE_PRESSED:
            return "Pressed"; //$NON-NLS-1$
        case MouseEvent.MOUSE_RELEASED:
            return "Released"; //$NON-NLS-1$
        case MouseEvent.MOUSE_MOVED:
            return "Moved"; //$NON-NLS-1$
        case MouseEvent.MOUSE_ENTERED:
            return "Entered"; //$NON-NLS-1$
        case MouseEvent.MOUSE_EXITED:
            return "Exited"; //$NON-NLS-1$
        case MouseEvent.MOUSE_DRAGGED:
            return "Drag"; //$NON-NLS-1$
        case MouseEvent.MOUSE_WHEEL:
            return "Wheel"; //$NON-NLS-1$
        default:
            return Integer.toString(id);
        }
    }

    /**
     * A select all action
     *
     */
    public class SelectAllAction extends BasicAction {

        private static final long serialVersionUID = 87595L;

        /**
         * SelectAllAction constructor comment
         *
         * @param actionName
         * @param ico
         */
        public SelectAllAction(final String actionName, final Icon ico) {
            super(actionName, ico);
            // The accelerator is Meta+A when Platform.MAC_OS is set and Ctrl+A otherwise; the
            // other actions follow the same pattern with V, C and X.
            putValue(Action.ACCELERATOR_KEY, (Platform.MAC_OS ? KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK)));
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(final ActionEvent ae) {
            // Focus is taken back from the popup first so that the component is focused when its
            // whole text is selected.
            comp.requestFocusInWindow();
            comp.selectAll();
        }

        /**
         * {@inheritDoc}
         */
        public boolean isEnabled() {
            // Enabled only when there is text and it is not already all selected: with text "abc",
            // a selection of "ab" (2 < 3) or no selection enables it, while a selection of "abc"
            // disables it.
            return comp != null && comp.isEnabled() && comp.getText().length() > 0 && (comp.getSelectedText() == null || comp.getSelectedText().length() < comp.getText().length());
        }
    }

    /**
     * A paste action
     *
     */
    public class PasteAction extends BasicAction {
        private static final long serialVersionUID = 876548L;

        /**
         * PasteAction constructor comment
         *
         * @param actionName
         * @param ico
         */
        public PasteAction(final String actionName, final Icon ico) {
            super(actionName, ico);
            putValue(Action.ACCELERATOR_KEY, (Platform.MAC_OS ? KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK)));
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(final ActionEvent ae) {
            comp.requestFocusInWindow();
            comp.paste();
        }

        /**
         * {@inheritDoc}
         */
        public boolean isEnabled() {
            // The clipboard is read on every call, so the menu item reflects whatever the
            // clipboard holds at the moment it is asked.
            final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            final Transferable content = clipboard.getContents(null);
            // Pasting requires an enabled, editable component and clipboard content that can be
            // read as a string; an empty clipboard (null content) disables it.
            return (comp != null && comp.isEnabled() && comp.isEditable() && content != null && content.isDataFlavorSupported(DataFlavor.stringFlavor));
        }
    }

    /**
     * A copy action
     *
     */
    public class CopyAction extends BasicAction {
        private static final long serialVersionUID = 895763L;

        /**
         * CopyAction constructor comment
         *
         * @param actionName
         * @param ico
         */
        public CopyAction(final String actionName, final Icon ico) {
            super(actionName, ico);
            putValue(Action.ACCELERATOR_KEY, (Platform.MAC_OS ? KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK)));
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(final ActionEvent ae) {
            comp.requestFocusInWindow();
            comp.copy();
        }

        /**
         * {@inheritDoc}
         */
        public boolean isEnabled() {
            // Copy needs only a non-null selection, so it stays available in read-only components,
            // unlike cut.
            return (comp != null && comp.getSelectedText() != null);
        }
    }

    /**
     * A cut action
     *
     */
    public class CutAction extends BasicAction {
        private static final long serialVersionUID = 476535L;

        /**
         * CutAction constructor comment
         *
         * @param actionName
         * @param ico
         */
        public CutAction(final String actionName, final Icon ico) {
            super(actionName, ico);
            putValue(Action.ACCELERATOR_KEY, (Platform.MAC_OS ? KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK)));
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(final ActionEvent ae) {
            comp.requestFocusInWindow();
            comp.cut();
        }

        /**
         * {@inheritDoc}
         */
        public boolean isEnabled() {
            // Cut removes text, so unlike copy it also requires the component to be editable.
            return (comp != null && comp.isEditable() && comp.getSelectedText() != null);
        }
    }

    /**
     * Base action that serves a text component
     *
     */
    public abstract class BasicAction extends AbstractAction {

        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 485484L;

        /**
         * the text component served by this action
         */
        JTextComponent comp;

        /**
         * Creates a new BasicAction
         *
         * @param actionName
         * @param icon
         */
        public BasicAction(final String actionName, final Icon icon) {
            super(actionName, icon);
            // The name doubles as the short description, which menu items built from the action
            // show as their tooltip.
            putValue(AbstractAction.SHORT_DESCRIPTION, actionName);
        }

        /**
         * Sets the JTextComponent that handles events
         *
         * @param c
         */
        public void setTextComponent(final JTextComponent c) {
            // comp stays null until this is called; isEnabled in each subclass guards against
            // null, but actionPerformed does not.
            comp = c;
        }

        /**
         * {@inheritDoc}
         */
        public abstract void actionPerformed(ActionEvent arg0);
    }


}
