package com.eldatix.ez.testapp.cfg.android;

import com.eldatix.ez.testapp.capabilities.AutomationName;
import com.eldatix.ez.testapp.capabilities.BrowserName;
import com.eldatix.ez.testapp.capabilities.IMobileDeviceName;
import com.eldatix.ez.testapp.capabilities.IMobilePlatformVersion;
import com.eldatix.ez.testapp.capabilities.PlatformName;
import com.eldatix.ez.testapp.cfg.AbstractCapabilitiesBuilder;
import com.eldatix.ez.testapp.cfg.EnvironmentVariables;
import com.eldatix.ez.testapp.cfg.MissingEnvironmentVariableException;
import com.eldatix.ez.testapp.cfg.android.device.AndroidDevice;
import com.eldatix.ez.testapp.cfg.android.device.AndroidRealDevicesFinder;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Every static factory starts from createBuilder's Android defaults: platform Android, no browser,
 * the emulator device name and Appium automation. App, udid, avd, platform version or URL are then
 * layered on top.
 */
public class AndroidCapabilitiesBuilder extends AbstractCapabilitiesBuilder<AndroidCapabilitiesBuilder> {
	private static final Logger logger = Logger.getLogger(AndroidCapabilitiesBuilder.class.getName());
	
	/**
	 * Static, mutable and package-visible. Every factory that picks a connected real device uses
	 * this one shared instance.
	 */
	static AndroidRealDevicesFinder realDevicesFinder = new AndroidRealDevicesFinder();	

	/**
	 * @param app The file containing Android application to test
	 *
	 * @return {@link AndroidCapabilitiesBuilder} object that allows
	 *         further configuring Android capabilities for use with Android Emulator
	 */
	public static AndroidCapabilitiesBuilder createEmulatorBuilder(File app) {
		return createEmulatorBuilder(app, null);
	}

	/**
	 * @param app The file containing Android application to test
	 * @param avd The name of Android Virtual Device to run the test against
	 *
	 * @return {@link AndroidCapabilitiesBuilder} object that allows
	 *         further configuring Android capabilities for use with Android Emulator
	 */
	public static AndroidCapabilitiesBuilder createEmulatorBuilder(File app, String avd) {
		return createEmulatorBuilder(app, null, avd);
	}

	/**
	 * @param app The file containing Android application to test
	 * @param platformVersion The value of Android platform to run the test against
	 * @param avd The name of Android Virtual Device to run the test against
	 *
	 * @return {@link AndroidCapabilitiesBuilder} object that allows
	 *         further configuring Android capabilities for use with Android Emulator
	 */
	public static AndroidCapabilitiesBuilder createEmulatorBuilder(File app, IMobilePlatformVersion platformVersion, String avd) {
		AndroidCapabilitiesBuilder builder = createBuilder()
				.setLocalApp(app);
		return augmentEmulatorBuilder(builder, platformVersion, avd);
	}

	/**
	 * @param app The file containing Android application to test
	 * @param udid Device UDID to run the tests against
	 *
	 * @return {@link AndroidCapabilitiesBuilder} object that allows
	 *         further configuring Android capabilities for use with real Android Device
	 */
	public static AndroidCapabilitiesBuilder createDeviceBuilder(File app, String udid) {
		AndroidCapabilitiesBuilder builder = createBuilder()
				.setLocalApp(app);
		// A null udid becomes "" here, so setUdid never receives null.
		return builder.setUdid((udid == null) ? "" : udid);
	}

	/**
	 * @param app The file containing Android application to test
	 * @param udid Device UDID to run the tests against
	 * @param platformVersion Android OS version to run the tests against
	 *
	 * @return {@link AndroidCapabilitiesBuilder} object that allows configuring Android capabilities
	 *         for use with real Android Device
	 */
	public static AndroidCapabilitiesBuilder createDeviceBuilder(File app, String udid, String platformVersion) {
		AndroidCapabilitiesBuilder builder = createBuilder()
				.setLocalApp(app);
		// This takes a raw string rather than an IMobilePlatformVersion, so it can carry whatever
		// version a connected device reports. A null value is passed on unchanged.
		builder.setGenericStringCapability("platformVersion", platformVersion);
		return builder.setUdid((udid == null) ? "" : udid);
	}

	/**
	 * @return {@link AndroidCapabilitiesBuilder} object that allows
	 *         further configuring Android capabilities that can be used to run web tests
	 *         in mobile browsers in Android Emulator
	 */
	public static AndroidCapabilitiesBuilder createEmulatorWebTestingBuilder() {
		// The cast is required: a bare null would match both single-argument overloads, the String
		// one and the IMobilePlatformVersion one.
		return createEmulatorWebTestingBuilder((String)null);
	}

	/**
	 * @param avd The name of Android Virtual Device to run the test against
	 * @return {@link AndroidCapabilitiesBuilder} object that allows
	 *         further configuring Android capabilities that can be used to run web tests
	 *         in mobile browsers in Android Emulator
	 */
	public static AndroidCapabilitiesBuilder createEmulatorWebTestingBuilder(String avd) {
		return createEmulatorWebTestingBuilder(null, avd);
	}

