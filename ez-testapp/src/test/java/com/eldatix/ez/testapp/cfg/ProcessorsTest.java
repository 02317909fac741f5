/*
 * Checks how the Android and iOS processors copy settings into capabilities, first from
 * environment variables and then from JVM system properties. Environment variables come from fixed
 * pairs by overriding environmentVariables(). Devices come from a devices.txt written into
 * STUBS_DATA. JVM properties are real system properties, so clear() removes them and devices.txt
 * after every test to keep tests independent. Each capability set starts with platformVersion
 * "initial", which shows whether a value was copied or rejected.
 */
package com.eldatix.ez.testapp.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.openqa.selenium.remote.DesiredCapabilities;

import com.eldatix.ez.testapp.StandIns;
import com.eldatix.ez.testapp.cfg.android.AndroidEnvironmentVariablesProcessor;
import com.eldatix.ez.testapp.cfg.android.AvdFinder;
import com.eldatix.ez.testapp.cfg.ios.IOSEnvironmentVariablesProcessor;
import com.eldatix.ez.testapp.cfg.ios.SimulatorNameHelper;
import com.eldatix.ez.testapp.perf.common.JVMHelper;
import com.eldatix.ez.testapp.perf.common.JVMPropertyConstants;

public class ProcessorsTest {

	/**
	 * Every system property any test here sets; one set but missing from this list would stay set
	 * into later tests.
	 */
	private static final String[] PROPERTIES = { JVMPropertyConstants.Common.UI_AUTOMATION_TIMEOUT, JVMPropertyConstants.Common.APP_PATH,
			JVMPropertyConstants.Common.REAL_DEVICE_IDENTIFIER, JVMPropertyConstants.IOS.PLATFORM_VERSION,
			JVMPropertyConstants.IOS.SIMULATOR_NAME, JVMPropertyConstants.Android.PLATFORM_VERSION };

	@After
	public void clear() {
		for (String property : PROPERTIES) {
			System.clearProperty(property);
		}
		StandIns.data("devices.txt").delete();
	}

	private static DesiredCapabilities capabilities(String platformName) {
		DesiredCapabilities capabilities = new DesiredCapabilities();
		capabilities.setCapability("platformName", platformName);
		// The placeholder version lets each assertion show whether a processor overwrote
		// platformVersion or left it alone.
		capabilities.setCapability("platformVersion", "initial");
		return capabilities;
	}

	private static String read(DesiredCapabilities caps, String... names) {
		StringBuilder values = new StringBuilder();
		for (String name : names) {
			// Unset capabilities print as "null", so absent and present values go into the same
			// string, such as "udid=REAL01 platformVersion=initial".
			values.append(name).append('=').append(caps.getCapability(name)).append(' ');
		}
		// trim drops the trailing space left after the last pair.
		return values.toString().trim();
	}

	private static void processAndroid(DesiredCapabilities caps, final String... variables) throws Exception {
		// Overriding environmentVariables() hands the processor the given pairs in place of what
		// it reads by default.
		new AndroidEnvironmentVariablesProcessor() {
			@Override
			protected EnvironmentVariables environmentVariables() {
				return StandIns.environment(variables);
			}
		}.processEnvironmentVariables(caps);
	}

	@Test
	public void androidEnvironmentVariables() throws Exception {
		FileWriter devices = new FileWriter(StandIns.data("devices.txt"));
		// Two devices in state "device": the emulator emulator-5554 at 5.0 and the real device
		// REAL01 at 4.4.2.
		devices.write("emulator-5554 device 5.0 a/.A\nREAL01 device 4.4.2 a/.A\n");
		devices.close();
		DesiredCapabilities caps = capabilities("Android");
		// Per the assertion, "auto" picks the real device REAL01, SDK 9.9 leaves platformVersion
		// at initial, the non-numeric timeout gives 60, and the blank APP_PATH leaves app unset.
		processAndroid(caps, "REAL_DEVICE_IDENTIFIER", "auto", "ANDROID_SDK", "9.9", "UI_AUTOMATION_TIMEOUT", "abc", "APP_PATH", " ");
		assertEquals("udid=REAL01 platformVersion=initial UI_AUTOMATION_TIMEOUT=60 app=null",
				read(caps, "udid", "platformVersion", "UI_AUTOMATION_TIMEOUT", "app"));
		// Same caps object, so these values overwrite the first run: an explicit serial is taken
		// as given, 5.0 and 15 are copied, and the app path is set.
		processAndroid(caps, "REAL_DEVICE_IDENTIFIER", "SERIAL9", "ANDROID_SDK", "5.0", "UI_AUTOMATION_TIMEOUT", "15", "APP_PATH", "/apps/x.apk");
		assertEquals("udid=SERIAL9 platformVersion=5.0 UI_AUTOMATION_TIMEOUT=15 app=/apps/x.apk",
				read(caps, "udid", "platformVersion", "UI_AUTOMATION_TIMEOUT", "app"));
	}

