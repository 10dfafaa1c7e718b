/*
 * Shows the current notifications from the shared notification server in a borderless popup
 * window, placed just above a reference component with the right edges lined up. The one-column
 * table model reads its rows straight from the server and refreshes every row whenever the server
 * reports a change. Each cell is drawn by a panel holding an icon, HTML text and a small close box
 * in a corner tab. Hovering over a cell starts editing it, so that the editor's own copy of that
 * panel receives clicks, which open links in the desktop browser or remove the notification. The
 * window hides itself when focus moves elsewhere, unless the mouse is over the reference
 * component.
 */
package com.rs.xbrl.common.gui.statusbar;

import com.elbeno.xbrl.notifications.Notification;
import com.elbeno.xbrl.notifications.NotificationServer;
import com.elbeno.xbrl.uitools.errors.TextAreaRendererGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Row heights for all cells are stored and read back through one shared TextAreaRendererGroup, so
 * the table renderer and the editor's renderer agree on them.
 */
public class NotificationDialog extends JWindow {
	private final static Logger log = LogManager.getLogger(NotificationDialog.class.getName());

	private static final long serialVersionUID = 3990620483097618839L;

	/**
	 * Anchor for placement, and the component checked for mouse-over when focus is lost; it stays
	 * null until setReferenceComponentLocation, and relocate does nothing while it is null.
	 */
	private Component notificationClient;

	private JTable notificationsTable;

	private JScrollPane scroll;

	private TextAreaRendererGroup group = new TextAreaRendererGroup(0, 0);

	public NotificationDialog(Window owner) {
		super(owner);
		initialize();
	}