    /**
     * @param platformVersion The value of Android platform to run the test against
     * @return {@link AndroidCapabilitiesBuilder} object that allows
	 *         further configuring Android capabilities that can be used to run web tests
	 *         in mobile browsers in Android Emulator
     */
    public static AndroidCapabilitiesBuilder createEmulatorWebTestingBuilder(IMobilePlatformVersion platformVersion) {
    	return createEmulatorWebTestingBuilder(platformVersion, null);
    }

	/**
	 * @param platformVersion The value of Android platform to run the test against
	 * @param avd The name of Android Virtual Device to run the test against
	 * @return {@link AndroidCapabilitiesBuilder} object that allows
	 *         further configuring Android capabilities that can be used to run web tests
	 *         in mobile browsers in Android Emulator
	 */
	public static AndroidCapabilitiesBuilder createEmulatorWebTestingBuilder(
				IMobilePlatformVersion platformVersion,	String avd) {
		AndroidCapabilitiesBuilder builder = createWebTestingBuilder();
		return augmentEmulatorBuilder(builder, platformVersion, avd);
	}

	/**
	 * @param webAppUrl url of the web application to test
	 * @return {@link AndroidCapabilitiesBuilder} object that allows
	 *         further configuring Android capabilities that can be used to run web tests
	 *         in mobile browsers in Android Emulator
	 */
	public static AndroidCapabilitiesBuilder createEmulatorWebTestingBuilderWithUrl(String webAppUrl) {
		AndroidCapabilitiesBuilder builder = createWebTestingBuilder();
		return augmentEmulatorBuilder(builder, null, null, webAppUrl);
	}


    /**
     * @param platformVersion The value of Android platform to run the test against
     * @param webAppUrl url of the web application to test
     * @return {@link AndroidCapabilitiesBuilder} object that allows
	 *         further configuring Android capabilities that can be used to run web tests
	 *         in mobile browsers in Android Emulator
     */
	public static AndroidCapabilitiesBuilder createEmulatorWebTestingBuilderWithUrl(
				IMobilePlatformVersion platformVersion, String webAppUrl) {
		AndroidCapabilitiesBuilder builder = createWebTestingBuilder();
		return augmentEmulatorBuilder(builder, platformVersion, null, webAppUrl);
	}

	/**
	 * @param platformVersion The value of Android platform to run the test against
	 * @param avd The name of Android Virtual Device to run the test against
	 * @param webAppUrl url of the web application to test
	 * @return {@link AndroidCapabilitiesBuilder} object that allows
	 *         further configuring Android capabilities that can be used to run web tests
	 *         in mobile browsers in Android Emulator
	 */
	public static AndroidCapabilitiesBuilder createEmulatorWebTestingBuilderWithUrl(
				IMobilePlatformVersion platformVersion, String avd, String webAppUrl) {
		AndroidCapabilitiesBuilder builder = createWebTestingBuilder();
		return augmentEmulatorBuilder(builder, platformVersion, avd, webAppUrl);
	}

	private static AndroidCapabilitiesBuilder augmentEmulatorBuilder(
				AndroidCapabilitiesBuilder builder,
				IMobilePlatformVersion platformVersion,
				String avd, String webAppUrl) {
		// Each null argument leaves the corresponding value unset, which lets every emulator
		// overload share this one path.
		if (platformVersion != null) {
			builder.setPlatformVersion(platformVersion);
		}
		if (avd != null) {
			builder.setAvd(avd);
		}
		if (webAppUrl != null) {
			builder.setUrl(webAppUrl);
		}
		return builder;
	}

	private static AndroidCapabilitiesBuilder augmentEmulatorBuilder(AndroidCapabilitiesBuilder builder, IMobilePlatformVersion platformVersion, String avd) {
		return augmentEmulatorBuilder(builder, platformVersion, avd, null);
	}

	/**
	 * @return {@link AndroidCapabilitiesBuilder} object that allows
	 *         further configuring Android capabilities that can be used to run web tests
	 *         in mobile browsers in real Android device
	 */
	public static AndroidCapabilitiesBuilder createDeviceWebTestingBuilder() {
		return createDeviceWebTestingBuilder(null);
	}

	/**
	 * @param udid Device UDID to run the tests against
	 * @return {@link AndroidCapabilitiesBuilder} object that allows
	 *         further configuring Android capabilities that can be used to run web tests
	 *         in mobile browsers in real Android device
	 */
	public static AndroidCapabilitiesBuilder createDeviceWebTestingBuilder(String udid) {
		AndroidCapabilitiesBuilder builder = createWebTestingBuilder();
		// As with createDeviceBuilder, a null udid is passed on as "".
		return builder.setUdid((udid == null) ? "" : udid);
	}

