/*
 * Checks the IOSCapabilitiesBuilder factories and SimulatorNameHelper. describe flattens six
 * capabilities into one pipe-separated string, so each factory's result is compared in a single
 * assertion. The platform version is derived from the host's os.version property, which is why the
 * second test swaps that property and expects an IllegalStateException.
 */
package com.eldatix.ez.testapp.cfg.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.openqa.selenium.remote.DesiredCapabilities;

public class IOSCapabilitiesBuilderTest {

	private static String describe(IOSCapabilitiesBuilder builder) {
		DesiredCapabilities caps = builder.getCapabilities();
		// A capability that was never set prints as null through string concatenation, while an
		// unset browser name prints as empty, as the expected strings show.
		return caps.getCapability("platformName") + "|" + caps.getCapability("platformVersion") + "|" + caps.getCapability("deviceName")
				+ "|" + caps.getBrowserName() + "|" + caps.getCapability("webAppUrl") + "|" + caps.getCapability("rotatable");
	}

	@Test
	public void theFactoriesDeriveVersionAndDeviceFromTheHost() {
		assertEquals("iOS|8.1|iPhone 6||null|true", describe(IOSCapabilitiesBuilder.createIPhoneCapabilitiesBuilder()));
		assertEquals("iOS|8.1|iPad Retina||null|true", describe(IOSCapabilitiesBuilder.createIPadCapabilitiesBuilder()));
		assertEquals("iOS|8.1|iPhone 6|Safari|http://shop|true", describe(IOSCapabilitiesBuilder.createIPhoneWebCapabilitiesBuilderWithUrl("http://shop")));
		// A null URL still yields a web builder: the browser is set and webAppUrl stays null.
		assertEquals("iOS|8.1|iPad Retina|Safari|null|true", describe(IOSCapabilitiesBuilder.createIPadWebCapabilitiesBuilderWithUrl(null)));
	}

	@Test
	public void anotherHostVersionIsNotSupported() {
		// The host value is kept so that finally can restore it, because other tests depend on the
		// real os.version.
		String hostVersion = System.getProperty("os.version");
		System.setProperty("os.version", "10.11.6");
		try {
			IOSCapabilitiesBuilder.createIPadCapabilitiesBuilder();
			fail();
		} catch (IllegalStateException expected) {
			assertEquals("OS X 10.11.6 version is an unsupported host operating system.", expected.getMessage());
		} finally {
			System.setProperty("os.version", hostVersion);
		}
	}

	@Test
	public void onlyTheKnownSimulatorNamesAreSupported() {
		SimulatorNameHelper helper = new SimulatorNameHelper();
		assertTrue(helper.isSupportedSimulatorName("iPhone 6 Plus"));
		assertFalse(helper.isSupportedSimulatorName("iPhone 7"));
		assertFalse(helper.isSupportedSimulatorName(null));
		// The names are joined with a comma and split on the same comma, so ten parts means ten
		// names, none of which contains the separator.
		assertEquals(10, helper.getSupportedSimulatorNamesAsString(",").split(",").length);
	}
}
