/* Stand-in for the processing library's formula part: the message resource of an assertion result. */
package com.elbeno.xbrl.om.formula.errors;

import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.formula.XBRLFormulaProcessor;

/** A msg:message resource (satisfied or unsatisfied message) of an assertion. */
public class XBRLResultMessage {

	public static final String NS = "http://xbrl.org/2010/message";

	private final XBRLResource message;

	/** @throws XFValidationException the resource is not a msg:message */
	public XBRLResultMessage(XBRLFormulaProcessor processor, XBRLResource message) throws XFValidationException {
		if (message == null || message.getNodeName() == null || !NS.equals(message.getNodeName().getNamespaceURI())
				|| !"message".equals(message.getNodeName().getLocalPart()))
			throw new XFValidationException("Not a message resource: " + message);
		this.message = message;
	}

	/** The text of the message, its {expressions} as written. */
	public String getStringValue() {
		return message.getStringValue().trim();
	}

	@Override
	public String toString() {
		return getStringValue();
	}
}
