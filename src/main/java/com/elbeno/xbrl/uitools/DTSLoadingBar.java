/*
 * Shows a small undecorated progress window with a bar, a message label, an animated wait image
 * and an optional stop button, and lets worker threads drive it from any thread. Calls that touch
 * Swing components run directly on the event dispatch thread and are otherwise queued with
 * SwingUtilities.invokeLater. Progress can be split into nested sections: startProgressSection and
 * endProgressSection keep a stack of SectionInfo records, and setValue maps a section-relative
 * percent onto the global bar. Value and message updates are each throttled to one per 150 ms; a
 * throttled message is retried later on a timer thread, while a throttled value only skips the
 * repaint. setVisible counts show and hide requests so several users can share the window.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;
import com.elbeno.xbrl.gui.interfaces.Stopable;
import com.elbeno.xbrl.util.XMLTools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.Stack;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class DTSLoadingBar extends JWindow implements DTSLoadingBarInterface
{
    private static final long serialVersionUID = 2465248684859772646L;

    private JPanel jContentPane = null;

    private JProgressBar jProgressBar = null;

    private JLabel jLabel = null;

    /**
     * Animated wait indicator; setValueInSwingThread shows and starts it while the bar value is
     * from 0 to 99 and hides and stops it otherwise.
     */
    private WaitImage jYingYang = null;
    
    private JButton btnStop = null;
    
    /**
     * Receiver of stop requests from the stop button; while it is null the button is hidden and
     * disabled.
     */
    private Stopable stopableApp = null;    
    
    // remember actual time to avoid too many label updates on the label
    private long lastTimeValueSet = Long.MIN_VALUE;  
    
    // remember actual time to avoid too message settings
    private long lastTimeMessageSet = Long.MIN_VALUE;  
    
    /**
     * Minimum gap in milliseconds between two GUI updates of the value and between two updates of
     * the message, and also the delay before a throttled message is retried.
     */
    private final static int TIMEOUT = 150; 

    // visibility counter to avoid hiding window when setVisible(false) is called more than once
    private int visibleCounter = 0;
        
    
    /**
     * Ancestors of currentSection, most recent first; push and pop both work on the head of the
     * list, so it behaves as a stack.
     */
    private LinkedList<SectionInfo> sectionsChain = new LinkedList<SectionInfo>();
    
    
    /** A simple class containing the informations for one stage 
     *  of the process.
     */
    private class SectionInfo
    {            
        /** Value of progressValue when we entered this section. */
        float sBase;

        /** How much this section is worth relative to its parent section. */
        float sRange;

        /** Cumulative multiplication factor. I.e. the product of 
         *  the ranges of all sections from here to the first one,
         *  i.e. how much of the whole work this section represents. 
         */
        float aCumMul;

        @Override
        public String toString()
        {
          StringBuilder sb = new StringBuilder();
          sb.append(" bse: ").append(String.format("%1$#3.4f", sBase));
          sb.append(" rng: ").append(String.format("%1$#3.4f", sRange));
          sb.append(" acm: ").append(String.format("%1$#3.4f", aCumMul));
          return sb.toString();
        }
    }
    
    
    /**
     * Innermost open progress section, or null when no section is open and setValue takes global
     * percentages.
     */
    private SectionInfo currentSection = null; 
    /**
     * Global progress as a fraction from 0.0 to 1.0; every setValue updates it even when the GUI
     * update is throttled, and it becomes the base of the next section.
     */
    private float progressValue = 0.0f;
    /**
     * Guards futureMessage, which is written both by setMessage callers and by the timer thread.
     */
    private Object LCK_Timer = new Object();
    /**
     * Runs delayed message retries; with a core pool size of zero, the keep-alive set in
     * initialize lets its thread end once it is idle.
     */
    private ScheduledThreadPoolExecutor messageTimer = new ScheduledThreadPoolExecutor(0);
    /**
     * Pending delayed message, or null; a new throttled setMessage cancels the previous one before
     * scheduling its own.
     */
    private ScheduledFuture<?> futureMessage = null; 
    
    
    /**
     * Label text and tooltip saved by pushMessage and restored by popMessage.
     */
    private static class PackMessageAndTooltip
    {
        String message;
        String tooltip;
    }
    
    private Stack<PackMessageAndTooltip> messagesStack = new Stack<PackMessageAndTooltip>();
    
    
    
    /**
     * Sets a message in the Loading Bar.
     * 
     * @param txt text to be added in the label component.
     * @param toolTip text to be added in the label toolTip.
     */
    @Override
    public void setMessage(final String txt, final String toolTip)
    {
        // Applies the message at once when more than 150 ms have passed since the last applied
        // one; otherwise it schedules a retry, so that after a burst of calls the last message
        // still ends up on the label.
        if(isUpdateGUIMessageSet())
        {
            internalSetMessage(txt, toolTip);
        }
        else
        {
            synchronized(LCK_Timer)
            {
                // Only the latest throttled message matters, so an older pending retry is
                // cancelled; with the remove-on-cancel policy it also leaves the timer queue.
                if(futureMessage != null)
                {
                    futureMessage.cancel(false);  // do not interrupt
                }
                
                try
                {
                    // The retry calls setMessage again instead of setting the label, so it passes
                    // through the throttle check once more and is rescheduled if it is still too
                    // early.
                    futureMessage = messageTimer.schedule(
                        () -> {
                            synchronized(LCK_Timer)
                            {
                                futureMessage = null;
                            }
                            setMessage(txt, toolTip);
                        } 
                        ,  
                        (long)TIMEOUT,    
                        TimeUnit.MILLISECONDS);
                }
                catch(RejectedExecutionException ex)
                {
                    // the timer refused the task, set the message directly
                    internalSetMessage(txt, toolTip);
                }
            }
        }
    }    
    

    public DTSLoadingBar(Frame owner)
    {
        super(owner);
        initialize();
    }
    
    
    public DTSLoadingBar(Window owner)
    {
        super(owner);
        initialize();
    }
    
    
    public DTSLoadingBar(JDialog owner)
    {
        super(owner);
        initialize();
    }

    
    private void initialize()
    {
        // Cancelled retries are removed from the queue right away instead of waiting for their
        // delay to elapse.
        messageTimer.setRemoveOnCancelPolicy(true);
        // Daemon threads, so a pending message retry never keeps the JVM from exiting.
        messageTimer.setThreadFactory(new ThreadFactory()
        {
            @Override
            public Thread newThread(Runnable r)
            {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }
        });
        
        messageTimer.setKeepAliveTime(2, TimeUnit.SECONDS);
        this.setSize(461, 40);
        this.setLocationRelativeTo(this.getOwner());
        
        this.setContentPane(getJContentPane());          
        
        // we need to stop the animation to avoid "run away" threads
        this.addWindowListener(new WindowAdapter()
        {
            @SuppressWarnings("synthetic-access")
            @Override
            public void windowClosed(WindowEvent e)
            {
                if(jYingYang != null)
                {
                    jYingYang.stop();
                }
            }
        });
        
        // Ties the wait animation to the window's own visibility: it starts when the window is
        // shown and stops when it is hidden.
        this.addComponentListener(new ComponentAdapter()
        {
            @SuppressWarnings("synthetic-access")
            @Override
            public void componentShown(ComponentEvent e)
            {
                if(jYingYang != null)
                {
                    jYingYang.start();
                }
            }

            @SuppressWarnings("synthetic-access")
            @Override
            public void componentHidden(ComponentEvent e)
            {
                if(jYingYang != null)
                {
                    jYingYang.stop();
                }
            }
        });
        
        KeepCenteredClass.make(this.getOwner(), this);
    }


    private JPanel getJContentPane()
    {
        if(jContentPane == null)
        {
            // Grid layout: the progress bar in column 0, row 0 and the label in column 0, row 1
            // share the width (weightx 1). The stop button sits in column 1 and the wait image in
            // column 2, both spanning the two rows.
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridheight = 2;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.gridy = 0;

            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridheight = 2;
            gridBagConstraints.gridx = 2;
            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.gridy = 0;

            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.insets = new Insets(0, 2, 2, 2);
            gridBagConstraints11.gridy = 1;
            gridBagConstraints11.weightx = 1.0;
            gridBagConstraints11.weighty = 0.5;
            gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints11.gridwidth = 1;
            gridBagConstraints11.gridx = 0;

            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.insets = new Insets(2, 2, 0, 0);
            gridBagConstraints4.gridy = 0;
            gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints4.weightx = 1.0;
            gridBagConstraints4.weighty = 0.5;
            gridBagConstraints4.gridx = 0;

            jYingYang = new WaitImage();
            jYingYang.setBackground(Color.white);
            jYingYang.setForeground(new Color(0x33, 0x33, 0x33));
            jYingYang.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
            jYingYang.setPreferredSize(new java.awt.Dimension(40, 40));
            jYingYang.setMinimumSize(new java.awt.Dimension(40, 40));
            // Starts hidden; setValueInSwingThread shows it while work is in progress, and the
            // listener below starts or stops the animation with that visibility.
            jYingYang.setVisible(false);
            
            jYingYang.addComponentListener(new ComponentAdapter()
            {
                @SuppressWarnings("synthetic-access")
                @Override
                public void componentShown(ComponentEvent e)
                {
                    jYingYang.start();
                }
                
                @SuppressWarnings("synthetic-access")
                @Override
                public void componentHidden(ComponentEvent e)
                {
                    jYingYang.stop();
                }                
            });

            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            
            jContentPane.setBorder(BorderFactory.createLineBorder(SystemColor.textHighlight, 3));
            jContentPane.setPreferredSize(new java.awt.Dimension(261, 40));
            
            jContentPane.add(getJProgressBar(), gridBagConstraints4);
            jContentPane.add(getJLabel(), gridBagConstraints11);
            jContentPane.add(jYingYang, gridBagConstraints);
            jContentPane.add(getBtnStop(), gridBagConstraints1);            
        }
        
        return jContentPane;
    }


    /**
     * This method initializes jLabel         
     *  
     * @return javax.swing.JLabel 
     */
    private JLabel getJLabel()
    {
        if(jLabel == null)
        {
            jLabel = new JLabel();
            jLabel.setText(Messages.getString("DTSLoadingBar.LoadingDTS")); //$NON-NLS-1$
        }
        
        return jLabel;
    }


    /**
     * This method initializes jProgressBar   
     *  
     * @return javax.swing.JProgressBar 
     */
    private JProgressBar getJProgressBar()
    {
        if(jProgressBar == null)
        {
            jProgressBar = new JProgressBar();
        }

        return jProgressBar;
    }


    /**
     * Shows the window on the first request and hides it only when
     * every request to show it has been matched by a request to hide it.
     */
    @Override
    synchronized public void setVisible(boolean visible)
    {
        // Example: calls with true, true, false, false give counts 1, 2, 1, 0, so the window is
        // shown by the first call and hidden only by the fourth.
        visibleCounter += (visible ? 1 : -1);
        
        // From threads other than the event dispatch thread the change is queued, so the window
        // may appear or disappear only after this method returns.
        if(visibleCounter == 1)
        {
            if(SwingUtilities.isEventDispatchThread())
            {
                super.setVisible(true);
            }
            else
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DTSLoadingBar.super.setVisible(true);
                    }
                });
            }
        }
        else if(visibleCounter == 0)
        {
            if(SwingUtilities.isEventDispatchThread())
            {
                super.setVisible(false);
            }
            else
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DTSLoadingBar.super.setVisible(false);
                    }
                });
            }
        }
        
        if(visibleCounter < 0)
        {
            visibleCounter = 0; // to avoid visibilityCounter to fall below zero.
        }
    }
    
    
    /**
     * @see java.awt.Component#isVisible()
     */
    @Override
    public boolean isVisible()
    {
        if(SwingUtilities.isEventDispatchThread())
        {
            return super.isVisible();
        }
        else
        {
            // Defaults to true, which is what is returned if the wait on the event dispatch thread
            // is interrupted or the query throws.
            final boolean[] ret = {true};
            
            try
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ret[0] = DTSLoadingBar.super.isVisible();
                    }
                });
            }
            catch(InvocationTargetException e) {}
            catch(InterruptedException e) {}
            
            return ret[0];
        }
    }

  
    /**
     * Bypasses the throttle and only moves the label update onto the event dispatch thread.
     * setMessage uses it once the throttle allows, and also when the timer rejects a retry.
     */
    private void internalSetMessage(final String txt, final String toolTip)
    {
        if(SwingUtilities.isEventDispatchThread())
        {
            setMessageInSwingThread(txt, toolTip);
        }
        else
        {
            SwingUtilities.invokeLater(() -> setMessageInSwingThread(txt, toolTip));
        }        
    }
    
    
    /**
     * 
     * Sets the label and the message of the bar.
     */
    private void setMessageInSwingThread(String txt, String toolTip)
    {
        getJLabel().setText(txt);
        getJLabel().setToolTipText(toolTip);
    }


    @Override
    public void setStopable(final Stopable s)
    {
        // Setting the same instance again does nothing, so registerBar is not called twice for it.
        if(stopableApp == s)
        {
            return;
        }
        
        stopableApp = s;
        
        if(SwingUtilities.isEventDispatchThread())
        {
            setContainerInSwingThread(s);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @SuppressWarnings("synthetic-access")
                @Override
                public void run()
                {
                    setContainerInSwingThread(s);
                }
            });
        }
        
        // The new stopable is handed this bar through registerBar.
        if(s != null)
        {
            s.registerBar(this);
        }
    }
    
    
    /* (non-Javadoc)
     * @see com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface#hideStopButton()
     */
    @Override
    public void hideStopButton()
    {
        if(SwingUtilities.isEventDispatchThread())
        {
            getBtnStop().setVisible(false);
            getBtnStop().setEnabled(false);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @SuppressWarnings("synthetic-access")
                @Override
                public void run()
                {
                    getBtnStop().setVisible(false);
                    getBtnStop().setEnabled(false);                    
                }
            });
        }
    }
    
    
    private void setContainerInSwingThread(Stopable s)
    {        
        // The button is usable exactly when a stopable is set; hideStopButton hides it, and a
        // later setStopable can show it again.
        getBtnStop().setEnabled(s != null);
        getBtnStop().setVisible(s != null);
    }
    
    
    /**
     * Sets the current level of the Loading Bar.
     * 
     * Inside a progress section the value is relative to that section.
     * 
     * @param percent a value between 0 and 100, instead of 0 and 1.
     */
    @Override
    public void setValue(float percent)
    {
        // Example: a top-level section opened at progressValue 0.2 with range 50 has base 0.2 and
        // factor 0.5, so setValue(40) gives 0.2 + 0.5 * 0.4 = 0.4, shown as 40. A section of range
        // 50 opened inside it at 0.4 has factor 0.25, and setValue(100) there gives 0.4 + 0.25 =
        // 0.65, shown as 65.
        if(currentSection != null)
        {
            // map into the range of the current section
            progressValue = currentSection.sBase + currentSection.aCumMul * percent/100.0f;
        }
        else
        {
            // outside any section the value is global
            progressValue = percent/100.0f;
        }
        
        // back to percentage values
        final int value = (int)(progressValue * 100.0f);
                
        // progressValue is already stored, so a throttled call only skips the repaint. The test
        // uses the section-relative percent, so 0 and 100 within a section always get through.
        if(!isUpdateGUIValueSet(percent))
        {
            return;            
        }
        
        if(SwingUtilities.isEventDispatchThread())
        {
            setValueInSwingThread(value);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @SuppressWarnings("synthetic-access")
                @Override
                public void run()
                {
                    setValueInSwingThread(value);
                }
            });
        }    
    }
    
    
    private boolean isUpdateGUIValueSet(float percent)
    {
        // Boundary values always pass, so the bar shows its start and end state even within the
        // 150 ms window.
        if(percent <= 0.0f || percent >= 100.0f)
        {
            return true;
        }
        
        long now = System.currentTimeMillis();
        // The timestamp fields start at Long.MIN_VALUE, which does not overflow when 150 is added,
        // so the first call always passes.
        boolean ret = now > lastTimeValueSet + TIMEOUT; 
        
        if(ret)
        {
            lastTimeValueSet = now; 
        }
        
        return ret;
    }
    
    
    private boolean isUpdateGUIMessageSet()
    {
        long now = System.currentTimeMillis();
        // Same rule as for values, but no message is exempt from the throttle.
        boolean ret = now > lastTimeMessageSet + TIMEOUT; 
        
        if(ret)
        {
            lastTimeMessageSet = now; 
        }
        
        return ret;
    }
    
    
    private void setValueInSwingThread(float value)
    {                    
        // Values from 0 to 99 count as work in progress and show the animated image; 100 or more,
        // or a negative value, hides and stops it.
        if(value >= 0.0 && value < 100.0)
        {
            jYingYang.setVisible(true);
            setWorking(true);
        }
        else
        {
            jYingYang.setVisible(false);
            setWorking(false);
        }
                    
        getJProgressBar().setValue((int)value);        
    }    
       
    
    @Override
    public float getValue()
    {
        // A global percent, not relative to the current section.
        return 100.0f*progressValue;
    }    
    
    
    private JButton getBtnStop()
    {
        if(btnStop == null)
        {
            btnStop = new JButton();
            btnStop.setText(Messages.getString("DTSLoadingBar.Stop")); //$NON-NLS-1$
            btnStop.setPreferredSize(new Dimension(28, 28));
            btnStop.setVisible(false);
            btnStop.addActionListener(new ActionListener()
            {
                @SuppressWarnings("synthetic-access")
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Clicks do nothing until setStopable has given a receiver. After a click the
                    // button stays disabled, and the stop message goes through the throttled
                    // setMessage.
                    if(stopableApp != null)
                    {
                        stopableApp.stop();
                        btnStop.setEnabled(false);
                        setMessage(
                            Messages.getString("DTSLoadingBar.stopMessage"),  //$NON-NLS-1$
                            Messages.getString("DTSLoadingBar.stopMessageToolTip")); //$NON-NLS-1$
                    }
                }
            });            
        }
        
        return btnStop;
    }
    
    
    public void setWorking(boolean start)
    {
        if(start)
        {
            jYingYang.start();
        }
        else
        {
            jYingYang.stop();
        }
    }


    /**
     * Starts a new progress section nested in the current one; the current
     * section is kept on a stack until the new one ends.
     */
    @Override
    public void startProgressSection(float range)
    {
        // Top-level sections are fractions of the whole bar; nested ones are fractions of their
        // parent's share.
        float parentMul = 1.0f;
        
        if(currentSection != null)
        {
            parentMul = currentSection.aCumMul;
        }
                
        final SectionInfo newSection = new SectionInfo(); 
        
        // The section starts at the current global progress, so setValue(0) inside it leaves the
        // bar where it was.
        newSection.sBase  = progressValue;
        newSection.sRange = range/100.0f; // be in ratio mode 0.0 and 1.0
        
        // share of the whole work represented by this section
        newSection.aCumMul = parentMul * newSection.sRange;
        
        // The parent is saved only when there is one, so ending a top-level section returns
        // setValue to global mode.
        if(currentSection != null)
        {
            sectionsChain.push(currentSection);
        }
        
        currentSection = newSection;
    }


    /* (non-Javadoc)
     * @see com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface#endProgressSection()
     */
    @Override
    public void endProgressSection()
    {
        // With no section open this leaves currentSection null; it never changes progressValue.
        if(!sectionsChain.isEmpty())
        {
            currentSection = sectionsChain.pop();
        }
        else
        {
            currentSection = null;
        }
    }


    /**
     * Saves the current message and tooltip on a stack.
     */
    public void pushMessage()
    {
        PackMessageAndTooltip mt = new PackMessageAndTooltip();
        // Reads the label on the calling thread, so messages still queued for the event dispatch
        // thread or held back by the throttle are not captured.
        mt.message = getJLabel().getText();
        mt.tooltip = getJLabel().getToolTipText();

        synchronized(messagesStack)
        {
            messagesStack.push(mt);
        }
    }


    /**
     * Restores the last saved message and tooltip.
     */
    public void popMessage()
    {
        try
        {
            PackMessageAndTooltip mt = null;
            
            synchronized(messagesStack)
            {
                // Popping an empty stack throws EmptyStackException, which is caught below and
                // handed to XMLTools.noopExceptionIgnored instead of reaching the caller.
                mt = messagesStack.pop();
            }
            
            // The message is restored through setMessage, so it is subject to the same 150 ms
            // throttle and may be applied after a short delay.
            setMessage(mt.message, mt.tooltip);
        }
        catch(Exception e) 
        {
            XMLTools.noopExceptionIgnored(e);
        }
    }
}
