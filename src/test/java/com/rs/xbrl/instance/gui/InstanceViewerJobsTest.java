/*
 * Exercises the instance viewer's jobs on ViewerTestApp: opening reports and reading their errors,
 * roles and table views, languages and label roles, the fiscal year, cell width, proxies and saved
 * logins, value scale, memory, processor options, about, licence and exit. Each test points
 * user.home to a temp folder so saved properties stay there. Modal dialogs are opened with
 * invokeLater, found with waitForDialog, then filled and clicked on the event thread. Empty onEdt
 * calls act as barriers, letting events queued by a closing dialog run before the next check.
 * After each test every window is disposed and user.home is restored.
 */
package com.rs.xbrl.instance.gui;

import static com.rs.xbrl.testing.GuiTestSupport.find;
import static com.rs.xbrl.testing.GuiTestSupport.onEdt;
import static com.rs.xbrl.testing.GuiTestSupport.waitForDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rs.xbrl.common.gui.AboutDialog;
import com.rs.xbrl.common.gui.DlgGUIOptions;
import com.rs.xbrl.common.gui.DlgLanguages;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.LicenseAction;
import com.rs.xbrl.common.gui.MostRecentFileMenuEntry;
import com.rs.xbrl.common.gui.XBRLRoleTypeWrapper;
import com.elbeno.xbrl.dts.ScaleValue;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.uitools.ComposeDTS;
import com.elbeno.xbrl.uitools.DlgProcessorsOptions;
import com.elbeno.xbrl.uitools.DlgValidationErrors;
import com.elbeno.xbrl.uitools.ValidationOptionsData;
import com.rs.lic.LicenseVerificationException;
import com.elbeno.xbrl.uitools.ProxySettingsAction;
import com.elbeno.xbrl.util.ProxyConfigurationManager;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.rs.lic.LicenseErrorDialog;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The viewer's jobs behind its VIEW check: the frame is GuiApplication filled as InstanceViewer
 * fills it (ViewerTestApp); the menus' dialogs and actions are the program's own.
 */
class InstanceViewerJobsTest {

	/**
	 * A relative File resolves against the working directory, so the tests expect to run from the
	 * project root.
	 */
	private static final URI VALID = new File("src/test/resources/xbrl/valid.xbrl").toURI();

	@TempDir
	Path home;

	/**
	 * JUnit makes a new instance for each test, so this reads the home before start changes it.
	 */
	private final String oldHome = System.getProperty("user.home");
	/**
	 * Replaced by a new app in tests that check what the next start reads.
	 */
	private ViewerTestApp app;

	@BeforeEach
	void start() throws Exception {
		// Set before the app is built so that the properties it loads and saves come from the temp
		// folder.
		System.setProperty("user.home", home.toString());
		onEdt(() -> app = new ViewerTestApp());
	}

	@AfterEach
	void end() throws Exception {
		onEdt(() -> {
			// Disposes dialogs left open by a test as well as the frame.
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
		});
		// the closed windows' events run before the home goes (the proxy dialog saves its settings on them)
		onEdt(() -> {
		});
		System.setProperty("user.home", oldHome);
	}

