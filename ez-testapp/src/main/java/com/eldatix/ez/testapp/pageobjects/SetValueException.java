/*
 * Abstract unchecked exception carrying only a message; concrete subclasses name the specific
 * failure.
 */
package com.eldatix.ez.testapp.pageobjects;

public abstract class SetValueException extends RuntimeException {
	private static final long serialVersionUID = -1379376579397589529L;

	public SetValueException(String message) {
		super(message);
	}
}
