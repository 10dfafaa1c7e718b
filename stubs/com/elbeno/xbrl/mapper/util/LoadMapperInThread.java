/* Stand-in for the processing library's mapper: loads a template and its DTS in a thread of its own. */
package com.elbeno.xbrl.mapper.util;

import java.net.URI;
import java.util.Properties;

import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;
import com.elbeno.xbrl.mapper.MapEngine;
import com.rs.lic.LicenseVerificationException;

/** Runs a {@link MapEngine} load of a template and tells the receiver how it ended. */
public class LoadMapperInThread implements Runnable {

	private final URI template;
	private final DTSLoadingBarInterface bar;
	private final HasReceiveMappingLoadingEvents receiver;
	private final Properties properties;
	private MapEngine engine;
	private Exception exception;

	/**
	 * @param bar shows the progress, or null
	 * @param properties the container properties, or null
	 */
	public LoadMapperInThread(URI template, DTSLoadingBarInterface bar, HasReceiveMappingLoadingEvents receiver, Properties properties)
			throws LicenseVerificationException {
		this.template = template;
		this.bar = bar;
		this.receiver = receiver;
		this.properties = properties;
	}

	@Override
	public void run() {
		HasReceiveMappingLoadingEvents.LoadingStatus status;
		try {
			if (bar != null)
				bar.setMessage("Loading " + template, null);
			engine = new MapEngine(template, properties, bar);
			status = HasReceiveMappingLoadingEvents.LoadingStatus.LOADING_RESULT_SUCCESS;
		} catch (Exception e) {
			exception = e;
			status = HasReceiveMappingLoadingEvents.LoadingStatus.LOADING_RESULT_ERROR;
		}
		if (receiver != null)
			receiver.loadingFinished(this, status);
	}

	/** The engine, once the load succeeded. */
	public MapEngine getMapEngine() {
		return engine;
	}

	/** Why the load failed, or null. */
	public Exception getException() {
		return exception;
	}
}
