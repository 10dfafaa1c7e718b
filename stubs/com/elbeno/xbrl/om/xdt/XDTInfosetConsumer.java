/* Stand-in for the processing library's dimensions processor: the dimensional infoset of a DTS. */
package com.elbeno.xbrl.om.xdt;

/** The dimensional information of a DTS as the views read it: a view on an {@link XDTProcessor}. */
public class XDTInfosetConsumer {

	private final XDTProcessor processor;

	public XDTInfosetConsumer(XDTProcessor processor) {
		this.processor = processor;
	}

	public XDTProcessor getProcessor() {
		return processor;
	}
}
