/*
 * Matches two strings ignoring letter case; value1 must be non-null, and a null value2 gives
 * false.
 */
package com.eldatix.ez.testapp.pageobjects.android.numberpicker.matchers;

public class StringValuesMatcher implements ValuesMatcher {

	@Override
	public boolean valuesMatch(String value1, String value2) {
		return value1.equalsIgnoreCase(value2);
	}

}
