/*
 * Maps each notification's type to a 16-pixel icon and a background colour, so every view shows a
 * kind the same way. Types other than ERROR and WARNING get the information look.
 */
package com.rs.xbrl.common.gui.statusbar;

import com.elbeno.xbrl.notifications.Notification;
import com.rs.xbrl.common.gui.GUIIcons;

import java.awt.Color;

import javax.swing.Icon;

/**
 * How notifications look wherever they are shown: an icon and a background colour per kind.
 */
public class NotificationClient {

	private static final Color INFORMATION_COLOR = new Color(232, 242, 254);
	private static final Color WARNING_COLOR = new Color(255, 246, 213);
	private static final Color ERROR_COLOR = new Color(253, 226, 226);

	private NotificationClient() {
	}

	/** The 16x16 icon of the kind of the notification. */
	public static Icon getIcon(Notification notification) {
		// A null notification throws NullPointerException here.
		switch (notification.getType()) {
		case ERROR:
			return GUIIcons.getIcon("SeverityError", 16, 16);
		case WARNING:
			return GUIIcons.getIcon("SeverityWarning", 16, 16);
		default:
			return GUIIcons.getIcon("SeverityMessage", 16, 16);
		}
	}

	public static Color getNotificationBackgroundColor(Notification notification) {
		// Uses the same fallback as getIcon, so the icon and the colour always match.
		switch (notification.getType()) {
		case ERROR:
			return ERROR_COLOR;
		case WARNING:
			return WARNING_COLOR;
		default:
			return INFORMATION_COLOR;
		}
	}
}
