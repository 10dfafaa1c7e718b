/*
 * Gives read access to the position of a row's fact among the facts of the same concept in its
 * list.
 */
package com.rs.xbrl.instance;

/**
 * A row of the traditional view whose fact has a position among the facts of its concept in its
 * facts list (0 for the first; -1 when the row has no fact).
 */
public interface IndexableFactRowTreeNode {

	int getIndex();
}
