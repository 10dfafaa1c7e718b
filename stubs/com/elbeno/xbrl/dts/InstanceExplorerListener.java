/* Stand-in for the processing library's instance explorer: receivers of explorer events. */
package com.elbeno.xbrl.dts;

/** Receives the events of every instance explorer (see {@link InstanceExplorerEvent} for the codes). */
public interface InstanceExplorerListener {

	void instanceEvent(InstanceExplorerEvent event);
}
