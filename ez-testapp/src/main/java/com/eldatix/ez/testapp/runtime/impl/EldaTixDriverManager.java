package com.eldatix.ez.testapp.runtime.impl;

import com.eldatix.ez.testapp.cfg.AbstractCapabilitiesBuilder;
import com.eldatix.ez.testapp.cfg.AppiumPortsConfiguration;

import io.appium.java_client.AppiumDriver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * A driver manager used to connect to an already running EldaTix testing backend.
 * 
 *
 */
public class EldaTixDriverManager implements LMManager<RemoteWebDriver> {
	
	private static final Logger logger = Logger.getLogger(EldaTixDriverManager.class.getName());

	private static final String LOCALHOST = "localhost";
	
	private RemoteWebDriver driver;
	
	private final AbstractCapabilitiesBuilder<?> capabilitiesBuilder;
	
	private final AppiumPortsConfiguration appiumPorts;

	public EldaTixDriverManager(AbstractCapabilitiesBuilder<?> capabilitiesBuilder, 
			AppiumPortsConfiguration appiumPorts) {
		this.capabilitiesBuilder = capabilitiesBuilder;
		this.appiumPorts = appiumPorts;
	}

	/**
	 * Creates a Web Driver from the supplied Capabilities
	 * 
	 * @throws MalformedURLException when the Testing Backend URL is malformed.
	 */
	@Override
	public void start() throws Exception {
		driver = createWebDriver();
		// Rebuilds the same URL used in createWebDriver(), only for the log message.
		logger.info(String.format("WebDriver successfully connected to EldaTix testing backend [%s]", createEldatixBackendUrl()));
	}

	protected RemoteWebDriver createWebDriver() throws MalformedURLException {
		//determine the non-default port for the WebDriver manager also from the configuration
		URL driverURL = createEldatixBackendUrl();
		
		logger.info(String.format("Creating WebDriver on address [%s]", driverURL));
		return new AppiumDriver(driverURL, capabilitiesBuilder.getCapabilities());
	}

	protected URL createEldatixBackendUrl() throws MalformedURLException {
		return new URL(String.format("http://%s:%d/wd/hub", LOCALHOST, appiumPorts.getAppiumServerPort()));
	}

	@Override
	public void stop() {
		// A no-op when start() never ran or failed before the driver was assigned.
		if (driver != null) {
			driver.quit();
			logger.info("WebDriver successfully disconnected from EldaTix testing backend");
		}
	}

	@Override
	public RemoteWebDriver getManagedObject() {
		return driver;
	}
}
