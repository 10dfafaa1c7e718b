package com.elbeno.xbrl.uitools;

/**
 * Clicks a button repeatedly while active, to autoscroll the toolbar panel
 */
class ActionEventSenderAfterSomeTime implements Runnable {

    /**
     * TriangleButton button
     */
    TriangleButton btn;

    /**
     * whether clicking continues
     */
    boolean active;

    /**
     * scrollable panel
     */
    final ToolbarScrollablePanel panel;

    /**
     * Creates a new ActionEventSenderAfterSomeTime
     *
     * @param t
     * @param b
     */
    ActionEventSenderAfterSomeTime(final ToolbarScrollablePanel t, final TriangleButton b) {
        panel = t;
        active = true;
        btn = b;
    }

    /**
     * Stops the autoscroll
     */
    public void stop() {
        // Takes effect at the next loop check, so one more click may still occur.
        active = false;
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        try {
            // Waits 500 ms before repeating, then clicks every 100 ms until stopped.
            Thread.sleep(500);
            while (active) {
                btn.doClick();
                Thread.sleep(100);
            }
        } catch (InterruptedException iex) {
            // ignored
        } catch (ClassCastException iex) {
            // ignored
        }
    }
}
