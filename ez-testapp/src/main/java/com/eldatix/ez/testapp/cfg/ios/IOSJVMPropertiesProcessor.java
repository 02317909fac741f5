/*
 * Fills iOS capabilities from JVM properties read through JVMHelper. The real device identifier
 * from the JVM is written as the udid capability first. If the capabilities then hold a udid,
 * processing stops. Otherwise a simulator name from the JVM is written as deviceName, but only
 * when SimulatorNameHelper accepts it. A missing or rejected name leaves deviceName as the test
 * set it, and the reason is logged.
 */
package com.eldatix.ez.testapp.cfg.ios;

import com.eldatix.ez.testapp.cfg.AbstractJVMPropertiesProcessor;
import com.eldatix.ez.testapp.cfg.CapabilitiesHelper;
import com.eldatix.ez.testapp.perf.common.JVMHelper;

import java.util.logging.Logger;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Processes JVM properties that are specific to iOS devices and simulators.
 */
public class IOSJVMPropertiesProcessor extends AbstractJVMPropertiesProcessor {
	private static final Logger logger = Logger.getLogger(IOSJVMPropertiesProcessor.class.getName());

	private final SimulatorNameHelper simulatorNameHelper;

	public IOSJVMPropertiesProcessor(JVMHelper jvmHelper,
			SimulatorNameHelper simulatorNameHelper) {
		super(jvmHelper);

		this.simulatorNameHelper = simulatorNameHelper;
	}

	@Override
	protected void doProcessJVMProperties(JVMHelper jvmHelper, DesiredCapabilities capabilities) {
		setCapabilityAsString(capabilities, "udid", jvmHelper.getRealDeviceIdentifierForTestExecution());

		CapabilitiesHelper capHelper = new CapabilitiesHelper(capabilities);
		
		// The check reads the capabilities, not the JVM value, so it sees whatever udid they hold
		// after the write above.
		if (capHelper.isSet("udid")) {
		  //If the udid has been set, then we do not have to set the simulator:
		  return;
		}
		
		setSimulatorName(capabilities, jvmHelper.getIOSSimulatorName());
	}

	private void setSimulatorName(DesiredCapabilities capabilities, String iosSimulatorName) {
		// A null name means the JVM property was absent, so deviceName is left untouched.
		if (iosSimulatorName == null) {
			logger.fine("iOS Simulator name not passed as JVM property. Will fall back to the value specified in test implementation.");
			return;
		}

		// A rejected name is only logged, with the full supported list printed one name per line,
		// and is never written.
		if (!simulatorNameHelper.isSupportedSimulatorName(iosSimulatorName)) {
			logger.warning(
					String.format(
							"The iOS Simulator name passed as JVM property [%s] is not supported. Will fall back to the value specified in test implementation.\nThe currently supported names are:\n%s",
							iosSimulatorName,
							simulatorNameHelper.getSupportedSimulatorNamesAsString("\n")));
			return;
		}

		setCapabilityAsString(capabilities, "deviceName", iosSimulatorName);
	}
}
