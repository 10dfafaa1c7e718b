/*
 * Checked exception that carries the message explaining which row or column id was not found.
 */
package com.rs.xbrl.common.gui;

/**
 * A resource of a form linkbase does not describe a cell of the form.
 */
public class FormCellException extends Exception {

	private static final long serialVersionUID = 1L;

	public FormCellException(String message) {
		super(message);
	}
}
