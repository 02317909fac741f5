package com.eldatix.ez.testapp.runtime.impl;

import com.eldatix.ez.testapp.cfg.AbstractCapabilitiesBuilder;
import com.eldatix.ez.testapp.environment.TestAppEnvironment;
import com.eldatix.ez.testapp.perf.common.JVMHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * <p>
 * A class that updates the capabilities with the Appium server port and the Android device UDID configured by JVM arguments
 * before starting the delegate.
 * </p>
 */
public class ConfigurePerformanceEngineSettingsLMManager extends DelegatingLMManager<RemoteWebDriver> {
	private final Logger logger = Logger.getLogger(ConfigurePerformanceEngineSettingsLMManager.class.getName());

	private JVMHelper jvmHelper;
	private AbstractCapabilitiesBuilder<?> capabilitiesBuilder;
	
	
	/**
	 * @param delegate Next LMManager in the pipeline
	 * @param jvmHelper JVM helper with necessary information to configure the runtime
	 * @param capabilitiesBuilder Desired capabilities builder for this test execution run
	 */
	public ConfigurePerformanceEngineSettingsLMManager(LMManager<RemoteWebDriver> delegate, 
			JVMHelper jvmHelper, AbstractCapabilitiesBuilder<?> capabilitiesBuilder) {
		super(delegate);
		
		this.jvmHelper = jvmHelper;
		this.capabilitiesBuilder = capabilitiesBuilder;
	}

	@Override
	public void start() throws Exception {
		// Both updates run before super.start(), so every inner manager starts with the adjusted
		// capabilities.
		updateAppiumServerPort();
		updateDeviceUdid();
		
		super.start();
	}

	private void updateAppiumServerPort() {
		// Update desired capabilities as configured by the eldatix.test.execution.ports.appium.server JVM argument
    	String appiumServerPortFromJVMArgs = jvmHelper.getAppiumServerPort();
		// Integer.parseInt also throws NumberFormatException for null. An absent property
		// therefore lands in the catch block and the existing port is kept.
		try {
			if (logger.isLoggable(Level.INFO))
				logger.info(String.format("Setting appium server port as configured by JVM argument [%s] to [%s]", 
						"eldatix.test.execution.ports.appium.server", appiumServerPortFromJVMArgs));
			
			capabilitiesBuilder.setPort(Integer.parseInt(appiumServerPortFromJVMArgs));
		}
		catch(NumberFormatException e) {
			if (logger.isLoggable(Level.FINE)) 
				logger.fine(String.format("Appium server port in environment is %s and cannot be parsed. " +
					"Preserving the port as is in the capabilities", appiumServerPortFromJVMArgs));
		}
	}

	
	private void updateDeviceUdid() {
		// The UDID override applies to Android apps only; other app types keep their capabilities
		// unchanged.
		if (new TestAppEnvironment(capabilitiesBuilder.getCapabilities()).isAndroidApplication()) {
			updateAndroidDeviceUdid();
		}
	}

	private void updateAndroidDeviceUdid() {
		String deviceUdid = jvmHelper.getAndroidDeviceUdid();
		if (deviceUdid != null) {
			if (logger.isLoggable(Level.INFO))
				logger.info(String.format("Setting Android device UDID as configured by JVM argument [%s] to [%s]; " +
					"also, unsetting the 'avd' capability", "eldatix.test.execution.device.android.udid", deviceUdid));
			
			// A UDID from the JVM argument replaces any UDID already set in the builder.
			capabilitiesBuilder.setUdid(deviceUdid);
			
			// Unset avd capability when setting UDID
			capabilitiesBuilder.getCapabilities().setCapability("avd", (String)null);
		}
	}

}
