/*
 * STAND-IN for the outside licensing library (not its code): only the members this project calls.
 * See README.md, "Stand-ins".
 */
package com.tellenix.licensing.exceptions;

import com.tellenix.lm.FlxException;

public class ResponseException extends FlxException {

	private static final long serialVersionUID = 1L;

	public ResponseException(String message) {
		super(message);
	}
}
