/*
 * Menu or toolbar action that announces a validation and then asks the application to run it.
 */
package com.rs.xbrl.common.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Validates the report of the application now. Listeners are told with the property "Validating"
 * before the validation starts.
 */
public class ValidateXBRLAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/** An application that validates its report on request. */
	public interface HasValidationInterface {

		/** Validates the report (in the background). */
		void validateReport();
	}

	private final transient HasValidationInterface app;

	public ValidateXBRLAction(HasValidationInterface app) {
		super(Messages.getString("ValidateXBRLAction.text"));
		putValue(Action.SHORT_DESCRIPTION, Messages.getString("ValidateXBRLAction.toolTipText"));
		this.app = app;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// AbstractAction notifies only when old and new values differ; FALSE to TRUE always
		// differs, so listeners hear every click before validateReport is called.
		firePropertyChange("Validating", Boolean.FALSE, Boolean.TRUE);
		app.validateReport();
	}
}
