/*
 * Checks the order in which a runtime built by EldaTixRuntimeManagerBuilder resolves capabilities.
 * Environment variables from a subclassed processor come first, a JVM property sets the port, and
 * a defaults handler fills in what is left. All three processors share the capabilities object
 * that the assertions later read. The backend log then shows the resolved port and web app URL.
 */
package com.eldatix.ez.testapp.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

import com.eldatix.ez.testapp.StandIns;
import com.eldatix.ez.testapp.cfg.CapabilitiesDefaultsHanlderFactory;
import com.eldatix.ez.testapp.cfg.EnvironmentVariables;
import com.eldatix.ez.testapp.cfg.JVMPropertiesProcessorFactory;
import com.eldatix.ez.testapp.cfg.MobilePlatformHelperProvider;
import com.eldatix.ez.testapp.cfg.android.AndroidCapabilitiesBuilder;
import com.eldatix.ez.testapp.cfg.android.AndroidEnvironmentVariablesProcessor;
import com.eldatix.ez.testapp.cfg.ios.AvailablePortFinder;
import com.eldatix.ez.testapp.perf.common.JVMHelper;
import com.eldatix.ez.testapp.perf.common.JVMPropertyConstants;
import com.eldatix.ez.testapp.runtime.impl.LMManager;
import com.eldatix.ez.testapp.runtime.process.EldaTixBackendStateListener;

public class CapabilitiesResolutionTest {

	@After
	public void clearProperty() {
		// The port property is global to the JVM, so it is cleared after each test to keep it from
		// reaching other tests.
		System.clearProperty(JVMPropertyConstants.Common.WEB_DRIVER_PORT);
	}

	@Test
	public void environmentThenJVMPropertiesThenDefaultsResolveTheCapabilities() throws Exception {
		AndroidCapabilitiesBuilder caps = AndroidCapabilitiesBuilder.createEmulatorBuilder(StandIns.app("demo.apk"));
		DesiredCapabilities capabilities = caps.getCapabilities();
		// A port that is free at this moment, given as a string because that is how the capability
		// is compared.
		String port = String.valueOf(new AvailablePortFinder().findAvailablePorts(2).get(1));
		System.setProperty(JVMPropertyConstants.Common.WEB_DRIVER_PORT, port);
		AndroidEnvironmentVariablesProcessor environment = new AndroidEnvironmentVariablesProcessor() {
			@Override
			protected EnvironmentVariables environmentVariables() {
				// The environment is replaced wholesale, so only these three variables exist for
				// this runtime.
				return StandIns.environment("ANDROID_SDK", "4.4.2", "WEB_APP_URL", "http://localhost/shop", "UI_AUTOMATION_TIMEOUT", "120");
			}
		};
		// The JVM property processor and the defaults handler are given the same capabilities
		// object as the builder, so their changes are seen by the assertions below.
		LMManager<RemoteWebDriver> runtime = new EldaTixRuntimeManagerBuilder(caps, new ArrayList<EldaTixBackendStateListener>())
				.withRootLoggerConfigurator(RootLoggerConfiguration.getInstance())
				.withEnvironmentVariablesProcessor(environment)
				.withJVMPropertiesProcessor(new JVMPropertiesProcessorFactory(new JVMHelper(), new MobilePlatformHelperProvider())
						.createProcessor(capabilities))
				.withCapabilitiesDefaultsHandler(new CapabilitiesDefaultsHanlderFactory().createDefaultsHanlder(capabilities))
				.create();

		// Resolution happens while the runtime starts, so the assertions can run once it has
		// stopped.
		runtime.start();
		runtime.stop();

		// the AVD default follows the platform version the environment asked for
		assertEquals("Nexus_5_API_19", capabilities.getCapability("avd"));
		assertEquals("4.4.2", capabilities.getCapability("platformVersion"));
		// The port comes from the JVM property, since the environment gives none.
		assertEquals(port, capabilities.getCapability("port"));
		// with no JVM property, the timeout of the environment stays
		assertEquals("120", capabilities.getCapability("UI_AUTOMATION_TIMEOUT"));
		String log = StandIns.backendLog();
		// The backend is started with the resolved port as its first argument, and the
		// environment's URL reaches it too.
		assertTrue(log, log.startsWith("started --port " + port + " "));
		assertTrue(log, log.contains("url http://localhost/shop"));
	}
}
