/*
 * Manages one test-run session. The constructor fixes a session id and a project path. start()
 * initializes the results database for that session, builds the PerformanceContext and an
 * EldaTixPerformanceEngine, and publishes the engine through EldaTixPerformanceEngineProvider.
 * stop() records the session's end time only when initialization succeeded, and always withdraws
 * the engine from the provider. Start and end times are taken in GMT. stop() also closes the
 * connection and clears the provider when start() never ran.
 */
package com.eldatix.ez.testapp.perf;

import com.eldatix.ez.testapp.perf.common.JVMHelper;
import com.eldatix.ez.testapp.perf.context.PerformanceContext;
import com.eldatix.ez.testapp.perf.context.PerformanceContextBuilder;
import com.eldatix.ez.testapp.perf.persistence.jdbc.DatabaseInstanceProvider;
import com.eldatix.ez.testapp.perf.persistence.jdbc.JDBCConnectionProvider;
import com.eldatix.ez.testapp.perf.persistence.jdbc.TableCreator;
import com.eldatix.ez.testapp.runtime.impl.LMManager;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Logger;

class PerformanceEngineInitializatonManager implements LMManager<IPerformanceEngine>
{
    private Logger logger = Logger.getLogger(PerformanceEngineInitializatonManager.class.getName());

    /**
     * Session times are taken in GMT whatever the JVM's default zone is.
     */
    private static final TimeZone TIME_ZONE = TimeZone.getTimeZone("GMT");

    private final DatabaseInstanceProvider databaseInstanceProvider;

    private final JVMHelper jvmHelper;
    private final long sessionId;
    private final String projectPath;
    private final PerformanceContextBuilder performanceContextBuilder;

    /**
     * Holds the result of initializeDatabaseInstance. It stays false until start() runs, which
     * makes stop() skip finishing the session.
     */
    private boolean sessionCreatedSuccessfully;

    /**
     * Null until start() reaches engine creation; getManagedObject() returns this field, so
     * callers see null before then.
     */
    private IPerformanceEngine performanceEngine;

    PerformanceEngineInitializatonManager
    (
        final DatabaseInstanceProvider dbInstanceProvider,
        final JVMHelper jvmHelper
    )
    {
        this.databaseInstanceProvider = dbInstanceProvider;
        this.jvmHelper = jvmHelper;
        // Computed once at construction, so start() and stop() use the same id.
        sessionId = getOrCreateSessionId();
        projectPath = jvmHelper.getEldaTixTestProjectPath();
        performanceContextBuilder = createPerformanceContextBuilder();
    }

    @Override
    public void start() throws Exception
    {
        logger.info(String.format("Starting EldaTix test execution session with id [%d]...", sessionId));

        // start() goes on whatever this returns; the engine later checks isInitializedDatabase()
        // on its own before measuring.
        sessionCreatedSuccessfully =
            databaseInstanceProvider.initializeDatabaseInstance
            (
                sessionId, projectPath, getNow(), new TableCreator()
            );

        logger.fine("Performance results database instance initialized successfully.");

        final PerformanceContext performanceContext =
            performanceContextBuilder.withSessionId(sessionId).buildContext();

        performanceEngine =
            new EldaTixPerformanceEngine
            (
                performanceContext, databaseInstanceProvider, new PerformanceEngineValidator()
            );

        EldaTixPerformanceEngineProvider.INSTANCE.setPerformanceEngine(performanceEngine);

        logger.fine("Performance engine initialized successfully and set as accessible for the EldaTix runtime.");

        logger.info(String.format("EldaTix test execution session with id [%d] started successfully.", sessionId));
    }

    /**
     * When no session was created, conn stays null and closeConnection receives null. The finally
     * block clears the provider even when finishSession throws.
     */
    @Override
    public void stop() throws Exception
    {
        final JDBCConnectionProvider connectionManager =
            databaseInstanceProvider.getConnectionManager();

        Connection conn = null;

        try
        {
            if (sessionCreatedSuccessfully)
            {
                conn = connectionManager.getConnection();

                databaseInstanceProvider.getSessionManager().finishSession
                (
                    conn, sessionId, getTimestamp(getNow())
                );

                logger.fine("EldaTix performance engine is stopped and set as unavailable for the EldaTix runtime.");
            }
        }
        finally
        {
            connectionManager.closeConnection(conn);

            EldaTixPerformanceEngineProvider.INSTANCE.setPerformanceEngine(null);
        }
    }

    @Override
    public IPerformanceEngine getManagedObject()
    {
        return performanceEngine;
    }

    /**
     * Converts the calendar's instant to a SQL Timestamp through epoch milliseconds. The GMT zone
     * affects only the Calendar, not the instant stored.
     */
    private Timestamp getTimestamp(Calendar cal)
    {
        return new Timestamp(cal.getTime().getTime());
    }

    /**
     * A session id supplied through JVMHelper takes precedence; otherwise the current time in
     * milliseconds is used. For example, "42" becomes 42L. A non-numeric value throws
     * NumberFormatException out of the constructor.
     */
    private long getOrCreateSessionId()
    {
        final String testExecutionSessionId = jvmHelper.getTestExecutionSessionId();
        return
            (testExecutionSessionId == null) ? jvmHelper.currentTimeMillies() : Long.parseLong(testExecutionSessionId);
    }

    /**
     * Overridable factory, called once from the constructor.
     */
    PerformanceContextBuilder createPerformanceContextBuilder()
    {
        return new PerformanceContextBuilder();
    }

    private Calendar getNow()
    {
        return Calendar.getInstance(TIME_ZONE);
    }
}
