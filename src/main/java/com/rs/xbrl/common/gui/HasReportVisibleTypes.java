package com.rs.xbrl.common.gui;

/**
 * An application that lets the user choose which kinds of views of a report are offered.
 */
public interface HasReportVisibleTypes {

	/** The classic (presentation linkbase) view is offered. */
	boolean isTraditionalActive();

	/** The dimensional view is offered. */
	boolean isDimensionsActive();

	/** The table (form) view is offered. */
	boolean isTablesActive();
}
