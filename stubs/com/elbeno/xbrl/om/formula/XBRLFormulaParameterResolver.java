/* Stand-in for the processing library's formula part: a source of values for the parameters of the formula linkbases, installed on a container. */
package com.elbeno.xbrl.om.formula;

import javax.xml.namespace.QName;

/** Gives the value of a parameter from outside the DTS; the parameter's select is used when it gives none. */
public interface XBRLFormulaParameterResolver {

	/** The value of the parameter, or null when this source has none for it. */
	String getParameterValue(QName parameter);
}
