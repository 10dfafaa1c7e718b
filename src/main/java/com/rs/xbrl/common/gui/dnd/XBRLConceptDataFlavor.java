/*
 * A single DataFlavor whose MIME type is the JVM-local object type with its class parameter set to
 * XMLElementDefinition, so a dragged concept passes by reference and drop targets recognise it by
 * equality with Instance.
 */
package com.rs.xbrl.common.gui.dnd;

import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import java.awt.datatransfer.DataFlavor;

/**
 * The flavor (a local object of this JVM, never serialized) of a concept (element definition) dragged within the application.
 */
public class XBRLConceptDataFlavor extends DataFlavor {

	public static final XBRLConceptDataFlavor Instance = new XBRLConceptDataFlavor();

	private XBRLConceptDataFlavor() {
		super(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + XMLElementDefinition.class.getName(), "XBRL concept"); //$NON-NLS-1$
	}
}
