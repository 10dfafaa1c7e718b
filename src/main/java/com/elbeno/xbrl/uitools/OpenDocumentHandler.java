/*
 * Turns open-URI and open-files events into a single call to the application's openURIs with an
 * array of URIs. Each file is converted with File.toURI in the collection's iteration order.
 */
package com.elbeno.xbrl.uitools;

import java.io.File;
import java.net.URI;
import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OpenDocumentHandler  {
	private HasOpen application;
	static Logger log = LogManager.getLogger(OpenDocumentHandler.class);

	OpenDocumentHandler(HasOpen app) {
		this.application = app;
	}

	public void openURI(OpenURIEvent event) {
		callApplicationOpenURLS(new URI[] {event.getURI()});
	}

	public void openFiles(OpenFilesEvent event) {
		URI[] uris = new URI[event.getFiles().size()];
		int i = 0;
		for(File f : event.getFiles()) {
			uris[i] = f.toURI();
			i++;
		}
		callApplicationOpenURLS(uris);
	}

	private void callApplicationOpenURLS(URI[] uris) {
		application.openURIs(uris);
	}


	/**
	 * The two nested interfaces describe the only event shapes this handler accepts.
	 */
	public interface OpenURIEvent {
		public URI getURI();
	}

	public interface OpenFilesEvent {
		public Collection<File> getFiles();
	}
}
