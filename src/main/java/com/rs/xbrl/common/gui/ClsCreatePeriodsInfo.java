/*
 * Carries two flags for making periods; both start true, so both kinds are made unless a caller
 * clears one.
 */
package com.rs.xbrl.common.gui;

/**
 * Which kinds of periods a new report needs: duration periods when the DTS has duration items,
 * instant periods when it has instant items.
 */
public class ClsCreatePeriodsInfo {

	public boolean bCreateDurationPeriods = true;
	public boolean bCreateInstantPeriods = true;
}
