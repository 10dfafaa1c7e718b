/*
 * Before each test, user.home is pointed at the test's temporary folder and a new EditorApp is
 * built on the event thread. After the test, the app is disposed there, so every test starts with
 * a fresh editor and an empty home.
 */
package com.rs.xbrl.testing;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** The base of the taxonomy editor's tests: each test starts an EditorApp in a temporary home and closes it after. */
public abstract class EditorAppTest {

	@TempDir
	protected Path home;

	protected EditorApp app;

	@BeforeEach
	void startEditor() throws Exception {
		System.setProperty("user.home", home.toString());
		GuiTestSupport.onEdt(() -> app = new EditorApp());
	}

	@AfterEach
	void closeEditor() throws Exception {
		GuiTestSupport.onEdt(() -> app.dispose());
	}
}
