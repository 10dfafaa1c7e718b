/*
 * Observable that holds a control name; setting a different name marks it changed and notifies
 * observers with the new name as the argument. sendNotification pushes the current name even when
 * nothing changed.
 */
package com.elbeno.xbrl.uitools;

import java.util.Observable;

public class MyObserver extends Observable { 
	private String controlName = ""; //$NON-NLS-1$
	
	public void setControlName(String value) { 
		if(!controlName.equals(value)) { 
			controlName = value; 
			sendNotification();
		}
	}
	
	public void sendNotification() {
		setChanged();
		notifyObservers(controlName); 
	}
	
	public String getControlName() { 
		return controlName; 
	}
}
