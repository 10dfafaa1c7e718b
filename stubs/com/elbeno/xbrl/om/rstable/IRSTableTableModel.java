/* Stand-in for the processing library's RS table part: the table model an RS table manager works on. */
package com.elbeno.xbrl.om.rstable;

/** The data model of a form view laid out from a table (the form view's table model implements it). */
public interface IRSTableTableModel {
}
