/*
 * Paints a busy indicator of spokes set 30 degrees apart around the panel centre and animates it
 * while running. start creates a daemon scheduler thread whose task queues a repaint on the event
 * thread every 83 ms. Each paint takes spoke colours of decreasing alpha from a pool built from
 * the foreground, starting one colour further on each frame, so the fade appears to rotate. stop
 * cancels the task and shuts the scheduler down, after which the spokes are drawn in the plain
 * foreground. lckSync guards scheduler and task, which the paint code reads on the event thread.
 */
package com.elbeno.xbrl.uitools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class WaitImage extends JPanel {

    private static final long serialVersionUID = -7735921686017331608L;

    /**
     * Index of the next pool colour; cycleLastColor keeps it below poolRunningColors.length.
     */
    private Integer lastColor = 0;

    private Color[] poolRunningColors = null;

    private transient Object lckSync = new Object();
    private transient ScheduledExecutorService scheduler = null;
    private transient ScheduledFuture<?> task = null;

    /**
     * Coalesces ticks: cleared when a repaint is requested and set again at the end of
     * paintComponent, so a tick arriving before the previous paint finished queues nothing.
     */
    private boolean sendEvent = true;

    private transient Runnable runPaint = () -> {
        if (sendEvent == true) {
            sendEvent = false;
            repaint();
        }
    };

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g1 = (Graphics2D) g; // no other anyway

        Rectangle r = getVisibleRect();
        g.setColor(getBackground());
        g.fillRect(0, 0, r.width, r.height);

        double x = r.width / 2d;
        double y = r.height / 2d;

        // Half the shorter side, since x and y are half the width and height; a 300x200 panel
        // gives a radius of 100.
        double radius = Math.min(r.width - x, r.height - y);
        double radius_d1 = radius * 0.4;
        double radius_d2 = radius * 0.9;
        // the spokes run from 0.4*r to 0.9*r around the center and are 0.12*r thick

        g1.setStroke(new BasicStroke((float) (radius * 0.12), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

        boolean bSync;
        synchronized (lckSync) {
            bSync = (task == null) || (task.isDone() == true);
        }
        // With no task, or a finished one, the spokes start in the foreground colour; otherwise
        // the starting colour index moves on by one.
        if (bSync) {
            g1.setColor(getForeground());
        } else {
            // Each spoke below also advances the index once, so this extra step per paint is what
            // shifts the pattern by one colour between frames: after start resets it to 0, the
            // first frame begins at colour 1 and the next at colour 2.
            cycleLastColor();
        }

        g1.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The angle steps down from 2π by π/6, giving spokes 30 degrees apart.
        for (double i = 2d * Math.PI; i > 0; i -= (Math.PI / 6d)) {
            double x1 = x + radius_d1 * Math.cos(i);
            double y1 = y + radius_d1 * Math.sin(i);
            Point2D.Double p1 = new Point2D.Double(x1, y1);
            x1 = x + radius_d2 * Math.cos(i);
            y1 = y + radius_d2 * Math.sin(i);
            Point2D.Double p2 = new Point2D.Double(x1, y1);

            GeneralPath p = new GeneralPath();
            p.moveTo(p1.x, p1.y);
            p.lineTo(p2.x, p2.y);

            boolean bRunning;
            synchronized (lckSync) {
                bRunning = (scheduler != null) && (scheduler.isShutdown() == false);
            }
            // Pool colours are used only while the scheduler is live; otherwise every spoke keeps
            // the colour set before the loop.
            if (bRunning) {
                g1.setColor(poolRunningColors[getLastColor()]);
                cycleLastColor();
            }

            g1.draw(p);
        }

        // Re-arms runPaint, so the next scheduler tick can queue another repaint.
        sendEvent = true;
    }

    private void cycleLastColor() {
        lastColor++;
        if (lastColor >= poolRunningColors.length) {
            lastColor = 0;
        }
    }

    private int getLastColor() {
        return lastColor;
    }

    private void resetLastColor() {
        lastColor = 0;
    }

    /**
     * This method initializes
     */
    public WaitImage() {
        initialize();
        // setForeground is overridden, so this call also fills the colour pool that painting
        // needs.
        setForeground(Color.BLACK);
    }

    @Override
    public void setForeground(Color c) {
        super.setForeground(c);
        updateAlphaColors();
    }

    private void updateAlphaColors() {
        Color c = getForeground();
        // The array is allocated once; later setForeground calls refill the same array.
        if (poolRunningColors == null) {
            poolRunningColors = new Color[12];
        }
        // 12 colors with decreasing alpha
        for (int i = 0; i < 12; ++i) {
            // Alpha falls by 23 per step (255/11 in integer division), from 255 for colour 0 down
            // to 2 for colour 11.
            poolRunningColors[i] = new Color(c.getRed(), c.getGreen(), c.getBlue(), 255 - i * (255 / 11));
        }
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        this.setSize(300, 200);
    }

    public void start() {
        boolean bSync;
        synchronized (lckSync) {
            // An animation that is already running is left as it is, so repeated start calls do
            // not stack schedulers.
            bSync = (scheduler != null) && (task != null) && (task.isDone() == false) && (scheduler.isShutdown() == false);
            if (bSync) {
                return;
            }
        }

        resetLastColor(); // start from the first color

        final Runnable runnable = () -> {
            // repaint on the event dispatching thread
            SwingUtilities.invokeLater(runPaint);
        };

        synchronized (lckSync) {
            // A new scheduler and task are created only when no scheduler is held.
            if (scheduler == null) {
                scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        // daemon thread, so it does not keep the JVM alive
                        Thread t = new Thread(r, "SandWatch");
                        t.setDaemon(true);
                        return t;
                    }
                });
                sendEvent = true;
                // 1000/12 is 83 ms in integer division, about 12 ticks a second; the first tick
                // also waits 83 ms.
                task = scheduler.scheduleAtFixedRate(runnable, 1000 / 12, 1000 / 12, TimeUnit.MILLISECONDS);
            }
        }
    }

    public void stop() {
        synchronized (lckSync) {
            if (scheduler == null) {
                return;
            }
            // cancel(true) interrupts a tick in progress, and shutdown stops further runs.
            task.cancel(true);
            scheduler.shutdown();
            try {
                // The fields are cleared only if termination completes within 10 seconds; the wait
                // holds lckSync, so paintComponent blocks on that lock meanwhile.
                if (scheduler.awaitTermination(10, TimeUnit.SECONDS) == true) {
                    task = null;
                    scheduler = null;
                }
            } catch (InterruptedException e) {
            }
        }
        // Repaints so the spokes return to the foreground colour.
        repaint();
    }

}
