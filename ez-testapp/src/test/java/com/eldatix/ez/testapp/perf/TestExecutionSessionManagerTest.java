/*
 * Checks TestExecutionSessionManager, the JUnit run listener that opens a performance session in
 * testRunStarted, publishes its PerformanceContext through the engine provider while the run
 * lasts, and clears it in testRunFinished. Every test starts with the SQLite database directory
 * deleted and a license file written. The helper count queries that database over JDBC, and
 * eventually polls it, because meterings write from their own threads. UserSuite is the user test
 * run through JUnitCore. measuringEverything subclasses the listener's factory chain to switch
 * every measurement on and capture the session id.
 */
package com.eldatix.ez.testapp.perf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.openqa.selenium.By;
import org.openqa.selenium.remote.RemoteWebDriver;

import com.eldatix.ez.testapp.StandIns;
import com.eldatix.ez.testapp.cfg.android.AndroidCapabilitiesBuilder;
import com.eldatix.ez.testapp.licensing.EldaTixLicenseClient;
import com.eldatix.ez.testapp.pageobjects.UIControl;
import com.eldatix.ez.testapp.perf.common.JVMHelper;
import com.eldatix.ez.testapp.perf.context.PerformanceContext;
import com.eldatix.ez.testapp.perf.context.PerformanceContextBuilder;
import com.eldatix.ez.testapp.perf.metering.AbstractMetering;
import com.eldatix.ez.testapp.perf.metering.CPULoadMetering;
import com.eldatix.ez.testapp.runtime.impl.LMManager;

public class TestExecutionSessionManagerTest {

	private static final File DATABASE = new File(System.getProperty("user.home"), ".eldatix/sqlite-db/perf.db");

	private final File licenseFile = new File(new EldaTixLicenseClient().getEldaTixLicenseFilePath());

	@Before
	public void newMachine() throws Exception {
		// Deleting the whole directory means that each test starts with no database and no rows
		// left from earlier tests.
		FileUtils.deleteDirectory(DATABASE.getParentFile());
		// The file only has to exist here; withoutLicenseFileTheRunDoesNotStart deletes it to show
		// that its absence stops the run.
		FileUtils.writeByteArrayToFile(licenseFile, new byte[] { 1, 2, 3 });
	}

	@After
	public void deleteLicenseFile() {
		// Removed after each test so that no license file outlives this class.
		licenseFile.delete();
	}

	/** A user's test: its runtime is a field, built before the test starts, as JUnit 4.12 does. */
	public static class UserSuite {
		private final LMManager<RemoteWebDriver> runtime = StandIns.runtime(AndroidCapabilitiesBuilder.createEmulatorBuilder(StandIns.app("demo.apk")));

		@Before
		public void start() throws Exception {
			runtime.start();
		}

		@After
		public void stop() throws Exception {
			runtime.stop();
		}

		@Test
		public void logsIn() throws Exception {
			new UIControl(runtime.getManagedObject(), By.name("Login")).click();
			Thread.sleep(1000);
		}
	}

