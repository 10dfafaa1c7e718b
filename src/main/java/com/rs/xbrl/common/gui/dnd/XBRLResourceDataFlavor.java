/*
 * A single DataFlavor whose MIME type is the JVM-local object type with its class parameter set to
 * XBRLResource, so a dragged resource passes by reference and drop targets recognise it by
 * equality with Instance.
 */
package com.rs.xbrl.common.gui.dnd;

import com.elbeno.xbrl.om.exLinks.XBRLResource;

import java.awt.datatransfer.DataFlavor;

/**
 * The flavor (a local object of this JVM, never serialized) of a resource (label, reference, formula resource...) dragged within the
 * application.
 */
public class XBRLResourceDataFlavor extends DataFlavor {

	public static final XBRLResourceDataFlavor Instance = new XBRLResourceDataFlavor();

	private XBRLResourceDataFlavor() {
		super(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + XBRLResource.class.getName(), "XBRL resource"); //$NON-NLS-1$
	}
}
