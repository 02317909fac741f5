/*
 * Checks how the provider picks the three backend ports. The server port comes from the
 * capabilities. The bootstrap and chromedriver ports are found ones, unless JVM system properties
 * name them. @After clears those properties because they are JVM-wide and would leak into other
 * tests.
 */
package com.eldatix.ez.testapp.runtime.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Test;

import com.eldatix.ez.testapp.StandIns;
import com.eldatix.ez.testapp.cfg.AppiumPortsConfiguration;
import com.eldatix.ez.testapp.cfg.android.AndroidCapabilitiesBuilder;
import com.eldatix.ez.testapp.perf.common.PerformanceConstants;

public class AppiumPortsConfigurationProviderTest {

	@After
	public void clearProperties() {
		System.clearProperty(PerformanceConstants.ELDATIX_TEST_PORTS_BOOTSTRAP);
		System.clearProperty(PerformanceConstants.ELDATIX_TEST_PORTS_CHROME_DRIVER);
	}

	@Test
	public void jvmPropertyPortsWinOverFoundOnes() {
		// setPort fixes the server port, so only the other two ports are searched for.
		AndroidCapabilitiesBuilder caps = AndroidCapabilitiesBuilder.createEmulatorBuilder(StandIns.app("demo.apk")).setPort(12000);
		AppiumPortsConfiguration found = new AppiumPortsConfigurationProvider(caps).getAppiumPorts();
		assertEquals(12000, found.getAppiumServerPort());
		// The found ports must differ from the server port and from each other.
		assertNotEquals(12000, found.getBootstrapPort());
		assertNotEquals(found.getBootstrapPort(), found.getChromeDriverPort());

		System.setProperty(PerformanceConstants.ELDATIX_TEST_PORTS_BOOTSTRAP, "12001");
		// The value is given with surrounding quotes, yet 12002 results, so the provider strips
		// quotes before parsing the number.
		System.setProperty(PerformanceConstants.ELDATIX_TEST_PORTS_CHROME_DRIVER, "\"12002\"");
		// A new provider reads the properties just set: server 12000 from the capabilities, 12001
		// and 12002 from the properties.
		AppiumPortsConfiguration set = new AppiumPortsConfigurationProvider(caps).getAppiumPorts();
		assertEquals("12000 12001 12002", set.getAppiumServerPort() + " " + set.getBootstrapPort() + " " + set.getChromeDriverPort());
	}
}