	private static long count(String sql, Object... parameters) throws Exception {
		// A fresh connection per call, closed in finally, so every count sees rows already
		// committed by other threads.
		Connection conn = DriverManager.getConnection("jdbc:sqlite:" + DATABASE);
		try {
			PreparedStatement st = conn.prepareStatement(sql);
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameters are 1-based, hence i + 1.
				st.setObject(i + 1, parameters[i]);
			}
			ResultSet rows = st.executeQuery();
			// COUNT(*) always yields exactly one row, so the result of next() is not checked.
			rows.next();
			return rows.getLong(1);
		} finally {
			conn.close();
		}
	}

	/** Meterings store their rows from their own threads: waits a while for them. */
	private static long eventually(String sql, Object... parameters) throws Exception {
		long rows = 0;
		// Up to 50 tries of 100 ms, about 5 seconds, stopping at the first nonzero count; if no
		// rows appear it returns 0.
		for (int i = 0; i < 50 && rows == 0; i++) {
			Thread.sleep(100);
			rows = count(sql, parameters);
		}
		return rows;
	}

	@Test
	public void aLicensedRunRecordsItsSessionWithEveryMeasurementOffWithoutTheFeature() throws Exception {
		TestExecutionSessionManager listener = new TestExecutionSessionManager();
		listener.testRunStarted(Description.createSuiteDescription("run"));
		// Read during the run, because after testRunFinished the provider returns null.
		PerformanceContext context = EldaTixPerformanceEngineProvider.INSTANCE.getPerformanceEngine().getManagedObject();
		// With the default builder, all three flags are false even though the license file exists.
		assertFalse(context.isCPULoadMeasured() || context.isMemoryAllocationMeasured() || context.isUserActionsDurationMeasured());
		listener.testRunFinished(new Result());

		assertNull(EldaTixPerformanceEngineProvider.INSTANCE.getPerformanceEngine());
		// The session row gets its finished_at only in testRunFinished, so exactly one finished
		// row proves the listener closed it.
		assertEquals(1, count("SELECT COUNT(*) FROM TEST_EXECUTION_SESSION WHERE id = ? AND finished_at IS NOT NULL", context.getSessionId()));
		assertEquals(0, count("SELECT COUNT(*) FROM CPU_LOAD"));
	}

	@Test
	public void withoutLicenseFileTheRunDoesNotStart() throws Exception {
		licenseFile.delete();
		try {
			new TestExecutionSessionManager().testRunStarted(Description.createSuiteDescription("run"));
			fail();
		} catch (IllegalStateException expected) {
			assertNull(EldaTixPerformanceEngineProvider.INSTANCE.getPerformanceEngine());
		}
	}

	/**
	 * The listener as a passed licence check leaves it: every measurement on. Each meter samples
	 * once, as the test starts, so its rows are written before the test's click needs the database.
	 */
	private static TestExecutionSessionManager measuringEverything(final long[] sessionId) {
		return new TestExecutionSessionManager() {
			@Override
			protected PerformanceEngineInitializatonManager createPerformanceEngineInitializationManager() {
				return new PerformanceEngineInitializatonManager(createDatabaseInstanceProvider(), new JVMHelper()) {
					@Override
					PerformanceContextBuilder createPerformanceContextBuilder() {
						return new PerformanceContextBuilder() {
							@Override
							public PerformanceContext buildContext() {
								PerformanceContext context = super.buildContext();
								context.setCPULoadMeasured(true);
								// A 60000 ms step gives one sample within the short test; the
								// memory step matches it.
								context.setCpuLoadStep(60000);
								context.setMemoryAllocationMeasured(true);
								context.setMemoryAllocationStep(60000);
								context.setUserActionsDurationMeasured(true);
								// An array element lets the anonymous class hand the session id
								// back to the test, since a captured local has to be final.
								sessionId[0] = context.getSessionId();
								return context;
							}
						};
					}
				};
			}
		};
	}

	@Test
	public void behindTheLicenceCheckARunIsMeasuredIntoTheDatabase() throws Exception {
		final long[] sessionId = new long[1];
		TestExecutionSessionManager listener = measuringEverything(sessionId);
		JUnitCore junit = new JUnitCore();
		junit.addListener(listener);
		// JUnitCore calls the listener around UserSuite, whose runtime field is created when JUnit
		// instantiates the class.
		Result result = junit.run(UserSuite.class);

		assertTrue(result.getFailures().toString(), result.wasSuccessful());
		String test = UserSuite.class.getName();
		// CPU and memory rows are written asynchronously, so they are polled; they must carry this
		// session and the logsIn method.
		assertTrue(eventually("SELECT COUNT(*) FROM CPU_LOAD WHERE session_id = ? AND test_class_name = ? AND method_name = ?",
				sessionId[0], test, "logsIn") > 0);
		assertTrue(eventually("SELECT COUNT(*) FROM MEMORY_ALLOCATION WHERE session_id = ? AND test_class_name = ? AND method_name = ?",
				sessionId[0], test, "logsIn") > 0);
		// The user-action row is counted once, without waiting: exactly one click on Login, with
		// an end no earlier than its start.
		assertEquals(1, count("SELECT COUNT(*) FROM USER_ACTION_DURATION WHERE session_id = ? AND action_type = ? AND action_description = ?"
				+ " AND test_class_name = ? AND method_name = ? AND end >= start", sessionId[0], "click", "Login", test, "logsIn"));
		assertEquals(1, count("SELECT COUNT(*) FROM TEST_EXECUTION_SESSION WHERE id = ? AND finished_at IS NOT NULL", sessionId[0]));
	}

	@Test
	public void aTestWhoseRuntimeIsBuiltAfterItStartedRunsUnmeasured() throws Exception {
		TestExecutionSessionManager listener = measuringEverything(new long[1]);
		// The listener is driven by hand so that the runtime can be created after testStarted
		// instead of before it.
		Description test = Description.createTestDescription(UserSuite.class, "logsIn");
		listener.testRunStarted(Description.createSuiteDescription("run"));
		// no runtime has given the engine capabilities yet: it measures nothing for this test
		listener.testStarted(test);
		LMManager<RemoteWebDriver> runtime = StandIns.runtime(AndroidCapabilitiesBuilder.createEmulatorBuilder(StandIns.app("demo.apk")));
		runtime.start();
		try {
			new UIControl(runtime.getManagedObject(), By.name("Login")).click();
		} finally {
			runtime.stop();
		}
		listener.testFinished(test);
		listener.testRunFinished(new Result());
		// Even though every measurement is switched on, the click leaves no user-action row,
		// because the runtime was built after the test started.
		assertEquals(0, count("SELECT COUNT(*) FROM USER_ACTION_DURATION"));
	}

	@Test
	public void aMeteringWhoseToolCannotStartLogsTheFailure() throws Exception {
		final List<LogRecord> records = new ArrayList<LogRecord>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// The handler is attached to the logger named after AbstractMetering, which is where the
		// metering reports the failure.
		Logger logger = Logger.getLogger(AbstractMetering.class.getName());
		logger.addHandler(handler);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			new CPULoadMetering(new TestExecutionContext("Suite", "test"), executor) {
				@Override
				protected Process startAndroidToolProcess() throws IOException {
					throw new IOException("no adb");
				}
			}.run();
			executor.shutdown();
			// Shutting down and awaiting lets any queued task finish before the records are read.
			executor.awaitTermination(5, TimeUnit.SECONDS);
		} finally {
			// Removed in finally so that later tests' log records are not collected into this
			// list.
			logger.removeHandler(handler);
		}
		// The first record carries the IOException thrown by startAndroidToolProcess, so the
		// failure was logged and not rethrown.
		assertEquals("no adb", records.get(0).getThrown().getMessage());
	}
}
