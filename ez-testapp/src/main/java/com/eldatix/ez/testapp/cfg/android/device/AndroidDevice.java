/*
 * Holds one device entry with setter-filled fields. It tells an emulator from a real device by
 * whether the udid fits the emulator naming pattern.
 */
package com.eldatix.ez.testapp.cfg.android.device;

import java.util.regex.Pattern;

/**
 * An Android device as listed by 'adb devices': its udid and, for real devices, its platform version.
 */
public class AndroidDevice {

	/**
	 * adb names emulators after their console port, e.g. "emulator-5554".
	 */
	private static final Pattern EMULATOR_UDID_PATTERN = Pattern.compile("emulator-\\d+");

	private String udid;

	private String platformVersion;

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getPlatformVersion() {
		return platformVersion;
	}

	public void setPlatformVersion(String platformVersion) {
		this.platformVersion = platformVersion;
	}

	public boolean isRealDevice() {
		// A null udid fails the pattern check, so a device whose udid was never set counts as
		// real.
		return !isEmulatorUdid(udid);
	}

	public static boolean isEmulatorUdid(String udid) {
		// matches() requires the whole string to fit, so "emulator-5554x" or "myemulator-5554" are
		// not treated as emulators.
		return udid != null && EMULATOR_UDID_PATTERN.matcher(udid).matches();
	}
}
