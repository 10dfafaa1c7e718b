/* Stand-in for the processing library's instance explorer: the listeners shared by all explorers. */
package com.elbeno.xbrl.dts;

import java.util.Vector;

/**
 * The listener registry shared by every explorer: an event sent by any explorer reaches every
 * registered listener, which tells events apart by {@link InstanceExplorerEvent#getInstanceExplorer()}.
 */
public abstract class InstanceExplorerAbstract {

	private static final Vector<InstanceExplorerListener> listeners = new Vector<InstanceExplorerListener>();

	public static void addInstanceExplorerListener(InstanceExplorerListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public static void removeInstanceExplorerListener(InstanceExplorerListener listener) {
		listeners.remove(listener);
	}

	/** Gives the event to every listener, in the order they registered. */
	public static void sendEvent(InstanceExplorerEvent event) {
		for (InstanceExplorerListener l : new Vector<InstanceExplorerListener>(listeners))
			l.instanceEvent(event);
	}
}
