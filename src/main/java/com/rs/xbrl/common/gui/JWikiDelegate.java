/*
 * Static helper that opens a window's help page. getPageURI builds the address from the base
 * system property and the page name. showPage opens that address with the desktop browser when it
 * can. If opening fails, it shows an error; if there is no base address or no browser support, it
 * shows a message saying which. JWikiData carries the page name and either a component or a frame
 * owner to place those messages over.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.interfaces.HasFrame;

import java.awt.Component;
import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Opens the help page of a window in the browser. The help pages live under a base address set by
 * the system property {@value #BASE_PROPERTY}; each window names its page.
 */
public class JWikiDelegate {

	/** The system property holding the base address of the help pages. */
	public static final String BASE_PROPERTY = "xbrl.help.base";

	/** A help page and the window that asks for it. */
	public static class JWikiData {
		private final String page;
		private final Component parent;
		private final HasFrame frameOwner;

		public JWikiData(String page, Component parent) {
			this.page = page;
			this.parent = parent;
			this.frameOwner = null;
		}

		public JWikiData(String page, HasFrame frameOwner) {
			this.page = page;
			this.parent = null;
			this.frameOwner = frameOwner;
		}

		/** The name of the help page. */
		public String getPage() {
			return page;
		}

		/** The window over which messages are shown. */
		public Component getParent() {
			// An explicit component wins, then the owner's frame; null lets JOptionPane use its
			// default frame.
			if (parent != null)
				return parent;
			return frameOwner == null ? null : frameOwner.getFrameForDialogs();
		}
	}

	private JWikiDelegate() {
	}

	/** The address of the help page, or null when no base address is set. */
	public static URI getPageURI(JWikiData data) {
		String base = System.getProperty(BASE_PROPERTY);
		if (base == null || base.trim().isEmpty())
			return null;
		base = base.trim();
		// Without the trailing slash, resolve would replace the base's last segment: "…/help" plus
		// "Labels pane" gives "…/help/Labels_pane" only with the slash.
		if (!base.endsWith("/"))
			base = base + "/";
		// Spaces become underscores because resolve parses the page name as a URI, which rejects
		// spaces.
		return URI.create(base).resolve(data.getPage().replace(' ', '_'));
	}

	/** Opens the help page in the browser, or tells the user why it cannot. */
	public static void showPage(JWikiData data) {
		URI uri = getPageURI(data);
		try {
			// Both checks keep browse from being called where the desktop cannot do it.
			if (uri != null && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(uri);
				return;
			}
		} catch (Exception e) {
			// Any failure from browse is shown to the user as an error rather than thrown.
			JOptionPane.showMessageDialog(data.getParent(), e.getLocalizedMessage(),
					Messages.getString("JWikiDelegate.title"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Reached when there is no base address or no browse support; the message says which.
		String text = uri == null ? String.format(Messages.getString("JWikiDelegate.noBase"), data.getPage(), BASE_PROPERTY)
				: String.format(Messages.getString("JWikiDelegate.noBrowser"), uri);
		JOptionPane.showMessageDialog(data.getParent(), text, Messages.getString("JWikiDelegate.title"),
				JOptionPane.INFORMATION_MESSAGE);
	}
}
