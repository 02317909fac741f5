/*
 * Checks the command the factory builds to launch the backend on Windows. cmd.exe /c runs
 * appium.bat from APPIUM_HOME's bin folder, followed by positional arguments: the log path, the
 * server, bootstrap and chromedriver ports, then the udid. The OS and the environment are given as
 * anonymous overrides, so the result does not depend on the machine running the test.
 */
package com.eldatix.ez.testapp.runtime.impl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.openqa.selenium.remote.DesiredCapabilities;

import com.eldatix.ez.testapp.cfg.AppiumPortsConfiguration;
import com.eldatix.ez.testapp.cfg.EnvironmentVariables;
import com.eldatix.ez.testapp.environment.OSTypeHelper;

public class AppiumCommandArgumentsFactoryTest {

	@Test
	public void onWindowsTheBatchFileGetsItsArgumentsByPosition() {
		DesiredCapabilities capabilities = new DesiredCapabilities();
		capabilities.setCapability("platformName", "iOS");
		capabilities.setCapability("udid", "0123456789abcdef");
		AppiumPortsConfiguration ports = new AppiumPortsConfiguration();
		ports.setAppiumServerPort(4723);
		ports.setBootstrapPort(4724);
		ports.setChromeDriverPort(9515);
		OSTypeHelper windows = new OSTypeHelper() {
			@Override
			public String getOSName() {
				// The factory takes the Windows form from this name.
				return "Windows 7";
			}
		};
		EnvironmentVariables env = new EnvironmentVariables() {
			@Override
			public String getEnvironmentVariable(String name) {
				// Every other variable reads as null.
				return "APPIUM_HOME".equals(name) ? "C:\\appium" : null;
			}
		};

		// The expected path is built with File.separator like the factory's, so the test holds on
		// any OS. The path is quoted because it is passed to cmd.exe.
		String bat = "\"C:\\appium" + File.separator + "bin" + File.separator + "appium.bat\"";
		// The log path is the "logs" folder argument joined with the fixed file name.
		String log = "logs" + File.separator + "ez-testapp-backend.log";
		// The ports appear in the order server 4723, bootstrap 4724, chromedriver 9515, with the
		// udid last. The platformName capability adds no argument.
		assertEquals(Arrays.asList("cmd.exe", "/c", bat, log, "4723", "4724", "9515", "0123456789abcdef"),
				new AppiumCommandArgumentsFactory(capabilities, windows, env, ports, "logs").createStartAppiumCommandArguments());
	}
}
