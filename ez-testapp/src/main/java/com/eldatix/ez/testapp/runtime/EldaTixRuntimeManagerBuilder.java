package com.eldatix.ez.testapp.runtime;

import com.eldatix.ez.testapp.cfg.AbstractCapabilitiesBuilder;
import com.eldatix.ez.testapp.cfg.ICapabilitiesDefaultsHandler;
import com.eldatix.ez.testapp.cfg.IEnvironmentVariablesProcessor;
import com.eldatix.ez.testapp.cfg.IJVMPropertiesProcessor;
import com.eldatix.ez.testapp.environment.OSTypeHelper;
import com.eldatix.ez.testapp.perf.common.JVMHelper;
import com.eldatix.ez.testapp.runtime.impl.ConfigurePerformanceEngineSettingsLMManager;
import com.eldatix.ez.testapp.runtime.impl.JVMPropertiesLMManager;
import com.eldatix.ez.testapp.runtime.impl.KillNodeLMManager;
import com.eldatix.ez.testapp.runtime.impl.LMManager;
import com.eldatix.ez.testapp.runtime.impl.ProcessEnvVariablesLMManager;
import com.eldatix.ez.testapp.runtime.impl.RootLoggerConfiguratorLMManager;
import com.eldatix.ez.testapp.runtime.impl.SetDefaultsCapabilitiesLMManager;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionsEvaluatingLMManager;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionsProvider;
import com.eldatix.ez.testapp.runtime.process.OSProcessKiller;
import com.eldatix.ez.testapp.runtime.process.ProcessExecutor;
import com.eldatix.ez.testapp.runtime.process.EldaTixBackendStateListener;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * <p>
 * This class is the principal way of creating an appropriate instance of LMManager<RemoteWebDriver> for a specific test application and
 * its execution environment. Such manager takes over the responsibility of injecting different concerns into the runtime of the
 * test application.
 * </p>
 * <p>
 * This builder class organizes the building of stacked LMManager's by wrapping a given {@link EldaTixRuntimeManager} in the various
 * implementations of {@link LMManager}. We call such stacking as <b>horizontal stacking</b>. All concerns that need to
 * be addressed before or after the test application run can be injected in the horizontally stacked LMManager's.
 * </p>
 * <p>
 * This builder defines an order in how the stacking would take place. Note that a 'default-started' manager serves as the innermost
 * manager in the stack. That is, the start of this default manager provides the starting point for the stacked managers. And conversely,
 * stop of the default manager is the last operation in the stack.
 * </p>
 */
public class EldaTixRuntimeManagerBuilder {

	private static final Logger logger = Logger.getLogger(EldaTixRuntimeManagerBuilder.class.getName());

	/**
	 * Required and not null-checked here. The same instance is shared by the core runtime manager
	 * and the performance-settings wrapper, so capability changes made by one are seen by the
	 * other.
	 */
	private final AbstractCapabilitiesBuilder<?> capabilitiesBuilder;
	private final Collection<EldaTixBackendStateListener> backendStateListeners;

	private IEnvironmentVariablesProcessor envVariablesProcessor;
	private IJVMPropertiesProcessor jvmPropertiesProcessor;
	private PreconditionsProvider preconditionsProvider;
	private ICapabilitiesDefaultsHandler capabilitiesDefaultsHandler;
	private RootLoggerConfiguration loggerConfiguration;
	/**
	 * Node process killing is on unless killingNodeProcesses(false) is called.
	 */
	private boolean killingNodeProcess = true;

	/**
	 * <p>
	 * Create the EldaTix runtime manager builder.
	 * </p>
	 * @param capabilitiesBuilder Capabilities builder necessary to start the test app properly. It is required to be a non-null value. 
	 * @param backendStateListeners Callback that would be invoked when EldaTix backend (running as an appium server) starts and stops.
	 */
	public EldaTixRuntimeManagerBuilder(AbstractCapabilitiesBuilder<?> capabilitiesBuilder, Collection<EldaTixBackendStateListener> backendStateListeners) {
		// No null check is made; a null builder only fails later, when create() or the stack's
		// start reaches it.
		this.capabilitiesBuilder = capabilitiesBuilder;
		this.backendStateListeners = backendStateListeners;
	}

	/**
	 * <p>
	 * Provides a way to set environment variables for the test app run.
	 * </p>
	 * <p>
	 * Note that passing null to this function has no effect: no environment variables processing manager is added to the stack.
	 * </p>
	 * @param envVariablesProcessor Custom environment handler that will be used to set environment variable. May be null, which will have no effect.
	 * @return Returns this builder instance
	 */
	public EldaTixRuntimeManagerBuilder withEnvironmentVariablesProcessor(IEnvironmentVariablesProcessor envVariablesProcessor) {
		this.envVariablesProcessor = envVariablesProcessor;

		return this;
	}

	/**
	 * <p>
	 * Provides a way to set JVM properties on the current process (that is, the JVM running the test code).
	 * </p>
	 * <p>
	 * Note that passing null to this function has no effect: no JVM properties processing manager is added to the stack.
	 * </p>
	 * @param jvmPropertiesProcessor Custom JVM properties handler that will be used to set JVM properties. May be null, which will have no effect.
	 * @return Returns this builder instance
	 */
	public EldaTixRuntimeManagerBuilder withJVMPropertiesProcessor(IJVMPropertiesProcessor jvmPropertiesProcessor) {
		this.jvmPropertiesProcessor = jvmPropertiesProcessor;

		return this;
	}

