/*
 * Sets the Android "udid" capability from the real-device identifier that the JVM helper reports
 * for the test run. The value "auto" is replaced by the udid of the first connected real device.
 * If no such device is found, the method returns without touching the capability, so the test
 * implementation's choice stays.
 */
package com.eldatix.ez.testapp.cfg.android;

import com.eldatix.ez.testapp.cfg.AbstractJVMPropertiesProcessor;
import com.eldatix.ez.testapp.perf.common.JVMHelper;

import java.util.logging.Logger;

import org.openqa.selenium.remote.DesiredCapabilities;

public class AndroidJVMPropertiesProcessor extends AbstractJVMPropertiesProcessor {

	private static final Logger logger = Logger.getLogger(AndroidJVMPropertiesProcessor.class.getName());

	private AndroidDeviceHelper androidDeviceHelper;

	public AndroidJVMPropertiesProcessor(JVMHelper jvmHelper, AndroidDeviceHelper androidDeviceHelper) {
		super(jvmHelper);
		this.androidDeviceHelper = androidDeviceHelper;
	}

	@Override
	protected void doProcessJVMProperties(final JVMHelper jvmHelper, final DesiredCapabilities capabilities) {
		// The identifier comes from jvmHelper; the comparison below is written as
		// "auto".equals(udid), so a null identifier does not throw there.
		this.setDeviceSerialNumber(capabilities, jvmHelper.getRealDeviceIdentifierForTestExecution());
	}

	private void setDeviceSerialNumber(final DesiredCapabilities capabilities, String androidDeviceSerial) {
		String udid = androidDeviceSerial;
		
		// if the device serial is set to auto we will find the serial of the first connected device
		if ("auto".equals(udid)) {
			logger
				.info("Detected 'auto' mode for Android device UDID. Finding the UDID of a physical device connected to the machine...");
			// The helper returns null when no device is connected or when listing the devices
			// failed.
			udid = androidDeviceHelper.getFirstConnectedRealDevice();
			if (udid == null) {
				logger
					.warning("No real devices connected to the machine. Will fall back to UDID specified in test implementation, but test will most likely not run as expected.");
				return;
			}
		}
		// Any value other than "auto", including null, is passed on unchanged.
		setCapabilityAsString(capabilities, "udid", udid);
	}

}
