/*
 * String names for the user action types, such as click, sendKeys or swipe; the private
 * constructor keeps the class from being instantiated.
 */
package com.eldatix.ez.testapp.perf.useractions;

public final class UserActionsConstants {
	
	public static final String CLEAR = "clear";
	public static final String CLICK = "click";
	public static final String SEND_KEYS = "sendKeys";
	public static final String SINGLE_TAP = "singleTap";
	public static final String DOUBLE_TAP = "doubleTap";
	public static final String SWIPE = "swipe";
	public static final String TAP = "tap";
	
	private UserActionsConstants() { }
}
