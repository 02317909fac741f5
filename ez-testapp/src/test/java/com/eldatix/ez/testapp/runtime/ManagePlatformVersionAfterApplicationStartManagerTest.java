/*
 * Checks that, once the app has started on a real device, the runtime compares the configured
 * platform version with the device's by major version. Configured 7.1 against the device's 8.1 has
 * majors 7 and 8, which differ, so start throws MobilePlatformVersionMismatchException. Configured
 * 8.4 has the same major 8, so it passes even though the minor version differs.
 */
package com.eldatix.ez.testapp.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;


import org.junit.Test;
import org.openqa.selenium.remote.RemoteWebDriver;

import com.eldatix.ez.testapp.StandIns;
import com.eldatix.ez.testapp.capabilities.MobilePlatformVersion;
import com.eldatix.ez.testapp.cfg.ios.IOSCapabilitiesBuilder;
import com.eldatix.ez.testapp.runtime.impl.LMManager;

public class ManagePlatformVersionAfterApplicationStartManagerTest {

	/** An iPhone app on a real device, whose iOS version the stand-in answers as 8.1. */
	private static LMManager<RemoteWebDriver> realDeviceRuntime(String platformVersion) {
		IOSCapabilitiesBuilder caps = IOSCapabilitiesBuilder.createIPhoneCapabilitiesBuilder()
				.setLocalApp(StandIns.app("demo.ipa"))
				.setUdid("0123456789abcdef0123456789abcdef01234567")
				.setPlatformVersion(new MobilePlatformVersion(platformVersion));
		return StandIns.runtime(caps);
	}

	@Test
	public void anotherMajorVersionOnTheDeviceStopsTheRuntime() throws Exception {
		LMManager<RemoteWebDriver> runtime = realDeviceRuntime("7.1");
		try {
			runtime.start();
			fail();
		} catch (MobilePlatformVersionMismatchException expected) {
			// "quit " in the log shows the session was quit before the exception left start(). The
			// finally block still calls stop.
			assertEquals(true, StandIns.backendLog().contains("quit "));
		} finally {
			runtime.stop();
		}
	}

	@Test
	public void theSameMajorVersionPasses() throws Exception {
		LMManager<RemoteWebDriver> runtime = realDeviceRuntime("8.4");
		runtime.start();
		// The session reports the configured "8.4", not the device's own version.
		assertEquals("8.4", runtime.getManagedObject().getCapabilities().getCapability("platformVersion"));
		runtime.stop();
	}
}
