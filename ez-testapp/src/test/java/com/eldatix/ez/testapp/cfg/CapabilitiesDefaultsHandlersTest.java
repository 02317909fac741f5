/*
 * Checks that the defaults handler chosen by platformName fills missing capabilities in place. On
 * Android it picks an AVD, preferring one that matches the requested platform version; on iOS it
 * marks an .ipa app for an automatic real device. Each case builds fresh capabilities from
 * name/value pairs.
 */
package com.eldatix.ez.testapp.cfg;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.openqa.selenium.remote.DesiredCapabilities;

import com.eldatix.ez.testapp.StandIns;

public class CapabilitiesDefaultsHandlersTest {

	@After
	public void removeAvds() {
		// Removes the avds.txt that one test creates, so tests that run later see no such file.
		StandIns.data("avds.txt").delete();
	}

	private static DesiredCapabilities defaults(String platformName, String... capabilities) throws Exception {
		DesiredCapabilities caps = new DesiredCapabilities();
		caps.setCapability("platformName", platformName);
		for (int i = 0; i < capabilities.length; i += 2) {
			caps.setCapability(capabilities[i], capabilities[i + 1]);
		}
		// The handler writes into the same capabilities object, which is then returned for
		// inspection.
		new CapabilitiesDefaultsHanlderFactory().createDefaultsHanlder(caps).setDefaultValues();
		return caps;
	}

	@Test
	public void androidGetsTheAvdOfItsPlatformVersionOrTheNewest() throws Exception {
		// With no version given, the Nexus_5_API_21 AVD is picked and its version 5.0 is written
		// back; version 4.4 picks Nexus_5_API_19 instead.
		assertEquals("Nexus_5_API_21 5.0", defaults("Android").getCapability("avd") + " " + defaults("Android").getCapability("platformVersion"));
		assertEquals("Nexus_5_API_19", defaults("Android", "platformVersion", "4.4").getCapability("avd"));
		// A udid means a real device, so no avd is set; an avd given by the caller is kept
		// whatever the version.
		assertEquals(null, defaults("Android", "udid", "REAL01").getCapability("avd"));
		assertEquals("Mine", defaults("Android", "avd", "Mine", "platformVersion", "4.4.2").getCapability("avd"));
		// Once an empty avds.txt exists, no avd is chosen at all.
		StandIns.data("avds.txt").createNewFile();
		assertEquals(null, defaults("Android").getCapability("avd"));
	}

	@Test
	public void anIpaGetsTheAutomaticRealDevice() throws Exception {
		String ipa = new File("apps/Demo.IPA").getAbsolutePath();
		// The .IPA path, in upper case here, gets udid "auto"; a udid given by the caller is kept,
		// and a .app path gets no udid.
		assertEquals("auto", defaults("iOS", "app", ipa).getCapability("udid"));
		assertEquals("UDID1", defaults("iOS", "app", ipa, "udid", "UDID1").getCapability("udid"));
		assertEquals(null, defaults("iOS", "app", "/apps/Demo.app").getCapability("udid"));
	}
}
