package com.eldatix.ez.testapp.runtime.impl;

import com.eldatix.ez.testapp.cfg.AbstractCapabilitiesBuilder;
import com.eldatix.ez.testapp.cfg.AppiumPortsConfiguration;
import com.eldatix.ez.testapp.cfg.ios.AvailablePortFinder;
import com.eldatix.ez.testapp.perf.common.JVMHelper;

/**
 * <p>
 * A helper class to provide / create Appium server, chrome driver and bootstrap ports necessary for the runtime. In particular, this class
 * provides the port configuration bean {@link AppiumPortsConfiguration} and its values for Appium server, bootstrap and chrome driver
 * ports. 
 * </p>
 */
public class AppiumPortsConfigurationProvider {
	
	private final AvailablePortFinder availablePortFinder;
	private final JVMHelper jvmHelper;
	private final AbstractCapabilitiesBuilder<?> capabilitiesBuilder;

	/**
	 * Recommended way to construct the helper class. Bootstrap and Chrome ports are initialized by a {@link AvailablePortFinder} instance
	 * unless set as JVM properties.
	 * @param capabilitiesBuilder Capabilities used to start the application & backend service
	 */
	public AppiumPortsConfigurationProvider(AbstractCapabilitiesBuilder<?> capabilitiesBuilder) {
		this(new AvailablePortFinder(), new JVMHelper(), capabilitiesBuilder);
	}

	/**
	 * Alternative constructor which can facilitate unit-testing.
	 * @param availablePortFinder Finder of free ports
	 * @param jvmHelper Source of the ports set as JVM properties
	 * @param capabilitiesBuilder Capabilities used to start the application
	 */
	AppiumPortsConfigurationProvider(AvailablePortFinder availablePortFinder, JVMHelper jvmHelper, AbstractCapabilitiesBuilder<?> capabilitiesBuilder) {
		this.availablePortFinder = availablePortFinder;
		this.jvmHelper = jvmHelper;
		this.capabilitiesBuilder = capabilitiesBuilder;
	}
	
	/**
	 * @return Returns a configuration instance carrying the port set for appium, chromedriver and bootstrap
	 */
	public AppiumPortsConfiguration getAppiumPorts() {
		// The order matters. The Appium port is fixed first and passed as reserved to the
		// bootstrap search, and both are then reserved for the chromedriver search, so ports found
		// by search never collide with the earlier ones.
		AppiumPortsConfiguration config = new AppiumPortsConfiguration();
		config.setAppiumServerPort(getAppiumPort());
		config.setBootstrapPort(getBootstrapPort(config.getAppiumServerPort()));
		config.setChromeDriverPort(getChromeDriverPort(config.getAppiumServerPort(), config.getBootstrapPort()));

		return config;
	}

	/**
	 * Get the port for Appium server. Picks the port number set in the capabilities builder or finds
	 * an available if user did not use any particular one.
	 * @return Appium port
	 */
	private int getAppiumPort() {
		// If user provides a non-zero (positive) port number use it. Otherwise, find an available port
		if (capabilitiesBuilder.getPort() > 0)
			return capabilitiesBuilder.getPort();

		// Reached when the builder port is zero or negative.
		return availablePortFinder.findAvailablePort();
	}

	/**
	 * Get the port for Bootstrap service that runs on the Android emulator or simulator. 
	 * Picks the port number set in JVM property or finds an available if user did not use any particular one.
	 * @return Bootstrap port
	 */
	private int getBootstrapPort(Integer... alreadyReservedPorts) {
		// A JVM property value takes precedence and is not checked against the reserved ports. A
		// non-numeric value throws NumberFormatException.
		if (jvmHelper.getBootstrapPort() != null)
			return Integer.parseInt(jvmHelper.getBootstrapPort());
		
		// Asks for exactly one free port that is not among the reserved ones, and takes it.
		return availablePortFinder.findAvailablePorts(1, alreadyReservedPorts).iterator().next();
	}

	/**
	 * Get the port for the Chrome driver. 
	 * Picks the port number set in JVM property or finds an available if user did not use any particular one.
	 * @return Chrome driver port
	 */
	private int getChromeDriverPort(Integer... alreadyReservedPorts) {
		// Same rule as the bootstrap port: the property wins, otherwise one free port that is not
		// reserved is used.
		if (jvmHelper.getChromeDriverPort() != null)
			return Integer.parseInt(jvmHelper.getChromeDriverPort());
		
		return availablePortFinder.findAvailablePorts(1, alreadyReservedPorts).iterator().next();
	}
	
}
