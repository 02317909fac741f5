package com.eldatix.ez.testapp.cfg;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Copies settings supplied through environment variables into the given capabilities. Throws when
 * a variable that another one depends on is absent.
 */
public interface IEnvironmentVariablesProcessor {

	/**
	 * Process environment variables provided by tests executors.
	 *
	 * @param capabilities {@link DesiredCapabilities} object to store processed environment variables in
	 *
	 * @throws MissingEnvironmentVariableException in case of missing dependant environment variables
	 */
    void processEnvironmentVariables(DesiredCapabilities capabilities) throws MissingEnvironmentVariableException;
}
