/*
 * Unchecked error thrown when a step variable is set without its enabled flag, naming both, e.g.
 * "Environment variable X requires environment variable Y to be set as well".
 */
package com.eldatix.ez.testapp.perf.context;

class RequiredEnvironmentVariableNotSetException extends RuntimeException {
    private static final long serialVersionUID = -7069816481357414450L;

    public RequiredEnvironmentVariableNotSetException(String envVarName, String requiredEnvVariables) {
        super(String.format("Environment variable %s requires environment variable %s to be set as well", envVarName,
                requiredEnvVariables));
    }

}
