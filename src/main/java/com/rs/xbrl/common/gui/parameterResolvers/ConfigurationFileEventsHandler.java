/*
 * The contract a listener implements to hear of additions, removals and moves in the chain.
 */
package com.rs.xbrl.common.gui.parameterResolvers;

/**
 * Told of every change in the chain of a {@link ConfigurationFileHandler}.
 */
public interface ConfigurationFileEventsHandler {

	void eventHandler(ConfigurationFileEvent event);
}
