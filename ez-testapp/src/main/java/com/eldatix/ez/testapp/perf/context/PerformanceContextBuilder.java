/*
 * Builds a PerformanceContext from the session id, the license and environment variables.
 * withSessionId must be called before buildContext, which first checks the environment for
 * consistency and then checks the license once. An unlicensed setup turns off all three
 * measurements whatever the environment says; a licensed one enables each unless its flag is
 * false, and reads steps only for enabled measurements.
 */
package com.eldatix.ez.testapp.perf.context;

import com.eldatix.ez.testapp.cfg.EnvironmentVariables;
import com.eldatix.ez.testapp.licensing.EldaTixLicenseClient;
import com.eldatix.ez.testapp.licensing.EldaTixLicenses;
import com.eldatix.ez.testapp.licensing.exc.internal.LicenseException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PerformanceContextBuilder {
    private static final Logger log = Logger.getLogger(PerformanceContextBuilder.class.getName());
    /**
     * Package-private so EnvironmentVerifier can check the same variable names.
     */
    static final String CPU_LOAD_ENABLED_ENV_VAR = "TESTAPP_PERF_CPU_MEASUREMENT_ENABLED";
    static final String CPU_LOAD_STEP_ENV_VAR = "TESTAPP_PERF_CPU_MEASUREMENT_STEP";
    static final String MEMORY_ALLOCATION_ENABLED_ENV_VAR = "TESTAPP_PERF_MEMORY_ALLOCATION_ENABLED";
    static final String MEMORY_ALLOCATION_STEP_ENV_VAR = "TESTAPP_PERF_MEMORY_ALLOCATION_STEP";
    static final String USER_ACTIONS_DURATION_ENABLED_ENV_VAR = "TESTAPP_PERF_USER_ACTIONS_MEASUREMENT_ENABLED";

    private final EnvironmentVariables envVars;
    private final EnvironmentVerifier envVerifier;
    private final EldaTixLicenseClient licenseClient;
    /**
     * Boxed so that null means withSessionId was never called; buildContext rejects that.
     */
    private Long sessionId;

    public PerformanceContextBuilder() {
        this(new EnvironmentVariables(), new EnvironmentVerifier(), new EldaTixLicenseClient());
    }

    public PerformanceContextBuilder(EnvironmentVariables environmentVariables, EnvironmentVerifier envVerifier,
            EldaTixLicenseClient licenseClient) {
        this.envVars = environmentVariables;
        this.envVerifier = envVerifier;
        this.licenseClient = licenseClient;
    }

    public PerformanceContextBuilder withSessionId(long sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public PerformanceContext buildContext() {
        // Runs before the session check, so a bad step/flag combination throws even when no
        // session id has been set.
        envVerifier.verifyEnvironment();

        if (sessionId == null) {
            throw new IllegalStateException("Performance session ID is not set yet");
        }

        // Checked on every buildContext call; the one result gates all three measurements below.
        boolean licensedForPerformanceMeasurements = isLicensedForPerformanceMeasurements();

        PerformanceContext context = new PerformanceContext(sessionId);

        // Short-circuit: without a license the variable is not read and the result is false; with
        // a license an unset variable defaults to true.
        Boolean cpuLoadEnabled = licensedForPerformanceMeasurements && envVars.getBooleanEnvironmentVariable(CPU_LOAD_ENABLED_ENV_VAR,
                true);
        logOptionSet("CPU Load Enabled", cpuLoadEnabled);
        context.setCPULoadMeasured(cpuLoadEnabled);

        // Skipped when disabled, so the context keeps its 1000 ms default step.
        if (cpuLoadEnabled) {
            Long cpuLoadStep = envVars.getLongEnvironmentVariable(CPU_LOAD_STEP_ENV_VAR, PerformanceContext.DEFAULT_CPU_LOAD_STEP_MILLIES);
            logOptionSet("CPU Load Step", cpuLoadStep);
            context.setCpuLoadStep(cpuLoadStep);
        }

        Boolean memoryAllocationEnabled = licensedForPerformanceMeasurements && envVars
                .getBooleanEnvironmentVariable(MEMORY_ALLOCATION_ENABLED_ENV_VAR, true);
        logOptionSet("Memory allocation enabled", memoryAllocationEnabled);
        context.setMemoryAllocationMeasured(memoryAllocationEnabled);

        if (memoryAllocationEnabled) {
            Long memoryAllocationStep = envVars.getLongEnvironmentVariable(MEMORY_ALLOCATION_STEP_ENV_VAR, PerformanceContext.DEFAULT_MEMORY_ALLOCATION_STEP_MILLIES);
            logOptionSet("Memory allocation step", memoryAllocationStep);
            context.setMemoryAllocationStep(memoryAllocationStep);
        }

        Boolean userInteractionsDurationEnabled = licensedForPerformanceMeasurements && envVars.getBooleanEnvironmentVariable(
                USER_ACTIONS_DURATION_ENABLED_ENV_VAR, true);
        logOptionSet("User Interactions Duration", userInteractionsDurationEnabled);
        context.setUserActionsDurationMeasured(userInteractionsDurationEnabled);

        return context;
    }

    /**
     * The level check avoids formatting the message when INFO is off.
     */
    private void logOptionSet(String optionName, Object value) {
        if (log.isLoggable(Level.INFO)) {
            log.info(String.format("Setting performance context option [%s] to [%s]", optionName, value));
        }
    }

    private boolean isLicensedForPerformanceMeasurements() {
        try {
            // Requires one unit of the performance license; only a LicenseException means
            // unlicensed, while an IOException aborts the build as an IllegalStateException.
            licenseClient.checkLicenses(EldaTixLicenses.MEASURE_PERFORMANCE_1_0, 1);
            logLicensedForPerformanceMeasurements();
            return true;
        } catch (LicenseException e) {
            logPerformanceMeasurementsNotLicensed(e);
            return false;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void logLicensedForPerformanceMeasurements() {
        if (log.isLoggable(Level.INFO)) {
            log.info("The currently applied EldaTix license permits performance measurements. Performance context will be configured as per the measurements configuration");
        }
    }

    private void logPerformanceMeasurementsNotLicensed(LicenseException e) {
        if (log.isLoggable(Level.INFO)) {
            log.info(
                    "The currently applied EldaTix license does not permit performance measurements and they are going to be turned off thus overriding the measurements configuration");
        }

        // The license failure's stack trace is logged only at FINE, keeping INFO output to one
        // line.
        if (log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, e.getMessage(), e);
        }
    }

}
