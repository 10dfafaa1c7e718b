/* Stand-in for the processing library's factory of the resolver that offers the packages of the remote catalog. */
package com.elbeno.xbrl.om.resolvers;

import java.net.URI;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

import com.elbeno.xbrl.gui.interfaces.InstallCallBack;
import com.elbeno.xbrl.gui.interfaces.RSRemoteCatalogGUI;
import com.elbeno.xbrl.om.DTSContainer;

/**
 * Installs a resolver for the documents the previous resolvers don't have: when a package of the
 * remote catalog that is not installed covers the document, the user is asked whether to install
 * it; once installed, the document is read from it. It goes before the question for a local
 * replacement ({@link GUIURIResolverFactory}) when that is installed already.
 */
public class RSRemoteCatalogResolverFactory implements HasCreateDTSUriResolver {

	private final RSRemoteCatalogGUI gui;

	public RSRemoteCatalogResolverFactory(RSRemoteCatalogGUI gui) {
		this.gui = gui;
	}

	public RSRemoteCatalogGUI getGUI() {
		return gui;
	}

	/** The user stopped the loading; not a document to ask a replacement for. */
	static class LoadingStoppedException extends TransformerException {
		private static final long serialVersionUID = 1L;

		LoadingStoppedException(String message) {
			super(message);
		}
	}

	private class PackageResolver implements URIResolver {
		private final URIResolver previous;

		PackageResolver(URIResolver previous) {
			this.previous = previous;
		}

		@Override
		public Source resolve(String href, String base) throws TransformerException {
			Source s = previous == null ? null : previous.resolve(href, base);
			if (s != null)
				return s;
			String uri = (base == null ? URI.create(href) : URI.create(base).resolve(href)).toString();
			List<RSRemoteCatalogResolver.StaticCatalogEntry> offered = RSRemoteCatalogResolver.getUninstalledEntriesFor(uri);
			for (int i = 0; i < offered.size(); i++) {
				RSRemoteCatalogResolver.StaticCatalogEntry e = offered.get(i);
				switch (gui.askUserToDownloadPackage(e, URI.create(uri), i < offered.size() - 1)) {
				case OK_INSTALL:
					try (InstallCallBack cb = gui.createInstallWindow()) {
						RSRemoteCatalogResolver.installEntry(e.getId(), cb);
					} finally {
						gui.removeInstallWindow();
					}
					if (!RSRemoteCatalogResolver.isInstalled(e))
						throw new TransformerException(uri + ": the package " + e.getName() + " could not be installed");
					return previous == null ? null : previous.resolve(href, base);
				case OK_IGNORE_NEXT_THIS_SESSION:
					RSRemoteCatalogResolver.ignoreEntry(e.getId(), false);
					return null;
				case OK_IGNORE_REMEMBER_DECISSION:
					RSRemoteCatalogResolver.ignoreEntry(e.getId(), true);
					return null;
				case ABORT:
					throw new LoadingStoppedException(uri + ": loading stopped by the user");
				default:
					// try the next package
				}
			}
			return null;
		}
	}

	@Override
	public void createAndRegisterDTSUriResolver(DTSContainer container) {
		URIResolver current = container.getDTSURIResolver();
		if (current instanceof GUIURIResolverFactory.AskingResolver) {
			GUIURIResolverFactory.AskingResolver asking = (GUIURIResolverFactory.AskingResolver) current;
			asking.setPrevious(new PackageResolver(asking.getPrevious()));
		} else
			container.installDTSURIResolver(new PackageResolver(current));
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
