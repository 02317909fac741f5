package com.eldatix.ez.testapp.licensing.exc.internal;

import com.tellenix.lm.FlxException;

public class LicenseException extends Exception {
	private static final long serialVersionUID = 2238074458309837645L;

	public LicenseException(FlxException e) {
		super(e.getMessage(), e);
	}

	/**
	 * Returns a {@link LicenseExceptionDetails} instance containing details about internal exception
	 *
	 * @return {@link LicenseExceptionDetails} instance
	 */
	public LicenseExceptionDetails getDetails() {
		// The cast always succeeds: the only constructor sets an FlxException as cause, and a
		// cause set there cannot be replaced.
		return new LicenseExceptionDetails((FlxException) getCause());
	}
}
