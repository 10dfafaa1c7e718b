/* Stand-in for the processing library's table linkbase part: the concept rule of a rule node. */
package com.elbeno.xbrl.om.table.definition;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.table.structural.Aspect;

/** A formula:concept rule; its value is the concept QName. */
public class ConceptAspectRule extends AspectRule {

	public ConceptAspectRule(QName concept) {
		super(Aspect.CONCEPT, null, concept);
	}
}
