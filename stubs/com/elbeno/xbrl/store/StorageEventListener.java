/* Stand-in for the processing library's listener of report storage results. */
package com.elbeno.xbrl.store;

/** Told the outcome of storing documents in the report database. */
public interface StorageEventListener {

	void documentStoredEvent(StorageEvent event);
}
