/*
 * Lifecycle contract for per-test performance measurement. The setters for class, method and
 * capabilities are called before start(), and user-action durations can be stored as start and end
 * values with a description and type.
 */
package com.eldatix.ez.testapp.perf;

import com.eldatix.ez.testapp.perf.context.PerformanceContext;
import com.eldatix.ez.testapp.runtime.impl.LMManager;

import org.openqa.selenium.remote.DesiredCapabilities;

public interface IPerformanceEngine extends LMManager<PerformanceContext>
{
    public void setClassName(final String className);

    public void setMethodName(final String methodName);

    public void setCapabilities(final DesiredCapabilities capabilities);

    public void storeUserActionDurationMeasurement
    (
        final long userActionStart,
        final long userActionEnd,
        final String userActionDescription,
        final String userActionType
    );
}
