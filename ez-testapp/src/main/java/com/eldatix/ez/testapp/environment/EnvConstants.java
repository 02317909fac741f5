package com.eldatix.ez.testapp.environment;

/**
 * Constants related to the EZ Test Application infrastructure.
 */
public final class EnvConstants {
	/**
	 * Name of the environment variable containing the path to the EZTestApp installation.
	 */
	
	public static final String EZ_TESTAPP_HOME = "EZ_TESTAPP_HOME";

	/**
	 * Private constructor, because this class only holds constants.
	 */
	private EnvConstants() {
	}
}
