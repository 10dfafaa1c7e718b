package com.elbeno.xbrl.uitools;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;

/**
 * Runs code only after setInitialized has been called. Meanwhile a secondary loop keeps
 * dispatching events instead of blocking.
 */
public class ValidationOptionsSync {

    private Object LCK_Initialized = new Object();
    private boolean bInitialized = false;
    private SecondaryLoop loop = null;

    public interface IValidationOptionsSync<T> {
        public T run();
    }

    public <T> T waitInitialized(IValidationOptionsSync<T> r) {
        synchronized (LCK_Initialized) {
            if (bInitialized == false) {
                loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
                loop.enter();
            }
            return r.run();
        }
    }

    /**
     * Called before any wait, this only sets the flag, and later waits run at once.
     */
    public void setInitialized() {
        synchronized (LCK_Initialized) {
            bInitialized = true;
            if (loop != null) {
                loop.exit();
                loop = null;
            } // else not existing yet
        }
    }

}
