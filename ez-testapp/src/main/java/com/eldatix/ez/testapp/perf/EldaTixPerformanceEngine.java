/*
 * Measures performance for one test at a time. The class name, method name and capabilities are
 * set first. start() then builds a TestExecutionContext and launches CPU-load and
 * memory-allocation meters on their own scheduled executors, and stop() shuts them down. Every
 * step returns early while the database provider reports no initialized database, and null
 * capabilities mark a test to skip. User-action durations are stored one at a time through a new
 * PersistenceManager, using the class, method and session id held in the context that start()
 * built. Failures while building the context, starting or stopping meters, or storing are logged
 * at SEVERE, not thrown.
 */
package com.eldatix.ez.testapp.perf;

import com.eldatix.ez.testapp.perf.context.PerformanceContext;
import com.eldatix.ez.testapp.perf.measurements.UserActionMeasurement;
import com.eldatix.ez.testapp.perf.metering.CPULoadMetering;
import com.eldatix.ez.testapp.perf.metering.MemoryAllocationMetering;
import com.eldatix.ez.testapp.perf.persistence.jdbc.DatabaseInstanceProvider;
import com.eldatix.ez.testapp.perf.persistence.jdbc.PersistenceManager;
import com.eldatix.ez.testapp.perf.persistence.jdbc.delegates.MeasurementsDelegateProvider;
import com.eldatix.ez.testapp.perf.persistence.jdbc.delegates.UserActionDurationMeasurementDelegate;
import com.eldatix.ez.testapp.runtime.impl.LMManager;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.remote.DesiredCapabilities;

public class EldaTixPerformanceEngine implements IPerformanceEngine
{
    private static final Logger logger = Logger.getLogger(EldaTixPerformanceEngine.class.getName());

    /**
     * Its isInitializedDatabase() gates start(), stop() and storing, and its connection manager
     * backs every PersistenceManager this engine creates.
     */
    private final DatabaseInstanceProvider databaseInstanceProvider;

    private final PerformanceContext performanceContext;
    private final PerformanceEngineValidator validator;

    /**
     * Set only by a start() that passes every check. stop() does not clear it, so it keeps the
     * last started test's names until the next start() replaces it.
     */
    private ITestExecutionContext testExecutionContext;

    /**
     * Each meter is assigned only when its PerformanceContext flag is on and creation succeeds;
     * until then it is null, which the stop methods test.
     */
    private LMManager<CPULoadMetering> cpuLoadMeter;
    private LMManager<MemoryAllocationMetering> memoryAllocationMeter;

    /**
     * Must be set before start(): a null class or method name makes start() throw
     * IllegalStateException once the database is initialized.
     */
    private String className;
    private String methodName;

    /**
     * Null capabilities make both start() and stop() return quietly without metering.
     */
    private DesiredCapabilities capabilities;

    /**
     * The checks run before the context field is assigned. A null context fails in
     * validatePerformanceContext before getSessionId() would be dereferenced, and a null session
     * id fails next; both throw IllegalArgumentException.
     */
    public EldaTixPerformanceEngine
    (
        final PerformanceContext performanceContext,
        final DatabaseInstanceProvider databaseInstanceProvider,
        final PerformanceEngineValidator validator
    )
    {
        this.databaseInstanceProvider = databaseInstanceProvider;

        this.validator = validator;

        validator.validatePerformanceContext(performanceContext);

        validator.validateTestExecutionSessionId(performanceContext.getSessionId());

        this.performanceContext = performanceContext;
    }

    @Override
    public void setClassName(final String className)
    {
        this.className = className;
    }

    @Override
    public void setMethodName(final String methodName)
    {
        this.methodName = methodName;
    }

    /**
     * The checks run in a fixed order. The database check comes first, so with no database even
     * null names do not throw. After that, a null class or method name throws
     * IllegalStateException out of this method, while a null capabilities value is caught and only
     * returns.
     */
    @Override
    public void start() throws Exception
    {
        if (!databaseInstanceProvider.isInitializedDatabase())
        {
            return;
        }

        validator.validateClassNameAvailable(className);

        validator.validateMethodNameAvailable(methodName);

        // Missing capabilities mark a test that is not a EldaTix EZ TestApp test. It is skipped
        // quietly rather than failed.
        try
        {
            validator.validateCapabilitiesAvailable(capabilities);
        }
        catch (IllegalStateException e)
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.log
                (
                    Level.FINE,
                    "It seems that this is not a EldaTix EZ TestApp test, hence performance cannot be measured.",
                    e
                );
            }

