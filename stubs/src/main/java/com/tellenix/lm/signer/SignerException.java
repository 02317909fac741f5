/*
 * STAND-IN for the outside licensing library (not its code): only the members this project calls.
 * See README.md, "Stand-ins".
 */
package com.tellenix.lm.signer;

import com.tellenix.lm.FlxException;

public class SignerException extends FlxException {

	private static final long serialVersionUID = 1L;

	public SignerException(String message) {
		super(message);
	}
}
