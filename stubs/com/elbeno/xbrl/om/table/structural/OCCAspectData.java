/* Stand-in for the processing library's table linkbase part: the open context component (non-dimensional segment or scenario content) aspect. */
package com.elbeno.xbrl.om.table.structural;

/** The non-dimensional content of a segment or scenario as an aspect; the rule nodes read here give none. */
public class OCCAspectData implements Aspect {
}
