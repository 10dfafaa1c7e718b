/*
 * Stores named variables in a map that is created lazily by the first set or get and dropped again
 * by clear, so an empty manager holds no map. getVariableNames returns the map's live key set, or
 * a fresh empty set while no map exists.
 */
package com.elbeno.xbrl.uitools.variables;

import com.elbeno.xbrl.dts.IVariablesManager;
import com.elbeno.xbrl.util.EmptySet;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VariablesManager implements IVariablesManager {

	//-------------------------------------------------------------------------
	
	private Map<String, Object> vars;
	
	//-------------------------------------------------------------------------

	public VariablesManager() {
		this.vars = null;
	}
	
	//-------------------------------------------------------------------------

	public Set<String> getVariableNames() {
		return vars == null ? EmptySet.newInstance() : vars.keySet();
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	public Object set(String varName, Object value) {
		if (vars == null) {
			vars = new HashMap<>();
		}
		Object retValue = vars.get(varName);
		// A null value removes the name instead of storing it, so the map never holds nulls; e.g.
		// set("x", 5) then set("x", null) removes x and returns 5.
		if (value != null) {
			vars.put(varName, value);
		}
		else {
			if (retValue != null) {
				vars.remove(varName);
			}
		}
		return retValue;
	}

	//-------------------------------------------------------------------------

	@Override
	public Object get(String varName) {
		if (vars == null) {
			vars = new HashMap<>();
		}
		return vars.get(varName);
	}
	
	//-------------------------------------------------------------------------
	
	public void clear() {
		vars = null;
	}

	//-------------------------------------------------------------------------

}
