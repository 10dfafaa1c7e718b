package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.XMLFragment;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.xml.namespace.QName;

/**
 * An editor class that deals with HTML wrapped XML Fragments for some specific cases.
 *
 */
public class XMLFragmentCellEditor extends DefaultCellEditor {
    /**
     * Only fragments with this exact namespace and local name get a link; all other values are not
     * editable here.
     */
    private static final QName refURIQName = new QName("http://www.xbrl.org/2006/ref", "URI");
    private JTextPane pane = null;

    private static final Border DEFAULT_NO_FOCUS_BORDER = new EmptyBorder(0, 0, 0, 0);
    protected static Border noFocusBorder = DEFAULT_NO_FOCUS_BORDER;

    private static final long serialVersionUID = -1238912069164265952L;

    public XMLFragmentCellEditor() {
        super(new JTextField());
        pane = new JTextPane();
        pane.setOpaque(true);
        pane.setBorder(getNoFocusBorder());
        // Replaces DefaultCellEditor's delegate so that setting and reading the editor value go to
        // the HTML pane, not to the text field passed to the superclass.
        delegate = new EditorDelegate() {
            private static final long serialVersionUID = -6235252041507608135L;

            public void setValue(Object value) {
                pane.setText((value != null) ? value.toString() : "");
            }

            public Object getCellEditorValue() {
                return pane.getText();
            }
        };
        pane.setContentType("text/html");
        // A JEditorPane fires hyperlink events only when it is not editable, so the pane must stay
        // read-only; making it unfocusable keeps it from taking keyboard focus from the table.
        pane.setEditable(false);
        pane.setFocusable(false);
        pane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    try {
                        // Failures to open the link are swallowed, so a bad URI or a missing
                        // browser leaves the cell unchanged.
                        Desktop.getDesktop().browse(e.getURL().toURI());
                    } catch (IOException | URISyntaxException e1) {
                    }
                }
            }
        });
    }

    private Border getNoFocusBorder() {
        return noFocusBorder;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Returns null for any other value; isCellEditable only admits cells that pass this same
        // check.
        if (value instanceof XMLFragment) {
            XMLFragment fragment = (XMLFragment) value;
            if (refURIQName.equals(fragment.getNodeName())) {
                String stringValue = fragment.getStringValue();
                if (stringValue != null) {
                    // The fragment's string value becomes the href, and the visible link text
                    // comes from the messages bundle.
                    pane.setText("<a href=\"" + stringValue + "\">" + Messages.getString("XMLFragmentCellRenderer.Browser") + "</a>");
                    return pane;
                }
            }
        }
        return null;
    }

    /**
     * Only mouse events can start editing, so keyboard or programmatic edit requests always return
     * false. The source is assumed to be a JTable, and the cell is found from the click point.
     */
    public boolean isCellEditable(EventObject event) {
        if (event instanceof MouseEvent) {
            JTable table = (JTable) event.getSource();
            Object value = table.getValueAt(table.rowAtPoint(((MouseEvent) event).getPoint()), table.columnAtPoint(((MouseEvent) event).getPoint()));
            if (value instanceof XMLFragment) {
                XMLFragment fragment = (XMLFragment) value;
                if (refURIQName.equals(fragment.getNodeName())) {
                    String stringValue = fragment.getStringValue();
                    if (stringValue != null) {
                        return true;
                    }
                }
            }

        }
        return false;
    }
}
