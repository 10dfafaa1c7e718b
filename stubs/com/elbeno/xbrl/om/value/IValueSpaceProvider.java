/* Stand-in for the processing library's value-space contract: processors that know the allowed values of some concepts. */
package com.elbeno.xbrl.om.value;

import java.util.Iterator;

import javax.xml.namespace.QName;

/** A plug-in processor that gives the allowed values of some concepts (enumerations, for instance). */
public interface IValueSpaceProvider {

	/** Whether this provider knows the values of the concept. */
	boolean isValueSpace(QName concept);

	/** The allowed values of the concept. */
	Iterator<?> getValueSpace(QName concept);

	/** The text to show for a QName value of a fact of the concept. */
	String getStringValueFromQNameValue(QName concept, QName value);
}
