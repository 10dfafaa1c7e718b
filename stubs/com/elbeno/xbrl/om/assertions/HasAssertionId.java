/* Stand-in for the processing library's formula part: a resource known by an assertion id. */
package com.elbeno.xbrl.om.assertions;

/** A resource whose results are reported under an assertion id. */
public interface HasAssertionId {

	/** The id the results of the resource are reported under. */
	String getAssertionID();
}
