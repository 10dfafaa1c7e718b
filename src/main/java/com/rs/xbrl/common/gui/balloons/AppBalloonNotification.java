/*
 * Shows notifications as fading balloon tips attached to a component, one at a time and in request
 * order. BalloonFactory appends each request to a lock-guarded static queue and, if no worker is
 * running, starts a daemon thread that drains it. For each request the worker builds the balloon
 * on the event dispatch thread with invokeAndWait, then blocks on the balloon's monitor until a
 * timer chained after the display period wakes it, and it exits once the queue is empty. The panel
 * itself places an icon beside an HTML text pane fixed at 275 pixels wide, whose links open in the
 * desktop browser.
 */
package com.rs.xbrl.common.gui.balloons;

import com.elbeno.xbrl.notifications.Notification;
import com.rs.xbrl.common.gui.statusbar.NotificationClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.CustomBalloonTip;
import net.java.balloontip.styles.MinimalBalloonStyle;
import net.java.balloontip.utils.FadingUtils;
import net.java.balloontip.utils.TimingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Represents a tip balloon containing a notification
 */
public class AppBalloonNotification extends JPanel
{
	private static Logger	log				= LogManager.getLogger(AppBalloonNotification.class);
	private static final long	serialVersionUID	= -4255315178569349602L;
	private final static int		baloonWidth			= 275;
	private JLabel				lblIcon			= null;
	private JTextComponent	text				= null;

	private static ReentrantLock	LCK_pending=new ReentrantLock();
	/**
	 * First-in, first-out list of requests not yet shown; it is read and written only while
	 * LCK_pending is held.
	 */
	private static LinkedList<CustomBalloonTipParams>CustomBalloonTips_Pending=new LinkedList<AppBalloonNotification.CustomBalloonTipParams>();

	private static Object				LCK_thShowPending=new Object();
	/**
	 * The running worker, or null when none is running; it is guarded by LCK_thShowPending so that
	 * at most one worker exists.
	 */
	private static Thread				th_ShowPending=null;
	
