/*
 * Holds one shared IPerformanceEngine reference. PerformanceEngineInitializatonManager sets it
 * when a session starts and resets it to null when the session stops, and both accessors
 * synchronize on this instance.
 */
package com.eldatix.ez.testapp.perf;

public class EldaTixPerformanceEngineProvider
{
    public static final EldaTixPerformanceEngineProvider INSTANCE =
        new EldaTixPerformanceEngineProvider();

    private IPerformanceEngine performanceEngine;

    EldaTixPerformanceEngineProvider()
    {
    }

    public synchronized void setPerformanceEngine(final IPerformanceEngine performanceEngine)
    {
        this.performanceEngine = performanceEngine;
    }

    public synchronized IPerformanceEngine getPerformanceEngine()
    {
        return performanceEngine;
    }
}
