/* Stand-in for the processing library's variables model: access to the variables manager. */
package com.elbeno.xbrl.dts;

public interface HasVariablesManager {

	IVariablesManager getVariablesManager();
}