	@Test
	public void iOSEnvironmentVariables() throws Exception {
		DesiredCapabilities caps = capabilities("iOS");
		// The processor reads fixed pairs here, just as processAndroid does for Android.
		new IOSEnvironmentVariablesProcessor(new SimulatorNameHelper()) {
			@Override
			protected EnvironmentVariables environmentVariables() {
				return StandIns.environment("IOS_SDK", "7.1", "IOS_TEST_EXECUTION_PORT", "4800", "IOS_SIMULATOR_NAME", "iPhone 5",
						"WEB_APP_URL", "http://shop");
			}
		}.processEnvironmentVariables(caps);
		// All four values are copied as given, and with no REAL_DEVICE_IDENTIFIER the udid stays
		// null.
		assertEquals("platformVersion=7.1 port=4800 deviceName=iPhone 5 webAppUrl=http://shop udid=null",
				read(caps, "platformVersion", "port", "deviceName", "webAppUrl", "udid"));

		caps = capabilities("iOS");
		new IOSEnvironmentVariablesProcessor(new SimulatorNameHelper()) {
			@Override
			protected EnvironmentVariables environmentVariables() {
				// With a real device identifier set, udid is UDID1 while deviceName stays null and
				// platformVersion keeps its initial value.
				return StandIns.environment("IOS_SDK", "9.0", "IOS_SIMULATOR_NAME", "iPhone 5", "REAL_DEVICE_IDENTIFIER", "UDID1");
			}
		}.processEnvironmentVariables(caps);
		assertEquals("platformVersion=initial deviceName=null udid=UDID1", read(caps, "platformVersion", "deviceName", "udid"));

		try {
			// An unknown platform name makes the environment factory throw IllegalStateException
			// already when it picks a processor.
			new EnvironmentVariablesProcessorFactory().createProcessor(capabilities("Windows Phone"));
			fail();
		} catch (IllegalStateException expected) {
			assertEquals("Invalid TestApp name set", expected.getMessage());
		}
	}

	@Test
	public void jvmProperties() {
		// The quotes around 30 do not survive processing, as the expected UI_AUTOMATION_TIMEOUT=30
		// shows.
		System.setProperty(JVMPropertyConstants.Common.UI_AUTOMATION_TIMEOUT, "\"30\"");
		System.setProperty(JVMPropertyConstants.Common.APP_PATH, "/apps/demo.ipa");
		System.setProperty(JVMPropertyConstants.IOS.PLATFORM_VERSION, "7.1");
		System.setProperty(JVMPropertyConstants.IOS.SIMULATOR_NAME, "iPad Air");
		JVMPropertiesProcessorFactory factory = new JVMPropertiesProcessorFactory(new JVMHelper(), new MobilePlatformHelperProvider());
		DesiredCapabilities caps = capabilities("iOS");
		factory.createProcessor(caps).processJVMProperties(caps);
		assertEquals("UI_AUTOMATION_TIMEOUT=30 app=/apps/demo.ipa platformVersion=7.1 deviceName=iPad Air",
				read(caps, "UI_AUTOMATION_TIMEOUT", "app", "platformVersion", "deviceName"));

		System.setProperty(JVMPropertyConstants.Common.REAL_DEVICE_IDENTIFIER, "auto");
		System.setProperty(JVMPropertyConstants.Android.PLATFORM_VERSION, "6.0");
		caps = capabilities("Android");
		// The iOS properties set above are still present during this Android run.
		factory.createProcessor(caps).processJVMProperties(caps);
		// no real device is connected, and 6.0 is not a supported version
		assertEquals("udid=null platformVersion=initial", read(caps, "udid", "platformVersion"));

		try {
			// The JVM properties factory rejects an unknown platform with
			// IllegalArgumentException, not IllegalStateException as the environment factory does.
			factory.createProcessor(capabilities("Windows Phone"));
			fail();
		} catch (IllegalArgumentException expected) {
			assertEquals("Unknown Mobile Platform name passed: [Windows Phone]", expected.getMessage());
		}
	}

	@Test
	public void theAndroidToolsNeedAndroidHome() throws Exception {
		try {
			// Returning null for ANDROID_HOME makes getAvailableAvds throw, and the exception
			// names the missing variable.
			new AvdFinder() {
				@Override
				protected String getAndroidHomeEnvVariable() {
					return null;
				}
			}.getAvailableAvds();
			fail();
		} catch (MissingEnvironmentVariableException expected) {
			assertEquals("ANDROID_HOME", expected.getEnvVariableName());
		}
		// With the default lookup, both AVDs come back with their names and versions as shown.
		assertEquals("[AVD [name: 'Nexus_5_API_21', version: '5.0'], AVD [name: 'Nexus_5_API_19', version: '4.4.2']]",
				new AvdFinder().getAvailableAvds().toString());
	}
}
