/* Stand-in for the processing library's core XBRL 2.1 processor: validates an instance against its DTS. */
package com.elbeno.xbrl.om;

import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.rs.lic.LicenseVerificationException;

/** The XBRL 2.1 checks of a container, as a processor. */
public class XBRLCoreProcessor implements XBRLPlugInProcessor {

	private final DTSContainer container;

	private XBRLCoreProcessor(DTSContainer container) {
		this.container = container;
	}

	/** The processor of a container (the licence exception is part of the processors' contract; the stand-in checks no licence). */
	public static XBRLCoreProcessor create(DTSContainer container) throws LicenseVerificationException {
		return new XBRLCoreProcessor(container);
	}

	public DTSContainer getContainer() {
		return container;
	}

	/** The DTS findings and the instance's findings in a new report. */
	public XBRLValidationReport validate(XBRLInstance instance) {
		return container.validate(instance);
	}

	@Override
	public String getName() {
		return "XBRL21";
	}

	@Override
	public boolean isHidden() {
		return true;
	}
}
