/*
 * Shows help balloons over Swing components until the user closes them. BalloonFactory first asks
 * AppBalloonManager whether balloons are on and this one is still wanted, then shows it at once or
 * waits until the component appears on screen. The balloon holds an HTML text whose links open in
 * the system browser, and a check box; closing it with the box ticked tells the manager to hide
 * this balloon for good.
 */
package com.rs.xbrl.common.gui.balloons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.EdgedBalloonStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Help balloons: a short (HTML) text pointing at a part of a window, shown until the user closes
 * it. Each balloon has a name; the user can tick "Do not show again", which
 * {@link AppBalloonManager} remembers, and all balloons can be switched off together.
 */
public class AppBalloon {

	private static final Logger log = LogManager.getLogger(AppBalloon.class);

	private AppBalloon() {
	}

	/**
	 * Shows the balloon named balloonName over the component, once the component is on screen.
	 * Nothing is shown when balloons are switched off or this one was dismissed for good.
	 */
	public static void BalloonFactory(final String balloonName, final JComponent component, final String htmlText) {
		if (!AppBalloonManager.isEnabled() || !AppBalloonManager.isVisible(balloonName))
			return;
		if (component.isShowing()) {
			show(balloonName, component, htmlText);
			return;
		}
		component.addHierarchyListener(new HierarchyListener() {
			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				// Only a showing change that leaves the component on screen counts; the listener
				// removes itself, so one call shows the balloon at most once.
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && component.isShowing()) {
					component.removeHierarchyListener(this);
					// Showing is put off until the current event has been handled.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							show(balloonName, component, htmlText);
						}
					});
				}
			}
		});
	}

	private static void show(final String balloonName, JComponent component, String htmlText) {
		JPanel contents = new JPanel(new BorderLayout(0, 4));
		contents.setOpaque(false);
		// JEditorPane renders the text as HTML, so it may hold markup and links.
		JEditorPane text = new JEditorPane("text/html", htmlText);
		text.setEditable(false);
		text.setOpaque(false);
		text.addHyperlinkListener(e -> {
			// A link opens only when it is activated and only where the platform desktop is
			// supported; a failure is logged, not shown to the user.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null && Desktop.isDesktopSupported()) {
				try {
					Desktop.getDesktop().browse(e.getURL().toURI());
				} catch (IOException | URISyntaxException ex) {
					log.error(ex);
				}
			}
		});
		contents.add(text, BorderLayout.CENTER);
		final JCheckBox chkDoNotShow = new JCheckBox("Do not show this again"); //$NON-NLS-1$
		chkDoNotShow.setOpaque(false);
		contents.add(chkDoNotShow, BorderLayout.SOUTH);

		final BalloonTip balloon = new BalloonTip(component, contents,
				new EdgedBalloonStyle(new Color(255, 255, 225), Color.GRAY), true);
		// Closing the balloon with the "do not show again" box ticked hides it for good.
		balloon.getCloseButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (chkDoNotShow.isSelected())
					AppBalloonManager.setNoLongerVisible(balloonName);
			}
		});
	}
}
