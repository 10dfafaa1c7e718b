/*
 * Turns substitution-group QNames into display names and caches each result per QName. The message
 * bundle is tried first, using the key "SubstitutionGroupWrapper." plus the local part. A result
 * beginning with "!" is treated as no entry, and the local part is used instead with a trailing
 * "Item" removed.
 */
package com.elbeno.xbrl.uitools;

import java.util.HashMap;

import javax.xml.namespace.QName;

public class SubstitutionGroupWrapper {
	/**
	 * Keyed by the full QName, so equal local parts in different namespaces are cached separately.
	 */
	private HashMap<QName, String> htNames=new HashMap<QName, String>();

	private static SubstitutionGroupWrapper SINGLETON_INSTANCE=new SubstitutionGroupWrapper();
	
	private SubstitutionGroupWrapper() { // no instances 
	}
	
	public static SubstitutionGroupWrapper getInstance() { return SINGLETON_INSTANCE; }
	
	public String parseSubstitutionGroup(QName sgName) {
		String result = htNames.get(sgName);
		if(result!=null) { 
			return result;
		}
		if(result==null) {
			result=Messages.getString("SubstitutionGroupWrapper."+sgName.getLocalPart());
			if(result.startsWith("!")) {
				result=null;
			}
		}
		if(result==null) {
			result=sgName.getLocalPart();
			// For example, "monetaryItem" becomes "monetary", while "item" stays unchanged because
			// the check is case-sensitive.
			if(result.endsWith("Item")) {
				result=result.substring(0, result.length()-4);
			}
		}
		htNames.put(sgName, result);
		return result;
	}
	
}
