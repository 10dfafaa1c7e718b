/* Stand-in for the processing library's application-properties processor: the properties a DTS's schemas carry. */
package com.elbeno.xbrl.om.approps;

import java.net.URI;
import java.util.Iterator;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.XBRLProcessorFactory;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.taxonomy.XBRLTaxonomy;

/**
 * Makes the "AppPropsProcessor" of a container. A schema of the DTS carries the properties in its
 * own annotation: {@code <xs:annotation><xs:appinfo><ap:property name="N">value</ap:property>}
 * with {@code ap} bound to {@link #NAMESPACE}; the first schema that names a property wins.
 */
public class XBRLAppPropsProcessorFactory implements XBRLProcessorFactory {

	public static final String NAMESPACE = "http://www.xbrltools.example/2008/application-properties";

	private DTSContainer dts;

	@Override
	public void setDTSContainer(DTSContainer dts) {
		this.dts = dts;
	}

	@Override
	public XBRLPlugInProcessor create() {
		final DTSContainer container = dts;
		return new XBRLAppPropsProcessor() {

			@Override
			public String getName() {
				return "AppPropsProcessor";
			}

			@Override
			public boolean isHidden() {
				return true;
			}

			@Override
			public String getProperty(String name) {
				for (Iterator<URI> it = container.getTaxonomyURIs(); it.hasNext();) {
					XBRLTaxonomy t = container.getTaxonomyByURI(it.next());
					for (XMLFragment annotation : t.getTaxonomyRootNode().getChildren())
						for (XMLFragment appinfo : annotation.getChildren())
							for (XMLFragment p : appinfo.getChildren())
								if (NAMESPACE.equals(p.getNodeName().getNamespaceURI()) && "property".equals(p.getNodeName().getLocalPart())
										&& name.equals(p.getAttributeValue(new javax.xml.namespace.QName("name"))))
									return p.getStringValue().trim();
				}
				return null;
			}

			@Override
			public String getProperty(String name, String defaultValue) {
				String v = getProperty(name);
				return v == null ? defaultValue : v;
			}
		};
	}
}
