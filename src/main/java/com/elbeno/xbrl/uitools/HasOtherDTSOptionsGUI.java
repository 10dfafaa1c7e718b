package com.elbeno.xbrl.uitools;

import com.rs.xbrl.common.gui.DlgOtherDTSOptions;

/**
 * Interface, welches von Klassen, welche das Format-Menu haben, implementiert wird
 * Besteht aus:
 * (1) DlgOtherDTSOptions - nur selber zu implementieren
 * (2) isAddRef2006Selected - Checkbox, welches (bei allen) denselben Wert hat
 * (3) Zusatz-Methoden zum Speichern der Einstellungen, nur innerhalb diese Interfaces benutzt
 *
 */
public interface HasOtherDTSOptionsGUI {

	/** Liefert Referenz auf dei Dialog-Box, in der mehrere Einstellungen zur DTS vorgenommen werden koennen */
	abstract DlgOtherDTSOptions getDlgOtherDTSOptions();

	/**
	 * Soll die Referenz zum REF2006.xsd hinzugefuegt werden?
	 * @return Ergebniss true: Ref2006 hinzufuegen
	 */
	boolean isAddRef2006Selected();

	/**
	 * Setzen des Flags
	 * @param value Soll die Referenz zum REF2006.xsd hinzugefuegt werden?
	 */
	void setAddRef2006Selected(boolean value);

	/**
	 * Merke das Flag "AddRef2006" in der Java-Properties-Datei
	 */
	void addRef2006ToProperties();

	/**
	 * Lese das Flag "AddRef2006" aus der Java-Properties-Datei
	 */
	void propertiesToAdd2006Ref();

	/**
	 * Schreibe die Properties, d.h. Persistiere die Daten im Filesystem<br>
	 * <b>muss</b> nach einem {@link #addRef2006ToProperties() } aufgerufen werden
	 */
	void saveProperties();
}