	/**
	 * @param webAppUrl url of the web application to test
	 * @return {@link AndroidCapabilitiesBuilder} object that allows
	 *         further configuring Android capabilities that can be used to run web tests
	 *         in mobile browsers in real Android device
	 */
	public static AndroidCapabilitiesBuilder createDeviceWebTestingBuilderWithUrl(String webAppUrl) {
		AndroidCapabilitiesBuilder builder = createWebTestingBuilder();
		// A null URL is skipped, so the builder is returned exactly as createWebTestingBuilder
		// made it.
		if (webAppUrl != null) {
			builder.setUrl(webAppUrl);
		}
		return builder;
	}

	private static AndroidCapabilitiesBuilder createWebTestingBuilder() {
		// This sets the Android browser in place of the BrowserName.NONE default from
		// createBuilder.
		return createBuilder()
				.setBrowserName(BrowserName.ANDROID_BROWSER);
	}

	private static AndroidCapabilitiesBuilder createBuilder() {
		// The device name is the emulator one even for real-device builders. No factory in this
		// class replaces it; real devices only add a udid and, where known, a platform version.
		return new AndroidCapabilitiesBuilder(new DesiredCapabilities())
				.setPlatformName(PlatformName.ANDROID)
				.setBrowserName(BrowserName.NONE)
				.setDeviceName(IMobileDeviceName.ANDROID_EMULATOR)
				.setAutomationName(AutomationName.APPIUM);
	}

	/**
	 * Protected, so instances come only from the static factories or from subclasses.
	 */
	protected AndroidCapabilitiesBuilder(DesiredCapabilities capabilities) {
		super(capabilities);
	}

	/**
	 * @param avd the name of AVD to use with the Emulator
	 * @return the {@link AndroidCapabilitiesBuilder} instance
	 */
	public AndroidCapabilitiesBuilder setAvd(String avd) {
		return setGenericStringCapability("avd", avd);
	}

	/**
	 * Creates Android Capabilities builder that will be used to run tests on Real Device or Emulator.
	 *
	 * If Real Device is connected to system it will be used as platform under test otherwise Emulator will be used.
	 * Note: environment variable {@code REAL_DEVICE_IDENTIFIER} can be pointed to the real device identifier, for ex.
	 * {@code mvn clean test -DREAL_DEVICE_IDENTIFIER=DEVICE_SERIAL} or told to pick device automatically by
	 * {@code mvn clean test -DREAL_DEVICE_IDENTIFIER=auto}.
	 *
	 * @param apk  - file with the package to test
	 *
	 * @return {@link AndroidCapabilitiesBuilder} object that allows further configuring Android capabilities
	 *         for use with real Android Device or Emulator.
	 */
	public static AndroidCapabilitiesBuilder createRealDeviceOrEmulatorBuilder(File apk) throws MissingEnvironmentVariableException {
		// A null value, meaning the variable is unset, is handled the same as "auto".
		final String deviceSerialEnvVar = new EnvironmentVariables().getEnvironmentVariable("REAL_DEVICE_IDENTIFIER");
		return createRealDeviceOrEmulatorBuilder(apk, deviceSerialEnvVar);
	}

	public static AndroidCapabilitiesBuilder createRealDeviceOrEmulatorBuilder(File apk, String deviceSerialEnvVar) throws MissingEnvironmentVariableException {
		// Any identifier other than "auto" is used directly as the udid, and no device lookup
		// happens. Both null and "auto" go on to search for a connected device.
		if (deviceSerialEnvVar != null && !deviceSerialEnvVar.equals("auto")) {
			return createDeviceBuilder(apk, deviceSerialEnvVar);
		}

		// With several devices connected, the first element of the set is taken. Which one that is
		// depends on the set's iteration order.
		AndroidDevice realConnectedDevice = pickConnectedRealDevice();
		if (realConnectedDevice != null) {
			return createDeviceBuilder(apk, realConnectedDevice.getUdid(), realConnectedDevice.getPlatformVersion());
		}

		// If no device is found, or the lookup fails, this falls back to an emulator without avd
		// or platform version.
		return createEmulatorBuilder(apk);
	}


	/**
	 * Never throws MissingEnvironmentVariableException. Instead it logs a warning with the
	 * variable name and returns null, so callers must check for null.
	 */
	public static AndroidCapabilitiesBuilder createAndroidCapabilitiesBuilder(File apk) {
		try {
			return createRealDeviceOrEmulatorBuilder(apk);
		} catch (MissingEnvironmentVariableException e) {
			Logger.getLogger(AndroidCapabilitiesBuilder.class.getName()).log(Level.WARNING, String.format("%s is not set! Execution cannot continue!", e.getEnvVariableName()));
		}
		return null;
	}

	/**
	 * An IOException from device discovery is logged at SEVERE and treated as "no device", which
	 * leads to the emulator fallback.
	 */
	private static AndroidDevice pickConnectedRealDevice() {
		try {
			Set<AndroidDevice> connectedDevices = realDevicesFinder.getConnectedDevices();
			return connectedDevices.isEmpty() ? null : connectedDevices.iterator().next();
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
	}
}
