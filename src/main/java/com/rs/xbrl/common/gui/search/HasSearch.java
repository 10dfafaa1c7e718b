package com.rs.xbrl.common.gui.search;

/**
 * An application whose DTS and report can be searched by text.
 */
public interface HasSearch {

	/**
	 * Searches now and shows the results.
	 *
	 * @param text the text searched for
	 * @param searchConcepts whether concepts (by their labels and names) are searched
	 * @param searchResources whether resources are searched
	 * @param searchFacts whether the facts of the report are searched
	 * @param whenDone run after the search, or null
	 */
	void doSearchInmediately(String text, boolean searchConcepts, boolean searchResources, boolean searchFacts,
			Runnable whenDone);

	/** Forgets the results of the previous search. */
	void initSearch();

	/** True when there is something to search (a DTS is loaded). */
	boolean maySearch();
}
