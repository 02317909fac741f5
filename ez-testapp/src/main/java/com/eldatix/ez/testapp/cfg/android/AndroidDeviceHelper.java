package com.eldatix.ez.testapp.cfg.android;

import com.eldatix.ez.testapp.cfg.android.device.AndroidDevice;
import com.eldatix.ez.testapp.cfg.android.device.AndroidDevicesFinder;

import java.io.IOException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves an "auto" device choice to a concrete udid. On failure it returns null rather than
 * throwing, so callers can fall back to the test's own configuration.
 */
public class AndroidDeviceHelper {

	private static final Logger logger = Logger.getLogger(AndroidDeviceHelper.class.getName());

	private final AndroidDevicesFinder androidDevicesFinder;

	public AndroidDeviceHelper(AndroidDevicesFinder androidDevicesFinder) {
		this.androidDevicesFinder = androidDevicesFinder;
	}

	/**
	 * Returns the udid of the first real device connected to the machine, as
	 * reported by the devices finder.
	 * 
	 * @return the udid of the first real connected device, or null in case not
	 *         found
	 */
	public String getFirstConnectedRealDevice() {
		Set<AndroidDevice> realDevices;
		try {
			realDevices = androidDevicesFinder.getConnectedDevices();
			// "First" means whatever the finder's set yields first. With several devices
			// connected, the chosen one depends on that set's iteration order.
			return realDevices.isEmpty() ? null : realDevices.iterator().next().getUdid();
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
	}

}
