/*
 * Shows the newest notification's first line and icon, and a button with the number of
 * notifications. A listener registered in the constructor keeps the bar in step with the shared
 * NotificationServer. Each change from the server is moved onto the Swing event thread. There
 * update redraws the bar, and an added notification also opens a balloon anchored to the bar while
 * the bar is showing. The button toggles one NotificationDialog, created on first use, which
 * update hides when the list becomes empty.
 */
package com.rs.xbrl.common.gui.statusbar;

import com.elbeno.xbrl.notifications.Notification;
import com.elbeno.xbrl.notifications.NotificationServer;
import com.rs.xbrl.common.gui.balloons.AppBalloonNotification;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The line at the bottom of a main window: the last notification and a button with the number
 * of notifications, which opens the list of them. A new notification is also shown in a balloon
 * over the bar.
 */
public class StatusBar extends JPanel implements HasIsMouseOver {

	private static final long serialVersionUID = -2706451216744290231L;

	/** Name under which the user can switch the notification balloons off. */
	private static final String BALLOON_NAME = "StatusBarNotifications";

	private final Window owner;
	private JLabel lblMessage;
	private JButton btnNotifications;
	private NotificationDialog notificationDialog;
	/**
	 * Written by the tracker on both the panel and the button, so the button counts as part of the
	 * bar.
	 */
	private boolean mouseOver = false;

	public StatusBar(Window owner) {
		super(new BorderLayout(5, 0));
		this.owner = owner;
		setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
		add(getLblMessage(), BorderLayout.CENTER);
		add(getBtnNotifications(), BorderLayout.EAST);
		MouseAdapter overTracker = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				mouseOver = true;
			}

			@Override
			public void mouseExited(MouseEvent e) {
				mouseOver = false;
			}
		};
		addMouseListener(overTracker);
		// The button receives its own mouse events, so it needs the tracker too.
		getBtnNotifications().addMouseListener(overTracker);
		NotificationServer.getInstance().addNotificationsListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				// The server may notify from any thread; invokeLater moves the work onto the event
				// thread, where Swing components may be changed.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						update();
						// A new value with no old one is an added notification.
						if (evt.getOldValue() == null && evt.getNewValue() instanceof Notification && isShowing())
							AppBalloonNotification.BalloonFactory(BALLOON_NAME, StatusBar.this, (Notification) evt.getNewValue());
					}
				});
			}
		});
		// Shows whatever the server already holds when the bar is built.
		update();
	}

	@Override
	public boolean isMouseOver() {
		return mouseOver;
	}

	private JLabel getLblMessage() {
		if (lblMessage == null) {
			// A single space keeps the label's height when there is no message.
			lblMessage = new JLabel(" ");
		}
		return lblMessage;
	}

	private JButton getBtnNotifications() {
		if (btnNotifications == null) {
			btnNotifications = new JButton("0");
			// Not focusable, so clicking it leaves the keyboard focus where it was.
			btnNotifications.setFocusable(false);
			btnNotifications.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					NotificationDialog dlg = getNotificationDialog();
					// Clicking again hides an open list instead of opening a second one.
					if (dlg.isVisible()) {
						dlg.setVisible(false);
					} else {
						// Placed relative to the bar each time it opens.
						dlg.setReferenceComponentLocation(StatusBar.this);
						dlg.setVisible(true);
					}
				}
			});
		}
		return btnNotifications;
	}

	private NotificationDialog getNotificationDialog() {
		if (notificationDialog == null) {
			notificationDialog = new NotificationDialog(owner);
		}
		return notificationDialog;
	}

	/** Shows the number of notifications and the text and icon of the last one. */
	private void update() {
		NotificationServer server = NotificationServer.getInstance();
		int n = server.size();
		getBtnNotifications().setText(Integer.toString(n));
		getBtnNotifications().setEnabled(n > 0);
		// Index of the newest notification; a null result blanks the label.
		Notification last = server.getNotification(n - 1);
		if (last == null) {
			getLblMessage().setText(" ");
			getLblMessage().setIcon(null);
		} else {
			// The label shows the first line of the message as plain text.
			String text = last.getMessage().replaceAll("<[^>]*>", " ").trim();
			int i = text.indexOf('\n');
			getLblMessage().setText(i < 0 ? text : text.substring(0, i));
			getLblMessage().setIcon(NotificationClient.getIcon(last));
		}
		// Hides an open list when the notifications have been cleared, instead of leaving an empty
		// list on screen.
		if (n == 0 && notificationDialog != null)
			notificationDialog.setVisible(false);
	}
}
