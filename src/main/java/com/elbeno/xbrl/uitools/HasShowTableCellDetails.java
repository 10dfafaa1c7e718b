package com.elbeno.xbrl.uitools;

/**
 * Ist auf Elterklasse, um Details von Tabellen-Zellen belegt Tooltips darzustellen
 */
public interface HasShowTableCellDetails {

	/**
	 * Sollen Details der einzelnen Zellen als Tooltips in den Tabellen dargestellt werden?
	 * @return ergebnis
	 */
	public boolean isShowTableCellDetailsSelected();
}
