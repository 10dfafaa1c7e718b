/*
 * Shows the XBRL type of a file while a user browses a file chooser, through a read-only text
 * field, an icon, and two lists of the schemas and linkbases reported for the file. propertyChange
 * handles directory and selected-file changes: it cancels any running Task, shows an exploring
 * message, clears both lists and starts a new Task. Task identifies the file on a worker thread
 * through FastDocumentTypeIdentifier, and its done method then fills the lists, the text and the
 * icon. Most components are created lazily by getters that build them only once. When a
 * JFileChooser is resized, the split between the two lists is laid out again.
 */
package com.elbeno.xbrl.uitools.catalog;

import com.elbeno.xbrl.util.FastDocumentTypeIdentifier;
import com.elbeno.xbrl.util.XBRLDocumentContentExplorer;
import com.rs.xbrl.common.gui.GUIIcons;
import com.rs.xbrl.common.gui.JWikiButton;
import com.rs.xbrl.common.gui.JWikiDelegate;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

public class DocumentTypePanel extends JPanel implements PropertyChangeListener, ComponentListener {

  private static final long serialVersionUID = 1L;

  private javax.swing.JTextField jTextField = null;

  private javax.swing.JLabel jLabel = null;

  private javax.swing.JLabel jLabelSchemas = null;

  private javax.swing.JList<String> jListSchemas = null;

  private javax.swing.JLabel jLabelLinkbases = null;

  private javax.swing.JList<String> jListLinkbases = null;

  private javax.swing.JSplitPane jSplitPane = null;

  private javax.swing.JPanel jPanelTop = null;

  private javax.swing.JScrollPane jScrollPaneTaxonomies = null;

  private javax.swing.JPanel jPanelBottom = null;

  private javax.swing.JScrollPane jScrollPaneDown = null;

  private javax.swing.JPanel jPanel = null;

  private JWikiButton jWikiButton = null;

  private Task task = null;

  /**
   * This is built during field initialisation, before the constructor body runs initialize, so the
   * wiki button created there already has its page data; getInstance just returns this panel.
   */
  private JWikiDelegate.JWikiData WIKI_ADD_FILE_DIALOG_PAGE = new JWikiDelegate.JWikiData("Add_File", getInstance()); //$NON-NLS-1$

  private JLabel lblIcon;

  public DocumentTypePanel() {
    super();
    initialize();
  }

  private DocumentTypePanel getInstance() {
    return this;
  }

