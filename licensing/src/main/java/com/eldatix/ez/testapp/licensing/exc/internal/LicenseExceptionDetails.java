/*
 * Wraps an FlxException and exposes its plain, diagnostic and localized messages, each getter
 * delegating directly to it.
 */
package com.eldatix.ez.testapp.licensing.exc.internal;

import com.tellenix.lm.FlxException;

public class LicenseExceptionDetails {
	private final FlxException flexeraException;

	/**
	 * No null check, so a null argument makes every getter throw NullPointerException.
	 */
	public LicenseExceptionDetails(FlxException flexeraException) {
		this.flexeraException = flexeraException;
	}

	public String getMessage() {
		return this.flexeraException.getMessage();
	}

	public String getDiagnosticMessage() {
		return this.flexeraException.getDiagnosticMessage();
	}

	public String getLocalizedMessage() {
		return flexeraException.getLocalizedMessage();
	}
}
