/* Stand-in for the processing library's contract of an application that has a database settings dialog. */
package com.elbeno.xbrl.database.common;

/** Gives the dialog that edits the database settings. */
public interface HasDatabaseManagerGUI {

	DatabaseManagerGUI getGuiClass();
}
