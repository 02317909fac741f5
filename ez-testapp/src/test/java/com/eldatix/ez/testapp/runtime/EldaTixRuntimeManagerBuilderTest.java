package com.eldatix.ez.testapp.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openqa.selenium.By;
import org.openqa.selenium.SessionNotCreatedException;
import org.openqa.selenium.remote.RemoteWebDriver;

import com.eldatix.ez.testapp.StandIns;
import com.eldatix.ez.testapp.cfg.android.AndroidCapabilitiesBuilder;
import com.eldatix.ez.testapp.cfg.ios.IOSCapabilitiesBuilder;
import com.eldatix.ez.testapp.pageobjects.UIControl;
import com.eldatix.ez.testapp.runtime.impl.LMManager;
import com.eldatix.ez.testapp.runtime.process.EldaTixBackendStateListener;

import io.appium.java_client.AppiumDriver;

/**
 * Tests of the runtime manager that EldaTixRuntimeManagerBuilder creates. Start launches a backend
 * process and connects a driver, and stop quits the session and ends the backend. A session that
 * fails to start still ends the backend. Each check reads the backend's record through
 * StandIns.backendLog(), so the assertions depend on both the content and the order of what the
 * backend wrote.
 */
public class EldaTixRuntimeManagerBuilderTest {

	/**
	 * JUnit makes a fresh folder before each test and deletes it afterwards, so the .app folders
	 * the iOS tests create never carry over to another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void startLaunchesTheBackendAndConnectsADriverAndStopEndsBoth() throws Exception {
		AndroidCapabilitiesBuilder caps = AndroidCapabilitiesBuilder.createEmulatorWebTestingBuilderWithUrl("http://localhost:8080/shop");
		// The listener below fills this list, and the assertions read it. It is final so the
		// anonymous class can capture it.
		final List<String> states = new ArrayList<String>();
		Collection<EldaTixBackendStateListener> listeners = new ArrayList<EldaTixBackendStateListener>();
		listeners.add(new EldaTixBackendStateListener() {
			public void backendStarted() {
				states.add("started");
			}

			public void backendStoppped(int exitValue) {
				states.add("stopped " + exitValue);
			}
		});
		LMManager<RemoteWebDriver> manager = new EldaTixRuntimeManagerBuilder(caps, listeners)
				.withRootLoggerConfigurator(RootLoggerConfiguration.getInstance()).create();

		// Two runs on one manager check that it can start again after a stop, with a new driver
		// and a new backend each time.
		for (int run = 1; run <= 2; run++) {
			manager.start();
			RemoteWebDriver driver = manager.getManagedObject();
			assertTrue(driver instanceof AppiumDriver);
			assertEquals("Browser", driver.getCapabilities().getBrowserName());
			manager.stop();

			// Every check but the last uses contains. The last needs "stopped\n" to be the final
			// text, so the backend must end after the session's quit and nothing may be written
			// after it.
			String log = StandIns.backendLog();
			// The backend must be launched on the port held by the capabilities builder, followed
			// by a log argument.
			assertTrue(log, log.contains("started --port " + caps.getPort() + " --log "));
			assertTrue(log, log.contains("--log-no-colors --full-reset --bootstrap-port "));
			assertTrue(log, log.contains("url http://localhost:8080/shop"));
			assertTrue(log, log.contains("quit "));
			assertTrue(log, log.endsWith("stopped\n"));
			// One entry per start and none from stopping: the list holds 1 entry after run 1 and 2
			// after run 2.
			assertEquals(run, states.size());
		}
		assertEquals("[started, started]", states.toString());
	}

	@Test
	public void anIOSSimulatorAppFolderStartsWithTheScreenItHolds() throws Exception {
		// The iOS app is given as a folder whose name ends in .app. The screen the driver later
		// finds "Email" on comes from the screen.xml placed inside it.
		File app = folder.newFolder("Trips.app");
		// The bytes of demo.ipa become the folder's screen.xml.
		Files.copy(StandIns.app("demo.ipa").toPath(), new File(app, "screen.xml").toPath());
		LMManager<RemoteWebDriver> manager = StandIns.runtime(IOSCapabilitiesBuilder.createIPhoneCapabilitiesBuilder().setLocalApp(app));
		manager.start();
		UIControl email = new UIControl(manager.getManagedObject(), By.name("Email"));
		email.setValue("ann");
		assertEquals("ann", email.getValue());
		manager.stop();
		// The log must end with the backend's stop, so the session was quit first.
		assertTrue(StandIns.backendLog().endsWith("stopped\n"));
	}

	@Test
	public void aSessionThatCannotBeCreatedStopsTheBackend() throws Exception {
		// This .app folder is left empty, with no screen.xml, and that is what makes session
		// creation fail.
		LMManager<RemoteWebDriver> manager = StandIns.runtime(IOSCapabilitiesBuilder.createIPhoneCapabilitiesBuilder()
				.setLocalApp(folder.newFolder("Empty.app")));
		try {
			manager.start();
			fail();
		} catch (SessionNotCreatedException expected) {
			// The log already ends with the stop when the exception leaves start(), so start
			// itself ended the backend it had launched.
			assertTrue(StandIns.backendLog().endsWith("stopped\n"));
		} finally {
			// Stop still runs after the failed start, so the test also requires that stopping an
			// already ended runtime does not throw.
			manager.stop();
		}
	}
}
