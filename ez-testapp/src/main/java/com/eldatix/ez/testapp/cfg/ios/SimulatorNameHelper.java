/*
 * Checks requested iOS simulator names against a fixed set of ten names taken from
 * IMobileDeviceName, and prints that set for messages. Both methods list the same ten constants,
 * so adding a device means editing both.
 */
package com.eldatix.ez.testapp.cfg.ios;

import com.eldatix.ez.testapp.capabilities.IMobileDeviceName;

/**
 * Helper class for checking the simulator name.
 */
public class SimulatorNameHelper {
	/**
	 * Matching is exact and case-sensitive through String.equals, with the constant on the left. A
	 * null name therefore yields false rather than an exception.
	 */
	public boolean isSupportedSimulatorName(String simulatorName) {
		return IMobileDeviceName.IPAD_2.getName().equals(simulatorName)
				|| IMobileDeviceName.IPAD_AIR.getName().equals(simulatorName)
				|| IMobileDeviceName.IPAD_RETINA.getName().equals(simulatorName)
				|| IMobileDeviceName.IPHONE_4S.getName().equals(simulatorName)
				|| IMobileDeviceName.IPHONE_5.getName().equals(simulatorName)
				|| IMobileDeviceName.IPHONE_5S.getName().equals(simulatorName)
				|| IMobileDeviceName.IPHONE_6.getName().equals(simulatorName)
				|| IMobileDeviceName.IPHONE_6_PLUS.getName().equals(simulatorName)
				|| IMobileDeviceName.IPAD_RESIZABLE.getName().equals(simulatorName)
				|| IMobileDeviceName.IPHONE_RESIZABLE.getName().equals(simulatorName);
	}


	/**
	 * Joins the ten names with the separator between them and none after the last, so "\n" prints
	 * one per line. The resizable entries come before the iPhone 6 entries here, unlike in the
	 * check above.
	 */
	public String getSupportedSimulatorNamesAsString(String separator) {
		return new StringBuilder(IMobileDeviceName.IPAD_2.getName()).append(separator)
				.append(IMobileDeviceName.IPAD_AIR.getName()).append(separator)
				.append(IMobileDeviceName.IPAD_RETINA.getName()).append(separator)
				.append(IMobileDeviceName.IPHONE_4S.getName()).append(separator)
				.append(IMobileDeviceName.IPHONE_5.getName()).append(separator)
				.append(IMobileDeviceName.IPHONE_5S.getName()).append(separator)
				.append(IMobileDeviceName.IPAD_RESIZABLE.getName()).append(separator)
				.append(IMobileDeviceName.IPHONE_RESIZABLE.getName()).append(separator)
				.append(IMobileDeviceName.IPHONE_6.getName()).append(separator)
				.append(IMobileDeviceName.IPHONE_6_PLUS.getName())
				.toString();
	}
}
