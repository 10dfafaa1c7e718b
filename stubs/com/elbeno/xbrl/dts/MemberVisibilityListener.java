/* Stand-in for the processing library's dimension model: receivers of member visibility changes. */
package com.elbeno.xbrl.dts;

public interface MemberVisibilityListener {

	void visibilityEvent(MemberVisibilityEvent event);
}
