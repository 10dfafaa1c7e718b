/* Stand-in for the processing library's data loader: the state of one loading run. */
package com.elbeno.xbrl.dataloader;

import java.util.Properties;

import com.elbeno.xbrl.om.instance.XBRLInstance;

/** What one run of a loader shares with its drivers: the instance loaded and run properties. */
public class LoaderContext {

	private final Properties properties = new Properties();
	private XBRLInstance instance;

	/** The instance being loaded, or null before the run. */
	public XBRLInstance getInstance() {
		return instance;
	}

	void setInstance(XBRLInstance instance) {
		this.instance = instance;
	}

	public Properties getProperties() {
		return properties;
	}
}
