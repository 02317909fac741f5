/*
 * Argument checks for test configuration; each method returns silently when the input is
 * acceptable and otherwise throws IllegalArgumentException whose message names the given key.
 * String checks call methods on the value directly, so a null value fails with
 * NullPointerException instead; validateNotNull must run first where null is possible, as
 * validateSupportedAppType does.
 */
package com.eldatix.ez.testapp.cfg;

import java.io.File;
import java.io.IOException;

public class InputValidator {

	/**
	 * Both port bounds are inclusive: 1024 and 49151 pass, 1023 and 49152 are rejected.
	 */
	static final int MIN_PORT_NUMBER = 1024;

	static final int MAX_PORT_NUMBER = 49151;

	private static final String IPA_APPLICATION_TYPE = ".ipa";

	private static final String APP_APPLICATION_TYPE = ".app";

	private static final String APK_APPLICATION_TYPE = ".apk";

	private static final String APPLICATION_NAME = "Application name";

	public void validateNotEmptyString(String key, String value) {
		if (value.isEmpty()) {
			throw new IllegalArgumentException(String.format("%s cannot be an empty string.", key));
		}
	}

	public <T> void validateNotNull(String key, T value) {
		if (value == null) {
			throw new IllegalArgumentException(String.format("%s cannot be null.", key));
		}
	}

	/**
	 * String.matches needs the whole string to match, so "12a" fails against "\\d+" even though it
	 * starts with digits.
	 */
	public void validateStringMatches(String key, String str, String regex) {
		if (!str.matches(regex)) {
			throw new IllegalArgumentException(String.format("%s is not valid. [%s] has to comply to the following format [%s].", key, str, regex));
		}
	}

	/**
	 * Resolving the canonical path can throw IOException; it is rethrown as
	 * IllegalArgumentException with the original kept as the cause.
	 */
	public void validateFileExists(String key, File file) {
		try {
			if (!file.getCanonicalFile().exists()) {
				throw new IllegalArgumentException(String.format("%s does not exist at expected location.", key));
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(String.format("%s does not exist at expected location. See nested exception for more details.", key), e);
		}
	}

	/**
	 * Only two shapes are enforced: an .ipa name must be a regular file and an .app name must be a
	 * directory. Any other name, such as an .apk, passes without a check, and the suffix match is
	 * case-sensitive.
	 */
	public void validateFileType(String key, File file) {
		final String fileName = file.getName();
		final String exceptionMessage = "%s is expected to be a %s, but it is not. Path: '%s'.";
		String exceptionFileType = null;

		if (fileName.endsWith(InputValidator.IPA_APPLICATION_TYPE)) {
			if (!file.isFile()) {
				exceptionFileType = "file";
			}
		} else if (fileName.endsWith(InputValidator.APP_APPLICATION_TYPE)) {
			if (!file.isDirectory()) {
				exceptionFileType = "folder";
			}
		}

		if (exceptionFileType != null) {
			throw new IllegalArgumentException(String.format(exceptionMessage, key, exceptionFileType, file.getPath()));
		}
	}

	/**
	 * Null and empty are rejected before the suffix test so endsWith never runs on null; matching
	 * is case-sensitive, so "demo.APK" is rejected.
	 */
	public void validateSupportedAppType(String appName) {
		validateNotNull(InputValidator.APPLICATION_NAME, appName);
		validateNotEmptyString(InputValidator.APPLICATION_NAME, appName);
		if (!(appName.endsWith(InputValidator.APK_APPLICATION_TYPE)
				|| appName.endsWith(InputValidator.APP_APPLICATION_TYPE)
				|| appName.endsWith(InputValidator.IPA_APPLICATION_TYPE))) {
			throw new IllegalArgumentException("Unknown iOS application type. '.app', '.ipa' and '.apk' are currently supported.");
		}
	}

	public void validateNonNegativeInteger(String key, int integer) {
		if (integer < 0) {
			throw new IllegalArgumentException(String.format("%s cannot be a negative integer.", key));
		}

	}

	public void validatePortIsInIANARange(int port) {
		if (port < InputValidator.MIN_PORT_NUMBER) {
			throw new IllegalArgumentException(String.format("Ports below %d are reserved as system ports.", InputValidator.MIN_PORT_NUMBER));
		} else if (port > InputValidator.MAX_PORT_NUMBER) {
			throw new IllegalArgumentException(String.format("Ports above %d are dynamic and/or private.", InputValidator.MAX_PORT_NUMBER));
		}
	}

	/**
	 * Inverse of validateNotEmptyString; a null value throws NullPointerException here too.
	 */
	public void validateEmptyString(String key, String value) {
		if (!value.isEmpty()) {
			throw new IllegalArgumentException(String.format("%s should be an empty string", key));
		}
	}

	public void validateNull(String key, Object value) {
		if (value != null) {
			throw new IllegalArgumentException(String.format("The value of %s should be null", key));
		}
	}
}
