/*
 * Shows a modal dialog that lists the members of one dimension's domain as a checkbox tree, where
 * each checkbox writes straight into its member's visibility flag. setDimensionAndRole fills the
 * read-only name field and gives the dimension and role to the root node. The custom model then
 * asks the nodes for their children, which are built fresh from the member domains on each
 * request. Hovering starts an editor on the member row under the pointer, so one click toggles it.
 * Checking cascades down to descendants and up to ancestors, while unchecking cascades only down.
 * OK or Cancel records a status and disposes the dialog.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.MemberInfo;
import com.elbeno.xbrl.dts.MemberVisibilityService;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DimensionMemberVisibilityEditor extends JDialog {

	private static Logger log = LogManager.getLogger(DimensionMemberVisibilityEditor.class);

	private static final long serialVersionUID = 2132198756833045578L;
	/**
	 * Values returned by getStatus. status starts at CANCEL, so closing the window through its
	 * frame also reads as a cancel.
	 */
	public static final int OK = 0;
	public static final int CANCEL = -1;
	private int status = CANCEL;

	private JTextField textField;
	private JButton btnOk;
	private JButton btnCancel;
	private JPanel panel;
	private transient Action actionOk;
	private transient Action actionCancel;
	private JTree tree;
	private JScrollPane scrollPane;
	
	/**
	 * Shared by the checkboxes, the editor label and the non-leaf cell components. The menu and
	 * its single expand action are built on the first popup trigger and reused afterwards.
	 */
	private transient MouseAdapter mouseAdapterPopupMenu = new MouseAdapter() {
		private JPopupMenu rightClickMenu = null;
		private Action expandAction = null;
		
		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		// Popup triggers arrive on press on some platforms and on release on others, so both
		// handlers route here.
		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
			}
		}
		
		private JPopupMenu getPopupMenu() {
			if (rightClickMenu == null) {
				rightClickMenu = new JPopupMenu();
				rightClickMenu.add(new JMenuItem(getExpandAction()));
			}
			
			return rightClickMenu;
		}
		
		private Action getExpandAction() {
			if (expandAction == null) {
				expandAction = new AbstractAction() {

					private static final long serialVersionUID = -1690365815146748222L;

					@Override
					public void actionPerformed(ActionEvent e) {
						expandAll();
					}

					private void expandAll() {
						// Expands from the path currently being edited, which the hover logic
						// keeps on the row under the pointer. When the tree is not editing, the
						// path is null and nothing happens.
						expandAll(getTree().getEditingPath());
					}
					
					// Expands the given path, then recurses into a child path for each child
					// returned by the node's own getChildAt, opening the whole subtree depth
					// first.
					private void expandAll(TreePath path) {
						if (path != null) {
							getTree().expandPath(path);
							TreeNode node = (TreeNode) path.getLastPathComponent();
							int n = node.getChildCount();
							for (int i=0; i<n; i++) {
								expandAll(path.pathByAddingChild(node.getChildAt(i)));
							}
						}
					}
				};
				
				expandAction.putValue(Action.NAME, Messages.getString("DimensionMemberVisibilityEditor.tree.expandMenu")); //$NON-NLS-1$
				expandAction.putValue(Action.SHORT_DESCRIPTION, Messages.getString("DimensionMemberVisibilityEditor.tree.expandMenuToolTip")); //$NON-NLS-1$
			}
			
			return expandAction;
		}
	};

	private Component horizontalGlue;
	
	/**
	 * Create the dialog.
	 */
	public DimensionMemberVisibilityEditor(Frame parent) {
		// Modal, so setVisible on this dialog blocks until one of the actions disposes it.
		super(parent, true);
		// Closing through the window frame disposes the dialog without touching status, which
		// therefore stays CANCEL.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(new Dimension(450, 300));
		initialize();
		
		setLocation(ExceptionDialog.relativePosition(parent));
	}

	private void initialize() {
		setTitle(Messages.getString("DimensionMemberVisibilityEditor.this.title")); //$NON-NLS-1$
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0};
		// Column 1 (the text field) and row 1 (the tree) carry weight 1, so they absorb all extra
		// width and height on resize.
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);
		
		JLabel lblNewLabel = new JLabel(Messages.getString("DimensionMemberVisibilityEditor.lblNewLabel.text")); //$NON-NLS-1$
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.anchor = GridBagConstraints.EAST;
		gbc_lblNewLabel.insets = new Insets(5, 5, 5, 5);
		gbc_lblNewLabel.gridx = 0;
		gbc_lblNewLabel.gridy = 0;
		getContentPane().add(lblNewLabel, gbc_lblNewLabel);
		GridBagConstraints gbc_textField = new GridBagConstraints();
		gbc_textField.insets = new Insets(5, 0, 5, 5);
		gbc_textField.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField.gridx = 1;
		gbc_textField.gridy = 0;
		getContentPane().add(getTextField(), gbc_textField);
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		// The tree spans both columns beneath the label and name field.
		gbc_scrollPane.gridwidth = 2;
		gbc_scrollPane.insets = new Insets(0, 5, 5, 5);
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 1;
		getContentPane().add(getScrollPane(), gbc_scrollPane);
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.gridwidth = 2;
		gbc_panel.insets = new Insets(0, 5, 5, 5);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 2;
		getContentPane().add(getPanel(), gbc_panel);
	}

	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton(Messages.getString("DimensionMemberVisibilityEditor.btnOk.text")); //$NON-NLS-1$
			// setAction replaces the button text with the action's NAME, which is the same
			// message.
			btnOk.setAction(getActionOk());
			// Calling getBtnCancel here creates the cancel button first if needed. Copying its
			// preferred size gives both buttons the same size.
			btnOk.setPreferredSize(getBtnCancel().getPreferredSize());
		}
		
		return this.btnOk;
	}
	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton(Messages.getString("DimensionMemberVisibilityEditor.btnCancel.text")); //$NON-NLS-1$
			btnCancel.setAction(getActionCancel());
		}
		
		return this.btnCancel;
	}
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setBorder(null);
			GridBagLayout gridBagLayout = new GridBagLayout();
			gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0};
			gridBagLayout.rowWeights = new double[]{0.0};
			panel.setLayout(gridBagLayout);
			
			GridBagConstraints gbc_horizontalGlue = new GridBagConstraints();
			// The glue takes all extra width, which pushes the two buttons to the right edge.
			gbc_horizontalGlue.weightx = 1.0;
			gbc_horizontalGlue.insets = new Insets(0, 0, 0, 5);
			gbc_horizontalGlue.gridx = 0;
			gbc_horizontalGlue.gridy = 0;
			panel.add(getHorizontalGlue(), gbc_horizontalGlue);
			GridBagConstraints gbc_btnOk = new GridBagConstraints();
			gbc_btnOk.insets = new Insets(0, 0, 0, 5);
			gbc_btnOk.gridx = 1;
			gbc_btnOk.gridy = 0;
			panel.add(getBtnOk(), gbc_btnOk);
			GridBagConstraints gbc_btnClose = new GridBagConstraints();
			gbc_btnClose.gridx = 2;
			gbc_btnClose.gridy = 0;
			panel.add(getBtnCancel(), gbc_btnClose);
		}
		
		return this.panel;
	}

	private Action getActionOk() {
		if (actionOk == null) {
			actionOk = new SwingActionOk();
		}
		return actionOk;
	}
	private Action getActionCancel() {
		if (actionCancel == null) {
			actionCancel = new SwingActionCancel();
		}
		return actionCancel;
	}
	public int getStatus() {
		return status;
	}
	
	/**
	 * Must run after initialize has created textField, which the constructor ensures. The role is
	 * needed once the root builds children, because it reads the role-and-arcrole URI there.
	 * nodeStructureChanged makes the tree drop its old child rows and query the root again.
	 */
	public void setDimensionAndRole(com.elbeno.xbrl.dts.Dimension<?> dimension, XBRLRoleType role) {
		textField.setText(dimension.getDimensionName());
		DimensionTreeModelVisibility treeModel = (DimensionTreeModelVisibility) getTree().getModel();
		DimensionTreeNodeVisibility root = (DimensionTreeNodeVisibility) treeModel.getRoot();
		root.setDimensionAndRole(dimension, role);
		treeModel.nodeStructureChanged(root);
	}
	
	protected JTextField getTextField() {
		if (textField == null) {
			textField = new JTextField();
			// Display only: not focusable, not editable and disabled. The background and disabled
			// text colours are reset to the normal text field colours so the field does not look
			// greyed out.
			textField.setFocusable(false);
			textField.setBackground(UIManager.getColor("TextField.background")); //$NON-NLS-1$
			textField.setEditable(false);
			textField.setEnabled(false);
			textField.setDisabledTextColor(UIManager.getColor("TextField.foreground")); //$NON-NLS-1$
			textField.setColumns(10);
		}
		
		return this.textField;
	}
	protected JTree getTree() {
		if (tree == null) {
			tree = new JTree() {
				private static final long serialVersionUID = -8729414296967788652L;

				@Override
				public boolean isPathEditable(TreePath path) {
					// Only member rows can be edited, so the root dimension row never gets the
					// checkbox editor.
					return (path.getLastPathComponent() instanceof DimensionMemberTreeNodeVisibility);
				}
			};
			
			// Installs the UI variant that starts editing without scrolling, since the hover logic
			// starts editors constantly.
			tree.setUI(new LocalTreeUI());
			MouseAdapter treeMouseAdapter = new MouseAdapter() {

				// Last row path seen under the pointer. Each new location is compared with it so
				// editors switch only when the pointer crosses into another row.
				private TreePath oldPath = null;
				
				@Override
				public void mouseMoved(MouseEvent e) {
					maySwitchEditors(e);
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					maySwitchEditors(e);
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					oldPath = null;
					maySwitchEditors(e);
				}

				@Override
				public void mouseExited(MouseEvent e) {
					maySwitchEditors(e);
					oldPath = null;
				}

				// Moves the live editor to the row under the pointer. The steps are: ignore moves
				// within the same row, stop or cancel the current editor, then start editing the
				// new row if it is a member row. This is what lets one click toggle a checkbox
				// without a prior click to start editing.
				private void maySwitchEditors(MouseEvent e) {
					if (e.getPoint() == null) {
						return;
					}
					
					TreePath newPath = tree.getPathForLocation(e.getX(), e.getY());
					
					// Didn't change the path.
					if (newPath == null && oldPath == null) {
						return;
					}
					if (newPath != null && newPath.equals(oldPath)) {
						return;
					}
					oldPath = newPath;
					
					TreePath editingPath = null;
					if (tree.isEditing()) {
						editingPath = tree.getEditingPath();
					}
					
					// Already editing that path.
					if (newPath != null && editingPath != null&& editingPath.equals(newPath)) {
						return;
					}

					// The current editor is ended before a new one starts, by stopping it or by
					// cancelling it if it refuses to stop. This class's editor always reports
					// itself fully engaged, so it is always ended here.
					if (tree.isEditing()) {
						TreeCellEditor cellEditor = tree.getCellEditor();
						if (cellEditor instanceof TwoStageTreeCellEditor) {
							if (((TwoStageTreeCellEditor)cellEditor).isFullyEngaged()) {
								if (!cellEditor.stopCellEditing()) {
									cellEditor.cancelCellEditing();
								}
							}
						}
					}
					if (newPath != null) {
						// Only member rows pass isPathEditable, so moving onto the root row leaves
						// no editor active.
						if (!tree.isEditing() && tree.isPathEditable(newPath)) {
							tree.startEditingAtPath(newPath);
						}
					}
				}
			};
			
			tree.setOpaque(false);
			// The tree is non-opaque with the control colour, matching the cell backgrounds chosen
			// by the renderer.
			tree.setBackground(UIManager.getColor("control")); //$NON-NLS-1$
			DimensionTreeModelVisibility treeModel = new DimensionTreeModelVisibility();
			tree.setModel(treeModel);
			CheckBoxNodeRendererEditor cellRendererEditor = new CheckBoxNodeRendererEditor();
			tree.setCellRenderer(cellRendererEditor);
			tree.setCellEditor(cellRendererEditor);
			// JTree substitutes an empty selection model for null, so no row can be selected and
			// cells are drawn with sel false.
			tree.setSelectionModel(null);
			tree.setEditable(true);
			// Only a motion listener is registered, so hovering is what moves the editor from row
			// to row.
			tree.addMouseMotionListener(treeMouseAdapter);
			
			// Registration makes the tree show the tooltip of each rendered component, which the
			// renderer sets to the node text.
			ToolTipManager.sharedInstance().registerComponent(tree);
		}
		
		return this.tree;
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getTree());
		}
		
		return this.scrollPane;
	}

	private Component getHorizontalGlue() {
		if (horizontalGlue == null) {
			horizontalGlue = Box.createHorizontalGlue();
		}
		
		return this.horizontalGlue;
	}
	
	private class SwingActionCancel extends AbstractAction {
		private static final long serialVersionUID = -6172729530175769977L;
		public SwingActionCancel() {
			putValue(NAME, Messages.getString("DimensionMemberVisibilityEditor.btnCancel.text")); //$NON-NLS-1$
		}
		public void actionPerformed(ActionEvent e) {
			// The status is set before dispose, so the code that showed the modal dialog can read
			// it once setVisible returns.
			status = CANCEL;
			dispose();
		}
	}
	
	/**
	 * Starts editing at a path without the default step of scrolling it into view, so hovering
	 * near an edge does not move the view. Null paths and paths hidden under collapsed parents are
	 * ignored.
	 */
	private class LocalTreeUI extends BasicTreeUI {
		@Override
		public void startEditingAtPath(JTree tree, TreePath path) {
			if(path != null && tree.isVisible(path)) {
				startEditing(path, null);
			}
		}
	}
	
	private class SwingActionOk extends AbstractAction {
		private static final long serialVersionUID = -1696678944464384604L;

		public SwingActionOk() {
			putValue(NAME, Messages.getString("DimensionMemberVisibilityEditor.btnOk.text")); //$NON-NLS-1$
		}
		public void actionPerformed(ActionEvent e) {
			// Same ordering as cancel: status first, then dispose ends the modal wait.
			status = OK;
			dispose();
		}
	}

	/**
	 * Lets the hover logic ask whether the active editor may be ended when the pointer leaves its
	 * row.
	 */
	public interface TwoStageTreeCellEditor extends TreeCellEditor {
		public boolean isFullyEngaged();
	}
	
	/**
	 * One instance serves as both renderer and editor. Member rows use separate checkbox-and-label
	 * panels for painting and for editing, so painting other rows never disturbs the live editor.
	 * Every other node falls back to the default renderer or the default editor.
	 */
	private class CheckBoxNodeRendererEditor extends AbstractCellEditor implements TreeCellRenderer, TwoStageTreeCellEditor {

		private static final long serialVersionUID = 5878428451559787281L;

		private JCheckBox chkRenderer = new JCheckBox();
		private JCheckBox chkEditor = new JCheckBox();
		/**
		 * The panel reports itself as showing and as a validation root wherever it sits.
		 * Revalidation caused by changes to its label or checkbox therefore stops at the panel.
		 */
		private JPanel panelEditor = new JPanel() {
			private static final long serialVersionUID = -6291068950039025929L;

			@Override
			public boolean isShowing() {
				return true;
			};
			
			@Override
			public boolean isValidateRoot() {
				return true;
			};
		};
		private JLabel labelEditor = new JLabel();
		private JPanel panelRenderer = new JPanel() {
			private static final long serialVersionUID = -6291068950039025929L;

			@Override
			public boolean isShowing() {
				return true;
			};
			
			@Override
			public boolean isValidateRoot() {
				return true;
			};
		};
		private JLabel labelRenderer = new JLabel();
		private DefaultTreeCellRenderer nonLeafRenderer = new DefaultTreeCellRenderer();
		/**
		 * Built with the tree field, which getTree assigns before creating this class, so the tree
		 * is already set here.
		 */
		private transient DefaultTreeCellEditor defaultEditor = new DefaultTreeCellEditor(tree, nonLeafRenderer);
		private Color selectionForeground, selectionBackground, textForeground, textBackground;
		/**
		 * Member node most recently given to the editor, or null when the editor was last asked
		 * for a non-member node. The item listener and getCellEditorValue both read it.
		 */
		private DimensionMemberTreeNodeVisibility cacheValue = null;
		/**
		 * Runs when the user toggles the editor checkbox. It applies the new state with
		 * descendants included and a fresh processed set, then repaints so other rows showing the
		 * same members pick up the change.
		 */
		private transient ItemListener itemListener = e -> {
			cacheValue.setVisible(e.getStateChange() == ItemEvent.SELECTED, true, new HashSet<>());
			getTree().invalidate();
			getTree().repaint();
		};
		
		public CheckBoxNodeRendererEditor() {
			Font fontValue = UIManager.getFont("Tree.font"); //$NON-NLS-1$
			// Tree.font may be absent from the look and feel, in which case the labels keep their
			// default font.
			if (fontValue != null) {
				labelEditor.setFont(fontValue);
				labelRenderer.setFont(fontValue);
			}

			chkRenderer.setFocusable(false);
			// Right-clicking a checkbox opens the expand menu for the row being edited.
			chkRenderer.addMouseListener(mouseAdapterPopupMenu);
			
			chkEditor.setFocusable(false);
			chkEditor.addMouseListener(mouseAdapterPopupMenu);
			chkEditor.addItemListener(itemListener);
			
			labelEditor.setFocusable(false);
			labelRenderer.setFocusable(false);
			
			panelEditor.setFocusable(false);
			panelRenderer.setFocusable(false);
			
			labelEditor.setOpaque(false);
			labelRenderer.setOpaque(false);

			selectionForeground = UIManager.getColor("Tree.selectionForeground"); //$NON-NLS-1$
			// Both backgrounds use the control colour, so rows blend with the tree background.
			selectionBackground = UIManager.getColor("control"); //$NON-NLS-1$
			textForeground = UIManager.getColor("Tree.textForeground"); //$NON-NLS-1$
			textBackground = UIManager.getColor("control"); //$NON-NLS-1$

			FlowLayout flowLayoutRenderer = new FlowLayout(FlowLayout.LEADING, 5, 0);
			FlowLayout flowLayoutEditor = new FlowLayout(FlowLayout.LEADING, 5, 0);
			panelEditor.setLayout(flowLayoutEditor);
			panelRenderer.setLayout(flowLayoutRenderer);

			panelEditor.add(chkEditor);
			panelRenderer.add(chkRenderer);

			panelEditor.add(labelEditor);
			panelRenderer.add(labelRenderer);

			labelEditor.addMouseListener(mouseAdapterPopupMenu);
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			Component component = null;
			if (value instanceof DimensionMemberTreeNodeVisibility) {
				// Label text and tooltip both come from the node's toString. Focus is passed as
				// false.
				String stringValue = tree.convertValueToText(value, sel, expanded, leaf, row, false);
				labelRenderer.setText(stringValue);
				labelRenderer.setToolTipText(stringValue);
				labelRenderer.setIcon(((DimensionMemberTreeNodeVisibility)value).getIcon());
				chkRenderer.setEnabled(tree.isEnabled());
				if (sel) {
					chkRenderer.setBackground(selectionBackground);
					panelRenderer.setBackground(selectionBackground);
					labelRenderer.setBackground(selectionBackground);
					chkRenderer.setForeground(selectionForeground);
					panelRenderer.setForeground(selectionForeground);
					labelRenderer.setForeground(selectionForeground);
				}
				else {
					chkRenderer.setBackground(textBackground);
					panelRenderer.setBackground(textBackground);
					labelRenderer.setBackground(textBackground);
					chkRenderer.setForeground(textForeground);
					panelRenderer.setForeground(textForeground);
					labelRenderer.setForeground(textForeground);
				}
				if (value instanceof DimensionMemberTreeNodeVisibility) {
					chkRenderer.setSelected(((DimensionMemberTreeNodeVisibility)value).isVisible());
				}
				component = panelRenderer;
			}
			else if (value instanceof DimensionTreeNodeVisibility) {
				// The dimension root is drawn with the default renderer plus the dimension icon,
				// and is made opaque so the control background shows behind it.
				component = nonLeafRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				component.setBackground(textBackground);
				if (component instanceof JLabel) {
					((JLabel)component).setIcon(IconsHandler.getIcon(DimensionElementsHandler.getDimensionElement()));
					String stringValue = tree.convertValueToText(value, sel, expanded, leaf, row, false);
					((JLabel)component).setToolTipText(stringValue);
					((JLabel)component).setOpaque(true);
				}
			}
			else {
				component = nonLeafRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				component.setBackground(textBackground);
			}
			// The same component instances are returned for many rows. Removing the listener
			// before adding it keeps at most one copy attached, and only non-leaf rows get the
			// expand popup.
			component.removeMouseListener(mouseAdapterPopupMenu);
			if (value instanceof TreeNode) {
				if (!((TreeNode)value).isLeaf()) {
					component.addMouseListener(mouseAdapterPopupMenu);
				}
			}
			
			return component;
		}

		@Override
		public Object getCellEditorValue() {
			// Returns the member being edited, or null when a non-member node was given to the
			// editor.
			if (cacheValue == null) {
				return null;
			}
			return cacheValue.getUserObject();
		}
		
		@Override
		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row) {
			// Cached so the item listener knows which member a toggle applies to.
			if (value instanceof DimensionMemberTreeNodeVisibility) {
				cacheValue = (DimensionMemberTreeNodeVisibility)value;
			}
			else {
				cacheValue = null;
			}
			
			Component component = null;
			if (value instanceof DimensionMemberTreeNodeVisibility) {
				String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, false);
				labelEditor.setText(stringValue);
				labelEditor.setToolTipText(stringValue);
				labelEditor.setIcon(((DimensionMemberTreeNodeVisibility)value).getIcon());
				chkEditor.setEnabled(tree.isEnabled());
				if (selected) {
					chkEditor.setForeground(selectionForeground);
					labelEditor.setForeground(selectionForeground);
					panelEditor.setForeground(selectionForeground);
					chkEditor.setBackground(selectionBackground);
					labelEditor.setBackground(selectionBackground);
					panelEditor.setBackground(selectionBackground);
				}
				else {
					chkEditor.setForeground(textForeground);
					labelEditor.setForeground(textForeground);
					panelEditor.setForeground(textForeground);
					chkEditor.setBackground(textBackground);
					labelEditor.setBackground(textBackground);
					panelEditor.setBackground(textBackground);
				}
				if (value instanceof DimensionMemberTreeNodeVisibility) {
					// Only reflect the current state; this must not change the member visibility.
					chkEditor.removeItemListener(itemListener);
					chkEditor.setSelected(((DimensionMemberTreeNodeVisibility)value).isVisible());
					chkEditor.addItemListener(itemListener);
				}
				component = panelEditor;
				
			}
			else if (value instanceof DimensionTreeNodeVisibility) {
				// Non-member nodes use the default editor, and the root gets the same icon and
				// tooltip treatment as in the renderer.
				component = defaultEditor.getTreeCellEditorComponent(tree, value, selected, expanded, leaf, row);
				component.setBackground(textBackground);
				if (component instanceof JLabel) {
					((JLabel)component).setIcon(IconsHandler.getIcon(DimensionElementsHandler.getDimensionElement()));
					String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, false);
					((JLabel)component).setToolTipText(stringValue);
					((JLabel)component).setOpaque(true);
				}
			}
			else {
				component = defaultEditor.getTreeCellEditorComponent(tree, value, selected, expanded, leaf, row);
				component.setBackground(textBackground);
			}
			component.removeMouseListener(mouseAdapterPopupMenu);
			if (value instanceof TreeNode) {
				if (!((TreeNode)value).isLeaf()) {
					component.addMouseListener(mouseAdapterPopupMenu);
				}
			}

			return component;
		}

		@Override
		public boolean isFullyEngaged() {
			// Always true, so the hover logic ends this editor whenever the pointer moves to
			// another row.
			return true;
		}
	}
	
	/**
	 * Wraps one Member. Its children are not stored but derived on demand from the member's
	 * domain, so each getChildAt call returns a new node object with this node as its parent.
	 */
	private class DimensionMemberTreeNodeVisibility extends DefaultMutableTreeNode {
		
		private static final long serialVersionUID = -7054700526506332845L;

		public DimensionMemberTreeNodeVisibility(Member<?> member) {
			super(member);
		}
		
		@Override
		public String toString() {
			// Text used by convertValueToText for the row label and tooltip.
			if (getUserObject() == null) {
				return "null"; //$NON-NLS-1$
			}
			return getUserObject().toString();
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public int getChildCount() {
			Member<Object> member = (Member<Object>) getUserObject();
			
			if (member == null) {
				return 0;
			}
			
			// A member without a domain collection counts as having no children.
			Collection<Member<Object>> domainMembers = member.getDomain();
			if (domainMembers == null) {
				return 0;
			}
			
			return domainMembers.size();
		}
		
		@Override
		public TreeNode getChildAt(int childIndex) {
			
			// Walks the domain iterator childIndex + 1 times and keeps the last element. For index
			// 2, next is called three times and the third member is used. An index at or past the
			// domain size ends in NoSuchElementException from the iterator.
			@SuppressWarnings("unchecked")
			Iterator<Member<Object>> domainMembersIterator = ((Member<Object>) getUserObject()).getDomain().iterator();
			
			Member<?> childUserObject = null;
			while (childIndex>=0) {

				childUserObject = domainMembersIterator.next();
				
				childIndex -= 1;
			}
			
			DimensionMemberTreeNodeVisibility childNode = new DimensionMemberTreeNodeVisibility(childUserObject);
			// Setting the parent lets setVisible walk upward and lets the model find this node's
			// index.
			childNode.setParent(this);
			
			return childNode;
		}

		/**
		 * The inherited lookup searches a stored child list that is never filled here. Instead,
		 * the index is found by matching user objects with equals in domain order, which is how
		 * DefaultTreeModel.nodeChanged locates this child. Returns -1 when there is no match or no
		 * member.
		 */
		@Override
		public int getIndex(TreeNode node)
		{
			if ((this.getUserObject() != null) && (node instanceof DimensionMemberTreeNodeVisibility)) {
				int index = 0;
				
				@SuppressWarnings("unchecked")
				Iterator<Member<Object>> domainMembersIterator = ((Member<Object>) getUserObject()).getDomain().iterator();
				
				@SuppressWarnings("unchecked")
				Member<Object> userObject = (Member<Object>) ((DimensionMemberTreeNodeVisibility) node).getUserObject();
				while (domainMembersIterator.hasNext()) {
					if (userObject.equals(domainMembersIterator.next())) {
						// this is it.
						return index;
					}
					
					index += 1;
				}
			}
			
			return -1;
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean isLeaf() {
			// A member is a leaf only when it reports no domain. A node without a member is
			// treated as a branch.
			if (getUserObject() instanceof Member<?>) {
				Member<Object> member = (Member<Object>) getUserObject();
				return (!member.hasDomain());
			}
			
			return false;
		}

		@SuppressWarnings("unchecked")
		public boolean isVisible() {
			// A node without a member reads as hidden, so its checkbox shows unchecked.
			if (getUserObject() == null) {
				return false;
			}
			
			return ((Member<Object>)getUserObject()).isVisible();
		}

		/**
		 * Sets the member's flag and propagates it. Showing cascades down to every descendant when
		 * goDown is set, then up the parent chain with goDown false, so ancestors become visible
		 * without touching their other children. Hiding only cascades down. Example: checking C
		 * under A and B sets C and its subtree, then B, whose own upward walk sets A. When C's
		 * loop then reaches A, A is already processed and returns at once.
		 */
		@SuppressWarnings("unchecked")
		public void setVisible(boolean visible, boolean goDown, Set<DimensionMemberTreeNodeVisibility> nodesProcessed) {
			
			// nodesProcessed holds node objects, so each object is handled once per cascade, even
			// when it is reached from both directions.
			if (nodesProcessed.contains(this)) {
				// Already processed!
				return;
			}
			nodesProcessed.add(this);
			
			// First set the visible flag of that tree node.
			((Member<Object>)getUserObject()).setVisible(visible);
			
			// Each getChildAt here yields a new child node whose parent is this node, and the
			// cascade continues with goDown true.
			if (!isLeaf() && goDown) {
				for (int i=0; i<getChildCount(); i++) {
					TreeNode childNode = getChildAt(i);
					if (childNode instanceof DimensionMemberTreeNodeVisibility) {
						((DimensionMemberTreeNodeVisibility)childNode).setVisible(visible, true, nodesProcessed);
					}
				}
			}
			
			if (visible) {
				// Go up, and set all parents to visible.
				TreeNode parentNode = this.getParent();
				// The walk stops at the root, which is a different node class.
				while (parentNode instanceof DimensionMemberTreeNodeVisibility) {
					((DimensionMemberTreeNodeVisibility)parentNode).setVisible(true, false, nodesProcessed);
					
					parentNode = parentNode.getParent();
				}
			}
			
			// Notifies the model so the row repaints. nodeChanged finds this node through its
			// parent's getIndex, and a NullPointerException from that call is logged instead of
			// propagated.
			DimensionTreeModelVisibility treeModel = (DimensionTreeModelVisibility) getTree().getModel();
			try {
				treeModel.nodeChanged(this);
			}
			catch (NullPointerException e) {
				log.info(e.getMessage());
			}
		}

		/**
		 * Unwraps a MemberInfo to its item, then picks an icon for an element definition or a
		 * resource. Any other member value has no icon.
		 */
		public Icon getIcon() {
			if (getUserObject() == null) {
				return null;
			}
			Member<?> member = (Member<?>) getUserObject();
			Object object = member.getMember();
			if (object instanceof MemberInfo) {
				object = ((MemberInfo<?>)object).getItem();
			}
			if (object instanceof XMLElementDefinition) {
				return IconsHandler.getIcon((XMLElementDefinition) object);
			}
			if (object instanceof XBRLResource) {
				return IconsHandler.getIcon((XBRLResource) object);
			}
			
			return null;
		}
	}

	/**
	 * Root of the model. With no dimension set, it shows as a leaf labelled Root with no children.
	 * After setDimensionAndRole, it lists the dimension's domain members as its children.
	 */
	private class DimensionTreeNodeVisibility extends DefaultMutableTreeNode {

		private static final long serialVersionUID = -5388232442586168795L;

		private transient com.elbeno.xbrl.dts.Dimension<?> dimension;
		private transient XBRLRoleType role;
		
		public DimensionTreeNodeVisibility() {
			setDimensionAndRole(null, null);
		}
		
		public void setDimensionAndRole(com.elbeno.xbrl.dts.Dimension<?> dimension, XBRLRoleType role) {
			this.dimension = dimension;
			this.role = role;
		}
		
		@Override
		public int getChildCount() {
			if (this.dimension == null) {
				return 0;
			}
			return this.dimension.getDomain().size();
		}
		
		@Override
		public TreeNode getChildAt(int childIndex) {
			if (this.dimension == null) {
				return null;
			}
			
			// Same walk as the member node: childIndex + 1 calls to next, keeping the last member.
			@SuppressWarnings("unchecked")
			Iterator<Member<Object>> domainMembersIterator = this.dimension.getDomain().iterator();
			
			Member<?> childUserObject = null;
			while (childIndex>=0) {

				childUserObject = domainMembersIterator.next();
				
				childIndex -= 1;
			}

			// Each child's visibility in the stored role is looked up before the node is handed
			// out, and members not visible there are passed to the visibility service. This runs
			// on every call, so the same member can be passed again whenever the tree re-queries
			// the root.
			ViewPanelDatabase viewPanelDatabase = ViewPanelDatabase.getInstance();
			boolean isVisible = viewPanelDatabase.isDimensionMemberVisibleInRole(this.role.getRoleAndArcroleURI(), childUserObject);
			
			if (!isVisible) {
				MemberVisibilityService.getInstance().add(childUserObject);
			}
			
			DimensionMemberTreeNodeVisibility childNode = new DimensionMemberTreeNodeVisibility(childUserObject);
			// The member node's upward walk in setVisible stops at this root.
			childNode.setParent(this);
			
			return childNode;
		}

		@Override
		public int getIndex(TreeNode node)
		{
			// Matches members by equals in domain order, as in the member node, so the model can
			// find the root's direct children.
			if ((this.dimension != null) && (node instanceof DimensionMemberTreeNodeVisibility)) {
				int index = 0;
				
				@SuppressWarnings("unchecked")
				Iterator<Member<Object>> domainMembersIterator = this.dimension.getDomain().iterator();
				
				@SuppressWarnings("unchecked")
				Member<Object> userObject = (Member<Object>) ((DimensionMemberTreeNodeVisibility) node).getUserObject();
				while (domainMembersIterator.hasNext()) {
					if (userObject.equals(domainMembersIterator.next())) {
						// this is it.
						return index;
					}
					
					index += 1;
				}
			}
			
			return -1;
		}
		
		@Override
		public String toString() {
			if (this.dimension == null) {
				return "Root"; //$NON-NLS-1$
			}
			return this.dimension.getDimensionName();
		}

		@Override
		public boolean isLeaf() {
			// The root counts as a leaf until a dimension is set, and also when that dimension has
			// an empty domain.
			if (this.dimension == null) {
				return true;
			}
			return this.dimension.getDomain().isEmpty();
		}
	}
	
	/**
	 * Delegates child count, child lookup and the leaf test to the nodes themselves, so the lazily
	 * derived children drive the tree. Anything that is not a DefaultMutableTreeNode is treated as
	 * a childless leaf.
	 */
	private class DimensionTreeModelVisibility extends DefaultTreeModel {

		private static final long serialVersionUID = 6033491215262269635L;

		public DimensionTreeModelVisibility() {
			// The second argument asks nodes whether they allow children, but the isLeaf override
			// below lets each node's own isLeaf decide instead.
			super(new DimensionTreeNodeVisibility(), true);
		}

		@Override
		public int getChildCount(Object parent) {
			if (parent instanceof DefaultMutableTreeNode) {
				return ((DefaultMutableTreeNode)parent).getChildCount();
			}
			
			return 0;
		}

		@Override
		public Object getChild(Object parent, int index) {
			if (parent instanceof DefaultMutableTreeNode) {
				return ((DefaultMutableTreeNode)parent).getChildAt(index);
			}
			
			return null;
		}

		@Override
		public boolean isLeaf(Object node) {
			if (node instanceof DefaultMutableTreeNode) {
				return ((DefaultMutableTreeNode) node).isLeaf();
			}
			
			return true;
		}
	}
}
