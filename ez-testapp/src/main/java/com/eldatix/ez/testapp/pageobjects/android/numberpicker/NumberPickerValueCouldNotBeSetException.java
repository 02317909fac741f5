package com.eldatix.ez.testapp.pageobjects.android.numberpicker;

import com.eldatix.ez.testapp.pageobjects.SetValueException;

/**
 * Exception thrown when it is not possible to set the 
 * requested number picker value.
 */
public class NumberPickerValueCouldNotBeSetException extends SetValueException {

	/**
	 * A fixed serial version keeps serialized instances readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 2338400592915042916L;

	public NumberPickerValueCouldNotBeSetException(String message) {
		super(message);
	}
}
