/* Stand-in for the processing library's inline XBRL model: what may be placed in ix:hidden. */
package com.elbeno.xbrl.om.ixbrl.elements;

/** An inline fact that can be placed in ix:hidden (see {@link IXHeader#addHidden}). */
public interface IXHiddenContent {
}