	private void initialize() {
		addWindowFocusListener(new WindowFocusListener() {

			@Override
			public void windowGainedFocus(WindowEvent e) {
			}

			@Override
			public void windowLostFocus(WindowEvent e) {
				Window oppositeWindow = e.getOppositeWindow();

				// Focus moving to a window owned, directly or indirectly, by this popup does not
				// close it.
				if (oppositeWindow != null && SwingUtilities.isDescendingFrom(oppositeWindow, NotificationDialog.this))
					return;

				// Stay open while the mouse is over the notification client
				if(notificationClient instanceof HasIsMouseOver && ((HasIsMouseOver)notificationClient).isMouseOver()) {
					return;
				}

				setVisible(false);
			}
		});

		// Only resizing the owner moves the popup; moving the owner alone does not trigger
		// relocate.
		getOwner().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				relocate();
			}
		});

		// relocate uses this width and height, so the size fixes where the popup sits relative to
		// the anchor.
		setSize(new Dimension(225, 330));
		setType(Type.UTILITY);

		getContentPane().add(getScrollPanel(), BorderLayout.CENTER);
	}

	private void relocate() {
		if (notificationClient != null) {
			// getLocationOnScreen throws IllegalComponentStateException if the anchor is not
			// showing on screen.
			Point point = notificationClient.getLocationOnScreen();
			// Right edges line up and the bottom of the popup touches the anchor's top, e.g.
			// anchor at (800, 600) with width 100 gives (800 - 225 + 100, 600 - 330) = (675, 270).
			setLocation(point.x - getWidth() + notificationClient.getWidth(), point.y - getHeight());
		}
	}

	private JScrollPane getScrollPanel() {
		if (scroll == null) {
			scroll = new JScrollPane();
			scroll.setViewportView(getNotificationsTable());
		}

		return scroll;
	}

	private JTable getNotificationsTable() {
		if (notificationsTable == null) {
			// Both the table and its scroll pane are created lazily once and then reused.
			notificationsTable = new JTable(new NotificationsTableModel());
			notificationsTable.setFont(new Font("Calibri", Font.PLAIN, 10));
			notificationsTable.setTableHeader(null);
			// The model reports Notification as its column class, so these defaults serve every
			// cell.
			notificationsTable.setDefaultRenderer(Notification.class, new NotificationRenderer());
			notificationsTable.setDefaultEditor(Notification.class, new NotificationEditor());
			notificationsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			notificationsTable.addMouseMotionListener(new MouseMotionListener() {

				@Override
				public void mouseDragged(MouseEvent e) {
				}

				@Override
				public void mouseMoved(MouseEvent e) {
					// Renderers are only painted, so to receive clicks the hovered cell is turned
					// into an editing cell backed by the editor's live panel.
					int col = notificationsTable.columnAtPoint(e.getPoint());
					int row = notificationsTable.rowAtPoint(e.getPoint());

					// Already editing the hovered cell, so nothing is restarted.
					if (notificationsTable.getEditingColumn() == col && notificationsTable.getEditingRow() == row)
						return;

					if (col == 0) {
						TableCellEditor originalEditor = notificationsTable
								.getDefaultEditor(Notification.class);

						if (notificationsTable.isEditing())
							originalEditor.stopCellEditing();

						// Below the last row rowAtPoint gives -1, and editCellAt then returns
						// false, so the old edit has ended and no new one starts.
						notificationsTable.editCellAt(row, col);
					}
				}
			});
		}

		return notificationsTable;
	}

	public void setReferenceComponentLocation(Component component) {
		this.notificationClient = component;
		relocate();
	}

	private class NotificationsTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 6626333200883706663L;

		NotificationsTableModel() {
			// A listener is added for each model instance and never removed; any server change
			// redraws all rows.
			NotificationServer.getInstance().addNotificationsListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					fireTableDataChanged();
				}
			});
		}

		public int getColumnCount() {
			return 1;
		}

		/**
		 * The row count and values are read live from the server on each call, with nothing cached
		 * here.
		 */
		public int getRowCount() {
			return NotificationServer.getInstance().size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0)
				return NotificationServer.getInstance().getNotification(rowIndex);

			return null;
		}

		/**
		 * Every cell must be editable, or the hover-to-edit handling would never create the
		 * clickable editor panel.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == 0)
				return Notification.class;

			return null;
		}
	}

	private class NotificationRenderer extends JPanel implements TableCellRenderer {
		private static final long serialVersionUID = -434879390130153270L;

		private JLabel label = null;

		private JTextComponent text = null;

		/**
		 * Set on every paint in panel coordinates, and used by the mouse listener for hit-testing.
		 */
		private Rectangle closeRectangle = null;

		private boolean onCloseRectangle = false;

		/**
		 * The text pane width; the HTML paragraph gets 4 pixels less, so 160 gives 156px.
		 */
		private int textWidth = 160;

		private int topMarginPixels = 8;

		/**
		 * One listener instance is attached to both the panel and its text pane by the editor;
		 * this renderer's table instance gets none.
		 */
		private MouseAdapter ma = new MouseAdapter() {

			@Override
			public void mouseMoved(MouseEvent e) {
				// The close box is stored in panel coordinates, but these events may come from the
				// text pane, so the point is converted first. The box stays null until the first
				// paint.
				if (closeRectangle != null) {
					onCloseRectangle = closeRectangle
							.contains(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), NotificationRenderer.this));
				} else {
					onCloseRectangle = false;
				}

				setCursor(Cursor.getPredefinedCursor(onCloseRectangle ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (onCloseRectangle) {
					// The editor listens for this property and removes the notification it is
					// editing.
					firePropertyChange("CLOSENOTIFICATION", false, true);
				} else if (e.getComponent() == getText()) {
					HTMLDocument d = (HTMLDocument) getText().getDocument();

					// Maps the click to the character under it; anchor attributes are kept under
					// HTML.Tag.A as a SimpleAttributeSet holding the href.
					Element el = d.getCharacterElement(getText().viewToModel(e.getPoint()));

					if (el != null) {
						Object attribute = el.getAttributes().getAttribute(HTML.Tag.A);

						if (attribute != null && attribute instanceof SimpleAttributeSet) {
							SimpleAttributeSet ctext = (SimpleAttributeSet) attribute;

							Object hrefAttribute = ctext.getAttribute(HTML.Attribute.HREF);

							if (hrefAttribute != null && Desktop.isDesktopSupported()
									&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
								// A malformed href or a failing browser launch is only logged.
								try {
									URI uri = new URI(hrefAttribute.toString());
									Desktop.getDesktop().browse(uri);
								} catch (URISyntaxException e1) {
									log.error(e1);
								} catch (IOException e1) {
									log.error(e1);
								}
							}
						}
					}
				}
			}
		};

		NotificationRenderer() {
			// The icon column keeps its natural width (weightx 0), and the text column takes all
			// remaining width (weightx 1).
			super(new GridBagLayout());
			setOpaque(true);
			setBackground(UIManager.getColor("background"));

			GridBagConstraints a = new GridBagConstraints();
			a.gridx = 0;
			a.gridy = 0;
			a.weightx = 0;
			a.insets = new Insets(1, 1, 2, 0);

			GridBagConstraints b = new GridBagConstraints();
			b.gridx = 1;
			b.gridy = 0;
			b.weightx = 1;
			b.insets = new Insets(1, 0, 2, 0);

			add(getLabel(), a);
			add(getText(), b);
		}

		private JTextComponent getText() {
			if (text == null) {
				text = new JTextPane() {

					private static final long serialVersionUID = 8582067019155901137L;

					@Override
					public void paint(Graphics g) {
						// A copy of the Graphics is used, so the antialiasing hint does not leak
						// to other painting.
						Graphics2D g2d = (Graphics2D) g.create();
						g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						super.paint(g2d);
						g2d.dispose();
					}

					@Override
					public void setText(String t) {
						// With an unbounded height, the preferred height reflects the text wrapped
						// at textWidth; the pane is then shrunk to that height.
						setSize(textWidth, Integer.MAX_VALUE);
						super.setText(toHTMLString(t, textWidth));
						int preferredHeight = text.getPreferredSize().height;
						setSize(textWidth, preferredHeight);
					}
				};

				((JTextPane) text).setContentType("text/html");
				text.setEditable(false);
				text.setBorder(null);
				text.setOpaque(false);
				text.setBackground(new Color(0, 0, 0, 0));
			}

			return text;
		}

		private String toHTMLString(String t, int width) {
			StringBuilder builder = new StringBuilder();
			builder.append("<html><body><p style=\"margin-top:0pt;font-family: Calibri;font-size:11pt;width:");
			builder.append(width - 4);
			builder.append("px\">");
			// The message is inserted unescaped, so any markup in it is rendered as HTML.
			builder.append(t);
			builder.append("</p></body></html>");

			return builder.toString();
		}

		private JLabel getLabel() {
			if (label == null) {
				label = new JLabel();
			}

			return label;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			if (value instanceof Notification) {
				Notification notif = (Notification) value;

				setBackground(NotificationClient.getNotificationBackgroundColor(notif));

				getLabel().setIcon(NotificationClient.getIcon(notif));
				getText().setText(notif.getProcessedMessage());
				getText().setSize(textWidth, Integer.MAX_VALUE);

				getText().setFont(getNotificationsTable().getFont());

				// The panel's preferred height is reported for this cell, and the row height is
				// read back from the group.
				group.setHeight(row, column, getPreferredSize().height);
				int rowHeight = group.getRowHeight(row);

				// setRowHeight repaints the table, which calls this renderer again, so it is only
				// called when the height actually changes.
				if (rowHeight != table.getRowHeight(row)) {
					table.setRowHeight(row, rowHeight);
				}

				return this;
			}

			// A non-Notification value yields no component.
			return null;
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);

			int w = getWidth();
			// With w = 200: x1 = 194, and the orange tab is the quadrilateral (186,0), (200,0),
			// (200,8), (194,8); Math.max keeps the lower-left corner at x 8 or more in very narrow
			// cells.
			int x1 = (int) (w * 0.97f);

			Polygon p = new Polygon(new int[] { x1 - topMarginPixels, w, w, Math.max(topMarginPixels, x1) },
					new int[] { 0, 0, topMarginPixels, topMarginPixels }, 4);

			g.setColor(Color.orange);
			g.fillPolygon(p);
			g.setColor(Color.GRAY);

			g.drawLine(Math.max(topMarginPixels, x1), topMarginPixels, w, topMarginPixels);
			g.drawLine(x1 - topMarginPixels, 0, x1, topMarginPixels);

			g.setColor(Color.red);
			// A 4x4 box at (w - 7, 2), e.g. (193, 2) for w = 200, stored for the click test.
			closeRectangle = new Rectangle(w - (topMarginPixels - 1), 2, 4, 4);

			g.fillRect(closeRectangle.x, closeRectangle.y, closeRectangle.width, closeRectangle.height);
			g.setColor(Color.GRAY);
			g.drawRect(w - (topMarginPixels - 1), 2, 4, 4);

			g.setColor(Color.BLACK);
			// A black line along the bottom edge separates stacked rows.
			int h = getHeight() - 1;
			g.drawLine(0, h, w, h);
		}
	}

	/**
	 * Edits nothing; its only job is to put a live, clickable copy of the renderer panel into the
	 * hovered cell.
	 */
	private class NotificationEditor extends AbstractCellEditor implements TableCellEditor {
		private static final long serialVersionUID = -7720800268534817802L;

		/**
		 * The notification in the cell being edited; it is null for any other value, and a close
		 * click is then ignored.
		 */
		private Notification value = null;

		private NotificationRenderer renderer = null;

		NotificationEditor() {
			super();
			renderer = new NotificationRenderer();
			renderer.addPropertyChangeListener("CLOSENOTIFICATION", new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (value != null) {
						// Editing ends before the server removal, whose change event then
						// refreshes the table rows.
						stopCellEditing();
						NotificationServer.getInstance().removeNotification(value);
					}
				}
			});
			// The mouse listeners go on the text pane, which covers most of the cell, and on the
			// panel, which receives the events outside the text pane such as the close box.
			renderer.getText().addMouseListener(renderer.ma);
			renderer.getText().addMouseMotionListener(renderer.ma);
			renderer.addMouseListener(renderer.ma);
			renderer.addMouseMotionListener(renderer.ma);
		}

		@Override
		public Object getCellEditorValue() {
			return value;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column) {
			if (value instanceof Notification) {
				this.value = (Notification) value;
			} else {
				this.value = null;
			}

			// The editor reuses its own renderer's layout and sizing, always with hasFocus false.
			return renderer.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		}
	}
}
