/*
 * Connects a JUnit test Description to the engine's lifecycle. start() copies the test's class and
 * method names into the engine before starting it, and stop() stops it. With a null engine, as
 * before a session has started, both calls do nothing.
 */
package com.eldatix.ez.testapp.perf;

import com.eldatix.ez.testapp.runtime.impl.LMManager;

import org.junit.runner.Description;

class PerformanceEngineExecutionManager implements LMManager<IPerformanceEngine>
{
    private final Description description;
    private final IPerformanceEngine performanceEngine;

    PerformanceEngineExecutionManager
    (
        final IPerformanceEngine performanceEngine,
        final Description description
    )
    {
        this.performanceEngine = performanceEngine;
        this.description = description;
    }

    @Override
    public void start() throws Exception
    {
        if (performanceEngine != null)
        {
            // Both names must be set before start(), which throws IllegalStateException when
            // either is null and a database is initialized.
            performanceEngine.setClassName(description.getClassName());
            performanceEngine.setMethodName(description.getMethodName());

            performanceEngine.start();
        }
    }

    @Override
    public void stop() throws Exception
    {
        // No names are set here; the engine's stop() depends only on capabilities and its own
        // meters.
        if (performanceEngine != null)
        {
            performanceEngine.stop();
        }
    }

    @Override
    public IPerformanceEngine getManagedObject()
    {
        return performanceEngine;
    }
}