	public static void BalloonFactory(final String manageableName, final JComponent balloonParentComponent, final Notification notification)
	{
		// Balloons the user turned off are dropped before queuing, and so is every balloon when no
		// application properties are configured.
		if (AppBalloonManager.isVisible(manageableName) == false)
			return;

		final CustomBalloonTipParams	BalloonTipParams=new CustomBalloonTipParams();
		BalloonTipParams.notification=notification;
		BalloonTipParams.parentComponent=balloonParentComponent;
		
		LCK_pending.lock();
		try
		{
			CustomBalloonTips_Pending.add(BalloonTipParams);
		}
		finally
		{
			LCK_pending.unlock();
		}
		
		// The worker clears th_ShowPending while it still holds LCK_pending after finding the
		// queue empty. A request added above is therefore either taken by that worker or finds
		// null here and starts a new one, so no request is left waiting with no worker.
		synchronized(LCK_thShowPending)
		{
			if(th_ShowPending==null)
			{
				th_ShowPending=new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// Holder that lets the runnable on the event thread hand the created
						// balloon back to this thread, since captured locals must be final.
						final class CustomBaloonWrapper
						{
							CustomBalloonTip copyOfBalloon=null;
						};
						final CustomBaloonWrapper	baloonWraper=new CustomBaloonWrapper();
						
						LCK_pending.lock();
						try
						{
							while(CustomBalloonTips_Pending.isEmpty()==false)
							{
								final CustomBalloonTipParams balloonParams=CustomBalloonTips_Pending.removeFirst();
								// The queue lock is released while the balloon is built and shown,
								// so other threads can keep enqueuing during the wait. It is taken
								// again before the loop rechecks the queue, and the finally
								// releases that last hold.
								LCK_pending.unlock();
								// Reset on each pass so that, if building the balloon throws, the
								// worker skips the wait instead of waiting on the previous
								// balloon.
								baloonWraper.copyOfBalloon = null;
								try
								{
									SwingUtilities.invokeAndWait(new Runnable()
									{
										
										@Override
										public void run()
										{
											// balloon contents
											final AppBalloonNotification tp = new AppBalloonNotification();
											tp.setNotification(balloonParams.notification);

											// Layout balloon on the parent component
											final CustomBalloonTip balloon = (CustomBalloonTip) new CustomBalloonTip(balloonParams.parentComponent, tp, 
																																						new Rectangle((int)(balloonParams.parentComponent.getWidth()*0.1f),0, 0, 0), 
																																						new MinimalBalloonStyle(NotificationClient.getNotificationBackgroundColor(balloonParams.notification), 5), 
																																						BalloonTip.Orientation.RIGHT_ABOVE, BalloonTip.AttachLocation.SOUTH, 20, 10, false)
											;

											baloonWraper.copyOfBalloon = balloon;

											
											// Chain of callbacks: fade in, stay up for a time
											// based on message length, then fade out and close.
											// For a 100-character message the stay is 2500 + 20 ×
											// 100 = 4500 ms.
											FadingUtils.fadeInBalloon(balloon, new ActionListener()
																										{
																											@Override
																											public void actionPerformed(ActionEvent e)
																											{
																												// hide the balloon after 2.5 seconds + 20ms/character of the message length
																												TimingUtils.showTimedBalloon(balloon, 2500 + (20 * balloonParams.notification.getMessage().length()),
																																													new ActionListener()
																																													{
																																														@Override
																																														public void actionPerformed(ActionEvent e)
																																														{
																																															FadingUtils.fadeOutBalloon(balloon, new ActionListener()
																																																																			{
																																																																				@Override
																																																																				public void actionPerformed(
																																																																						ActionEvent e)
																																																																				{
																																																																					balloon.closeBalloon();
																																																																				}
																																																																			}, 1500, 40);
																																															// One-shot timer that wakes the worker 750 ms after
																																															// the fade-out begins, so the next balloon can start
																																															// while this one is still fading; it stops itself
																																															// after its first tick.
																																															new Timer(750, new ActionListener()
																																															{
																																																@Override
																																																public void actionPerformed(ActionEvent e)
																																																{
																																																	// wake up the thread waiting to show the next pending balloon
																																																	synchronized (balloon)
																																																	{
																																																		balloon.notifyAll();
																																																	}
																																																	((Timer) e.getSource()).stop();
																																																}
																																															}).start();
																																														}
																																													});
																											}
																										}, 1500, 40);
										}
									});
								} catch (InvocationTargetException e1)
								{
									e1.printStackTrace();
								} catch (InterruptedException e1)
								{
									e1.printStackTrace();
								}
								
								// invokeAndWait has returned, so the field is set whenever the
								// balloon was built; the worker then blocks until the timer's
								// notifyAll.
								if (baloonWraper.copyOfBalloon != null)
								{
									synchronized (baloonWraper.copyOfBalloon)
									{
										// An interrupt only ends the wait early, and the worker
										// moves on to the next request.
										try { baloonWraper.copyOfBalloon.wait(); } catch (InterruptedException eatIt)
										{
										}
									}
								}
								LCK_pending.lock();
							}
							
							synchronized(LCK_thShowPending)
							{
								th_ShowPending=null;
							}
						}
						finally
						{
							LCK_pending.unlock();
						}
					}
				},"ShowPendingNotifications");
				// Daemon, so a pending queue does not keep the application from exiting.
				th_ShowPending.setDaemon(true);
				th_ShowPending.start();
			}
		}
	}

	
	private AppBalloonNotification()
	{
		setOpaque(false);
		this.setBackground(Color.WHITE);
		this.setLayout(new BorderLayout(2, 0));
		this.add(getText(), BorderLayout.CENTER);
		this.add(getLblIcon(), BorderLayout.WEST);
	}

	private JTextComponent getText()
	{
		if (text == null)
		{
			text = new JTextPane()
			{
				private static final long	serialVersionUID	= -5535820357340685615L;

				@Override
				public void paint(Graphics graphics)
				{
					// Draws on a copy of the graphics context so that turning on antialiasing
					// leaves the caller's context unchanged; the copy is disposed after painting.
					Graphics2D d = (Graphics2D) graphics.create();
					d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					super.paint(d);
					d.dispose();
				}

				@Override
				public void setText(String t)
				{
					// Sizing the pane to the fixed width with unbounded height before setting the
					// content makes its preferred height equal the height of the text wrapped at
					// 275 pixels, and that height is then applied as the final size.
					AppBalloonNotification.this.text.setSize(baloonWidth, Integer.MAX_VALUE);
					super.setText(toHTMLString(t));
					int prefferedHeight = AppBalloonNotification.this.text.getPreferredSize().height;
					AppBalloonNotification.this.text.setSize(baloonWidth, prefferedHeight);
				}
			};
			((JTextPane) text).setContentType("text/html");
			text.setBorder(null);
			text.setBackground(new Color(0, 0, 0, 0));
			text.setEditable(false);
			text.setOpaque(false);
			text.setSize(baloonWidth, Integer.MAX_VALUE);

			text.setFont(new Font("Calibri", Font.PLAIN, 11));
			text.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{

					// Maps the click point to a document offset and takes the character element
					// there; link text carries an A attribute whose value holds the HREF.
					Element element = ((HTMLDocument) AppBalloonNotification.this.text.getDocument()).getCharacterElement(AppBalloonNotification.this.text.viewToModel(e.getPoint()));
					if (element != null)
					{
						Object obj = element.getAttributes().getAttribute(HTML.Tag.A);
						if (obj != null && obj instanceof SimpleAttributeSet)
						{
							Object linkURL = ((SimpleAttributeSet) obj).getAttribute(HTML.Attribute.HREF);
							// Links open only when the platform supports browsing; malformed
							// addresses and failures to launch the browser are logged.
							if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
							{
								try
								{
									URI uri = new URI(linkURL.toString());
									Desktop.getDesktop().browse(uri);

								} catch (URISyntaxException e1)
								{
									log.error(e1);
								} catch (IOException e1)
								{
									log.error(e1);
								}
							}
						}
					}
				}
			});
		}
		return text;
	}

	/**
	 * Wraps the message unescaped, so any markup in it, such as links, is rendered, inside a
	 * paragraph 4 pixels narrower than the balloon (271) in the same font as the pane.
	 */
	private String toHTMLString(String link)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<html><body>");
		sb.append("<p style=\"margin-top:0pt;font-family: Calibri;font-size:11pt;width:");
		sb.append(baloonWidth - 4);
		sb.append("px\">");
		sb.append(link);
		sb.append("</p>");
		sb.append("</body></html>");
		return sb.toString();
	}

	private void setNotification(Notification notification)
	{
		// background
		setBackground(NotificationClient.getNotificationBackgroundColor(notification));

		// content - text
		getText().setText(notification.getProcessedMessage());
		// content - icon
		getLblIcon().setIcon(NotificationClient.getIcon(notification));

		// Fixes the panel at its preferred size once text and icon are set, because the text
		// pane's height now matches the wrapped message.
		setSize(getPreferredSize());

	}

	private JLabel getLblIcon()
	{
		if (lblIcon == null)
		{
			lblIcon = new JLabel("");
			lblIcon.setVerticalAlignment(SwingConstants.TOP);
			lblIcon.setOpaque(false);
			lblIcon.setBackground(new Color(0, 0, 0, 0));
		}
		return lblIcon;
	}

	/**
	 * One queued request, holding the component to attach to and the notification to show.
	 */
	private static class CustomBalloonTipParams
	{
		JComponent		parentComponent;
		Notification	notification;
	}
}
