/* Stand-in for the processing library's RS table part: an action on a table cell that cannot be done. */
package com.elbeno.xbrl.om.rstable;

/** An action on a cell of a table (creating or deleting a fact) that cannot be done. */
public class RSTableActionException extends Exception {

	private static final long serialVersionUID = 1L;

	public RSTableActionException(String message) {
		super(message);
	}
}
