/* Stand-in for the processing library's variables model: named values kept by the application. */
package com.elbeno.xbrl.dts;

/** Named values that the application keeps for the processors. */
public interface IVariablesManager {

	/** Sets a value and returns the previous one. */
	Object set(String varName, Object value);

	Object get(String varName);
}
