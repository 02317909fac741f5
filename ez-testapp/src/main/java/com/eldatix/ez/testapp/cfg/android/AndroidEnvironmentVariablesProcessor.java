/*
 * Copies Android run settings from environment variables into Selenium desired capabilities: app
 * path, platform version, device udid and web app URL. doProcessEnvironmentVariables reads each
 * variable and hands it to its own setter. A missing or rejected value is only logged, and the
 * capability keeps whatever the test implementation set. The platform version is checked by the
 * injected platform helper. A device identifier of "auto" is resolved through the device helper to
 * the udid of the first connected real device.
 */
package com.eldatix.ez.testapp.cfg.android;

import com.eldatix.ez.testapp.cfg.AbstractEnvironmentVariablesProcessor;
import com.eldatix.ez.testapp.cfg.EnvironmentVariables;
import com.eldatix.ez.testapp.cfg.MissingEnvironmentVariableException;
import com.eldatix.ez.testapp.cfg.MobilePlatformHelper;
import com.eldatix.ez.testapp.cfg.MobilePlatformHelperProvider;
import com.eldatix.ez.testapp.cfg.android.device.AndroidRealDevicesFinder;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.remote.DesiredCapabilities;

public class AndroidEnvironmentVariablesProcessor extends AbstractEnvironmentVariablesProcessor {

	private static final Logger logger = Logger.getLogger(AndroidEnvironmentVariablesProcessor.class.getName());

	public final static String ANDROID_SDK = "ANDROID_SDK";

	private final AndroidDeviceHelper androidDeviceHelper;
	private final MobilePlatformHelper platformHelper;

	public AndroidEnvironmentVariablesProcessor() {
		// The default constructor wires the real-device finder and the Android platform helper.
		// The second constructor lets both be supplied from outside, for example as test doubles.
		this(new AndroidDeviceHelper(new AndroidRealDevicesFinder()), new MobilePlatformHelperProvider().getAndroidPlatformHelper());
	}

	public AndroidEnvironmentVariablesProcessor(AndroidDeviceHelper androidDeviceHelper, MobilePlatformHelper platformHelper) {
		this.androidDeviceHelper = androidDeviceHelper;
		this.platformHelper = platformHelper;
	}

	@Override
	protected void doProcessEnvironmentVariables(final DesiredCapabilities capabilities, EnvironmentVariables environmentVariables)
		throws MissingEnvironmentVariableException {
		// Each setter decides on its own whether its value is usable, so one absent variable does
		// not stop the others from being applied.
		this.setAppPath(capabilities, environmentVariables.getEnvironmentVariable("APP_PATH"));
		this.setDeviceTargetPlatform(capabilities, environmentVariables.getEnvironmentVariable(ANDROID_SDK));
		this.setDeviceSerialNumber(capabilities, environmentVariables.getEnvironmentVariable("REAL_DEVICE_IDENTIFIER"));
		this.setWebAppUrl(capabilities, environmentVariables.getEnvironmentVariable("WEB_APP_URL"));
	}

	private void setDeviceTargetPlatform(DesiredCapabilities capabilities, final String platformVersion) {
		// An unset variable arrives as null, which means the test implementation's platformVersion
		// capability stays as it is.
		if (platformVersion == null) {
			logger.log(Level.INFO, "No runtime parametrization '" + ANDROID_SDK + "' for Android API Level compliance found.");
			logger.log(Level.INFO, "Fallback to configuration defined in test implementation.");
			return;
		}

		// Which versions are valid is decided by the platform helper, not here. A rejected value
		// is logged as a warning and ignored rather than failing the run.
		if (!platformHelper.isSupportedPlatformVersion(platformVersion)) {
			logger.warning(logMsg("Invalid value in runtime parameter '" + ANDROID_SDK + "' found:", platformVersion));
			logger.log(Level.WARNING, "Fallback to configuration defined in test implementation.");
			return;
		}

		capabilities.setCapability("platformVersion", platformVersion);
		logger.info(String.format("[Android %s API level] compliance set by runtime parameter '%s'", platformVersion, ANDROID_SDK));
	}

	private void setDeviceSerialNumber(final DesiredCapabilities capabilities, String androidDeviceSerial) throws MissingEnvironmentVariableException {
		// A value made only of whitespace, such as "  ", is handled the same as an absent
		// variable.
		if (androidDeviceSerial == null || androidDeviceSerial.trim().length() == 0) {
			logger.log(Level.INFO, "No runtime parametrization 'REAL_DEVICE_IDENTIFIER'"
				+ " for executing tests on a concrete android device found.");
			logger.log(Level.INFO, "Fallback to configuration defined in test implementation.");
			return;
		}
		// if the device serial is set to auto we will find the serial of the first connected device
		if (androidDeviceSerial.equals("auto")) {
			logger.log(Level.INFO, "Detected 'auto' mode for 'REAL_DEVICE_IDENTIFIER'");
			logger.log(Level.INFO, "Finding the udid of a real device connected to the machine...");
			// The helper returns null both when no device is connected and when listing the
			// devices fails, so either case leads to the fallback below.
			androidDeviceSerial = androidDeviceHelper.getFirstConnectedRealDevice();
			if (androidDeviceSerial == null) {
				logger.log(Level.INFO, "No real devices connected to the machine.");
				logger.log(Level.INFO, "Fallback to configuration defined in test implementation.");
				return;
			} else {
				logger.log(Level.INFO, "Udid of a real device '" + androidDeviceSerial + "' will be used...");
			}
		}
		// Reached with either the literal identifier taken from the variable or the udid found in
		// auto mode.
		capabilities.setCapability("udid", androidDeviceSerial);
		logger.info(logMsg("Test execution on android device with id: " + androidDeviceSerial, " set by runtime parameter 'REAL_DEVICE_IDENTIFIER'"));
	}

}
