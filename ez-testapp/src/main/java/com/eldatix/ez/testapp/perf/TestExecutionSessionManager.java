/*
 * A JUnit RunListener that ties the performance session to a test run. testRunStarted starts the
 * session manager, which creates the engine, and testRunFinished stops it. For each test event, a
 * new PerformanceEngineExecutionManager is built from the current engine and that test's
 * Description, so testStarted and testFinished use separate wrappers around the same engine.
 * Before testRunStarted the engine is null, so per-test calls do nothing.
 */
package com.eldatix.ez.testapp.perf;

import com.eldatix.ez.testapp.perf.common.JVMHelper;
import com.eldatix.ez.testapp.perf.persistence.jdbc.DatabaseInstanceProvider;
import com.eldatix.ez.testapp.perf.persistence.jdbc.JDBCConnectionProvider;
import com.eldatix.ez.testapp.runtime.impl.LMManager;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class TestExecutionSessionManager extends RunListener
{
    private final LMManager<IPerformanceEngine> performanceEngineInitializationManager;

    private final JVMHelper jvmHelper;

    public TestExecutionSessionManager()
    {
        this(new JVMHelper());
    }

    public TestExecutionSessionManager(final JVMHelper jvmHelper)
    {
        this.jvmHelper = jvmHelper;
        // Built in the constructor, so the session id and project path are read from JVMHelper
        // when the listener is created, not when the run starts.
        performanceEngineInitializationManager = createPerformanceEngineInitializationManager();
    }

    protected PerformanceEngineInitializatonManager createPerformanceEngineInitializationManager()
    {
        return
            new PerformanceEngineInitializatonManager
            (
                createDatabaseInstanceProvider(), jvmHelper
            );
    }

    protected DatabaseInstanceProvider createDatabaseInstanceProvider()
    {
        return new DatabaseInstanceProvider(new JDBCConnectionProvider());
    }

    @Override
    public void testRunStarted(final Description description) throws Exception
    {
        performanceEngineInitializationManager.start();
    }

    @Override
    public void testRunFinished(final Result result) throws Exception
    {
        performanceEngineInitializationManager.stop();
    }

    @Override
    public void testStarted(final Description description) throws Exception
    {
        createPerformanceEngineManager(description).start();
    }

    @Override
    public void testFinished(final Description description) throws Exception
    {
        createPerformanceEngineManager(description).stop();
    }

    /**
     * The wrapper holds no state of its own, so building a fresh one for each event is enough; its
     * stop() needs only the engine.
     */
    PerformanceEngineExecutionManager createPerformanceEngineManager(final Description description)
    {
        return
            new PerformanceEngineExecutionManager
            (
                performanceEngineInitializationManager.getManagedObject(),
                description
            );
    }
}
