/*
 * Null checks for creating and starting the performance engine. Each method returns normally when
 * its argument is non-null, and otherwise throws with a message saying whether creation or start
 * failed.
 */
package com.eldatix.ez.testapp.perf;

import com.eldatix.ez.testapp.perf.context.PerformanceContext;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Creation checks throw IllegalArgumentException. Start checks throw IllegalStateException, which
 * EldaTixPerformanceEngine catches for capabilities to skip a test quietly.
 */
public class PerformanceEngineValidator
{
    public void validatePerformanceContext(final PerformanceContext performanceContext)
    {
        if (performanceContext == null)
        {
            throwPerformanceEngineCreationException("Performance context cannot be null.");
        }
    }

    /**
     * Takes a boxed Long so that a missing session id can be detected as null.
     */
    public void validateTestExecutionSessionId(final Long testExecutionSessionId)
    {
        if (testExecutionSessionId == null)
        {
            throwPerformanceEngineCreationException("Test execution session object cannot be null.");
        }
    }

    /**
     * Public and always throws, so no code after a call to it runs. The reason is appended after
     * one fixed sentence and a space.
     */
    public void throwPerformanceEngineCreationException(final String reason)
    {
        throw
            new IllegalArgumentException
            (
                    String.format
                    (
                        "The EldaTix Performance Engine cannot be created. %s",
                        reason
                    )
            );
    }

    /**
     * Called from both start() and stop() of the engine.
     */
    public void validateCapabilitiesAvailable(final DesiredCapabilities capabilities)
    {
        if (capabilities == null)
        {
            throwPerformanceEngineStartException("Desired capabilities cannot be null.");
        }
    }

    /**
     * Unlike the capabilities check, this failure is not caught by the engine's start() and
     * propagates to its caller.
     */
    public void validateMethodNameAvailable(final String methodName)
    {
        if (methodName == null)
        {
            throwPerformanceEngineStartException("Method name cannot be null.");
        }
    }

    /**
     * Like the method-name check, this failure escapes the engine's start().
     */
    public void validateClassNameAvailable(final String className)
    {
        if (className == null)
        {
            throwPerformanceEngineStartException("Class name cannot be null.");
        }
    }

    /**
     * Private, unlike its creation counterpart. The given reason follows a fixed sentence about
     * the engine failing to start.
     */
    private void throwPerformanceEngineStartException(final String reason)
    {
        throw
            new IllegalStateException
            (
                String.format
                (
                    "EldaTix EZ TestApp performance engine cannot start. %s", reason
                )
            );
    }
}
