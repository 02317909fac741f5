/*
 * Turns the text of a "simctl list devices" listing into SimulatorDeviceInfo records. Lines are
 * scanned top to bottom, and each "-- iOS x.y --" header sets the version inherited by the device
 * lines after it. Lines matching neither pattern, such as other runtime headers, are skipped.
 * Their device lines still inherit the last iOS version seen.
 */
package com.eldatix.ez.testapp.runtime.preconditions.ios;

import java.util.Collection;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimctlOutputParser {

	/**
	 * Must match the whole line, with digits on each side of the dot. "-- iOS 9.3 --" gives "9.3",
	 * and "-- iOS 10.3 --" gives "10.3".
	 */
	private static final Pattern IOS_VERSION_PATTERN = Pattern.compile("-- iOS (\\d+\\.\\d+) --");
	/**
	 * Groups are the name before a parenthesised 8-4-4-4-12 UDID, the UDID, and the state in the
	 * final parentheses. For "  iPhone 6 (<udid>) (Shutdown)" the groups are "iPhone 6 ", the UDID
	 * and "Shutdown".
	 */
	private static final Pattern DEVICE_LINE_PATTERN = Pattern.compile("\\s*(.*)\\((\\S{8}-\\S{4}-\\S{4}-\\S{4}-\\S{12})\\)\\s\\((.*)\\)");

	public Collection<SimulatorDeviceInfo> parseSimulatorDevices(String simctlOutput) {

		String[] outputLines = simctlOutput.split("\n");
		Collection<SimulatorDeviceInfo> devices = new LinkedList<>();
		// A device line before any version header gets a null version, which never equals a target
		// version later.
		String iosVersion = null;

		for (String line : outputLines) {

			if (isVersionLine(line)) {
				iosVersion = parseIOSVersion(line);
			} else if (isDeviceLine(line)) {
				devices.add(parseDevice(line, iosVersion));
			}
		}

		return devices;
	}

	private String parseIOSVersion(String line) {
		Matcher matcher = IOS_VERSION_PATTERN.matcher(line);
		// The result of find() is not checked because isVersionLine already required the whole
		// line to match.
		matcher.find();
		return matcher.group(1);
	}

	private SimulatorDeviceInfo parseDevice(String line, String iosVersion) {
		Matcher matcher = DEVICE_LINE_PATTERN.matcher(line);
		matcher.find();
		// The name is trimmed because the greedy first group keeps the space before the UDID's
		// parenthesis.
		return new SimulatorDeviceInfo(iosVersion, matcher.group(1).trim(), matcher.group(2), matcher.group(3));
	}


	private boolean isDeviceLine(String line) {
		return matches(line,DEVICE_LINE_PATTERN);
	}

	private boolean isVersionLine(String line) {
		return matches(line,IOS_VERSION_PATTERN);
	}

	private boolean matches(String string, Pattern pattern) {
		// matches() demands that the whole line fit the pattern, so a header with surrounding text
		// is not a version line.
		return pattern.matcher(string).matches();		
	}

	public static class SimulatorDeviceInfo  {

		private final String iosVersion;
		private final String deviceName;
		private final String udid;
		private final String state;

		public SimulatorDeviceInfo(String iosVersion, String deviceName, String udid, String state) {
			this.iosVersion = iosVersion;
			this.deviceName = deviceName;
			this.udid = udid;
			this.state = state;
		}

		public String getIosVersion() {
			return iosVersion;
		}
		public String getDeviceName() {
			return deviceName;
		}
		public String getUdid() {
			return udid;
		}
		public String getState() {
			return state;
		}

	}


}
