/*
 * Contract of the dialogs that ask for the entity and periods of a new report. The caller sets the
 * DTS, the kind of periods and the date step, then shows the dialog and checks getStatus. Only
 * then does it read the scheme, identifier and periods, or have the missing contexts added to a
 * report.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;

/**
 * The dialog that asks for the entity and the periods of a new report.
 */
public interface DlgRequestCompaniesInterface {

	/** Empties the fields. */
	void clear();

	void setDts(DTSContainer dts);

	/** When true, only instant periods are created. */
	void setAllInstant(boolean allInstant);

	void setVisible(boolean visible);

	/** {@link javax.swing.JOptionPane#OK_OPTION} when the user confirmed. */
	int getStatus();

	String getScheme();

	String getIdentifier();

	/** The periods the user asked for. */
	XBRLPeriod[] getPeriods();

	int getDateStep();

	void setDateStep(int dateStep);

	/** Adds to the report the contexts for the entity and periods chosen that it lacks. */
	void addMissingContexts(XBRLInstance instance);
}
