/* Stand-in for the processing library's contract of a processor that needs a licence feature. */
package com.elbeno.xbrl.om;

/** A processor whose use depends on a licence feature. */
public interface LicensedProcessor {

	boolean isLicensed();
}