	/**
	 * <p>
	 * Provides a way to evaluate preconditions before the start of the runtime manager. When a non-null provider is given,
	 * a {@link PreconditionsEvaluatingLMManager} is wrapped around the manager.
	 * </p>
	 * @param preconditionsProvider Provider of the preconditions to evaluate. May be null, which will have no effect.
	 * @return Returns this builder instance.
	 */
	public EldaTixRuntimeManagerBuilder withPreconditions(PreconditionsProvider preconditionsProvider) {
		this.preconditionsProvider = preconditionsProvider;

		return this;
	}

	/**
	 * <p>
	 * Provides a way to handle defaults for capabilities.
	 * </p>
	 * <p>
	 * Note that passing null to this function has no effect: no capabilities defaults manager is added to the stack.
	 * </p>
	 * @param capabilitiesDefaultsHandler Custom capabilities defaults handler that will be used alter capabilities. May be null, which will have no effect.
	 * @return Returns this builder instance.
	 */
	public EldaTixRuntimeManagerBuilder withCapabilitiesDefaultsHandler(ICapabilitiesDefaultsHandler capabilitiesDefaultsHandler) {
		this.capabilitiesDefaultsHandler = capabilitiesDefaultsHandler;

		return this;
	}

	/**
	 * <p>
	 * Instructs the builder whether to kill currently running node processes. Enabled by default.
	 * </p>
	 * @param killingNodeProcess A boolean to confirm or negate killing node processes.
	 * @return Returns this builder instance.
	 */
	public EldaTixRuntimeManagerBuilder killingNodeProcesses(boolean killingNodeProcess) {
		this.killingNodeProcess = killingNodeProcess;

		return this;
	}

	/**
	 * <p>
	 * Provides a way to configure the root logger by using a {@link RootLoggerConfiguration}.
	 * Passing null has no effect: no logger configuring manager is added to the stack.
	 * </p>
	 * 
	 * @param loggerConfiguration Custom configuration implementation of the root logger
	 * @return Returns this builder instance.
	 * @see RootLoggerConfiguration
	 */
	public EldaTixRuntimeManagerBuilder withRootLoggerConfigurator(RootLoggerConfiguration loggerConfiguration) {
		this.loggerConfiguration = loggerConfiguration;

		return this;
	}

	/**
	 * <p>
	 * Creates the right LMManager based on the components specified in this builder. This is <b>not</b> the LMManager that the test-case
	 * would use for its run. It is the <i>higher-level</i> manager that "manages" the runtime of the test application and takes care of
	 * the concerns that the test application needs for its run.
	 * </p>
	 * @return This builder's version of LMManager.
	 */
	public LMManager<RemoteWebDriver> create() {
		// The core runtime manager is created first, so it is the innermost layer. Each later
		// assignment wraps the stack built so far, which means managers added later sit further
		// out.
		LMManager<RemoteWebDriver> manager = createEldaTixRuntimeManager();
		
		// Mandatory manager
		manager = new ManagePlatformVersionAfterApplicationStartManager(manager);

		// Based on the runtime configuration decide to or not decide to kill node processes
		logWhetherKillNodeProcesses();
		// The kill-node layer sits just outside the mandatory platform-version manager and inside
		// every optional layer.
		if (killingNodeProcess)
			manager = new KillNodeLMManager(manager, osProcessKiller());

		// Based on additional configurations
		if (preconditionsProvider != null)
			manager = new PreconditionsEvaluatingLMManager<RemoteWebDriver>(manager, preconditionsProvider);
		// This layer is always added. It writes the port and UDID into the shared capabilities
		// builder before starting its delegate, so the core runtime manager further in sees the
		// updated values.
		manager = new ConfigurePerformanceEngineSettingsLMManager(manager, jvmHelper(), capabilitiesBuilder);
		// The defaults layer sits inside the JVM-property and environment layers, so on start the
		// environment variables are processed first, then the JVM properties, and the defaults
		// fill only what is still unresolved after both.
		if (capabilitiesDefaultsHandler != null)
			manager = new SetDefaultsCapabilitiesLMManager<RemoteWebDriver>(manager, capabilitiesDefaultsHandler);
		// The capabilities are read here, when create() runs, rather than when the stack starts.
		if (jvmPropertiesProcessor != null)
			manager = new JVMPropertiesLMManager<RemoteWebDriver>(manager, jvmPropertiesProcessor, capabilitiesBuilder.getCapabilities());
		if (envVariablesProcessor != null)
			manager = new ProcessEnvVariablesLMManager<RemoteWebDriver>(manager, envVariablesProcessor, capabilitiesBuilder.getCapabilities());
		
		// Outermost manager, configures the root logger
		if (loggerConfiguration != null)
			manager = new RootLoggerConfiguratorLMManager<RemoteWebDriver>(manager, loggerConfiguration);

		// The returned manager is the outermost layer. With a logger configuration it is the root
		// logger manager; otherwise it is the outermost optional layer that was added.
		return manager;
	}

	/**
	 * Both messages are skipped when INFO is disabled for this logger.
	 */
	private void logWhetherKillNodeProcesses() {
		if (logger.isLoggable(Level.INFO)) {
			if (killingNodeProcess)
				logger.info("Runtime manager will kill currently running node processes");
			else
				logger.info("Runtime manager will NOT kill currently running node processes");
		}
	}
	
	/**
	 * These factory methods are package-private, so a subclass in the same package can replace the
	 * created collaborators.
	 */
	EldaTixRuntimeManager createEldaTixRuntimeManager() {
		return new EldaTixRuntimeManager(capabilitiesBuilder, backendStateListeners);
	}

	/**
	 * The process executor pipes both output and error streams of the launched process.
	 */
	OSProcessKiller osProcessKiller() {
		return new OSProcessKiller(OSTypeHelper.instance(),
			new ProcessExecutor(ProcessBuilder.Redirect.PIPE, ProcessBuilder.Redirect.PIPE, true));
	}
	
	JVMHelper jvmHelper() {
		return new JVMHelper();
	}

}
