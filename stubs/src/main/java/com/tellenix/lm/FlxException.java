/*
 * STAND-IN for the outside licensing library (not its code): only the members this project calls.
 * See README.md, "Stand-ins".
 */
package com.tellenix.lm;

/**
 * Base of every exception the licensing library raises.
 */
public class FlxException extends Exception {

	private static final long serialVersionUID = 1L;

	public FlxException(String message) {
		super(message);
	}

	/**
	 * @return the message with the exception's kind, for diagnostics.
	 */
	public String getDiagnosticMessage() {
		return getClass().getSimpleName() + ": " + getMessage();
	}
}
