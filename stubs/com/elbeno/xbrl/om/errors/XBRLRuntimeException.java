/* Stand-in for the processing library's unchecked error with a code. */
package com.elbeno.xbrl.om.errors;

/** An unchecked processing error with a numeric code. */
public class XBRLRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public XBRLRuntimeException(int code, String message) {
		super(message);
		this.code = code;
	}

	public XBRLRuntimeException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
