/* Stand-in for the processing library's data-quality processor (only the marker the programs implement). */
package com.elbeno.xbrl.om.quality;

/** Data-quality checks. */
public class QualityProcessor {

	/** Marks an application that shows the quality checks in its menus. */
	public interface EnableQualityProcessorInGUI {
	}

	private QualityProcessor() {
	}
}
