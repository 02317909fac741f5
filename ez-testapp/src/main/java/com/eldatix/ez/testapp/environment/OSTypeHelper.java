/*
 * Answers OS questions from JVM system properties through one shared, eagerly created instance.
 * isMacOS and isWinOS both go through getOSName, so a subclass that overrides it changes every
 * check.
 */
package com.eldatix.ez.testapp.environment;

/**
 * Tells the operating system the tests run on, from the "os.name" and "os.version" JVM properties.
 * Subclasses may answer for another operating system.
 */
public class OSTypeHelper {

	private static final OSTypeHelper INSTANCE = new OSTypeHelper();

	public static OSTypeHelper instance() {
		return INSTANCE;
	}

	/**
	 * Case-insensitive substring match, e.g. "Mac OS X" contains "mac".
	 */
	public boolean isMacOS() {
		// If the os.name property has been cleared, getOSName returns null and this line throws
		// NullPointerException.
		return getOSName().toLowerCase().contains("mac");
	}

	/**
	 * Case-insensitive substring match, e.g. "Windows 10" contains "win".
	 */
	public boolean isWinOS() {
		return getOSName().toLowerCase().contains("win");
	}

	public String getOSName() {
		return System.getProperty("os.name");
	}

	public String getOSVersion() {
		return System.getProperty("os.version");
	}
}
