/*
 * Adds, after the superclass's rows, the default members of dimensions that the context leaves
 * out. addImpliedDimensions finds the dimensional processor of the fact's taxonomy set, then the
 * primary item of the fact's concept, then its hypercubes. For each dimension that has a default
 * and is not yet in the map, it adds the default's label, marked as the default.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.TypedDimensionsDomainController;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.xdt.XDTDimension;
import com.elbeno.xbrl.om.xdt.XDTHypercubeUse;
import com.elbeno.xbrl.om.xdt.XDTPrimaryItem;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The dimensional space of a fact under XDT 1.0 with the errata of 7 September 2009 (and later):
 * the dimensions written in the context, and the dimensions of the hypercubes of the concept that
 * take their default member because the context does not name them.
 */
public class XBRLFactDimensionalSpaceViewer2009 extends XBRLFactDimensionalSpaceViewer {

	private static final long serialVersionUID = -1300546316735359316L;

	public XBRLFactDimensionalSpaceViewer2009(InstancePaneDataProvider provider, TypedDimensionsDomainController typedController) {
		super(provider, typedController);
	}

	@Override
	protected void addImpliedDimensions(XBRLFactItem fact, Map<QName, String> dims) {
		if (fact.getContainer() == null || fact.getElementDefinition() == null)
			return;
		XBRLPlugInProcessor p = fact.getContainer().getProcessor(XDTProcessor.NAME);
		// Without the dimensional processor there are no hypercubes to read, so nothing is added.
		if (!(p instanceof XDTProcessor))
			return;
		XDTPrimaryItem pi = ((XDTProcessor) p).getPrimaryItem(fact.getElementDefinition().getQName());
		if (pi == null)
			return;
		for (XDTHypercubeUse hc : pi.getAllHypercubes()) {
			// Only hypercubes whose isAll is true contribute; the others are skipped.
			if (!hc.isAll())
				continue;
			for (XDTDimension d : hc.getDimensions()) {
				QName dim = d.getQName();
				// A dimension already in the map came from the context, and it wins over the
				// default.
				if (d.getDefault() != null && !dims.containsKey(dim))
					dims.put(dim, label(fact.getContainer(), d.getDefault()) + " (" //$NON-NLS-1$
							+ Messages.getString("XBRLFactDimensionalSpaceViewer.default") + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
