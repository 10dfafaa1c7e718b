/*
 * Loads the XForms schema by its http URL into an empty container. It checks the target namespace,
 * that the first element is xform, and that the schema defines the dts-form arcrole type. The test
 * passes only if the loader can resolve that URL.
 */
package com.rs.xbrl.taxonomy.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.net.URI;

import org.junit.jupiter.api.Test;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.XBRLTaxonomy;

/** The taxonomy editor's XForms linkbase builder: the schema it loads by its URL gives the resource and the arcrole it uses. */
class XBRLizerXFormsSchemaTest {

	@Test
	void theXFormsSchemaIsReadByItsURL() throws Exception {
		XBRLTaxonomy taxonomy = (XBRLTaxonomy) DTSContainer.newEmptyContainer()
				.load(URI.create("http://www.xbrltools.example/schemas/xforms/xbrl-xforms-2008.xsd"));
		assertEquals("http://www.xbrltools.example/2008/xbrl-xforms1.0", taxonomy.getTargetNamespace());
		assertEquals("xform", taxonomy.getElementDefinitions().get(0).getQName().getLocalPart());
		assertNotNull(taxonomy.getArcroleTypeByURI("http://www.xbrltools.example/2008/arcrole/dts-form"));
	}
}
