/* Stand-in for the processing library's label access: the languages the user prefers. */
package com.elbeno.xbrl.dts;

import java.util.Iterator;

/** The languages for labels, in the order of preference (language codes such as "en"). */
public interface LangsProvider {

	Iterator<String> getLangs();
}
