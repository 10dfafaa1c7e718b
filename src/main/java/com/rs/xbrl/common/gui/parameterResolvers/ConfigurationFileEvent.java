/*
 * Immutable value passed to chain listeners: the kind of change and the handler it concerns, both
 * fixed when the event is built.
 */
package com.rs.xbrl.common.gui.parameterResolvers;

/**
 * A change in the chain of formula parameter sources; the parameter is the
 * {@link ConfigurationFileHandler.Handler} concerned.
 */
public class ConfigurationFileEvent {

	public enum Type {
		NEWHANDLER, DELHANDLER, UPHANDLER, DOWNHANDLER
	}

	private final Type type;
	/**
	 * Typed as Object, but ConfigurationFileHandler.fire passes the Handler that was added,
	 * removed or moved.
	 */
	private final Object param;

	public ConfigurationFileEvent(Type type, Object param) {
		this.type = type;
		this.param = param;
	}

	public Type getType() {
		return type;
	}

	public Object getParam() {
		return param;
	}
}
