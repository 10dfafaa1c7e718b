/* Stand-in for the processing library's instance explorer: views that choose how instants are shown. */
package com.elbeno.xbrl.dts;

/** A view that shows instant facts at the beginning or the end of duration columns. */
public interface HandleInstantMode {

	HandleDateStep.InstantMode getInstantMode();
}
