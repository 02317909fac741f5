/*
 * Narrows the parent finder's adb device list to the entries whose isRealDevice returns true. For
 * each of those it runs "adb -s <udid> shell getprop ro.build.version.release" to fill in the
 * platform version on the device object itself. The queries run one after another, and an
 * IOException from any of them propagates and discards the devices gathered so far.
 */
package com.eldatix.ez.testapp.cfg.android.device;

import com.eldatix.ez.testapp.environment.PlatformVersionParser;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.io.IOUtils;

/**
 * Keep in mind that this Finder will find only REAL Devices connected to Host PC!!!
 */
public class AndroidRealDevicesFinder extends AndroidDevicesFinder {
	
	@Override
	public Set<AndroidDevice> getConnectedDevices() throws IOException {
		Set<AndroidDevice> allConnectedDevices = super.getConnectedDevices();
		Set<AndroidDevice> result = new HashSet<AndroidDevice>();

		for(AndroidDevice d : allConnectedDevices) {
			if(d.isRealDevice()) {
				setRealDevicePlatformVersion(d);
				result.add(d);
			}
		}

		return result;
	}

	private void setRealDevicePlatformVersion(AndroidDevice device) throws IOException {
		Process adbGetRealDevicePlatformVersionProcess = processExecutor.syncExecOsProcess(Arrays.asList(getAdbPath(), "-s", device.getUdid(),
				"shell", "getprop", "ro.build.version.release"));
		// The parser's returned set is always empty and is ignored; its only effect is the
		// setPlatformVersion call on the passed device.
		new AdbRealDevicePlatformVersionOutputParser().parseAdbDevicesOutput(IOUtils.toString(adbGetRealDevicePlatformVersionProcess
				.getInputStream()), device);

	}

	private static class AdbRealDevicePlatformVersionOutputParser {
		Set<AndroidDevice> parseAdbDevicesOutput(String adbRealDevicesPlatformVersionOutput, AndroidDevice realDevice) {
			Set<AndroidDevice> result = new HashSet<AndroidDevice>();
			// Every line that matches overwrites the version, so the last matching line wins. If
			// no line matches, the version stays unset.
			for (String outputLine : adbRealDevicesPlatformVersionOutput.split("\n")) {
				// Trimming strips a trailing \r and spaces, which the whole-line matches() call
				// would otherwise reject.
				outputLine = outputLine.trim();
				Matcher lineMatcher = PlatformVersionParser.VERSION_PATTERN.matcher(outputLine);
				if (lineMatcher.matches()) {
					realDevice.setPlatformVersion(lineMatcher.group(0).trim());
				}
			}
			return result;
		}
	}
}
