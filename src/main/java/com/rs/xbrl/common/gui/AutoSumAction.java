/*
 * A toggle action bound to one application property. Reading the property fixes the initial
 * selected state. Each run writes the new state, saves the properties and recalculates when the
 * toggle is switched on.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasProperties;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Switches the automatic calculation of totals on and off. The choice is kept in the application
 * properties under {@link GuiApplication#AUTO_CALCULATE_TOTALS}; switching it on calculates the
 * report at once.
 */
public class AutoSumAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/** An application whose totals can be calculated automatically. */
	public interface HasAutoSumInterface extends HasProperties {

		/** Calculates the totals of the report. */
		void calculateXBRL();
	}

	private final transient HasAutoSumInterface app;

	public AutoSumAction(HasAutoSumInterface app) {
		super(Messages.getString("AutoSumAction.text"));
		putValue(Action.SHORT_DESCRIPTION, Messages.getString("AutoSumAction.toolTipText"));
		// This reads the parameter, because the field is only set on the next line.
		putValue(Action.SELECTED_KEY, isAutoSum(app));
		this.app = app;
	}

	private static boolean isAutoSum(HasProperties app) {
		// A missing property counts as "false", and any text other than "true", in any case, means
		// off.
		return app != null && app.getProperties() != null
				&& Boolean.parseBoolean(app.getProperties().getProperty(GuiApplication.AUTO_CALCULATE_TOTALS, "false"));
	}

	/** True when the application calculates totals automatically. */
	public static boolean checkAppAutoSum() {
		Object app = AppContext.getApplication();
		return app instanceof HasProperties && isAutoSum((HasProperties) app);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean on;
		// A toggle button has already changed its selection when the action runs, so its state is
		// taken; other sources flip the stored value.
		if (e.getSource() instanceof AbstractButton)
			on = ((AbstractButton) e.getSource()).isSelected();
		else
			on = !isAutoSum(app);
		app.getProperties().setProperty(GuiApplication.AUTO_CALCULATE_TOTALS, Boolean.toString(on));
		app.saveProperties();
		// Keeps every button that shares this action showing the new state.
		putValue(Action.SELECTED_KEY, on);
		if (on)
			app.calculateXBRL();
	}
}
