/*
 * Shows an undecorated startup window centred on the default screen, then builds the real
 * application window from a background thread once the splash has actually appeared. When the
 * splash is shown, a thread named "Initialization" asks the SplashCallbacks to create the main
 * component on the event thread and makes it visible. When that component reports it is shown, the
 * splash hides and disposes itself and then calls postProcess. The license label and the message
 * panel each fill in their details through a SwingWorker, and both share the verifier cached in
 * field v. A failure while creating the main component disposes the splash, shows an error dialog
 * and exits the JVM.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.Platform;
import com.elbeno.xbrl.util.OEM;
import com.elbeno.xbrl.util.Timer;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.lic.LicenseVerificationException;
import com.rs.lic.LicenseVerifier;
import com.rs.xbrl.common.gui.jung.SvgImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Splash window of SPLASH_WIDTH x SPLASH_HEIGHT shown while the application starts.
 * 
 */
public class Splash extends JWindow {

	private static final int SPLASH_WIDTH = 500;
	private static final int SPLASH_HEIGHT = 300;
	private static final long serialVersionUID = 8940428548055010328L;

	/**
	 * Each of these three fields is created lazily by its getter; building the splash pane also
	 * creates the other two as its children.
	 */
	private JSPlashPanel jSplashPane = null;
	private JMessagePanel jMessagePane = null;
	private JLabel lblLicense = null;

	private SplashCallbacks cb;
	/**
	 * Verifier cache shared by both SwingWorkers through getLicenseVerifier; it is cleared once
	 * the main window has been shown.
	 */
	private LicenseVerifier v = null;

	/**
	 * Resolved once at class load; the constructor passes it to JWindow so the splash opens on the
	 * default screen device.
	 */
	private static GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
			.getDefaultScreenDevice().getDefaultConfiguration();

