/* Stand-in for the processing library's instance explorer: the primary item a dimensional view shows. */
package com.elbeno.xbrl.dts;

import com.elbeno.xbrl.om.taxonomy.XBRLItem;

/** Gives the explorer the primary item a dimensional view shows (null: all of the role). */
public interface HasDimensionsTableHeaderItem {

	XBRLItem getSelectedPrimaryItem();
}
