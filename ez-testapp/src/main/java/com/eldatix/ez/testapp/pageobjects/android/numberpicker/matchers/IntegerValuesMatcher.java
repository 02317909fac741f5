/*
 * Compares two strings by integer value, falling back to a case-insensitive text comparison when
 * either one does not parse.
 */
package com.eldatix.ez.testapp.pageobjects.android.numberpicker.matchers;

/**
 * Compares two Strings as if they represent integers.
 */
public class IntegerValuesMatcher implements ValuesMatcher {

	@Override
	public boolean valuesMatch(String value1, String value2) {
		try {
			// With "007" and "7", both parse to 7, so they match.
			int intValue1 = Integer.parseInt(value1);
			int intValue2 = Integer.parseInt(value2);
			return intValue1 == intValue2;
		}
		catch (NumberFormatException nfe) {
			return new StringValuesMatcher().valuesMatch(value1, value2);
		}
	}

}
