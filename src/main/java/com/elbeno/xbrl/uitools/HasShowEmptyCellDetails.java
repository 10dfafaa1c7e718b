package com.elbeno.xbrl.uitools;

/**
 * Ist auf Elterklasse, um Details von Tabellen-Zellen belegt Tooltips darzustellen
 */
public interface HasShowEmptyCellDetails {

	/**
	 * Sollen Tooltips fuer (leere) Zellen in Tabellen dargestellt werden?
	 * @return ergebnis
	 */
	public boolean isShowEmptyCellDetailsSelected();
}
