/* Stand-in for the processing library's result of storing documents in the report database. */
package com.elbeno.xbrl.store;

import java.util.List;

import com.elbeno.xbrl.pojo.XBRLDocument;
import com.elbeno.xbrl.pojo.XBRLInstance;

/**
 * The outcome of a storage: status 0 when it ran (then the stored instance and documents, or
 * none and a message telling why nothing was stored), -1 when it failed (then the exception).
 */
public class StorageEvent {

	private final int status;
	private final String message;
	private final Exception exception;
	private final XBRLInstance pojoInstance;
	private final List<XBRLDocument> pojoContainer;

	public StorageEvent(int status, String message, Exception exception, XBRLInstance pojoInstance, List<XBRLDocument> pojoContainer) {
		this.status = status;
		this.message = message;
		this.exception = exception;
		this.pojoInstance = pojoInstance;
		this.pojoContainer = pojoContainer;
	}

	/** 0: done; -1: failed. */
	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Exception getException() {
		return exception;
	}

	/** The stored instance, or null. */
	public XBRLInstance getPojoInstance() {
		return pojoInstance;
	}

	/** Every document stored (the instance and the report's own schemas and linkbases), or null when none was. */
	public List<XBRLDocument> getPojoContainer() {
		return pojoContainer;
	}
}
