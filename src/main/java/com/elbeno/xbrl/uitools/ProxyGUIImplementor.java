/*
 * Keeps one proxy configuration and one password vault for the program's lifetime. It builds the
 * proxy settings dialog and the authenticator on first request and reuses them afterwards. Closing
 * the dialog with OK passes its properties to the configuration manager and then calls
 * configureJavaProxy, which installs that configuration together with the authenticator. When a
 * connection needs credentials, the authenticator first looks in the vault by host and protocol.
 * Only when nothing is saved does it open a login dialog on the Swing event thread, blocking the
 * calling thread until the user answers.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.util.PasswordsVaultConfigurationManager;
import com.elbeno.xbrl.util.ProxyConfigurationManager;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The proxy settings of a program: the proxy configuration, the proxy settings dialog that edits
 * it, and an authenticator that gives the saved log-in of a proxy or server or asks the user for
 * it. The program delegates its HasProxyGUI methods to this class.
 */
public class ProxyGUIImplementor implements HasProxyGUI {

	private final JFrame owner;
	private final ProxyConfigurationManager proxyConfigurationManager = new ProxyConfigurationManager();
	/**
	 * One vault is given to the settings dialog, the authenticator and every login dialog, so a
	 * log-in saved through any of them is found by the others.
	 */
	private final PasswordsVaultConfigurationManager passwordVault = new PasswordsVaultConfigurationManager();
	private DlgProxySettings dlgProxySettings = null;
	private Authenticator authenticator = null;

	public ProxyGUIImplementor(JFrame owner) {
		this.owner = owner;
	}

	@Override
	public ProxyConfigurationManager getProxyConfigurationManager() {
		return proxyConfigurationManager;
	}

	/**
	 * The proxy settings dialog. When the user closes it with OK, its settings replace the current
	 * ones, are saved and applied.
	 */
	@Override
	public DlgProxySettings getDlgProxySettings() {
		// Built once, so the window listener is attached only once and the dialog keeps its state
		// between openings.
		if (dlgProxySettings == null) {
			dlgProxySettings = new DlgProxySettings(owner);
			dlgProxySettings.setPasswordVaultConfManager(passwordVault);
			dlgProxySettings.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					// Cancelling leaves the current configuration untouched and installs nothing.
					if (dlgProxySettings.getStatus() == DlgProxySettings.OK) {
						try {
							proxyConfigurationManager.setProxyProperties(dlgProxySettings.getProxyProperties());
						} catch (IOException ex) {
							ExceptionDialog.showMessage(ex);
						}
						configureJavaProxy();
					}
				}
			});
		}
		return dlgProxySettings;
	}

	/**
	 * Gives the log-in saved for the requesting host and protocol, or asks the user for it in the
	 * login dialog, where it can be saved.
	 */
	@Override
	public Authenticator getAuthenticator() {
		// Always the same instance, so configureJavaProxy installs the authenticator the program
		// already handed out.
		if (authenticator == null) {
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					String host = getRequestingHost();
					String protocol = getRequestingProtocol();
					PasswordAuthentication saved = passwordVault.getPasswordAuthentication(host, protocol);
					if (saved != null) {
						return saved;
					}
					// A null from askLogin lets the connection go on without credentials, as the
					// Authenticator contract allows.
					return askLogin(host, getRequestingPort(), protocol, getRequestingPrompt());
				}
			};
		}
		return authenticator;
	}

	/** Makes the Java network connections use the proxy configuration and the authenticator. */
	public void configureJavaProxy() {
		proxyConfigurationManager.install(getAuthenticator());
	}

	private PasswordAuthentication askLogin(final String host, final int port, final String protocol, final String prompt) {
		// With no display no dialog can open, so there is nothing to ask.
		if (GraphicsEnvironment.isHeadless()) {
			return null;
		}
		// A one-element array lets the lambda hand its result back to this method.
		final PasswordAuthentication[] result = new PasswordAuthentication[1];
		Runnable ask = () -> {
			DlgAuthentication dlg = new DlgAuthentication(owner);
			dlg.setPasswordValutManager(passwordVault);
			// For example, host proxy with port 8080 shows as proxy:8080, while a port of zero or
			// less shows the host alone.
			dlg.setHostAndPort(port > 0 ? host + ":" + port : host); //$NON-NLS-1$
			dlg.setHostAndProtocol(host, protocol);
			if (prompt != null) {
				dlg.setPrompt(prompt);
			}
			dlg.setVisible(true);
			if (dlg.getStatus() == DlgAuthentication.OK) {
				result[0] = dlg.getPasswordAuthentication();
			}
		};
		// The authenticator may be called on any network thread, but the dialog must run on the
		// event thread; invokeAndWait cannot be called from that thread, so there the dialog runs
		// directly.
		if (SwingUtilities.isEventDispatchThread()) {
			ask.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(ask);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller; the result stays null.
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				ExceptionDialog.showMessage(e);
			}
		}
		// Null when the user cancels, when headless, or when the dialog failed.
		return result[0];
	}
}