	/**
	 * Takes the first AbstractButton with exactly this text (buttons, check boxes or menu items)
	 * and clicks it once; it fails if there is none.
	 */
	private static void click(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText())) {
				b.doClick();
				return;
			}
		throw new AssertionError("no button " + text);
	}

	private List<String> roles() {
		// The view combo holds the report's roles; their texts are what the tests compare.
		JComboBox<?> combo = (JComboBox<?>) app.getInstanceDocumentPane().getViewComboBox();
		List<String> l = new ArrayList<>();
		for (int i = 0; i < combo.getItemCount(); i++)
			l.add(combo.getItemAt(i).toString());
		return l;
	}

	/** The row titles of the traditional view of the income statement. */
	private List<String> incomeStatementRows() throws Exception {
		List<String> l = new ArrayList<>();
		onEdt(() -> {
			JComboBox<?> combo = (JComboBox<?>) app.getInstanceDocumentPane().getViewComboBox();
			// indexOf gives -1 if the role is missing, which clears the selection instead of
			// failing here.
			combo.setSelectedIndex(roles().indexOf("Income statement"));
			// Mode 1 is the traditional view, whose table's first column holds the row titles.
			app.getInstanceDocumentPane().setViewMode(1);
			JTable t = app.getInstanceDocumentPane().getViewModePanel().getEditableTableComponent();
			for (int r = 0; r < t.getRowCount(); r++)
				l.add(String.valueOf(t.getValueAt(r, 0)));
		});
		return l;
	}

	private Properties savedProperties() throws Exception {
		Properties p = new Properties();
		// Read from disk each time, so it shows what the app has saved so far.
		try (InputStream in = new FileInputStream(RSStaticAndUser.getUserPropertiesFileName("XBRLInstanceViewer.properties"))) {
			p.load(in);
		}
		return p;
	}

	private static String message(JDialog d) {
		// When called from another thread, the call is rerun on the event thread and its text
		// handed back through an array.
		if (!SwingUtilities.isEventDispatchThread()) {
			// read on the event thread: the dialog may still be filling its text
			String[] text = new String[1];
			try {
				onEdt(() -> text[0] = message(d));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return text[0];
		}
		// Gathers the texts of labels, text components and every table cell, each followed by a
		// newline, so callers can search the dialog's words.
		StringBuilder sb = new StringBuilder();
		for (JLabel l : find(d.getContentPane(), JLabel.class))
			sb.append(l.getText()).append('\n');
		for (JTextComponent t : find(d.getContentPane(), JTextComponent.class))
			sb.append(t.getText()).append('\n');
		for (JTable t : find(d.getContentPane(), JTable.class))
			for (int r = 0; r < t.getRowCount(); r++)
				for (int c = 0; c < t.getColumnCount(); c++)
					sb.append(t.getValueAt(r, c)).append('\n');
		return sb.toString();
	}

	@Test
	void anOpenedReportShowsItsRolesAndGoesToTheRecentList() throws Exception {
		// the open dialog: the report added by its URL
		ComposeDTS[] open = new ComposeDTS[1];
		onEdt(() -> open[0] = new ComposeDTS(app));
		// invokeLater because setVisible on a modal dialog blocks until it closes.
		SwingUtilities.invokeLater(() -> open[0].setVisible(true));
		waitForDialog(d -> d == open[0]);
		SwingUtilities.invokeLater(() -> click(open[0].getContentPane(), "URL..."));
		// The URL prompt is found by its wording, since it has no known title.
		JDialog url = waitForDialog(d -> message(d).contains("Enter the URL of the document to add:"));
		onEdt(() -> {
			find(url.getContentPane(), JTextField.class).get(0).setText(VALID.toString());
			click(url.getContentPane(), "OK");
		});
		// The URL dialog has closed by now, so OK here confirms the open dialog itself.
		onEdt(() -> click(open[0].getContentPane(), "OK"));
		assertEquals(ComposeDTS.OK, open[0].getStatus());
		// Loaded outside the event thread; lastError stays null when the load succeeds.
		app.load(open[0].getURLs());
		assertNull(app.lastError);
		onEdt(() -> {
			assertEquals(List.of("All facts of the report", "Income statement", "Standard extended link role"), roles());
			assertEquals(XBRLRoleTypeWrapper.ALLFACTSININSTANCE.getRole(), app.getInstanceDocumentPane().getSelectedRole());
			assertTrue(app.getValidationReport().isEmpty());
		});
		// the recent list keeps the report as a path, read back to the same files
		MostRecentFileMenuEntry mru = new MostRecentFileMenuEntry(null, new URI[] { VALID });
		// Rebuilt from the stored path alone, it must equal the entry made from the URI.
		MostRecentFileMenuEntry back = new MostRecentFileMenuEntry(mru.getPath());
		assertEquals(mru, back);
		assertEquals(VALID, back.getURIs()[0]);
		assertTrue(back.getMruTextFromPath().endsWith("valid.xbrl"), back.getMruTextFromPath());
	}

	@Test
	void documentsThatAreNoReportOrBrokenGiveTheirErrors() throws Exception {
		// a taxonomy loads, but it is no report
		app.load(new File("src/test/resources/xbrl/test.xsd").toURI());
		// A schema gives a message in lastError and no instance.
		assertEquals("The loaded document is not an XBRL report.", app.lastError);
		assertNull(app.getXBRLInstance());
		// a document that is no XBRL at all does not load: its error is shown
		app.load(new File("src/test/resources/xbrl/notinstance.xml").toURI());
		// A document that is not XBRL gives a validation errors dialog instead.
		JDialog notXbrl = waitForDialog(d -> d instanceof DlgValidationErrors);
		assertNull(app.getXBRLInstance());
		onEdt(notXbrl::dispose);
		// a report with errors is not opened: its findings are shown
		app.load(new File("src/test/resources/xbrl/faulty.xbrl").toURI());
		JDialog errors = waitForDialog(d -> d instanceof DlgValidationErrors);
		assertTrue(message(errors).contains("NetIncome"), message(errors));
		assertNull(app.getXBRLInstance());
		onEdt(errors::dispose);
		app.load(new File("src/test/resources/xbrl/malformed.xbrl").toURI());
		assertNotNull(app.lastError);
		// A malformed file sets lastError and also shows the errors dialog.
		assertTrue(waitForDialog(d -> d instanceof DlgValidationErrors).isShowing());
		assertNull(app.getXBRLInstance());
	}

	@Test
	void theStoredValidationResultIsShownOrSaidToBeOk() throws Exception {
		app.load(VALID);
		// With a valid report the app shows a message that it is valid instead of the errors
		// table.
		SwingUtilities.invokeLater(app::showValidation);
		JDialog ok = waitForDialog(d -> message(d).contains("The report is valid."));
		onEdt(ok::dispose);
		// Closing the report first means the next load starts with no instance.
		onEdt(() -> app.setInstance(null));
		// a report whose only finding is a calculation inconsistency opens, and its result is kept
		Path report = home.resolve("inconsistent.xbrl");
		// Changing GrossProfit from 200000 to 150000 breaks the calculation check, so this is the
		// only finding and the report still opens.
		Files.writeString(report, Files.readString(Path.of("src/test/resources/xbrl/valid.xbrl"))
				.replace(">200000</t:GrossProfit>", ">150000</t:GrossProfit>")
				.replace("\"test.xsd\"", "\"" + new File("src/test/resources/xbrl/test.xsd").toURI() + "\""));
		app.load(report.toUri());
		assertNotNull(app.getXBRLInstance());
		assertEquals(1, app.getValidationReport().getInconsistenciesCount());
		JDialog atLoad = waitForDialog(d -> d instanceof DlgValidationErrors);
		// The dialog from the load is hidden so that the next wait finds the one showValidation
		// opens.
		onEdt(() -> atLoad.setVisible(false));
		SwingUtilities.invokeLater(app::showValidation);
		assertTrue(message(waitForDialog(d -> d instanceof DlgValidationErrors)).contains("GrossProfit"));
	}

	@Test
	void languagesAndTheLabelRoleChosenChangeTheLabelsShown() throws Exception {
		app.load(VALID);
		assertTrue(incomeStatementRows().contains("Revenue"));
		// the languages dialog as the viewer opens it, Spanish added before English
		DlgLanguages[] dlg = new DlgLanguages[1];
		onEdt(() -> {
			dlg[0] = new DlgLanguages(app);
			// The dialog starts with English as the only chosen language.
			dlg[0].setSelectedLanguages(List.of("en").iterator());
		});
		SwingUtilities.invokeLater(() -> dlg[0].setVisible(true));
		waitForDialog(d -> d == dlg[0]);
		onEdt(() -> {
			find(dlg[0].getContentPane(), JTextField.class).get(0).setText("es");
			click(dlg[0].getContentPane(), "Add >");
			// the chosen list: [en, es]; es moved up
			find(dlg[0].getContentPane(), JList.class).stream().filter(l -> l.getModel().getSize() == 2).findFirst().get().setSelectedIndex(1);
			click(dlg[0].getContentPane(), "Up");
			click(dlg[0].getContentPane(), "OK");
			// Applying the locales refreshes the labels and saves them as lang0 and lang1.
			app.setLangs(dlg[0].getSelectedLocales());
		});
		assertTrue(incomeStatementRows().contains("Ingresos"));
		assertEquals("es", savedProperties().getProperty("lang0"));
		assertEquals("en", savedProperties().getProperty("lang1"));
		onEdt(() -> app.setLangs(List.of("en")));
		// the label role: the terse label of Revenue is "Sales"
		SwingUtilities.invokeLater(() -> {
			// A return value of 0 means OK was pressed, and only then is the pane refreshed to the
			// new role.
			if (app.getLabelsProvider().showConfigureDialog() == 0)
				app.getInstanceDocumentPane().refresh();
		});
		JDialog labels = waitForDialog(d -> message(d).contains("Label role shown:"));
		onEdt(() -> {
			JComboBox<?> combo = find(labels.getContentPane(), JComboBox.class).get(0);
			for (int i = 0; i < combo.getItemCount(); i++)
				if (combo.getItemAt(i).toString().contains("terse"))
					combo.setSelectedIndex(i);
			click(labels.getContentPane(), "OK");
		});
		assertTrue(incomeStatementRows().contains("Sales"));
	}

	/**
	 * Wraps onEdt for a plain thread's Runnable, which cannot throw checked exceptions.
	 */
	private static void onEdtQuiet(Runnable r) {
		try {
			onEdt(r);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void viewTypesEndOfYearAndCellWidthAreSavedAndApplied() throws Exception {
		app.load(VALID);
		// report visible types: without the table view the role of the table is gone
		onEdt(() -> {
			// Unticking Table view removes the roles whose view is a table, and the choice is
			// saved as false.
			JMenu menu = (JMenu) app.getReportVisibleTypes().getReportVisibleTypesMenu();
			for (Component c : menu.getMenuComponents())
				if ("Table view".equals(((JCheckBoxMenuItem) c).getText()))
					((JCheckBoxMenuItem) c).doClick();
			assertEquals(List.of("All facts of the report", "Income statement"), roles());
		});
		assertEquals("false", savedProperties().getProperty("reportVisibleTypes.tables"));
		// end of fiscal year: June chosen, the year begins in July; cancelling changes nothing
		SwingUtilities.invokeLater(() -> app.setEoyListener().actionPerformed(null));
		JDialog eoy = waitForDialog(d -> "End of the fiscal year".equals(d.getTitle()));
		onEdt(() -> {
			// The months are indexed from 0, so index 5 is June; the year then begins in the month
			// with index 6, July.
			find(eoy.getContentPane(), JComboBox.class).get(0).setSelectedIndex(5);
			click(eoy.getContentPane(), "OK");
		});
		// Barrier: events queued by the closed dialog run before the month is read.
		onEdt(() -> {
		});
		assertEquals(6, app.getBoyMonth());
		assertEquals("6", savedProperties().getProperty("boyMonth"));
		SwingUtilities.invokeLater(() -> app.setEoyListener().actionPerformed(null));
		JDialog eoy2 = waitForDialog(d -> "End of the fiscal year".equals(d.getTitle()));
		onEdt(() -> {
			find(eoy2.getContentPane(), JComboBox.class).get(0).setSelectedIndex(2);
			click(eoy2.getContentPane(), "Cancel");
		});
		onEdt(() -> {
		});
		assertEquals(6, app.getBoyMonth());
		// The month returned when the dialog is cancelled is -1, and the stored month stays 6.
		assertEquals(-1, askCancelled());
		// a report that gives its fiscal year end (after another fact) sets the month the year begins in
		Files.writeString(home.resolve("fy.xsd"), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:xbrli=\"http://www.xbrl.org/2003/instance\""
				+ " targetNamespace=\"http://example.com/fy\" elementFormDefault=\"qualified\">"
				+ "<xs:import namespace=\"http://www.xbrl.org/2003/instance\" schemaLocation=\"http://www.xbrl.org/2003/xbrl-instance-2003-12-31.xsd\"/>"
				+ "<xs:element name=\"CompanyName\" id=\"CompanyName\" type=\"xbrli:stringItemType\" substitutionGroup=\"xbrli:item\" xbrli:periodType=\"duration\"/>"
				+ "<xs:element name=\"CurrentFiscalYearEndDate\" id=\"CurrentFiscalYearEndDate\" type=\"xbrli:gMonthDayItemType\" substitutionGroup=\"xbrli:item\""
				+ " xbrli:periodType=\"duration\"/></xs:schema>");
		// Each pair is a year end and the expected begin month, indexed from 0: the end of March
		// gives 3 (April), the end of December wraps to 0 (January).
		for (String[] end : new String[][] { { "--03-31", "3" }, { "--12-31", "0" } }) {
			Path report = home.resolve("fy" + end[1] + ".xbrl");
			Files.writeString(report, "<xbrli:xbrl xmlns:xbrli=\"http://www.xbrl.org/2003/instance\" xmlns:link=\"http://www.xbrl.org/2003/linkbase\""
					+ " xmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:f=\"http://example.com/fy\"><link:schemaRef xlink:type=\"simple\" xlink:href=\"fy.xsd\"/>"
					+ "<xbrli:context id=\"C\"><xbrli:entity><xbrli:identifier scheme=\"http://example.com/id\">TEST</xbrli:identifier></xbrli:entity>"
					+ "<xbrli:period><xbrli:startDate>2024-01-01</xbrli:startDate><xbrli:endDate>2024-12-31</xbrli:endDate></xbrli:period></xbrli:context>"
					+ "<f:CompanyName contextRef=\"C\">Test Co</f:CompanyName><f:CurrentFiscalYearEndDate contextRef=\"C\">" + end[0]
					+ "</f:CurrentFiscalYearEndDate></xbrli:xbrl>");
			app.load(report.toUri());
			assertNull(app.lastError);
			// The month from the report overrides the 6 chosen earlier.
			assertEquals(Integer.parseInt(end[1]), app.getBoyMonth(), end[0]);
		}
		// GUI options: the cell width given is saved and the next start lays the dimensional view out with it
		DlgGUIOptions[] gui = new DlgGUIOptions[1];
		onEdt(() -> {
			gui[0] = new DlgGUIOptions(app);
			gui[0].setDefaultCellWidth(app.getDefaultCellWidth());
		});
		SwingUtilities.invokeLater(() -> gui[0].setVisible(true));
		waitForDialog(d -> d == gui[0]);
		onEdt(() -> {
			// 200 is saved under defaultCellWidth, then the app is rebuilt so that the new one
			// reads it.
			gui[0].setDefaultCellWidth(200);
			click(gui[0].getContentPane(), "OK");
			assertEquals(0, gui[0].getStatus());
			app.getProperties().setProperty("defaultCellWidth", Integer.toString(gui[0].getDefaultCellWidth()));
			app.saveProperties();
			app.dispose();
			app = new ViewerTestApp();
		});
		app.load(VALID);
		onEdt(() -> {
			JComboBox<?> combo = (JComboBox<?>) app.getInstanceDocumentPane().getViewComboBox();
			combo.setSelectedIndex(roles().indexOf("Income statement"));
			// Mode 2 is the dimensional view; its first column takes the saved width.
			app.getInstanceDocumentPane().setViewMode(2);
			JTable t = app.getInstanceDocumentPane().getViewModePanel().getEditableTableComponent();
			assertEquals(200, t.getColumnModel().getColumn(0).getPreferredWidth());
		});
	}

	/** The month asked for when the dialog is cancelled. */
	private int askCancelled() throws Exception {
		int[] month = new int[1];
		// askUserNewEoyMonth blocks while its modal dialog is open, so it runs from another thread
		// that waits on the event thread, leaving this thread free to press Cancel.
		Thread t = new Thread(() -> onEdtQuiet(() -> month[0] = app.askUserNewEoyMonth()));
		t.start();
		JDialog d = waitForDialog(x -> "End of the fiscal year".equals(x.getTitle()));
		onEdt(() -> click(d.getContentPane(), "Cancel"));
		// Waits at most ten seconds for that thread to finish before the result is read.
		t.join(10000);
		return month[0];
	}

	@Test
	void proxiesAndLoginCredentialsAreSavedForTheNextStart() throws Exception {
		// The action opens the modal proxy dialog, so it runs later on the event thread.
		SwingUtilities.invokeLater(() -> new ProxySettingsAction(app).actionPerformed(null));
		JDialog dlg = waitForDialog(d -> "Proxy settings".equals(d.getTitle()));
		onEdt(() -> {
			find(dlg.getContentPane(), JCheckBox.class).stream().filter(b -> "Use proxies".equals(b.getText())).findFirst().get().setSelected(true);
			List<JTextField> fields = find(dlg.getContentPane(), JTextField.class);
			// The first field is the host and the second the port; Add puts the pair in the list
			// before OK.
			fields.get(0).setText("proxy.example.com");
			fields.get(1).setText("3128");
			click(dlg.getContentPane(), "Add");
			click(dlg.getContentPane(), "OK");
		});
		// the settings are taken when the dialog has closed
		onEdt(() -> {
		});
		// A new manager reads what the dialog saved, which shows the proxy is kept for the next
		// start.
		List<Proxy> proxies = new ProxyConfigurationManager().getProxies();
		assertEquals(1, proxies.size());
		assertEquals(Proxy.Type.HTTP, proxies.get(0).type());
		assertTrue(proxies.get(0).address().toString().contains("proxy.example.com"));
		assertTrue(proxies.get(0).address().toString().endsWith(":3128"));
		// a server asks for a login: the viewer's authenticator asks the user, who saves it
		PasswordAuthentication[] got = new PasswordAuthentication[1];
		// The request blocks until the login dialog is answered, so it runs in its own thread.
		Thread ask = new Thread(() -> got[0] = app.getAuthenticator().requestPasswordAuthenticationInstance("data.example.com", null, 443,
				"https", "Reports", "basic", null, java.net.Authenticator.RequestorType.SERVER));
		ask.start();
		JDialog login = waitForDialog(d -> !find(d.getContentPane(), JPasswordField.class).isEmpty());
		onEdt(() -> {
			find(login.getContentPane(), JTextField.class).stream().filter(f -> !(f instanceof JPasswordField)).findFirst().get().setText("ana");
			find(login.getContentPane(), JPasswordField.class).get(0).setText("secret");
			// The dialog's first check box keeps the login, which lets the next request be
			// answered without asking.
			find(login.getContentPane(), JCheckBox.class).get(0).setSelected(true);
			click(login.getContentPane(), "OK");
		});
		ask.join(10000);
		assertEquals("ana", got[0].getUserName());
		// the next request is answered from the saved credentials, listed in the proxy dialog
		assertEquals("secret", new String(app.getAuthenticator().requestPasswordAuthenticationInstance("data.example.com", null, 443,
				"https", "Reports", "basic", null, java.net.Authenticator.RequestorType.SERVER).getPassword()));
		SwingUtilities.invokeLater(() -> new ProxySettingsAction(app).actionPerformed(null));
		JDialog again = waitForDialog(d -> "Proxy settings".equals(d.getTitle()));
		// invokeLater because the credentials dialog is modal and opens over the proxy dialog.
		SwingUtilities.invokeLater(() -> click(again.getContentPane(), "Login credentials..."));
		JDialog creds = waitForDialog(d -> "Saved login credentials".equals(d.getTitle()));
		onEdt(() -> {
			JTable t = find(creds.getContentPane(), JTable.class).get(0);
			assertEquals(1, t.getRowCount());
			assertEquals("data.example.com", t.getValueAt(0, 0));
			assertEquals("ana", t.getValueAt(0, 2));
			// hovering the Delete cell edits it and a modifier key stops the edit: the row keeps its button, which deletes the login
			Rectangle r = t.getCellRect(0, 3, false);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 5, r.y + 5, 0, false));
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_MOVED, 0, InputEvent.SHIFT_DOWN_MASK, r.x + 5, r.y + 5, 0, false));
			assertFalse(t.isEditing());
			assertTrue(t.getValueAt(0, 3) instanceof JButton, String.valueOf(t.getValueAt(0, 3)));
			((JButton) t.getValueAt(0, 3)).doClick();
			// The button's click removes the saved login and its row.
			assertEquals(0, t.getRowCount());
			click(creds.getContentPane(), "Close");
		});
		// a proxy typed as an IP address is kept as typed
		onEdt(() -> {
			List<JTextField> fields = find(again.getContentPane(), JTextField.class);
			fields.get(0).setText("127.0.0.1");
			fields.get(1).setText("8080");
			click(again.getContentPane(), "Add");
			click(again.getContentPane(), "OK");
		});
		onEdt(() -> { }); // the closed dialog's events save the proxies
		proxies = new ProxyConfigurationManager().getProxies();
		assertEquals(2, proxies.size());
		// getHostString gives the address as typed, with no name lookup; it is the second proxy
		// because the first was kept.
		assertEquals("127.0.0.1", ((InetSocketAddress) proxies.get(1).address()).getHostString());
	}

	@Test
	void unitScaleMemoryAndProcessorOptions() throws Exception {
		app.load(VALID);
		onEdt(() -> {
			// The conversion menu is built over the app; clicking the thousands item sets the
			// scale and saves it.
			JMenu menu = (JMenu) new MenuAndGuiComponents(app).getConversionMenu();
			for (Component c : menu.getMenuComponents())
				if (c instanceof JRadioButtonMenuItem && "Show values in thousands".equals(((JRadioButtonMenuItem) c).getText()))
					((JRadioButtonMenuItem) c).doClick();
			assertEquals(ScaleValue.Thousands, app.getScaleValues());
		});
		assertEquals(ScaleValue.Thousands.toUnlocalizedString(), savedProperties().getProperty("ScaleValues"));
		// the values shown are scaled: 500000 is shown as 500
		incomeStatementRows();
		onEdt(() -> {
			JTable t = app.getInstanceDocumentPane().getViewModePanel().getEditableTableComponent();
			// The renderer component for row 2, column 1 is searched for its texts, since the
			// shown value may sit in a nested label or text field.
			Component cell = t.prepareRenderer(t.getCellRenderer(2, 1), 2, 1);
			StringBuilder texts = new StringBuilder();
			for (JTextComponent tc : find((Container) cell, JTextComponent.class))
				texts.append(tc.getText()).append('|');
			for (JLabel l : find((Container) cell, JLabel.class))
				texts.append(l.getText()).append('|');
			assertTrue(texts.toString().contains("500|"), texts.toString());
			assertFalse(texts.toString().contains("500,000"), texts.toString());
		});
		// memory: the launcher's maximum memory, kept for the next start
		Path ini = home.resolve("viewer.rs.ini");
		Files.writeString(ini, "-Xmx512m\n");
		// The launcher property points to a program in the temp home; the ini beside it is the
		// file the memory dialog reads (it shows 512m) and rewrites.
		System.setProperty("rslauncher.exefile", home.resolve("viewer.exe").toString());
		try {
			SwingUtilities.invokeLater(() -> app.memoryMenuItem().doClick());
			JDialog mem = waitForDialog(d -> !find(d.getContentPane(), JTextField.class).isEmpty() && message(d).contains("512m"));
			onEdt(() -> {
				find(mem.getContentPane(), JTextField.class).get(0).setText("1024m");
				// OK is found by its action command, not its text.
				find(mem.getContentPane(), AbstractButton.class).stream().filter(b -> "OK".equals(b.getActionCommand())).findFirst().get().doClick();
			});
			JDialog restart = waitForDialog(d -> message(d).contains("takes effect when the program is started again"));
			onEdt(restart::dispose);
			assertEquals("-Xmx1024m\n", Files.readString(ini));
		} finally {
			// Cleared in finally so that a failure here leaves no launcher path for later tests.
			System.clearProperty("rslauncher.exefile");
		}
		// processor options: the dialog the viewer makes over an empty container; the table processor chosen
		DlgProcessorsOptions[] dlg = new DlgProcessorsOptions[1];
		boolean[] ready = new boolean[1];
		onEdt(() -> {
			try {
				// The dialog is built over an empty container; its last argument reports when it
				// is ready by setting the flag.
				dlg[0] = new DlgProcessorsOptions(app, DTSContainer.newEmptyContainer(app.getProcessorProperties()), null,
						new ValidationOptionsData(), e -> ready[0] = true);
			} catch (LicenseVerificationException e) {
				throw new AssertionError(e);
			}
		});
		// Waits up to 100 polls of 50 ms for the ready callback before showing the dialog.
		for (int i = 0; i < 100 && !ready[0]; i++)
			Thread.sleep(50);
		SwingUtilities.invokeLater(() -> dlg[0].setVisible(true));
		waitForDialog(d -> d == dlg[0]);
		onEdt(() -> {
			// The table processor's check box is found by its component name.
			find(dlg[0].getContentPane(), JCheckBox.class).stream().filter(b -> "XBRLTable".equals(b.getName())).findFirst().get().setSelected(true);
			click(dlg[0].getContentPane(), "OK");
			assertEquals(DlgProcessorsOptions.OK, dlg[0].getStatus());
			String sequence = dlg[0].getOptions().getProperties().getProperty("http://www.reportingstandard.com/properties/processors-sequence");
			// The processor sequence then holds both the table and the dimensions processors.
			assertTrue(sequence.contains("XBRLTable") && sequence.contains("XBRLDimensions"), sequence);
		});
	}

	@Test
	void aboutLicenceCloseAndExit() throws Exception {
		SwingUtilities.invokeLater(() -> new AboutDialog(app, Messages.getString("InstanceViewer.aboutDialog.text"), "XBRL API Version 20.26.1").setVisible(true));
		JDialog about = waitForDialog(d -> d instanceof AboutDialog);
		assertTrue(message(about).contains("XBRL API Version 20.26.1"), message(about));
		onEdt(about::dispose);
		// the licence menu: the check of the VIEW feature is refused, and so is a retry
		SwingUtilities.invokeLater(() -> new LicenseAction(app, () -> com.elbeno.xbrl.om.Platform.getVerifier().verifyFeature("VIEW", "view")).actionPerformed(null));
		JDialog licence = waitForDialog(d -> d instanceof LicenseErrorDialog);
		String refused = message(licence);
		assertTrue(refused.contains("No licence"), refused);
		onEdt(() -> click(licence.getContentPane(), "Retry"));
		// A retry is refused again, so the dialog stays open.
		assertTrue(licence.isShowing());
		onEdt(() -> click(licence.getContentPane(), "Close"));
		// close: the report leaves the views
		app.load(VALID);
		onEdt(() -> {
			// Closing the report resets the view mode to 0, drops the validation report and leaves
			// only the all-facts role.
			app.setInstance(null);
			InstanceDocumentPane pane = app.getInstanceDocumentPane();
			assertEquals(0, pane.getViewMode());
			assertNull(app.getValidationReport());
			assertEquals(List.of("All facts of the report"), roles());
		});
		// exit saves the properties, which the next start reads
		onEdt(() -> {
			// The languages are saved before the app is disposed, and the new app must read them
			// back in the same order.
			app.setLangs(List.of("es", "en"));
			app.saveProperties();
			app.dispose();
			app = new ViewerTestApp();
			Iterator<String> langs = app.getLangs();
			assertEquals("es", langs.next());
			assertEquals("en", langs.next());
		});
	}
}
