/* Stand-in for the processing library's factory of the resolver that maps documents to installed taxonomy packages. */
package com.elbeno.xbrl.om.resolvers;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

import com.elbeno.xbrl.gui.interfaces.RSRemoteCatalogGUI;
import com.elbeno.xbrl.om.DTSContainer;

/**
 * Installs a resolver that reads documents from the installed taxonomy packages (their catalog
 * remappings), after the previous resolver. Packages are not downloaded here.
 */
public class RSRemoteCatalogResolverFactory implements HasCreateDTSUriResolver {

	private final RSRemoteCatalogGUI gui;

	public RSRemoteCatalogResolverFactory(RSRemoteCatalogGUI gui) {
		this.gui = gui;
	}

	public RSRemoteCatalogGUI getGUI() {
		return gui;
	}

	@Override
	public void createAndRegisterDTSUriResolver(DTSContainer container) {
		final URIResolver previous = container.getDTSURIResolver();
		container.installDTSURIResolver(new URIResolver() {
			@Override
			public Source resolve(String href, String base) throws TransformerException {
				Source s = previous == null ? null : previous.resolve(href, base);
				if (s != null)
					return s;
				return TaxonomyPackageURIResolver.resolveInPackages(href, base);
			}
		});
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
