/*
 * Checks the Android capabilities builders. Each factory method is compared against a '|'-joined
 * summary of nine capabilities, covering emulator, real-device and web-testing builders. Connected
 * devices are read from a devices.txt file written into STUBS_DATA and removed after every test.
 * Setters must throw IllegalArgumentException with exact messages on invalid values.
 */
package com.eldatix.ez.testapp.cfg.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.openqa.selenium.remote.DesiredCapabilities;

import com.eldatix.ez.testapp.StandIns;
import com.eldatix.ez.testapp.capabilities.BrowserName;
import com.eldatix.ez.testapp.capabilities.IMobilePlatformVersion;

public class AndroidCapabilitiesBuilderTest {

	/**
	 * Resolved once for the whole class; each test reuses the same file.
	 */
	private static final File APP = StandIns.app("demo.apk");

	@After
	public void removeDevices() {
		StandIns.data("devices.txt").delete();
	}

	private static String describe(AndroidCapabilitiesBuilder builder) {
		DesiredCapabilities caps = builder.getCapabilities();
		// Joins platformName, deviceName, automationName, browserName, whether app is set, avd,
		// platformVersion, udid and webAppUrl with '|'. An empty browserName therefore shows as
		// "||" and an unset value as "null".
		return caps.getCapability("platformName") + "|" + caps.getCapability("deviceName") + "|" + caps.getCapability("automationName")
				+ "|" + caps.getBrowserName() + "|" + (caps.getCapability("app") != null) + "|" + caps.getCapability("avd") + "|"
				+ caps.getCapability("platformVersion") + "|" + caps.getCapability("udid") + "|" + caps.getCapability("webAppUrl");
	}

	@Test
	public void theFactoriesBuildEmulatorDeviceAndWebCapabilities() {
		// Every builder reports deviceName "Android Emulator" and automationName "Appium", even
		// for a real device.
		assertEquals("Android|Android Emulator|Appium||true|Nexus_5_API_19|4.4.2|null|null",
				describe(AndroidCapabilitiesBuilder.createEmulatorBuilder(APP, IMobilePlatformVersion.ANDROID_4_4_2, "Nexus_5_API_19")));
		assertEquals("Android|Android Emulator|Appium||true|null|null|0123ABCD|null",
				describe(AndroidCapabilitiesBuilder.createDeviceBuilder(APP, "0123ABCD")));
		// A null udid is stored as the empty string, so it shows between two pipes rather than as
		// "null".
		assertEquals("Android|Android Emulator|Appium||true|null|null||null",
				describe(AndroidCapabilitiesBuilder.createDeviceBuilder(APP, null)));
		// Web builders set browserName "Browser" and carry no app; only the URL variant sets
		// webAppUrl.
		assertEquals("Android|Android Emulator|Appium|Browser|false|null|5.0|null|http://shop",
				describe(AndroidCapabilitiesBuilder.createEmulatorWebTestingBuilderWithUrl(IMobilePlatformVersion.ANDROID_5_0, "http://shop")));
		assertEquals("Android|Android Emulator|Appium|Browser|false|null|null|ABC|null",
				describe(AndroidCapabilitiesBuilder.createDeviceWebTestingBuilder("ABC")));
	}

	@Test
	public void aConnectedRealDeviceIsPreferredToAnEmulator() throws Exception {
		// With no devices file, "auto" finds no real device, so neither udid nor version is set.
		assertEquals("Android|Android Emulator|Appium||true|null|null|null|null",
				describe(AndroidCapabilitiesBuilder.createRealDeviceOrEmulatorBuilder(APP, "auto")));
		FileWriter devices = new FileWriter(StandIns.data("devices.txt"));
		// One online emulator, one online real device 0123ABCD at 4.4.2, and one real device
		// FEDC9876 that is offline.
		devices.write("emulator-5554 device 5.0 com.example.demo/.MainActivity\n0123ABCD device 4.4.2 com.example.demo/.MainActivity\n"
				+ "FEDC9876 offline 4.4.2 com.example.demo/.MainActivity\n");
		devices.close();
		// The default factory skips the emulator and picks the online real device, taking its
		// version 4.4.2.
		assertEquals("Android|Android Emulator|Appium||true|null|4.4.2|0123ABCD|null",
				describe(AndroidCapabilitiesBuilder.createAndroidCapabilitiesBuilder(APP)));
		// A named udid is used as given even though that device is offline, and no version is
		// taken from the listing.
		assertEquals("Android|Android Emulator|Appium||true|null|null|FEDC9876|null",
				describe(AndroidCapabilitiesBuilder.createRealDeviceOrEmulatorBuilder(APP, "FEDC9876")));
	}

	private static void assertRejected(String message, Runnable setter) {
		try {
			// Only the exception counts: if the setter returns normally, fail reports the expected
			// message instead.
			setter.run();
			fail(message);
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void theCheckedSettersRejectBadValues() {
		final AndroidCapabilitiesBuilder builder = AndroidCapabilitiesBuilder.createEmulatorBuilder(APP);
		// A missing file and a file with an unsupported extension are both rejected when the app
		// is set, each with its own message.
		assertRejected("app does not exist at expected location.", () -> AndroidCapabilitiesBuilder.createEmulatorBuilder(new File("missing.apk")));
		assertRejected("Unknown iOS application type. '.app', '.ipa' and '.apk' are currently supported.",
				() -> AndroidCapabilitiesBuilder.createEmulatorBuilder(new File("pom.xml")));
		// The accepted range runs from 1024 to 49151: 80 falls below it and 50000 above it.
		assertRejected("Ports below 1024 are reserved as system ports.", () -> builder.setPort(80));
		assertRejected("Ports above 49151 are dynamic and/or private.", () -> builder.setPort(50000));
		assertRejected("avd cannot be an empty string.", () -> builder.setAvd(""));
		// A browser name clashes with an app already set, and an app clashes with a web builder's
		// browser name.
		assertRejected("The value of 'app' capability should be null", () -> builder.setBrowserName(BrowserName.ANDROID_BROWSER));
		assertRejected("'browserName' capability should be an empty string",
				() -> AndroidCapabilitiesBuilder.createEmulatorWebTestingBuilder().setLocalApp(APP));
		// The rejected setAvd("") left no avd behind.
		assertNull(builder.getCapabilities().getCapability("avd"));
	}
}
