/*
 * Shows the modal Swing dialogs a remote catalog resolver uses to ask the user about taxonomy
 * packages: an upgrade notice, an offer to download a package and a request to have a package
 * created, plus a progress window for installs. Each dialog method builds its content in a
 * Runnable. It runs that Runnable directly when already on the event dispatch thread, or through
 * invokeAndWait otherwise. The chosen button index is mapped to a Result, stored in a local holder
 * object and returned after the Runnable finishes. The install window is created once, kept in a
 * field, and cleared when removeInstallWindow disposes it on the event thread.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.InstallCallBack;
import com.elbeno.xbrl.gui.interfaces.RSRemoteCatalogGUI;
import com.elbeno.xbrl.om.Platform;
import com.elbeno.xbrl.om.resolvers.RSRemoteCatalogResolver;
import com.elbeno.xbrl.util.TextTools;
import com.elbeno.xbrl.util.URITools;
import com.rs.lic.LicenseVerificationException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class JavaRSRemoteCatalogGUI implements RSRemoteCatalogGUI {

	/**
	 * Owner for every dialog and for the progress window; when it is null, JOptionPane falls back
	 * to its default frame.
	 */
	private Window frameForDialogs;
	/**
	 * Cached progress window, set by createInstallWindow and cleared only by the deferred disposal
	 * in removeInstallWindow.
	 */
	private InstallCallBack installGuiCallBack = null;
	/**
	 * True while a disposal is queued, so repeated removeInstallWindow calls before it runs do not
	 * queue a second dispose.
	 */
	private boolean disposing = false;

	public JavaRSRemoteCatalogGUI(Window frameForDialogs) {
		this.frameForDialogs = frameForDialogs;
	}

	/**
	 * Manual demo: configures the look and feel, then opens the download dialog for a sample entry
	 * with the five-button layout.
	 */
	public static void main(String[] args) {
		RSStaticGUITools.configureUI();
		
		RSRemoteCatalogResolver.StaticCatalogEntry sce = new RSRemoteCatalogResolver.StaticCatalogEntry("id", "Nombre de la taxonomía", URI.create(""),
			URI.create(""),
			null, null, "insensitive", "xbrlint", "xbrltc", "false", "false", "false");
		JavaRSRemoteCatalogGUI ui = 
			new JavaRSRemoteCatalogGUI((JFrame)SwingUtilities.getWindowAncestor(JOptionPane.getRootFrame()));
		ui.askUserToDownloadPackage(sce, URI.create("http://www.test.com/ejemplo.xsd"), true);
		
	}

	@Override
	public RSRemoteCatalogGUI.Result tellUserToUpgrade(final RSRemoteCatalogResolver.StaticCatalogEntry sce) {
		// The anonymous Runnable can only capture effectively final locals, so this holder lets it
		// write the answer back for the outer method to return.
		class WrapResponse{RSRemoteCatalogGUI.Result response;}
		final WrapResponse wrapper = new WrapResponse();
		// Returned unchanged if the Runnable never assigns a value, for example when invokeAndWait
		// throws.
		wrapper.response = RSRemoteCatalogGUI.Result.OK_IGNORE_NEXT_THIS_SESSION;

		Runnable r = new Runnable() {

			@Override
			public void run() {
				JTextPane panel = new JTextPane();
				panel.setBorder(null);
				panel.setMaximumSize(new Dimension(400, 300));
				panel.setContentType("text/html");
								
				String Code;
				try {
					// The code placed in the email body is feature "Ctoken" if present, otherwise
					// "Name". If the verifier throws, a fixed prefix joined with the name is used,
					// or the prefix alone if that lookup also fails.
					Code = Platform.getVerifier().getFeature("Ctoken");
					if(Code == null) {
						Code = Platform.getVerifier().getFeature("Name");
					}
				} catch (LicenseVerificationException e1) {
					try {
						Code = "ABAB-BABA##" + Platform.getVerifier().getFeature("Name");
					} catch (LicenseVerificationException e) {
						Code = "ABAB-BABA";
					}
				}
				// Subject and body are URI-encoded separately so that spaces and line breaks
				// survive inside the mailto query.
				String subject = URITools.encodeUri(Messages.getString("JavaRSRemoteCatalogGUI.upgradeEmailSubject")); //$NON-NLS-1$
				String text = URITools.encodeUri(String.format(Messages.getString("JavaRSRemoteCatalogGUI.upgradeEmail"), Code)); //$NON-NLS-1$
				String uri = "mailto:info@vendor.example?subject=" + subject + "&body=" + text; //$NON-NLS-1$ //$NON-NLS-2$
				// Format arguments are, in order, the dialog background as a #RRGGBB string, the
				// catalog entry name and the mailto link; the message template decides where each
				// one appears.
				panel.setText(String.format(Messages.getString("JavaRSRemoteCatalogGUI.tellUserToUpgrade"), //$NON-NLS-1$
						toWebStringColor(UIManager.getColor("OptionPane.background")), sce.getName(), uri)); //$NON-NLS-1$
				// An activated link in the HTML is handed to the desktop mail client; failures are
				// only printed.
				panel.addHyperlinkListener(new HyperlinkListener() {
	
					@Override
					public void hyperlinkUpdate(HyperlinkEvent e) {
						try {
							if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
								Desktop.getDesktop().mail(e.getURL().toURI());
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (URISyntaxException e1) {
							e1.printStackTrace();
						}
					}
				});
				panel.setEditable(false);
				// Matching the option pane background makes the text pane blend into the dialog.
				panel.setBackground(UIManager.getColor("OptionPane.background")); //$NON-NLS-1$

				String askLater = Messages.getString("JavaRSRemoteCatalogGUI.askLater"); //$NON-NLS-1$
				String dontAskAgain = Messages.getString("JavaRSRemoteCatalogGUI.dontAskAgain"); //$NON-NLS-1$
				String title = Messages.getString("JavaRSRemoteCatalogGUI.licenseExpiredDialogTitle"); //$NON-NLS-1$
				String[] options = new String[]{askLater, dontAskAgain};
				
				// With an explicit options array, the return value is the index of the clicked
				// button (0 ask later, 1 don't ask again), or -1 when the dialog is closed without
				// a choice.
				int res = JOptionPane.showOptionDialog(frameForDialogs, panel,
						title,
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
						options, askLater);

				// Example: closing the window gives -1 and CANCEL, while "don't ask again" gives 1
				// and OK_IGNORE_REMEMBER_DECISSION.
				switch (res) {
				case -1:
					wrapper.response = RSRemoteCatalogGUI.Result.CANCEL;
					break;
				case 0:
					wrapper.response = RSRemoteCatalogGUI.Result.OK_IGNORE_NEXT_THIS_SESSION;
					break;
				case 1:
					wrapper.response = RSRemoteCatalogGUI.Result.OK_IGNORE_REMEMBER_DECISSION;
					break;
				default:
					wrapper.response = RSRemoteCatalogGUI.Result.OK_IGNORE_NEXT_THIS_SESSION;
					break;
				}
			}};
		
		// invokeAndWait throws an Error when called from the event thread itself, so that case
		// runs directly. Both paths block until the dialog closes, so the holder is filled before
		// the return.
		if(SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (InvocationTargetException e) {
				// On failure the error is shown and the default set before the Runnable is
				// returned.
				ExceptionDialog.showMessage(e);
			} catch (InterruptedException e) {
				ExceptionDialog.showMessage(e);
			}
		}
		return wrapper.response;
	}

	/**
	 * Builds an HTML color from the RGB parts as two-digit uppercase hex, ignoring alpha; for
	 * example red 238, green 238, blue 238 gives "#EEEEEE".
	 */
	private String toWebStringColor(Color color) {
		StringBuilder sb = new StringBuilder();
		sb.append("#"); //$NON-NLS-1$
		sb.append(String.format("%02X", color.getRed())); //$NON-NLS-1$
		sb.append(String.format("%02X", color.getGreen())); //$NON-NLS-1$
		sb.append(String.format("%02X", color.getBlue())); //$NON-NLS-1$
		return sb.toString();
	}

	@Override
	public RSRemoteCatalogGUI.Result askUserToDownloadPackage(final RSRemoteCatalogResolver.StaticCatalogEntry sce, final URI url, final boolean hasMoreOptions) {
		class WrapResponse{RSRemoteCatalogGUI.Result response;}
		final WrapResponse wrapper = new WrapResponse();
		// CANCEL is the fallback here, whereas tellUserToUpgrade defaults to
		// OK_IGNORE_NEXT_THIS_SESSION.
		wrapper.response = RSRemoteCatalogGUI.Result.CANCEL;

		Runnable r = new Runnable() {

			@Override
			public void run() {
				JTextPane panel = new JTextPane();
				panel.setBorder(null);
				panel.setMaximumSize(new Dimension(400, 300));
				panel.setContentType("text/html");
				panel.setText(String.format(Messages.getString("JavaRSRemoteCatalogGUI.askToDownloadPackage"), //$NON-NLS-1$
						toWebStringColor(UIManager.getColor("OptionPane.background")), sce.getName(), url)); //$NON-NLS-1$
				panel.addHyperlinkListener(new HyperlinkListener() {

					@Override
					public void hyperlinkUpdate(HyperlinkEvent e) {
						try {
							if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
								Desktop.getDesktop().mail(e.getURL().toURI());
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (URISyntaxException e1) {
							e1.printStackTrace();
						}
					}
				});
				panel.setEditable(false);
				panel.setBackground(UIManager.getColor("OptionPane.background")); //$NON-NLS-1$

				String useInternet = Messages.getString("JavaRSRemoteCatalogGUI.useInternet"); //$NON-NLS-1$
				String useInternetRememberDecission = Messages.getString("JavaRSRemoteCatalogGUI.useInternetRememberDecission"); //$NON-NLS-1$
				String downloadPackage = Messages.getString("JavaRSRemoteCatalogGUI.downloadPackage"); //$NON-NLS-1$
				String abortProcess = Messages.getString("JavaRSRemoteCatalogGUI.abortProcess"); //$NON-NLS-1$
				String tryNextPackage = Messages.getString("JavaRSRemoteCatalogGUI.tryNextPackage"); //$NON-NLS-1$
				String title = Messages.getString("JavaRSRemoteCatalogGUI.packageAvailableDialogTitle"); //$NON-NLS-1$
				// hasMoreOptions appends a fifth "try next package" button. The first four keep
				// the same indexes, so the switch below serves both layouts.
				String[] options = hasMoreOptions ? 
						new String[]{downloadPackage, useInternet, useInternetRememberDecission, abortProcess, tryNextPackage} : 
						new String[]{downloadPackage, useInternet, useInternetRememberDecission, abortProcess};
				
				int res = JOptionPane.showOptionDialog(frameForDialogs, panel,
						title,
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
						options, downloadPackage);

				// Mapping: 0 install, 1 use the internet this session, 2 use the internet and
				// remember, 3 abort. Index 4 and a closed dialog (-1) both give CANCEL.
				switch (res) {
				case 0:
					wrapper.response = RSRemoteCatalogGUI.Result.OK_INSTALL;
					break;
				case 1:
					wrapper.response = RSRemoteCatalogGUI.Result.OK_IGNORE_NEXT_THIS_SESSION;
					break;
				case 2:
					wrapper.response = RSRemoteCatalogGUI.Result.OK_IGNORE_REMEMBER_DECISSION;
					break;
				case 3:
					wrapper.response = RSRemoteCatalogGUI.Result.ABORT;
					break;
				case 4:
					wrapper.response = RSRemoteCatalogGUI.Result.CANCEL;
					break;
				default:
					wrapper.response = RSRemoteCatalogGUI.Result.CANCEL;
					break;
				}
			}};
		
		if(SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (InvocationTargetException e) {
				ExceptionDialog.showMessage(e);
			} catch (InterruptedException e) {
				ExceptionDialog.showMessage(e);
			}
		}
		return wrapper.response;
	}

	@Override
	public RSRemoteCatalogGUI.Result requestRSTocreatePackage(final URI url) {
		class WrapResponse{RSRemoteCatalogGUI.Result response;}
		final WrapResponse wrapper = new WrapResponse();
		wrapper.response = RSRemoteCatalogGUI.Result.CANCEL;

		Runnable r = new Runnable() {

			@Override
			public void run() {
				// BorderLayout places a plain label above the HTML text pane.
				JPanel generalPanel  = new JPanel();
				
				generalPanel.setLayout(new BorderLayout());
				
				JTextPane panel = new JTextPane();
				panel.setBorder(null);
				panel.setMaximumSize(new Dimension(400, 300));
				panel.setContentType("text/html");
				panel.setText(String.format(Messages.getString("JavaRSRemoteCatalogGUI.requestToInstallPackage"), url.toString())); //$NON-NLS-1$

				generalPanel.add(new JLabel(Messages.getString("JavaRSRemoteCatalogGUI.requestToCreatePackageLabel")), BorderLayout.NORTH); //$NON-NLS-1$
				generalPanel.add(panel, BorderLayout.CENTER);

				String dontPrepareEmail = Messages.getString("JavaRSRemoteCatalogGUI.dontPrepareEmail"); //$NON-NLS-1$
				String prepareEmail = Messages.getString("JavaRSRemoteCatalogGUI.prepareEmail"); //$NON-NLS-1$
				String stopLoadingProcess = Messages.getString("JavaRSRemoteCatalogGUI.stopLoadingProcess"); //$NON-NLS-1$
				String title = Messages.getString("JavaRSRemoteCatalogGUI.requestPackageCreationDialogTitle"); //$NON-NLS-1$
				// Button indexes: 0 prepare email, 1 don't prepare email, 2 stop loading.
				String[] options = new String[]{prepareEmail, dontPrepareEmail, stopLoadingProcess};
				
				int res = JOptionPane.showOptionDialog(frameForDialogs, generalPanel,
						title,
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
						options, prepareEmail);

				switch (res) {
				case -1:
					wrapper.response = RSRemoteCatalogGUI.Result.CANCEL;
					break;
				case 0: {
					// The pane's HTML is reduced to plain text and URI-encoded, so the email body
					// carries the same request text the dialog showed; the subject reuses the
					// dialog title.
					String encode = URITools.encodeUri(TextTools.htmlToText(panel.getText()));
					String uriText = "mailto:support@vendor.example?subject=" + URITools.encodeUri(Messages.getString("JavaRSRemoteCatalogGUI.requestPackageCreationDialogTitle")) + "&body=" + encode; //$NON-NLS-1$ //$NON-NLS-2$
					try {
						Desktop.getDesktop().mail(new URI(uriText));
					} catch (IOException e1) {
						ExceptionDialog.showMessage(e1);
					} catch (URISyntaxException e1) {
						ExceptionDialog.showMessage(e1);
					}
					// The result is OK_IGNORE_NEXT_THIS_SESSION whether or not the mail client
					// could be opened.
					wrapper.response = RSRemoteCatalogGUI.Result.OK_IGNORE_NEXT_THIS_SESSION;
					break;
				}
				case 1:
					wrapper.response = RSRemoteCatalogGUI.Result.OK_IGNORE_REMEMBER_DECISSION;
					break;
				case 2:
					wrapper.response = RSRemoteCatalogGUI.Result.CANCEL;
					break;
				default:
					wrapper.response = RSRemoteCatalogGUI.Result.OK_IGNORE_NEXT_THIS_SESSION;
					break;
				}
			}};
		
		if(SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (InvocationTargetException e) {
				ExceptionDialog.showMessage(e);
			} catch (InterruptedException e) {
				ExceptionDialog.showMessage(e);
			}
		}
		return wrapper.response;
	}

	@Override
	public InstallCallBack createInstallWindow() {
		// Only one progress window exists at a time; later calls return the same object until
		// removeInstallWindow clears the field.
		if(installGuiCallBack == null) {
			// The window is constructed on the event thread. invokeAndWait makes sure the field is
			// assigned before it is returned below.
			Runnable r = () -> installGuiCallBack = new InstallationProgressGui(frameForDialogs);
			if(SwingUtilities.isEventDispatchThread()) {
				r.run();
			} else {
				try {
					SwingUtilities.invokeAndWait(r);
				} catch (InvocationTargetException e) {
					ExceptionDialog.showMessage(e);
				} catch (InterruptedException e) {
					ExceptionDialog.showMessage(e);
				}
			}
		}
		return installGuiCallBack;
	}

	@Override
	public void removeInstallWindow() {
		// Only a callback that is a JWindow is disposed; any other implementation stays in the
		// field.
		if(installGuiCallBack instanceof JWindow && ! disposing) {
			disposing = true;
			Runnable r = () -> {
				((JWindow)installGuiCallBack).dispose();
				installGuiCallBack = null;
				disposing = false;
			};
			// invokeLater does not wait, so the field becomes null only when the queued task runs;
			// a createInstallWindow call in between still returns the old window.
			if( ! SwingUtilities.isEventDispatchThread()) {
            	SwingUtilities.invokeLater(r);
            } else {
            	r.run();
            }
		}
	}
}
