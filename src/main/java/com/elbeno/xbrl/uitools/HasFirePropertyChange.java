package com.elbeno.xbrl.uitools;

import java.beans.PropertyChangeListener;

/**
 * Alle Klassen, welche "fireProperyChange" unterstützen, sollten dieses Interface
 * implementieren
 *
 */
public interface HasFirePropertyChange {

	/**
	 * Ausführen von "firePropertyChange"
	 * @param propertyName String  Description of the Parameter
	 * @param oldObject Object  Description of the Parameter
	 * @param newObject Object  Description of the Parameter
	 */
	public void firePropertyChange(java.lang.String propertyName, java.lang.Object oldObject, java.lang.Object newObject);

	/**
	 * Hinzufuegen eines PropertyChangeListeners
	 * @param propertyName String  Description of the Parameter
	 * @param listener PropertyChangeListener  Description of the Parameter
	 */
	public void addPropertyChangeListener(java.lang.String propertyName, PropertyChangeListener listener);

	/**
	 * Entfernen eines PropertyChangeListeners
	 * @param propertyName String  Description of the Parameter
	 * @param listener PropertyChangeListener  Description of the Parameter
	 */
	public void removePropertyChangeListener(java.lang.String propertyName, PropertyChangeListener listener);
}
