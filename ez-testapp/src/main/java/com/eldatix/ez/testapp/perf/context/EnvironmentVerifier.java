/*
 * Rejects contradictory performance settings in the environment before a context is built. For CPU
 * load and for memory allocation, defining the step variable requires the matching enabled flag to
 * be true.
 */
package com.eldatix.ez.testapp.perf.context;

import com.eldatix.ez.testapp.cfg.EnvironmentVariables;

class EnvironmentVerifier {

    private final EnvironmentVariables envVars;

    EnvironmentVerifier() {
        this(new EnvironmentVariables());
    }

    EnvironmentVerifier(EnvironmentVariables envVars) {
        this.envVars = envVars;
    }

    void verifyEnvironment() {
        verifyCPULoadEnvConfiguration();
        verifyMemoryAllocationConfiguration();
    }

    private void verifyCPULoadEnvConfiguration() {
        verifyRequiredEnvironment(PerformanceContextBuilder.CPU_LOAD_STEP_ENV_VAR,
                PerformanceContextBuilder.CPU_LOAD_ENABLED_ENV_VAR);
    }

    private void verifyMemoryAllocationConfiguration() {
        verifyRequiredEnvironment(PerformanceContextBuilder.MEMORY_ALLOCATION_STEP_ENV_VAR,
                PerformanceContextBuilder.MEMORY_ALLOCATION_ENABLED_ENV_VAR);
    }

    /**
     * Example: STEP=500 with ENABLED unset or false throws; STEP unset passes whatever ENABLED
     * holds. A missing flag reads as false, so setting a step alone is never accepted.
     */
    private void verifyRequiredEnvironment(String envVarName, String requiredBoolEnvVariables) {
        if (!isDefined(envVarName)) {
            return;
        }

        if (!isTrue(requiredBoolEnvVariables)) {
            throw new RequiredEnvironmentVariableNotSetException(envVarName, requiredBoolEnvVariables);
        }
    }

    private boolean isDefined(String envVarName) {
        return envVars.getEnvironmentVariable(envVarName) != null;
    }

    private boolean isTrue(String booleanEnvVarName) {
        return envVars.getBooleanEnvironmentVariable(booleanEnvVarName, false);
    }
}
