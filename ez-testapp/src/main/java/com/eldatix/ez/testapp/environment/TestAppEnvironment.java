package com.eldatix.ez.testapp.environment;

import com.eldatix.ez.testapp.capabilities.PlatformName;
import com.eldatix.ez.testapp.cfg.CapabilitiesHelper;
import com.eldatix.ez.testapp.cfg.android.device.AndroidDevice;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * This class encapsulates the properties of the environment in which the currently executing test app
 * is running. For instance, it will provide information on the platform, the version running, the device
 * etc.
 */
public class TestAppEnvironment {

	/**
	 * All getters read from this object at call time, so they reflect later changes to it.
	 */
	private final Capabilities capabilities;

	/**
	 * Constructor.
	 * 
	 * Takes the capabilities from the provided {@link RemoteWebDriver}.
	 * 
	 * @param driver the driver whose capabilities are used
	 */
	public TestAppEnvironment(RemoteWebDriver driver) {
	  // Uses the capabilities the driver reports once, at construction.
	  this(driver.getCapabilities());
	}

      /**
       * Constructor.
       * 
       * Uses the provided capabilities.
       * 
       * @param capabilities the capabilities describing the environment
       */
      public TestAppEnvironment(Capabilities capabilities) {
        this.capabilities = capabilities;
      }

	/**
	 * Exact match on the platformName capability. A missing value makes both this and
	 * isIOSApplication return false.
	 */
	public boolean isAndroidApplication() {
		return PlatformName.ANDROID.getName().equals(getPlatformName());
	}

	public boolean isIOSApplication() {
		return PlatformName.IOS.getName().equals(getPlatformName());
	}

	public String getPlatformName() {
		return capabilitiesHelper().getAsString("platformName");
	}

	public String getPlatformVersion() {
		return capabilitiesHelper().getAsString("platformVersion");
	}

	public String getDeviceName() {
		return capabilitiesHelper().getAsString("deviceName");
	}

	/**
	 * A new helper on every call, so nothing is cached between reads.
	 */
	private CapabilitiesHelper capabilitiesHelper() {
		return new CapabilitiesHelper(capabilities);
	}

	/**
	 * Without a udid capability the test is taken to run on an emulator or simulator. On Android,
	 * a udid that the emulator check recognises also counts as not real.
	 */
	public boolean isRunningOnRealDevice() {
		String deviceUdid = capabilitiesHelper().getAsString("udid");

		if (deviceUdid == null) {
			return false;
		}

		if (isAndroidApplication()) {
			return !AndroidDevice.isEmulatorUdid(deviceUdid);
		}

		// If the test is running on an iOS platform, then we will assume that all devices are real. We do not know how to differentiate between
		// simulator UDID and device UDID at this point.
		return true;
	}
}
