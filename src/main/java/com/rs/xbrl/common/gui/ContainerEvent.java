/*
 * An immutable event that carries its source, one of two container type codes and the new content
 * as an untyped object for ContainerChangeListener.
 */
package com.rs.xbrl.common.gui;

import java.util.EventObject;

/**
 * The new content of a segment (type {@link #SEGMENT}) or a scenario (type {@link #SCENARIO}).
 */
public class ContainerEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The constructor does not check containerType, so a caller can pass a value other than these
	 * two codes.
	 */
	public static final int SEGMENT = 3;
	public static final int SCENARIO = 4;

	private final int containerType;
	private final Object newContent;

	public ContainerEvent(Object source, int containerType, Object newContent) {
		super(source);
		this.containerType = containerType;
		this.newContent = newContent;
	}

	/** {@link #SEGMENT} or {@link #SCENARIO}. */
	public int getContainerType() {
		return containerType;
	}

	/** The new segment or scenario (may be null when it was removed). */
	public Object getNewContent() {
		return newContent;
	}
}