	/**
	 * initialize() builds the content pane, which already starts the license and message workers
	 * before the wait cursor is set.
	 */
	public Splash(SplashCallbacks cb) {
		super(gc);
		this.cb = cb;
		initialize();
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Public hook that repaints the license label, creating it and starting its worker if this is
	 * the first call.
	 */
	public void splashRepainted() {
		getLicenseLabel().repaint();
	}

	/**
	 * Lets the anonymous Runnable below pass the Splash itself, since a bare this there would mean
	 * the Runnable.
	 */
	private Splash getInstance() {
		return this;
	}

	/**
	 * Centres the window; for example, a 1920x1080 screen gives a location of (710, 390).
	 */
	private void initialize() {
		Dimension dimension = new Dimension(SPLASH_WIDTH, SPLASH_HEIGHT);
		setSize(dimension);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(new Point((screenSize.width - dimension.width) / 2,
				(screenSize.height - dimension.height) / 2));
		setContentPane(getJSplashPane());
		// All startup work waits for this event, so nothing happens until the caller makes the
		// splash visible.
		this.addComponentListener(new ComponentAdapter() {
			// Written on the event thread inside invokeAndWait and read afterwards on the init
			// thread; it stays null if creation failed.
			private Component thisClass;

			@Override
			public void componentShown(ComponentEvent ce) {
				Thread initThread = new Thread(new Runnable() {

					public void run() {
						try {
							try {
								// invokeAndWait blocks until createInstance returns, so thisClass
								// is settled before the null check below.
								SwingUtilities.invokeAndWait(new Runnable() {
									@Override
									public void run() {
										thisClass = cb.createInstance(getInstance());
										getJMessagePane().setMessage(Messages.getString("PREPARINGGUI"));
									}
								});
							} catch (final InvocationTargetException | InterruptedException e1) {
								// An UnsupportedClassVersionError here means a class needs a newer
								// Java runtime, so the user is asked to update and the JVM exits.
								if (e1 instanceof InvocationTargetException && ((InvocationTargetException) e1).getTargetException() instanceof UnsupportedClassVersionError) {
									JOptionPane.showMessageDialog(null, Messages.getString("Splash.updateJavaMessage"), "ERROR", JOptionPane.ERROR_MESSAGE);
									System.exit(0);
								}
								// Any other failure disposes the splash and reports on the event
								// thread. The init thread itself continues with thisClass null, so
								// nothing further is scheduled.
								SwingUtilities.invokeLater(new Runnable() {

									@Override
									public void run() {
										Splash.this.setVisible(false);
										Splash.this.dispose();
										ExceptionDialog.showMessage(Splash.this.getParent(), e1,
												"Initialization Error", 0);
										System.exit(0);
									}
								});
							}
							if(null!=thisClass) {
								// A one-shot listener that removes itself, so the splash teardown
								// and postProcess run only on the first show of the main
								// component.
								final ComponentAdapter hsca = new ComponentAdapter() {
									@Override
									public void componentShown(ComponentEvent ce) {
										if (ce.getID() == ComponentEvent.COMPONENT_SHOWN) {
											v=null;
											getJMessagePane().setMessage("");
											setVisible(false);
											Splash.this.dispose();
											thisClass.removeComponentListener(this);
											cb.postProcess(thisClass);
										}
									}
								};
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										// On macOS, reflection reaches the platform Application
										// object so that open-file and open-URI events go to the
										// main window. Any reflection failure is ignored, so
										// startup continues without those handlers.
										if(Platform.MAC_OS && thisClass instanceof HasOpen) {
											try {
												Class c = Class.forName("com.apple.eawt.Application");
												Object o = c.getMethod("getApplication").invoke(null);
												OpenDocumentHandler handler = new OpenDocumentHandler((HasOpen)thisClass);
												Class c1=Class.forName("com.apple.eawt.OpenFilesHandler");
												c.getDeclaredMethod("setOpenFileHandler", c1).invoke(o, handler);
												Class c2=Class.forName("com.apple.eawt.OpenURIHandler");
												c.getDeclaredMethod("setOpenURIHandler", c2).invoke(o, handler);
											} catch (ClassNotFoundException | NoSuchMethodException
													| SecurityException | IllegalAccessException
													| IllegalArgumentException | InvocationTargetException e) {
											}
										}
										// The listener is attached before setVisible so that the
										// COMPONENT_SHOWN event cannot be missed.
										thisClass.addComponentListener(hsca);
										thisClass.setVisible(true);
									}
								});
							}
						} catch(final RuntimeException e2) {
							// Runtime exceptions elsewhere on the init thread get the same
							// teardown: dispose, show the error dialog, exit.
							SwingUtilities.invokeLater(new Runnable() {

								@Override
								public void run() {
									Splash.this.setVisible(false);
									Splash.this.dispose();
									ExceptionDialog.showMessage(Splash.this.getParent(), e2,
											"Initialization Error", 0);
									System.exit(0);
								}
							});
						}
					}
				}, "Initialization");
				initThread.start();
			}
		});
	}

	/**
	 * Loads the license on the first call only. A LicenseVerificationException is swallowed here;
	 * callers catch their own exceptions from later verifier queries.
	 */
	private LicenseVerifier getLicenseVerifier() {
		if(v==null) {
			try {
				v = Platform.getVerifier();
				v.loadLicense();
			} catch (LicenseVerificationException e) {
			}
		}
		return v;
	}
	
	/**
	 * The label sits on the right side of the splash at (285, 38), 215x160. It starts empty, and
	 * its HTML text is built off the event thread.
	 */
	private JLabel getLicenseLabel() {
		if (lblLicense == null) {
			lblLicense = new JLabel("");
			lblLicense.setBounds(285, 38, 215, 160);
			new SwingWorker<String, Object>() {
				@Override
				public String doInBackground() {
					try {
						LicenseVerifier v = getLicenseVerifier();
						// With an OEM feature, an SVG logo rendered at 125x52 is tried first; the
						// PNG logo is used if the SVG resource is missing or fails to render.
						if (v.getFeature("OEM") != null) {
							Object oemImage = null;
							URL oemURL = this.getClass().getClassLoader().getResource(OEM.getOEMLogoURL(".svg"));
							if (oemURL != null) {
								try {
									oemImage = new SvgImage(oemURL, 125, 52).getImage();
								} catch (IOException e) {
									// fall back to the PNG logo below
								}
							}
							if (oemImage == null) {
								oemURL = this.getClass().getClassLoader().getResource(OEM.getOEMLogoURL(".png"));
								if (oemURL != null) {
									try {
										oemImage = Toolkit.getDefaultToolkit().createImage(oemURL);
									} catch (Exception e) {
										XMLTools.noopExceptionIgnored(e);
									}
								}
							}
							if (oemImage != null) {
								getJSplashPane().setOEMImage((Image) oemImage);
							}
						}
						StringBuilder sb = new StringBuilder();
						sb.append("<html><body><p style='font-family: Tahoma; font-size: 14pt;'>");
						sb.append(Messages.getString("REGISTERED"));
						sb.append("<br/>");
						sb.append(v.getFeature("Name"));
						sb.append("<br/>");
						sb.append(v.getFeature("Company"));
						sb.append("<br/>");
						sb.append("<br/>");
						// Three cases are chosen. An evaluation license shows the days left. A
						// production license with a "Production" feature also shows the days left.
						// Any other production license shows the update days left.
						boolean isProduction = v.isProductionLicense();
						sb.append(isProduction ? Messages.getString("PRODUCTION") : Messages.getString("EVALUATION"));
						sb.append("<br/>");
						if (!isProduction) {
							sb.append(Messages.getString("DAYSLEFT"));
							long days = v.daysLeft();
							// Fewer than 16 days is shown in red; in this branch negatives count
							// too, so -3 prints as a red "-3".
							if (days < 16L) {
								sb.append("<span style='color: #ff0000'>");
							}
							// Very large counts are hidden; for example, 1500 or Integer.MAX_VALUE
							// prints "...".
							if (days == Integer.MAX_VALUE || days > 1000) {
								sb.append("...");
							} else {
								sb.append(days);
							}
							if (days < 16L) {
								sb.append("</span>");
							}
							sb.append(" ");
							sb.append(Messages.getString("DAYS"));
						} else if (v.getFeature("Production") != null) {
							sb.append(Messages.getString("DAYSLEFT"));
							long days = v.daysLeft();
							// Only the range 0 to 15 is red here; a negative count prints
							// unhighlighted.
							if (days < 16L && days >= 0L) {
								sb.append("<span style='color: #ff0000'>");
							}
							if (days == Integer.MAX_VALUE || days > 1000) {
								sb.append("...");
							} else {
								sb.append(days);
							}
							if (days < 16L && days >= 0L) {
								sb.append("</span>");
							}
							sb.append(" ");
							sb.append(Messages.getString("DAYS"));
						} else {
							sb.append(Messages.getString("UPDATEDAYSLEFT"));
							long maintenanceIsFor = v.updateDaysLeft();
							// Under 32 days is red, and negatives are clamped for display, so -5
							// prints as a red "0".
							if (maintenanceIsFor < 32L) {
								sb.append("<span style='color: #ff0000'>");
							}
							if (maintenanceIsFor > 1000) {
								sb.append("...");
							} else {
								sb.append(maintenanceIsFor < 0L ? 0 : maintenanceIsFor);
							}
							if (maintenanceIsFor < 32L) {
								sb.append("</span>");
							}
							sb.append(" ");
							sb.append(Messages.getString("DAYS"));
						}
						sb.append("</p></body></html>");
						return sb.toString();
					} catch (LicenseVerificationException e) {
						// On a license error, the exception message becomes the label text instead
						// of the HTML.
						return e.getMessage();
					}
				}

				@Override
				protected void done() {
					try {
						// done() runs on the event dispatch thread. If get() throws, the label
						// keeps its empty text.
						lblLicense.setText(get());
					} catch (Exception ex) {
						// ignore, the empty label is fine
					}
				}
			}.execute();
		}
		return lblLicense;
	}

	/**
	 * Lazily creates the splash background panel.
	 * 
	 * @return the splash panel
	 */
	private JSPlashPanel getJSplashPane() {
		// Built once. The panel uses a null layout, so the license label and message pane keep the
		// bounds set by their getters.
		if (jSplashPane == null) {
			jSplashPane = new JSPlashPanel(this);
			jSplashPane.setBounds(0, 0, SPLASH_WIDTH, SPLASH_HEIGHT);
			jSplashPane.setCopyrightNotice(Messages.getString("REPORTING"));
			jSplashPane.setApplicationImage(this.cb.getImage());
			// On macOS, the dock icon is set by reflection, but only when the callbacks supply a
			// dock image.
			if(Platform.MAC_OS && this.cb instanceof SplashCallbacksMac) {
				try {
					Class c = Class.forName("com.apple.eawt.Application");
					Object o = c.getMethod("getApplication").invoke(null);
					c.getDeclaredMethod("setDockIconImage", Image.class).invoke(o,((SplashCallbacksMac)this.cb).getDockImage());
				} catch (ClassNotFoundException | NoSuchMethodException
						| SecurityException | IllegalAccessException
						| IllegalArgumentException | InvocationTargetException e) {
				}
			}
			jSplashPane.add(getLicenseLabel());
			jSplashPane.add(getJMessagePane());
		}
		return jSplashPane;
	}

	/**
	 * Shows "STARTING" at (30, 145) immediately. The worker later moves the panel down to y 210
	 * when an OEM feature exists, which clears the OEM logo drawn at y 155.
	 */
	private JMessagePanel getJMessagePane() {
		if (jMessagePane == null) {
			jMessagePane = new JMessagePanel();
			new SwingWorker<Boolean, Object>() {
				@Override
				protected Boolean doInBackground() throws Exception {
					LicenseVerifier v = getLicenseVerifier();
					boolean showOem = false;
					try {
						showOem=(v.getFeature("OEM") != null);
					} catch (LicenseVerificationException ex) {
						// fail silently, this only decides where the message goes
					}
					return showOem;
				}
				@Override
				protected void done() {
					try {
						jMessagePane.setLocation(30, get() ? 210 : 145);
					} catch(Exception ex) {
						// fail silently, the default location will be fine
					}
				}
			}.execute();
			jMessagePane.setLocation(30, 145);
			jMessagePane.setMessage(Messages.getString("STARTING"));
		}
		return jMessagePane;
	}

	/**
	 * Draws one line of status text. A message ending in "..." is animated by messageTimer, which
	 * cycles through its dot variants.
	 */
	private static class JMessagePanel extends JPanel {
		private static final long serialVersionUID = 987694582365L;
		private String message=null;
		private static Font fontMessage=null;
		private MyTimerTick tTick = new MyTimerTick();
		private Timer messageTimer = new Timer(tTick, 200, 0, false);

		static {
			fontMessage=new Font("Verdana", Font.PLAIN, 11);
			if(fontMessage==null) {
				fontMessage=new Font("Arial", Font.PLAIN, 11);
			}
			if(fontMessage==null) {
				fontMessage=new Font("Dialog", Font.PLAIN, 11);
			}
			if(fontMessage!=null) {
				@SuppressWarnings("unused")
				String family = fontMessage.getFamily();
			}
		}

		public JMessagePanel() {
			super(null, true);
			this.setSize(200, 30);
			// Stops the animation when the panel is hidden, so the timer no longer repaints it.
			this.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentHidden(ComponentEvent ce) {
					messageTimer.stop();
				}
			});
		}

		@Override
		protected void paintChildren(Graphics g) {
			// Clears the clip area to white and then draws the text with its baseline at the
			// measured string height.
			if(message!=null) {
				Graphics2D g2d = (Graphics2D) g.create();
				try {
					Rectangle clip = g2d.getClipBounds();
					g2d.setColor(Color.WHITE);
					g2d.fillRect(clip.x, clip.y, clip.width, clip.height);
					g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
					g2d.setFont(fontMessage);
					g2d.setColor(Color.BLACK);
					FontMetrics fm=g2d.getFontMetrics(fontMessage);
					Rectangle2D r = fm.getStringBounds(message, g2d);
					g2d.drawString(message, 0, (int)r.getHeight());
				} finally {
					g2d.dispose();
				}
			}
		}

		/**
		 * Holds the four variants of an animated message and steps through them, with i wrapping
		 * back to 0 after the last one.
		 */
		private class MyTimerTick implements Timer.TimerTick {
			String[] messages=new String[4];
			int i=0;

			@Override
			public void timerEvent() {
				// For "Loading...", successive ticks show "Loading...", "Loading", "Loading." and
				// "Loading..", then start again.
				message=messages[i];
				repaint();
				i++;
				if(i>=messages.length) {
					i=0;
				}
			}

			@Override
			public void exceptionInTimer(Throwable t) {
				// might want to do something; until then ignore
			}

			@Override
			public void notifyStop() {
				// call back when timer stopped. For now we don't need it.
			}
		}

		/**
		 * Measures the text with a 1x1 offscreen image's Graphics, so sizing also works before the
		 * panel is displayable; the height adds the font's maximum descent.
		 */
		public void setMessage(String message) {
			Graphics g=new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
			FontMetrics fm=getFontMetrics(fontMessage);
			Rectangle2D r = fm.getStringBounds(message, g);
			this.setSize((int)r.getWidth(), (int)r.getHeight()+fm.getMaxDescent());
			// Animated messages are shown only through the timer; this.message is set by each
			// tick, not here.
			if(message.endsWith("...")) {
				tTick.messages[0]=message.substring(0, message.length());
				tTick.messages[1]=message.substring(0, message.length()-3);
				tTick.messages[2]=message.substring(0, message.length()-2);
				tTick.messages[3]=message.substring(0, message.length()-1);
				if(!messageTimer.isRunning()) {
					messageTimer.start();
				}
			} else {
				if(messageTimer.isRunning()) {
					messageTimer.stop();
				}
				this.message=message;
				repaint();
			}
		}

	}

	private static class JSPlashPanel extends JPanel {
		private static final long serialVersionUID = 143745674567L;
		private static String image = "Splash.svg";
		private Image imageBuf = null;
		private Image applicationImage = null;
		private Image oemLogo = null;
		private String copyright = null;

		private static Font fontCopyright=null;
		private static Font fontBuild=null;
		private static Font fontVersion=null;
		private static Font fontSpecialEdition=null;
	
		private Splash parentWindow;
		/**
		 * Images are registered under ID 0 for the background, 1 for the application image and 2
		 * for the OEM logo; paintChildren waits for all of them.
		 */
		private MediaTracker tracker = null;

		static {
			fontCopyright = new Font("Tahoma", Font.PLAIN, 11);
			fontBuild = new Font("Tahoma", Font.PLAIN, 9);
			fontVersion = new Font("Tahoma", Font.PLAIN, 14);
			fontSpecialEdition = new Font("Verdana", Font.BOLD, 16);
			@SuppressWarnings("unused")
			String family = fontVersion.getFamily();
			family = fontCopyright.getFamily();
			family = fontBuild.getFamily();
			family = fontSpecialEdition.getFamily();
		}

		@Override
		protected void paintChildren(Graphics g) {
			try {
				// Blocks painting until every registered image has loaded; an interrupt just lets
				// painting go ahead.
				tracker.waitForAll();
			} catch (InterruptedException ie) {
				// ignore for now
			}
			// Returns true, and repaints the whole splash, until ALLBITS arrives; after that,
			// image updates stop.
			ImageObserver observer = new ImageObserver() {
				@Override
				public boolean imageUpdate(Image img, int infoflags, int x, int y, int width,
						int height) {
					boolean result = (infoflags & ALLBITS) != ALLBITS;
					if (result) {
						parentWindow.invalidate();
						parentWindow.repaint();
					}
					return result;
				}
			};
			Graphics2D g2d = (Graphics2D) g.create();
			try {
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				// When an image is not ready, drawImage returns false and the rest is skipped; the
				// observer's repaint draws everything again later.
				if (!g2d.drawImage(getIconImage(), 0, 0, observer)) {
					return;
				}
				if (applicationImage != null && !g2d.drawImage(applicationImage, 425, 225, observer)) {
					return;
				}
				if(oemLogo!=null) {
					if(!g2d.drawImage(oemLogo, 22,155, observer)) {
						return;
					}
					g2d.setColor(Color.BLACK);
					g2d.setFont(fontSpecialEdition);
					g2d.drawString(Messages.getString("SPECIALEDITION"), 22, 150);
				}
				if (copyright != null) {
					FontMetrics fm = g2d.getFontMetrics(fontCopyright);
					Rectangle2D r = fm.getStringBounds(copyright, g2d);
					g2d.setColor(Color.WHITE);
					g2d.setFont(fontCopyright);
					// Centred horizontally in white; for example, a 200-pixel-wide notice starts
					// at x 150 on baseline 287.
					g2d.drawString(copyright, (int) (SPLASH_WIDTH - r.getWidth()) / 2, 287);
				}
				g2d.setColor(Color.BLACK);
				g2d.setFont(fontVersion);
				String versionStr = Messages.getString("VERSION")+" "+"20.26.1"+".";
				g2d.drawString(versionStr, 345, 25);
				// The version string is measured in its own font, so the gray build text starts 2
				// pixels after its end.
				FontMetrics fm = g2d.getFontMetrics();
				Rectangle2D r = fm.getStringBounds(versionStr, g2d);
				g2d.setColor(Color.GRAY);
				g2d.setFont(fontBuild);
				g2d.drawString("1488", (int) (345 + r.getWidth()+2), 25);
			} finally {
				g2d.dispose();
			}
			super.paintChildren(g);
		}

		/**
		 * The tracker must exist before getIconImage, because that method registers the background
		 * image with it.
		 */
		public JSPlashPanel(Splash parentWindow) {
			super(null, true);
			this.parentWindow = parentWindow;
			this.setSize(1, 2);
			tracker = new MediaTracker(this);
			getIconImage();
		}
	
		/**
		 * Renders Splash.svg from the classpath at 500x300 once. On failure it returns null and
		 * tries again on the next call.
		 */
		private Image getIconImage() {
			if (imageBuf == null) {
				URL url = this.getClass().getClassLoader().getResource(image);
				try {
					imageBuf = new SvgImage(url, SPLASH_WIDTH, SPLASH_HEIGHT).getImage();
				} catch (Exception e) {
					XMLTools.noopExceptionIgnored(e);
					return null;
				}
				tracker.addImage(imageBuf, 0);
			}
			return imageBuf;
		}

		public void setApplicationImage(Image imgArg) {
			this.applicationImage = imgArg;
			tracker.addImage(applicationImage, 1);
		}
	
		public void setOEMImage(Image imgArg) {
			this.oemLogo = imgArg;
			tracker.addImage(oemLogo, 2);
		}

		public void setCopyrightNotice(String copyNoticeArg) {
			this.copyright = copyNoticeArg;
		}
	}

	/**
	 * createInstance runs on the event thread once the splash is visible. postProcess receives
	 * that component after it has been shown, and getImage supplies the splash's application
	 * image.
	 */
	public interface SplashCallbacks {
		public Component createInstance(Splash parentSplash);
		public Image getImage();
		public void postProcess(Component newlyCreated);
		public String[] getArgs();
	}
	/**
	 * Adds the macOS dock icon, which getJSplashPane sets by reflection.
	 */
	public interface SplashCallbacksMac extends SplashCallbacks {
		public Image getDockImage();
	}

}
