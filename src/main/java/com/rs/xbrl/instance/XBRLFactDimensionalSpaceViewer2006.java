/*
 * Lists only the dimensions written in the fact's context, because it keeps the superclass's
 * addImpliedDimensions, which adds nothing. It only passes the providers to the superclass.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.TypedDimensionsDomainController;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;

/**
 * The dimensional space of a fact under XDT 1.0 of 18 September 2006: the dimensions written in
 * the context of the fact.
 */
public class XBRLFactDimensionalSpaceViewer2006 extends XBRLFactDimensionalSpaceViewer {

	private static final long serialVersionUID = 6102774014342862101L;

	public XBRLFactDimensionalSpaceViewer2006(InstancePaneDataProvider provider, TypedDimensionsDomainController typedController) {
		super(provider, typedController);
	}
}
