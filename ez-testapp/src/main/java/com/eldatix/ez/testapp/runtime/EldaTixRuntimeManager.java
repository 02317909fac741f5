/*
 * Brings up a backend server and then a remote driver, and stops them again, acting as a lifecycle
 * manager whose managed object is the driver. start builds one Appium port configuration and
 * shares it between newly created driver and server managers. It starts the server, then retries
 * starting the driver until it succeeds or the attempt limit is reached. The manager adds itself
 * to the backend state listener collection that is handed to the server manager, so backendStarted
 * and backendStoppped update isBackendRunning, which stop checks before stopping the driver. The
 * constructor also passes the capabilities to the performance engine when one exists.
 */
package com.eldatix.ez.testapp.runtime;

import com.eldatix.ez.testapp.cfg.AbstractCapabilitiesBuilder;
import com.eldatix.ez.testapp.cfg.AppiumPortsConfiguration;
import com.eldatix.ez.testapp.cfg.android.AppActivityHandler;
import com.eldatix.ez.testapp.environment.TestAppEnvironment;
import com.eldatix.ez.testapp.perf.IPerformanceEngine;
import com.eldatix.ez.testapp.perf.EldaTixPerformanceEngineProvider;
import com.eldatix.ez.testapp.runtime.impl.AppiumPortsConfigurationProvider;
import com.eldatix.ez.testapp.runtime.impl.LMManager;
import com.eldatix.ez.testapp.runtime.impl.EldaTixDriverManager;
import com.eldatix.ez.testapp.runtime.impl.EldaTixServerManager;
import com.eldatix.ez.testapp.runtime.process.EldaTixBackendStateListener;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.SessionNotCreatedException;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.UnreachableBrowserException;

public class EldaTixRuntimeManager implements LMManager<RemoteWebDriver>, EldaTixBackendStateListener {
	/**
	 * The limit counts unreachable-browser and session-creation failures together; with the 1 s
	 * pause after unreachable failures it comes to about a minute.
	 */
	private static final int DRIVER_STARTUP_ATTEMPTS = 60;
	private LMManager<?> serverManager;
	private EldaTixDriverManager driverManager;
	private final AbstractCapabilitiesBuilder<?> capabilitiesBuilder;
	private final Collection<EldaTixBackendStateListener> backendStateListeners;
	private boolean isBackendRunning;
	private final AppActivityHandler appActivityHandler;
	
	public EldaTixRuntimeManager(AbstractCapabilitiesBuilder<?> capabilitiesBuilder, Collection<EldaTixBackendStateListener> backendStateListeners) {
		this(capabilitiesBuilder, backendStateListeners, new AppActivityHandler(capabilitiesBuilder));
	}
	
	EldaTixRuntimeManager(
		AbstractCapabilitiesBuilder<?> capabilitiesBuilder, 
		Collection<EldaTixBackendStateListener> backendStateListeners, 
		AppActivityHandler appActivityHandler) {
		this.capabilitiesBuilder = capabilitiesBuilder;
		this.backendStateListeners = backendStateListeners;
		// Adds itself to the caller's collection, which must therefore be mutable; the same
		// collection reaches the server manager in createServerManager.
		this.backendStateListeners.add(this);
		this.isBackendRunning = false;
		this.appActivityHandler = appActivityHandler;
		setPerformanceEngineCapabilities();
	}
	
	/**
	 * Package-private so the port source can be replaced.
	 */
	AppiumPortsConfiguration createAppiumPortsConfiguration(AbstractCapabilitiesBuilder<?> capabilitiesBuilder) {
	    return new AppiumPortsConfigurationProvider(capabilitiesBuilder)
    	    .getAppiumPorts();
	}

	/**
	 * Runs in the constructor, before any start, so the engine sees the capabilities early.
	 */
	private void setPerformanceEngineCapabilities() {
		IPerformanceEngine performanceEngine = EldaTixPerformanceEngineProvider.INSTANCE.getPerformanceEngine();
		if (performanceEngine != null) {
			performanceEngine.setCapabilities(capabilitiesBuilder.getCapabilities());
		}
	}

	/**
	 * Called on each start, so every start uses new driver and server managers.
	 */
	protected EldaTixDriverManager createDriverManager(AppiumPortsConfiguration appiumPorts) {
		return new EldaTixDriverManager(capabilitiesBuilder, appiumPorts);
	}

