/*
 * STAND-IN for the outside licensing library (not its code): only the members this project calls.
 * See README.md, "Stand-ins".
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;

public class Record {

	public static class ParseException extends FlxException {

		private static final long serialVersionUID = 1L;

		public ParseException(String message) {
			super(message);
		}
	}
}
