/*
 * Fetches the JVM root logger and sets the requested level on it before returning it.
 */
package com.eldatix.ez.testapp.runtime;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RootLoggerProvider {

	public Logger getRootLogger(Level logLevel) {
		Logger rootLogger = Logger.getLogger("");
		rootLogger.setLevel(logLevel);
		return rootLogger;
	}

}