	protected LMManager<?> createServerManager(AppiumPortsConfiguration appiumPorts) {
		return new EldaTixServerManager(capabilitiesBuilder, appiumPorts, backendStateListeners);
	}

	private void startDriver() throws Exception {
		// Stopping first ends any driver left over from an earlier failed attempt before a new one
		// is created.
		driverManager.stop();
		driverManager.start();
	}
	
	public void start() throws Exception {
	    AppiumPortsConfiguration appiumPorts = createAppiumPortsConfiguration(this.capabilitiesBuilder);
		driverManager = createDriverManager(appiumPorts);
	    serverManager = createServerManager(appiumPorts);
		serverManager.start();
		// Counts failed driver starts for both retried exception types.
		int attempts = 0;
		
		// wait for the driver to connect a couple of times
		while (true) {
			try {
				startDriver();
				
				// If the webAppUrl capability is set, the driver opens that URL right after it
				// starts. Exceptions other than the two caught below escape without the server
				// being stopped.
				if (capabilitiesBuilder.getCapabilities().getCapability("webAppUrl") != null){
					Logger.getLogger(EldaTixRuntimeManager.class.getName()).log(
							Level.INFO, logMsg(
									"Test execution against web application with url: ",
									(String)capabilitiesBuilder.getCapabilities().getCapability("webAppUrl"),
									" set by runtime parameter 'WEB_APP_URL'"));
					driverManager.getManagedObject().get((String)capabilitiesBuilder.getCapabilities().getCapability("webAppUrl"));
				}
				
				break;
			} catch (UnreachableBrowserException e) {
				attempts++;
				// The pause comes before the limit check, so the last failure also waits a second
				// before it is rethrown.
				Thread.sleep(1000);
				
				// On the 60th failure the backend is stopped and the original exception is
				// rethrown.
				if (attempts >= DRIVER_STARTUP_ATTEMPTS) {
					stop();
					throw e;
				}
			} catch (SessionNotCreatedException e) {
				attempts++;
				
				// Session creation failures are retried only for Android apps, with no pause
				// between attempts. A rule whose start throws is not stopped by JUnit, so the
				// backend is stopped here before the failure is rethrown.
				if (attempts >= DRIVER_STARTUP_ATTEMPTS || !isAndroidApplication()) {
					stop();
					throw e;
				}
				
				// On an Android real device the app activity is set before the next attempt
				if (isAndroidApplication() && isRunningOnRealDevice()) {
					// Runs only for an Android app on a real device, before the loop retries.
					appActivityHandler.setAppActivity();
				}
			}
		}
	}
	
	/**
	 * Plain concatenation of the parts, in order.
	 */
	private String logMsg(String... messages) {
		StringBuilder msg = new StringBuilder();
		for (String message : messages) {
			msg.append(message);
		}
		return msg.toString();
	}
	
	private boolean isRunningOnRealDevice(){
		return testAppEnvironment().isRunningOnRealDevice();
	}
	
	private boolean isAndroidApplication() {
		return testAppEnvironment().isAndroidApplication();
	}
	
	/**
	 * Builds a new environment view on every call from the current capabilities.
	 */
	private TestAppEnvironment testAppEnvironment() {	
		return new TestAppEnvironment(capabilitiesBuilder.getCapabilities());
	}

	/**
	 * The driver is stopped only while the backend reports itself running. The server manager is
	 * always stopped in finally, even if stopping the driver throws.
	 */
	public void stop() throws Exception {
		try {
		    if (isBackendRunning() ) {
                // Stop the driver first, then the server
                stopManager(driverManager);
		    } 
		}
		finally {
	        stopManager(serverManager);
		}
	}
	
	private void stopManager(LMManager<?> manager) throws Exception {
		// The managers stay null until start has run, so stop is harmless before that.
		if (manager != null) {
			manager.stop();
		}
	}

	public RemoteWebDriver getManagedObject() {
		// Requires start to have run; before that driverManager is null.
		return driverManager.getManagedObject();
	}

	public DesiredCapabilities getCapabilities() {
		return this.capabilitiesBuilder.getCapabilities();
	}

	@Override
	public void backendStarted() {
		// Called by the server manager through the shared listener collection.
		this.isBackendRunning = true;
	}

	@Override
	public void backendStoppped(int processExitValue) {
		// The process exit value is ignored; only the running flag changes.
		this.isBackendRunning = false;
	}
	
	public boolean isBackendRunning() {
		return isBackendRunning;
	}
}
