/*
 * Stand-in for the processing library's notification list: the notifications not yet dismissed,
 * shared by the whole program, with listeners told of every change.
 */
package com.elbeno.xbrl.notifications;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public class NotificationServer {

	/** Name of the property change fired when the list changes. */
	public static final String NOTIFICATIONS = "notifications";

	private static final NotificationServer INSTANCE = new NotificationServer();

	private final List<Notification> notifications = new ArrayList<Notification>();
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	private NotificationServer() {
	}

	public static NotificationServer getInstance() {
		return INSTANCE;
	}

	/** Adds a notification at the end of the list. */
	public void addNotification(Notification n) {
		synchronized (notifications) {
			notifications.add(n);
		}
		pcs.firePropertyChange(NOTIFICATIONS, null, n);
	}

	/** Removes (dismisses) a notification. */
	public void removeNotification(Notification n) {
		boolean removed;
		synchronized (notifications) {
			removed = notifications.remove(n);
		}
		if (removed) {
			pcs.firePropertyChange(NOTIFICATIONS, n, null);
		}
	}

	/** The notification at the index (0 is the oldest), or null when out of range. */
	public Notification getNotification(int index) {
		synchronized (notifications) {
			return index >= 0 && index < notifications.size() ? notifications.get(index) : null;
		}
	}

	public int size() {
		synchronized (notifications) {
			return notifications.size();
		}
	}

	public void addNotificationsListener(PropertyChangeListener l) {
		pcs.addPropertyChangeListener(NOTIFICATIONS, l);
	}

	public void removeNotificationsListener(PropertyChangeListener l) {
		pcs.removePropertyChangeListener(NOTIFICATIONS, l);
	}
}
