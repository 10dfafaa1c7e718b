package com.elbeno.xbrl.uitools;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs code only after setInitialized has been called. Meanwhile a secondary loop keeps
 * dispatching events instead of blocking.
 */
public class ValidationOptionsSync {

    private Object LCK_Initialized = new Object();
    private boolean bInitialized = false;
    private List<SecondaryLoop> loops = new ArrayList<>();

    public interface IValidationOptionsSync<T> {
        public T run();
    }

    /**
     * Each waiter gets its own loop, entered outside the monitor so that setInitialized can take
     * it from any thread, and a wait begun by an event inside another wait is released as well.
     */
    public <T> T waitInitialized(IValidationOptionsSync<T> r) {
        SecondaryLoop loop = null;
        synchronized (LCK_Initialized) {
            if (bInitialized == false) {
                loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
                loops.add(loop);
            }
        }
        if (loop != null)
            loop.enter();
        return r.run();
    }

    /**
     * Called before any wait, this only sets the flag, and later waits run at once.
     */
    public void setInitialized() {
        synchronized (LCK_Initialized) {
            bInitialized = true;
            for (SecondaryLoop loop : loops)
                loop.exit();
            loops.clear();
        }
    }

}
