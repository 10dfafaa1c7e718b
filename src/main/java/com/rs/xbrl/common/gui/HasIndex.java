/*
 * Lets a list entry report its position and be given a new one.
 */
package com.rs.xbrl.common.gui;

/**
 * An entry of a list that knows its place in the list.
 */
public interface HasIndex {

	int getIndex();

	void setIndex(int index);
}
