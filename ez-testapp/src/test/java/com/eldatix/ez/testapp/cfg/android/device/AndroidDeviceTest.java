/*
 * Checks how AndroidDevice tells emulator udids from real ones: only a udid that starts with the
 * adb emulator prefix and has something after it counts as an emulator, so an empty string, the
 * bare prefix and a name that merely contains it do not.
 */
package com.eldatix.ez.testapp.cfg.android.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AndroidDeviceTest {

	private static AndroidDevice device(String udid) {
		AndroidDevice device = new AndroidDevice();
		device.setUdid(udid);
		return device;
	}

	@Test
	public void adbEmulatorNamesAreNotRealDevices() {
		assertFalse(device("emulator-5554").isRealDevice());
		assertTrue(device("0123456789ABCDEF").isRealDevice());
		assertTrue(device("my-emulator-5554").isRealDevice());
		assertFalse(AndroidDevice.isEmulatorUdid(""));
		assertFalse(AndroidDevice.isEmulatorUdid("emulator-"));
	}
}
