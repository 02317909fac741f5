package com.eldatix.ez.testapp.cfg;

/**
 * Implementations fill in capability values that the caller left unset.
 */
public interface ICapabilitiesDefaultsHandler {

	/**
	 * Sets default values for test capabilities
	 * @throws MissingEnvironmentVariableException in case of missing dependant environment variables
	 */
	public void setDefaultValues() throws MissingEnvironmentVariableException;
}
