/*
 * Declares the calculation trigger and the switch that tells whether it runs automatically.
 */
package com.elbeno.xbrl.gui.interfaces;

/**
 * An application that computes the calculation totals of the open report.
 */
public interface HasXBRLCalculation {

	/** Recomputes the totals when automatic calculation is on. */
	public void calculateXBRL();

	public boolean isAutoCalculationSelected();
}