  /**
   * Lays out a two-column grid: the file type label in row 0, the read-only type field in row 1
   * and the icon beside both rows in column 1. The split pane with the two lists sits in row 2,
   * spans both columns and takes all extra space, and the wiki button row is at the bottom.
   */
  private void initialize() {
    this.setSize(300, 314);
    final GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.fill = java.awt.GridBagConstraints.VERTICAL;
    gridBagConstraints1.gridwidth = 1;
    gridBagConstraints1.gridheight = 4;
    gridBagConstraints1.weightx = 0.0D;
    gridBagConstraints1.weighty = 0.0D;
    gridBagConstraints1.gridy = 0;
    final GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.insets = new Insets(0, 5, 5, 5);
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.gridy = 3;
    final GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridwidth = 2;
    gridBagConstraints3.insets = new Insets(0, 5, 5, 5);
    gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints3.gridy = 2;
    gridBagConstraints3.weightx = 1.0;
    gridBagConstraints3.weighty = 1.0;
    gridBagConstraints3.gridx = 0;
    // The list labels are created here, before getJSplitPane builds the top and bottom panels that
    // add them; if those panels were built first, adding the still-null labels would fail.
    jLabelLinkbases = new JLabel();
    jLabelLinkbases.setText(Messages.getString("DocumentTypePanel.Linkbases.Text") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
    jLabelSchemas = new JLabel();
    jLabelSchemas.setText(Messages.getString("DocumentTypePanel.Taxonomies.Text") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
    final GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
    gridBagConstraints2.gridy = 0;
    jLabel = new JLabel();
    jLabel.setText(Messages.getString("DocumentTypePanel.FileType.Text") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
    final GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
    gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints11.gridy = 1;
    gridBagConstraints11.weightx = 1.0;
    gridBagConstraints11.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints11.insets = new Insets(0, 5, 5, 5);
    gridBagConstraints11.gridx = 0;
    this.setLayout(new GridBagLayout());
    this.setPreferredSize(new java.awt.Dimension(300, 314));
    this.add(jLabel, gridBagConstraints2);
    GridBagConstraints gbc_lblImage = new GridBagConstraints();
    gbc_lblImage.gridheight = 2;
    gbc_lblImage.insets = new Insets(5, 0, 5, 5);
    gbc_lblImage.gridx = 1;
    gbc_lblImage.gridy = 0;
    this.add(getLblIcon(), gbc_lblImage);
    this.add(getJTextField(), gridBagConstraints11);
    this.add(getJSplitPane(), gridBagConstraints3);
    this.add(getJPanel(), gridBagConstraints);
  }

  /**
   * Maps the explorer's file type to a localised description; any type other than the four XBRL
   * kinds gets the not-XBRL message.
   */
  private String getTypeDescription(XBRLDocumentContentExplorer xBRLDocumentContentExplorer) {
    switch (xBRLDocumentContentExplorer.getFileType()) {
      case INSTANCE:
        return Messages.getString("DocumentTypePanel.XBRL_Report"); //$NON-NLS-1$
      case IXBRL:
        return Messages.getString("DocumentTypePanel.IXBRL_Report"); //$NON-NLS-1$
      case TAXONOMY:
        return Messages.getString("DocumentTypePanel.XBRL_Taxonomy"); //$NON-NLS-1$
      case LINKBASE:
        return Messages.getString("DocumentTypePanel.XBRL_Linkbase"); //$NON-NLS-1$
      default:
        return Messages.getString("DocumentTypePanel.NotXBRL"); //$NON-NLS-1$
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    String prop = evt.getPropertyName();
    // Reacts only to the chooser's directory change and to the selected-file change, whose
    // property name is given here as a literal; all other chooser properties are ignored.
    if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop) || "SelectedFileChangedProperty".equals(prop)) { //$NON-NLS-1$
      // Cancelling the previous worker stops a slow identification from overwriting the result for
      // a newer selection, because done skips cancelled tasks.
      if (task != null && !task.isDone()) {
        task.cancel(true);
      }
      // The placeholder text and the emptied lists appear at once on the event thread while the
      // new Task runs. The casts hold because the list getters install DefaultListModel instances.
      getJTextField().setText(Messages.getString("DocumentTypePanel.Exploring")); //$NON-NLS-1$
      ((DefaultListModel<String>)getJListSchemas().getModel()).removeAllElements();
      ((DefaultListModel<String>)getJListLinkbases().getModel()).removeAllElements();
      // For a directory change the new value is the directory, which Task ignores; for a selection
      // change it is the selected file, which may be null.
      task = new Task(prop, (File)evt.getNewValue());
      task.execute();
    }
  }

  private javax.swing.JTextField getJTextField() {
    if (jTextField == null) {
      jTextField = new javax.swing.JTextField();
      jTextField.setEditable(false);
    }
    return jTextField;
  }

  /**
   * The four visible rows here and the six in the linkbase list set the lists' preferred heights,
   * which the split pane uses when its sizes are reset.
   */
  private javax.swing.JList<String> getJListSchemas() {
    if (jListSchemas == null) {
      jListSchemas = new JList<String>();
      jListSchemas.setModel(new DefaultListModel<String>());
      jListSchemas.setToolTipText(Messages.getString("DocumentTypePanel.jListSchemas.toolTipText")); //$NON-NLS-1$
      jListSchemas.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jListSchemas.setVisibleRowCount(4);
    }
    return jListSchemas;
  }

  private javax.swing.JList<String> getJListLinkbases() {
    if (jListLinkbases == null) {
      jListLinkbases = new JList<String>();
      jListLinkbases.setEnabled(true);
      jListLinkbases.setModel(new DefaultListModel<String>());
      jListLinkbases.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jListLinkbases.setVisibleRowCount(6);
    }
    return jListLinkbases;
  }

  /**
   * Puts the taxonomy list on top and the linkbase list below, with a proportional divider
   * position of 0.4 requested when the pane is created.
   */
  private javax.swing.JSplitPane getJSplitPane() {
    if (jSplitPane == null) {
      jSplitPane = new javax.swing.JSplitPane();
      jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
      jSplitPane.setDividerSize(5);
      jSplitPane.setDividerLocation(0.4D);
      jSplitPane.setBottomComponent(getJPanelBottom());
      jSplitPane.setTopComponent(getJPanelTop());
    }
    return jSplitPane;
  }

  /**
   * The label goes to the next relative cell, which is row 0 because it is the first component,
   * and the scrolling list goes in row 1 and fills all remaining space.
   */
  private javax.swing.JPanel getJPanelTop() {
    if (jPanelTop == null) {
      final GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints5.weighty = 1.0;
      gridBagConstraints5.gridx = 0;
      gridBagConstraints5.gridy = 1;
      gridBagConstraints5.weightx = 1.0;
      final GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints6.gridx = -1;
      gridBagConstraints6.gridy = -1;
      gridBagConstraints6.insets = new Insets(0, 5, 0, 5);
      jPanelTop = new javax.swing.JPanel();
      jPanelTop.setLayout(new GridBagLayout());
      jPanelTop.add(jLabelSchemas, gridBagConstraints6);
      jPanelTop.add(getJScrollPaneTaxonomies(), gridBagConstraints5);
    }
    return jPanelTop;
  }

  private javax.swing.JScrollPane getJScrollPaneTaxonomies() {
    if (jScrollPaneTaxonomies == null) {
      jScrollPaneTaxonomies = new javax.swing.JScrollPane();
      jScrollPaneTaxonomies.setViewportView(getJListSchemas());
    }
    return jScrollPaneTaxonomies;
  }

  /**
   * Built the same way as the top panel, but with the linkbase label and list.
   */
  private javax.swing.JPanel getJPanelBottom() {
    if (jPanelBottom == null) {
      final GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints7.weighty = 1.0;
      gridBagConstraints7.gridx = 0;
      gridBagConstraints7.gridy = 1;
      gridBagConstraints7.weightx = 1.0;
      final GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints8.gridx = -1;
      gridBagConstraints8.gridy = -1;
      gridBagConstraints8.insets = new Insets(0, 5, 0, 5);
      jPanelBottom = new javax.swing.JPanel();
      jPanelBottom.setLayout(new GridBagLayout());
      jPanelBottom.add(jLabelLinkbases, gridBagConstraints8);
      jPanelBottom.add(getJScrollPaneDown(), gridBagConstraints7);
    }
    return jPanelBottom;
  }

  private javax.swing.JScrollPane getJScrollPaneDown() {
    if (jScrollPaneDown == null) {
      jScrollPaneDown = new javax.swing.JScrollPane();
      jScrollPaneDown.setViewportView(getJListLinkbases());
    }
    return jScrollPaneDown;
  }

  @Override
  public void componentHidden(ComponentEvent e) {}

  @Override
  public void componentMoved(ComponentEvent e) {}

  /**
   * Only resize events whose source is a JFileChooser reset the divider to the lists' preferred
   * sizes.
   */
  @Override
  public void componentResized(ComponentEvent e) {
    if (e.getComponent() instanceof JFileChooser) {
      getJSplitPane().resetToPreferredSizes();
    }
  }

  @Override
  public void componentShown(ComponentEvent e) {}

  /**
   * A right-aligned row with no gaps that holds only the wiki help button.
   */
  private JPanel getJPanel() {
    if (jPanel == null) {
      jPanel = new JPanel();
      FlowLayout fl_jPanel = new FlowLayout(FlowLayout.RIGHT);
      fl_jPanel.setVgap(0);
      fl_jPanel.setHgap(0);
      jPanel.setLayout(fl_jPanel);
      jPanel.add(getJWikiButton(), null);
    }
    return jPanel;
  }

  private JWikiButton getJWikiButton() {
    if (jWikiButton == null) {
      jWikiButton = new JWikiButton(WIKI_ADD_FILE_DIALOG_PAGE);
    }
    return jWikiButton;
  }

  /**
   * Starts with the not-XBRL icon at 64 by 64 pixels until a Task sets another one.
   */
  private JLabel getLblIcon() {
    if (lblIcon == null) {
      lblIcon = new JLabel(GUIIcons.getIcon("XBRLFileIconNoXBRL",64,64)); //$NON-NLS-1$
    }
    return lblIcon;
  }

  /**
   * Worker for a single chooser event. doInBackground runs off the event thread and only fills the
   * fields below; done, which SwingWorker runs on the event thread, copies them into the
   * components.
   */
  private class Task extends SwingWorker<Void,Void> {

    /**
     * Set once a recognised property has been handled; while it is false, done changes nothing.
     */
    private boolean update = false;

    private String text = null;

    private String prop;

    private File value;

    private ArrayList<String> aSchemas = null;

    private ArrayList<String> aLinkbases = null;

    /**
     * The default icon, which stays in place for a directory change because that branch never
     * replaces it.
     */
    private Icon icon = GUIIcons.getIcon("XBRLFileIconNoXBRL",64,64); //$NON-NLS-1$

    Task(String prop, File value) {
      super();
      this.prop = prop;
      this.value = value;
    }

    @Override
    public Void doInBackground() {
      XBRLDocumentContentExplorer xbrldd;
      // A directory change clears the display, leaving empty text, empty lists and the default
      // icon.
      if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
        text = ""; //$NON-NLS-1$
        aSchemas = null;
        aLinkbases = null;
        update = true;
      } else if ("SelectedFileChangedProperty".equals(prop)) { //$NON-NLS-1$
        // A null file resets the display in the same way as a directory change.
        if (value != null) {
          // Identification happens here on the worker thread, which keeps this work off the event
          // thread; the detected type picks both the description and the icon.
          xbrldd = FastDocumentTypeIdentifier.getDocumentType(value);
          String tDesc = getTypeDescription(xbrldd);
          text = tDesc;
          aSchemas = xbrldd.getSchemas();
          aLinkbases = xbrldd.getLinkbases();
          switch (xbrldd.getFileType()) {
            case INSTANCE:
              icon = GUIIcons.getIcon("XBRLFileIconReport", 64, 64); //$NON-NLS-1$
              break;
            case IXBRL:
              icon = GUIIcons.getIcon("XBRLFileIconIXBRL", 64, 64); //$NON-NLS-1$
              break;
            case TAXONOMY:
              icon = GUIIcons.getIcon("XBRLFileIconTaxonomy", 64, 64); //$NON-NLS-1$
              break;
            case LINKBASE:
              icon = GUIIcons.getIcon("XBRLFileIconLinkbase", 64, 64); //$NON-NLS-1$
              break;
            default:
              icon = GUIIcons.getIcon("XBRLFileIconNoXBRL", 64, 64); //$NON-NLS-1$
              break;
          }
        } else {
          text = ""; //$NON-NLS-1$
          aSchemas = null;
          aLinkbases = null;
          icon = GUIIcons.getIcon("XBRLFileIconNoXBRL", 64, 64); //$NON-NLS-1$
        }
        update = true;
      }
      return null;
    }

    @Override
    public void done() {
      // Results are applied only if this task was not cancelled by a newer event and the panel is
      // still on screen. Each list is cleared again before it is refilled, and a null list leaves
      // its list empty.
      if (update && !isCancelled() && DocumentTypePanel.this.isShowing()) {
        DefaultListModel<String> mSch = (DefaultListModel<String>)getJListSchemas().getModel();
        mSch.removeAllElements();
        if (aSchemas != null) {
          for (String str : aSchemas) {
            mSch.addElement(str);
          }
        }
        DefaultListModel<String> mLbx = (DefaultListModel<String>)getJListLinkbases().getModel();
        mLbx.removeAllElements();
        if (aLinkbases != null) {
          for (String str : aLinkbases) {
            mLbx.addElement(str);
          }
        }
        getJTextField().setText(text);
        getLblIcon().setIcon(icon);
        DocumentTypePanel.this.repaint();
      }
    }
  }
}
