/* Stand-in for the processing library's mapper: loads a template with its DTS and hands out its mapper. */
package com.elbeno.xbrl.mapper;

import java.net.URI;
import java.util.Properties;

import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;
import com.elbeno.xbrl.om.DTSContainer;
import com.rs.lic.LicenseVerificationException;

/** A template loaded into a new container: its mapper is the master mapper. */
public class MapEngine {

	private final DTSContainer container;
	private final Mapper master;

	public MapEngine(URI template) throws LicenseVerificationException, MapConfigurationFileException {
		this(template, null, null);
	}

	/**
	 * @param properties the container properties, or null
	 * @param bar shows the loading of the DTS, or null
	 */
	public MapEngine(URI template, Properties properties, DTSLoadingBarInterface bar) throws LicenseVerificationException, MapConfigurationFileException {
		container = DTSContainer.newEmptyContainer(properties);
		if (bar != null)
			container.registerBar(bar);
		master = new Mapper(template, container);
	}

	public Mapper getMasterMapper() throws MapConfigurationFileException {
		return master;
	}

	public DTSContainer getContainer() {
		return container;
	}
}
