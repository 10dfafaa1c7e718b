/*
 * Checks the remote catalog prompts. Each prompt runs on a pool thread through CompletableFuture,
 * because the prompt call blocks until it is answered. Meanwhile answer() waits for the option
 * dialog, reads its HTML and presses a button by index. The future's get() then yields the result
 * that the button maps to.
 */
package com.elbeno.xbrl.uitools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.gui.interfaces.RSRemoteCatalogGUI;
import com.elbeno.xbrl.om.resolvers.RSRemoteCatalogResolver;
import com.rs.xbrl.testing.GuiTestSupport;

import java.awt.event.WindowEvent;
import java.net.URI;
import java.util.concurrent.CompletableFuture;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

class JavaRSRemoteCatalogGUITest {

	/**
	 * The name "Sample taxonomy" is the only field of this entry that the tests look for in the
	 * prompt's HTML.
	 */
	private final RSRemoteCatalogResolver.StaticCatalogEntry entry = new RSRemoteCatalogResolver.StaticCatalogEntry("id",
			"Sample taxonomy", URI.create(""), URI.create(""), null, null, "insensitive", "xbrlint", "xbrltc", "false",
			"false", "false");

	/** Answers the option dialog with the button at the index and returns the pane's HTML. */
	private String answer(int option) throws Exception {
		JDialog dialog = GuiTestSupport.waitForDialog(d -> !GuiTestSupport.find(d.getContentPane(), JOptionPane.class).isEmpty());
		// A one-element array holds the text because the lambda cannot assign a local. The text is
		// read before setValue closes the dialog.
		String[] html = new String[1];
		GuiTestSupport.onEdt(() -> {
			html[0] = GuiTestSupport.find(dialog.getContentPane(), JTextPane.class).get(0).getText();
			JOptionPane pane = GuiTestSupport.find(dialog.getContentPane(), JOptionPane.class).get(0);
			// Passing the option at the index as the value closes the dialog and lets the blocked
			// prompt call return.
			pane.setValue(pane.getOptions()[option]);
		});
		return html[0];
	}

	@Test
	void downloadPromptReturnsTheChosenAnswer() throws Exception {
		JavaRSRemoteCatalogGUI gui = new JavaRSRemoteCatalogGUI(null);
		CompletableFuture<RSRemoteCatalogGUI.Result> result = CompletableFuture
				.supplyAsync(() -> gui.askUserToDownloadPackage(entry, URI.create("http://www.test.com/ejemplo.xsd"), true));
		String html = answer(0);
		assertEquals(RSRemoteCatalogGUI.Result.OK_INSTALL, result.get());
		assertTrue(html.contains("Sample taxonomy"), html);

		result = CompletableFuture.supplyAsync(() -> gui.askUserToDownloadPackage(entry, URI.create("http://www.test.com/ejemplo.xsd"), true));
		// The button at index 4 answers CANCEL, where index 0 answered OK_INSTALL above.
		answer(4);
		assertEquals(RSRemoteCatalogGUI.Result.CANCEL, result.get());

		// closing the prompt without a button cancels too
		result = CompletableFuture.supplyAsync(() -> gui.askUserToDownloadPackage(entry, URI.create("http://www.test.com/ejemplo.xsd"), true));
		JDialog prompt = GuiTestSupport.waitForDialog(d -> !GuiTestSupport.find(d.getContentPane(), JOptionPane.class).isEmpty());
		// A WINDOW_CLOSING event is what the window's close box sends. No value is set, and the
		// prompt must still return CANCEL.
		GuiTestSupport.onEdt(() -> prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING)));
		assertEquals(RSRemoteCatalogGUI.Result.CANCEL, result.get());
	}

	@Test
	void upgradeMailFallsBackWhenTheLicenceCantBeRead() throws Exception {
		JavaRSRemoteCatalogGUI gui = new JavaRSRemoteCatalogGUI(null);
		CompletableFuture<RSRemoteCatalogGUI.Result> result = CompletableFuture.supplyAsync(() -> gui.tellUserToUpgrade(entry));
		String html = answer(1);
		assertEquals(RSRemoteCatalogGUI.Result.OK_IGNORE_REMEMBER_DECISSION, result.get());
		// Index 1 answers OK_IGNORE_REMEMBER_DECISSION, and the text the prompt falls back to must
		// contain ABAB-BABA.
		assertTrue(html.contains("ABAB-BABA"), html);
	}
}
