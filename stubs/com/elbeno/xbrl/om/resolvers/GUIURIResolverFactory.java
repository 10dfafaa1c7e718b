/* Stand-in for the processing library's factory of the resolver that asks the user for a document that cannot be read. */
package com.elbeno.xbrl.om.resolvers;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import com.elbeno.xbrl.gui.interfaces.URIResolverGUI;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.StandardSchemas;

/**
 * Installs a resolver that, when neither the previous resolvers nor the file system have a
 * document, asks the user (through the GUI) for a replacement location. A location the user wants
 * kept is remembered for the session ({@link DynamicCacheCatalogResolver}).
 */
public class GUIURIResolverFactory implements HasCreateDTSUriResolver {

	private final URIResolverGUI gui;

	public GUIURIResolverFactory(URIResolverGUI gui) {
		this.gui = gui;
	}

	/** The asking resolver; resolvers installed later may slip in before the question (see {@link #getPrevious()}). */
	public static class AskingResolver implements URIResolver {
		private URIResolver previous;
		private final URIResolverGUI gui;

		AskingResolver(URIResolver previous, URIResolverGUI gui) {
			this.previous = previous;
			this.gui = gui;
		}

		/** What is asked before the user. */
		public URIResolver getPrevious() {
			return previous;
		}

		public void setPrevious(URIResolver previous) {
			this.previous = previous;
		}

		@Override
		public Source resolve(String href, String base) throws TransformerException {
			TransformerException failure = null;
			try {
				Source s = previous == null ? null : previous.resolve(href, base);
				if (s != null)
					return s;
			} catch (RSRemoteCatalogResolverFactory.LoadingStoppedException e) {
				throw e;
			} catch (TransformerException e) {
				failure = e;
			}
			URI u = base == null ? URI.create(href) : URI.create(base).resolve(href);
			if (failure == null && (StandardSchemas.isStandard(u) || "file".equals(u.getScheme()) && new File(u).exists()))
				return null;
			URI other = gui.resolve(u);
			if (other == null || gui.getStatus() == URIResolverGUI.ResultValues.CANCEL) {
				if (failure != null)
					throw failure;
				return null;
			}
			if (gui.getStatus() == URIResolverGUI.ResultValues.OK_STORE)
				DynamicCacheCatalogResolver.put(u, other);
			try {
				return new StreamSource(u.resolve(other).toURL().openStream(), u.toString());
			} catch (IOException | IllegalArgumentException e) {
				throw new TransformerException(u + ": the replacement " + other + " cannot be read: " + e.getMessage(), e);
			}
		}
	}

	@Override
	public void createAndRegisterDTSUriResolver(DTSContainer container) {
		container.installDTSURIResolver(new AskingResolver(container.getDTSURIResolver(), gui));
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
