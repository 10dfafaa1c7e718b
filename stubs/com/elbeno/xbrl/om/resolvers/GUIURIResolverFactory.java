/* Stand-in for the processing library's factory of the resolver that asks the user for a document that cannot be read. */
package com.elbeno.xbrl.om.resolvers;

import java.io.File;
import java.net.URI;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import com.elbeno.xbrl.gui.interfaces.URIResolverGUI;
import com.elbeno.xbrl.om.DTSContainer;

/**
 * Installs a resolver that, when neither the previous resolver nor the file system has a
 * document, asks the user (through the GUI) for a replacement location.
 */
public class GUIURIResolverFactory implements HasCreateDTSUriResolver {

	private final URIResolverGUI gui;

	public GUIURIResolverFactory(URIResolverGUI gui) {
		this.gui = gui;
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
				URI u = base == null ? URI.create(href) : URI.create(base).resolve(href);
				if ("file".equals(u.getScheme()) && new File(u).exists())
					return null;
				URI other = gui.resolve(u);
				if (other == null || gui.getStatus() == URIResolverGUI.ResultValues.CANCEL)
					return null;
				StreamSource ss = new StreamSource(other.toString());
				ss.setSystemId(u.toString());
				return ss;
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
