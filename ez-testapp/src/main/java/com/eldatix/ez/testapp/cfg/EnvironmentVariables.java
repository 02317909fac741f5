/*
 * Reads process environment variables through an overridable env() so tests can supply their own
 * map. Empty values are normalised to null before the typed getters parse them.
 */
package com.eldatix.ez.testapp.cfg;

import java.util.Map;

/**
 * Wrapper for the {@link System#getenv()} method. Use this instead of the native method as it is mockable for
 * unit tests.
 */
public class EnvironmentVariables {

    public String getEnvironmentVariable(String envVariableName) {
        String envVarValue = env().get(envVariableName);

        if (envVarValue != null && envVarValue.isEmpty()) {
            envVarValue = null;
        }

        return envVarValue;
    }

    public Long getLongEnvironmentVariable(String envVarName, Long defaultValue) {
        String envVarValue = getEnvironmentVariable(envVarName);
        try {
            // A missing variable reaches parseLong as null, which throws NumberFormatException, so
            // both absent and malformed values return defaultValue.
            return Long.parseLong(envVarValue);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public Boolean getBooleanEnvironmentVariable(String envVarName, Boolean defaultValue){
        String envVarValue = getEnvironmentVariable(envVarName);
        // Any present value other than "true" (ignoring case) parses as false; only absence yields
        // defaultValue.
        return envVarValue == null ? defaultValue : Boolean.parseBoolean(envVarValue);
    }

    Map<String, String> env() {
        return System.getenv();
    }
}
