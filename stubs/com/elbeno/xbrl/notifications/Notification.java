/*
 * Stand-in for the processing library's notifications: a message for the user, with its kind and
 * time.
 */
package com.elbeno.xbrl.notifications;

import java.util.Date;

import com.elbeno.xbrl.util.TextTools;

public class Notification {

	/** How important the notification is. */
	public enum Type {
		INFORMATION, WARNING, ERROR
	}

	private final Type type;
	private final String message;
	private final Date date = new Date();

	/** A notification; the message is plain text or an HTML document. */
	public Notification(Type type, String message) {
		this.type = type;
		this.message = message == null ? "" : message;
	}

	public Type getType() {
		return type;
	}

	/** The message as given. */
	public String getMessage() {
		return message;
	}

	/** The message as an HTML document, for the notification panes. */
	public String getProcessedMessage() {
		if (TextTools.isHTML(message)) {
			return message;
		}
		return "<html><body>" + TextTools.textToHTML(message) + "</body></html>";
	}

	/** When the notification was made. */
	public Date getDate() {
		return date;
	}

	@Override
	public String toString() {
		return type + ": " + message;
	}
}
