/* Stand-in for the processing library's plug-in processor contract (dimensions, formula, table, ...). */
package com.elbeno.xbrl.om;

/**
 * A processor that works on a DTS next to the core XBRL 2.1 processor. Created by an
 * {@link XBRLProcessorFactory} registered under a name with {@link DTSContainer#registerProcessorFactory}.
 */
public interface XBRLPlugInProcessor {

	/** The name the processor is registered under. */
	String getName();

	/** Hidden processors are not shown in the processor options. */
	boolean isHidden();

	/** Adds this processor's findings on the instance to the report; most processors have none. */
	default void validate(com.elbeno.xbrl.om.instance.XBRLInstance instance, XBRLValidationReport report) {
	}
}
