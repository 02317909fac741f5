/*
 * Splits a dotted platform version into numeric major, minor and patch parts. Each getter matches
 * the whole string again, so any input outside VERSION_PATTERN throws IllegalArgumentException.
 */
package com.eldatix.ez.testapp.environment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for parsing the mobile platform version.
 */
public class PlatformVersionParser {
	/**
	 * Accepts two or three dot-separated digit groups; "8.1" gives major 8, minor 1 and no third
	 * group.
	 */
	public static final Pattern VERSION_PATTERN 	= Pattern.compile("(\\d+)\\.(\\d+)\\.?(\\d+)?");

	public int getMajorVersion(String platformVersion) {
		return Integer.parseInt(createVersionMatcher(platformVersion).group(1));
	}

	public int getMinorVersion(String platformVersion) {
		return Integer.parseInt(createVersionMatcher(platformVersion).group(2));
	}

	public int getPatchVersion(String platformVersion) {
		String patchVersion = createVersionMatcher(platformVersion).group(3);

		// A missing patch group counts as zero: "8.1" yields 0, while "8.1.3" yields 3.
		return patchVersion == null ? 0 : Integer.parseInt(patchVersion);
	}

	private Matcher createVersionMatcher(String platformVersion) {
		Matcher matcher = VERSION_PATTERN.matcher(platformVersion);

		// matches() requires the whole string to fit the pattern, so "8.1-beta" is rejected rather
		// than read as 8.1.
		if (!matcher.matches()) {
			throw new IllegalArgumentException(
					String.format(
							"The supplied mobile platform version does not match the pattern [%s]",
							VERSION_PATTERN.pattern()
							)
					);
		}

		return matcher;
	}
}
