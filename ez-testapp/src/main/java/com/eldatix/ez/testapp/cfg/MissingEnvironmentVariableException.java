/*
 * Checked exception carrying the name of an unset environment variable; the message reads "<name>
 * is not set" and the getter returns the bare name for reporting.
 */
package com.eldatix.ez.testapp.cfg;

import java.util.concurrent.ExecutionException;

public class MissingEnvironmentVariableException extends ExecutionException {

    private static final long serialVersionUID = 1L;

    private String envVariableName;

    public MissingEnvironmentVariableException(String envVariableName) {
        super(envVariableName + " is not set");
        this.envVariableName = envVariableName;
    }

	public String getEnvVariableName() {
        return envVariableName;
    }
}