            return;
        }

        try
        {
            // The CPU meter is created and started before the memory meter. If building the
            // context or the CPU metering throws, the memory meter is never created, and the outer
            // catch logs the error.
            testExecutionContext = createTestExecutionContext();

            logger.info(String.format("Starting performance measurements for [%s.%s]...", className, methodName));

            startCPULoadMetering(testExecutionContext);

            startMemoryAllocationMetering(testExecutionContext);
        }
        catch (Exception e)
        {
            logMeteringStartingError(e);
        }
    }

    /**
     * Capabilities are checked before the database flag, the reverse of start(); either way a test
     * without capabilities returns quietly.
     */
    @Override
    public void stop() throws Exception
    {
        try
        {
            validator.validateCapabilitiesAvailable(capabilities);
        }
        catch (IllegalStateException e)
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.log
                (
                    Level.FINE,
                    "It seems that this is not a EldaTix EZ TestApp test, hence performance measurement is not " +
                        "started and would not be stopped.",
                    e
                );
            }

            return;
        }

        // Each stop is guarded by the same context flag that its start used, and skipped when
        // start() failed before creating its meter.
        if (databaseInstanceProvider.isInitializedDatabase())
        {
            stopCPULoadMetering();

            stopMemoryAllocationMetering();

            if (logger.isLoggable(Level.INFO))
            {
                logger.info(String.format("Performance measurements for [%s.%s] finished.", className, methodName));
            }
        }
    }


    /**
     * Returns the shared PerformanceContext, not the per-test TestExecutionContext.
     */
    @Override
    public PerformanceContext getManagedObject()
    {
        return performanceContext;
    }

    @Override
    public void setCapabilities(final DesiredCapabilities capabilities)
    {
        this.capabilities = capabilities;
    }

    private void logMeteringStartingError(final Exception e)
    {
        if (logger.isLoggable(Level.SEVERE))
        {
            logger.log
            (
                Level.SEVERE,
                "Metering could not start. Refer to the logged exception for more details.",
                e
            );
        }
    }

    /**
     * Calls all five setters of TestExecutionContext, so every field is filled before any metering
     * sees the context. A PersistenceManager failure propagates to start(), which logs it and
     * starts no meter.
     */
    private ITestExecutionContext createTestExecutionContext() throws Exception
    {
        final TestExecutionContext ctx = createTestExecutionContext(className, methodName);

        ctx.setCapabilities(capabilities);
        ctx.setPerformanceContext(performanceContext);
        ctx.setDatabaseInstanceProvider(databaseInstanceProvider);
        ctx.setPersistenceManager(createPersistenceManager());
        ctx.setMeasurementDelegateProvider(new MeasurementsDelegateProvider());

        return ctx;
    }

    /**
     * The metering gets its own cached pool, and its Meter gets its own single-thread scheduler
     * that runs it every getCpuLoadStep() milliseconds from time zero. For example, a step of 500
     * fires at 0, 500, 1000 ms and so on.
     */
    private void startCPULoadMetering(final ITestExecutionContext testExecutionContext)
    {
        if (performanceContext.isCPULoadMeasured())
        {
            cpuLoadMeter =
                createPerformanceMeter
                (
                    new CPULoadMetering(testExecutionContext, createMeteringExecutor()),
                    createMeterExecutor(),
                    performanceContext.getCpuLoadStep()
                );

            startMetering(cpuLoadMeter);
        }
    }

    private void stopCPULoadMetering()
    {
        // The meter field is not reset after stopping, so a repeated stop() calls shutdownNow()
        // again on the already stopped scheduler.
        if (performanceContext.isCPULoadMeasured() && cpuLoadMeter != null)
        {
            stopMetering(cpuLoadMeter);
        }
    }

    /**
     * Same scheme as the CPU meter, with the memory step as the period and a separate scheduler
     * and pool.
     */
    private void startMemoryAllocationMetering(final ITestExecutionContext testExecutionContext)
    {
        if (performanceContext.isMemoryAllocationMeasured())
        {
            memoryAllocationMeter =
                createPerformanceMeter
                (
                    new MemoryAllocationMetering(testExecutionContext, createMeteringExecutor()),
                    createMeterExecutor(),
                    performanceContext.getMemoryAllocationStep()
                );

            startMetering(memoryAllocationMeter);
        }
    }

    private void stopMemoryAllocationMetering()
    {
        if (performanceContext.isMemoryAllocationMeasured() && memoryAllocationMeter != null)
        {
            stopMetering(memoryAllocationMeter);
        }
    }

    /**
     * One thread is enough because each Meter schedules a single periodic task. The method is
     * protected, so subclasses can supply other schedulers.
     */
    protected ScheduledExecutorService createMeterExecutor()
    {
        return Executors.newScheduledThreadPool(1);
    }

    /**
     * This pool is handed to the metering itself, not to Meter. A cached pool creates threads on
     * demand and reuses idle ones.
     */
    protected ExecutorService createMeteringExecutor()
    {
        return Executors.newCachedThreadPool();
    }

    /**
     * Exceptions from one meter's start are logged and swallowed, so the other meter and the test
     * still run.
     */
    private <T extends IMetering> void startMetering(final LMManager<T> meter)
    {
        try
        {
            meter.start();
        }
        catch (Exception e)
        {
            logMethodMeasuringProblem(meter, "start", e);
        }
    }

    /**
     * Stop failures are handled the same way as start failures, so stopping the CPU meter cannot
     * prevent stopping the memory meter.
     */
    private <T extends IMetering> void stopMetering(final LMManager<T> meter)
    {
        try
        {
            meter.stop();
        }
        catch (Exception e)
        {
            logMethodMeasuringProblem(meter, "stop", e);
        }
    }

    /**
     * The action is spliced into the format string before substitution. For example, "stop" yields
     * "Cannot stop measuring <name> for Cls.m." with the metering's name and context names filled
     * in.
     */
    private <T extends IMetering> void logMethodMeasuringProblem
    (
        final LMManager<T> meter, final String action, final Exception e)
    {
        final T metering = meter.getManagedObject();
        // Names come from the metering's own context, so the message shows the test the meter was
        // built for, not the engine's current fields.
        final ITestExecutionContext testExecutionContext = metering.getContext();

        logger.log
        (
            Level.SEVERE,
            String.format
            (
                "Cannot " + action + " measuring %s for %s.%s. See logged exception for more details",
                metering.getMeteringName(),
                testExecutionContext.getClassName(),
                testExecutionContext.getMethodName()
            ),
            e
        );
    }

    /**
     * Wraps a metering in a Meter that, once started, runs it on the given scheduler every
     * waitStep milliseconds.
     */
    protected <T extends IMetering> LMManager<T> createPerformanceMeter
    (
        final T metering,
        final ScheduledExecutorService executor,
        final long waitStep
    )
    {
        return new Meter<T>
        (
            metering, executor, waitStep
        );
    }

    /**
     * Returns the current epoch milliseconds as a session id.
     */
    protected long createSessionId()
    {
        return System.currentTimeMillis();
    }

    /**
     * Each call builds a new manager over the provider's connection manager: one for the context
     * in start(), and one more for each stored user action.
     */
    protected PersistenceManager createPersistenceManager() throws Exception
    {
        return
            new PersistenceManager
            (
                databaseInstanceProvider.getConnectionManager()
            );
    }

    /**
     * The start and end values are stored exactly as given; nothing checks that end is not before
     * start. The early return for an uninitialized database means callers need no database check
     * of their own.
     */
    @Override
    public void storeUserActionDurationMeasurement
    (
        final long userActionStart,
        final long userActionEnd,
        final String userActionDescription,
        final String userActionType
    )
    {
        if (!databaseInstanceProvider.isInitializedDatabase())
        {
            return;
        }

        // Storage failures, and a measurement without the context start() builds, are logged and
        // swallowed so the calling test action does not fail.
        try
        {
            final UserActionMeasurement userActionMeasurement =
                createAndConfigureUserActionMeasurement
                (
                    userActionStart,
                    userActionEnd,
                    userActionDescription,
                    userActionType
                );

            // The single measurement is wrapped in a one-element list so it can go through the
            // same list-based store as other measurements, with a delegate for this measurement
            // type.
            createPersistenceManager().store
            (
                Arrays.asList(userActionMeasurement), new UserActionDurationMeasurementDelegate()
            );
        }
        catch (Exception e)
        {
            if (logger.isLoggable(Level.SEVERE))
            {
                logger.log
                (
                    Level.SEVERE,
                    String.format
                    (
                        "The following user action duration measurement [%s of %s] " +
                            "cannot be stored. Refer to logged exception for further details.",
                        userActionType,
                        userActionDescription
                    ),
                    e
                );
            }
        }
    }

    /**
     * Class, method and session id come from the context of the last successful start(), not from
     * this engine's className and methodName fields.
     */
    private UserActionMeasurement createAndConfigureUserActionMeasurement(
        final long userActionStart,
        final long userActionEnd,
        final String userActionDescription,
        final String userActionType
    )
    {
        final UserActionMeasurement userActionMeasurement = createUserActionMeasurement();

        userActionMeasurement.setClassName(testExecutionContext.getClassName());
        userActionMeasurement.setMethodName(testExecutionContext.getMethodName());
        userActionMeasurement.setSessionId(testExecutionContext.getPerformanceContext().getSessionId());
        userActionMeasurement.setStart(userActionStart);
        userActionMeasurement.setEnd(userActionEnd);
        userActionMeasurement.setUserActionDescription(userActionDescription);
        userActionMeasurement.setUserActionType(userActionType);

        return userActionMeasurement;
    }

    /**
     * Protected factories let subclasses substitute the measurement and context objects the engine
     * fills in.
     */
    protected UserActionMeasurement createUserActionMeasurement()
    {
        return new UserActionMeasurement();
    }

    protected TestExecutionContext createTestExecutionContext(final String className, final String methodName)
    {
        return new TestExecutionContext(className, methodName);
    }
}
