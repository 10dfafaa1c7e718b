/*
 * Checks two dialogs of the editor through Swing. The memory statistics dialog is built on the
 * event thread and compared with the Runtime figures. The help page menu item is clicked while no
 * help location property is set, and it is answered by a message dialog.
 */
package com.rs.xbrl.taxonomy.gui;

import static com.rs.xbrl.testing.GuiTestSupport.find;
import static com.rs.xbrl.testing.GuiTestSupport.onEdt;
import static com.rs.xbrl.testing.GuiTestSupport.waitForDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.rs.xbrl.common.gui.JWikiDelegate;
import com.rs.xbrl.common.gui.JWikiMenu;

/** The taxonomy editor's Help menu page and its memory statistics (Options, with debug=true). */
class XBRLizerHelpAndMemoryTest {

	@Test
	void memoryStatisticsShowTheRuntimesHeap() throws Exception {
		onEdt(() -> {
			DlgShowMemoryStatistics dlg = new DlgShowMemoryStatistics(null);
			List<String> figures = find(dlg.getContentPane(), JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList());
			long max = Runtime.getRuntime().maxMemory();
			// The second label holds the largest heap in MB with one decimal: 268435456 bytes give
			// 268435456 / 1048576 = 256.0, shown as "256.0 MB".
			assertEquals(String.format("%,.1f MB", max / (1024.0 * 1024.0)), figures.get(1));
			JProgressBar bar = find(dlg.getContentPane(), JProgressBar.class).get(0);
			assertEquals(bar.getValue() + "% of the largest heap in use", bar.getString());
			dlg.dispose();
		});
	}

	@Test
	void theHelpPageWithoutAHelpLocationTellsWhereToSetIt() throws Exception {
		// Cleared so that the result doesn't depend on a value set earlier in this JVM.
		System.clearProperty(JWikiDelegate.BASE_PROPERTY);
		JFrame owner = new JFrame();
		JWikiMenu menu = new JWikiMenu(new JWikiDelegate.JWikiData("XBRLizer_main_window", owner));
		// The click is queued on the event thread rather than run here, so a modal message dialog
		// can't block the test thread that waits for it.
		SwingUtilities.invokeLater(((JMenuItem) menu.getMenuComponent(0))::doClick);
		JDialog d = waitForDialog(x -> !find(x.getContentPane(), JOptionPane.class).isEmpty());
		JOptionPane pane = find(d.getContentPane(), JOptionPane.class).get(0);
		assertEquals("The help page \"XBRLizer_main_window\" is not available: the system property xbrl.help.base names no help location.",
				pane.getMessage());
		onEdt(() -> {
			d.dispose();
			owner.dispose();
		});
	}
}
