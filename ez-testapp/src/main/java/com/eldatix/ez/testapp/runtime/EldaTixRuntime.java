/*
 * A JUnit rule that starts a lifecycle manager for the backend server and the remote driver before
 * each test and stops it afterwards, with getDriver giving the driver. The public constructor
 * builds the default manager through EldaTixRuntimeManagerBuilder. It sets preconditions, the root
 * logger configuration, environment variable and JVM property processors and capability defaults,
 * all derived from one capability set, and decides whether node processes are killed. The
 * package-private constructor takes any manager directly. A failure while stopping is logged, not
 * thrown, so it cannot replace the test's own result.
 */
package com.eldatix.ez.testapp.runtime;

import com.eldatix.ez.testapp.cfg.AbstractCapabilitiesBuilder;
import com.eldatix.ez.testapp.cfg.CapabilitiesDefaultsHanlderFactory;
import com.eldatix.ez.testapp.cfg.EnvironmentVariablesProcessorFactory;
import com.eldatix.ez.testapp.cfg.JVMPropertiesProcessorFactory;
import com.eldatix.ez.testapp.cfg.MobilePlatformHelperProvider;
import com.eldatix.ez.testapp.environment.TestAppEnvironment;
import com.eldatix.ez.testapp.licensing.EldaTixLicenses;
import com.eldatix.ez.testapp.perf.IPerformanceEngine;
import com.eldatix.ez.testapp.perf.EldaTixPerformanceEngineProvider;
import com.eldatix.ez.testapp.perf.common.JVMHelper;
import com.eldatix.ez.testapp.runtime.impl.LMManager;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionsProviderFactory;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.junit.rules.ExternalResource;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * <p>
 * A JUnit rule that manages and starts a EldaTix backend and a driver.
 * </p>
 * <p>
 * Every time a {@link Statement} is started, the driver and the backend will be started.
 * </p>
 * 
 */
public class EldaTixRuntime extends ExternalResource {

	/**
	 * Used only for the messages that say whether this is a standalone or a performance run.
	 */
	private final static Logger logger = Logger.getLogger(EldaTixRuntime.class.getName());
	
    private final LMManager<RemoteWebDriver> runtimeManager;
	
    /**
     * Will create a runtime with default EldaTix runtime manager.
     * @param capabilitiesBuilder - configured capabilities to start the runtime with.
     */
	public EldaTixRuntime(AbstractCapabilitiesBuilder<?> capabilitiesBuilder) {
		// Every processor and handler reads the same capabilities from the builder. An empty
		// mutable list is handed to the manager builder.
		this(
			new EldaTixRuntimeManagerBuilder(
				capabilitiesBuilder, 
				new ArrayList<>())
					.withPreconditions(
					    new PreconditionsProviderFactory(
					    	EldaTixLicenses.UI_TEST_AUTOMATION_START_1_0, 
					    	capabilitiesBuilder.getCapabilities())
					    .createPreconditionsProvider())
					.withRootLoggerConfigurator(RootLoggerConfiguration.getInstance())
					.withEnvironmentVariablesProcessor(
						new EnvironmentVariablesProcessorFactory()
							.createProcessor(capabilitiesBuilder.getCapabilities()))
					.withJVMPropertiesProcessor(
						new JVMPropertiesProcessorFactory(
								new JVMHelper(), 
								new MobilePlatformHelperProvider())
							.createProcessor(capabilitiesBuilder.getCapabilities()))
					.withCapabilitiesDefaultsHandler(
						new CapabilitiesDefaultsHanlderFactory()
							.createDefaultsHanlder(capabilitiesBuilder.getCapabilities()))
					.killingNodeProcesses(shouldKillNodeProcesses(capabilitiesBuilder.getCapabilities()))
					.create());
	}
	
	/**
	 * Skips the default assembly and uses the given manager as it is.
	 */
	EldaTixRuntime(LMManager<RemoteWebDriver> runtimeManager) {
		this.runtimeManager = runtimeManager;
	}
	
    /**
     * Meaningful once before has started the manager; the event-handling rule reads it in its own
     * before, so this rule has to run first.
     */
    public RemoteWebDriver getDriver() {
        return runtimeManager.getManagedObject();
    }

    @Override
    protected void before() throws Throwable {
        // Any exception escapes, and JUnit then fails the test without calling after.
        runtimeManager.start();
    }

    @Override
    protected void after() {
        try {
            runtimeManager.stop();
        } catch (Exception e) {
            // Logger.throwing logs at FINER, naming the manager's class as the source, so the
            // entry is visible only if that level is enabled.
            logManager().getLogger(EldaTixRuntime.class.getName()).throwing(runtimeManager.getClass().getName(), "after", e);
        }
    }

    /**
     * Package-private so the log manager used in after can be replaced.
     */
    LogManager logManager() {
        return LogManager.getLogManager();
    }
    
    private static boolean shouldKillNodeProcesses( Capabilities capabilities ) {
        // Standalone gives true, a performance run for an iOS app gives true, and a performance
        // run for any other app gives false.
        return !runningAsPerformanceTest() || isIOSApplication(capabilities);
    }
    
    private static boolean isIOSApplication( Capabilities capabilities ) {
        return new TestAppEnvironment(capabilities).isIOSApplication();
    }
    
    private static boolean runningAsPerformanceTest() {
        IPerformanceEngine performanceEngine = EldaTixPerformanceEngineProvider.INSTANCE.getPerformanceEngine();
        // Every call also logs which kind of run this is, as a side effect.
        if( performanceEngine == null ) {
            logRunningAsStandaloneTest();
        } else {
            logRunningAsPerformanceTest(performanceEngine);
        }
        
        return performanceEngine != null;
    }

    private static void logRunningAsStandaloneTest() {
        if( logger.isLoggable(Level.INFO)) {
            logger.info("Running as standalone test");
        }
    }

    private static void logRunningAsPerformanceTest(
        IPerformanceEngine performanceEngine ) {
        if( logger.isLoggable(Level.INFO)) {
            // The session ID comes from the engine's managed object.
            logger.info(String.format("Running as performance test, performance session ID %s", performanceEngine.getManagedObject().getSessionId() ));
        }
    }
}
