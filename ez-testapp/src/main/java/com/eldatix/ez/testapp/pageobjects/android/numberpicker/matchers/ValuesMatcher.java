/*
 * Decides whether two picker value strings count as equal.
 */
package com.eldatix.ez.testapp.pageobjects.android.numberpicker.matchers;

public interface ValuesMatcher {
	
	public boolean valuesMatch(String value1, String value2);
	
}
