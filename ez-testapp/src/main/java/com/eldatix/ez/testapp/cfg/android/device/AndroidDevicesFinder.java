/*
 * Runs adb with the single argument "devices", reads its standard output into one string and turns
 * each line of the form "<id> device" into an AndroidDevice that carries only that id. The adb
 * path comes from an injected path provider and the command is started through a ProcessExecutor.
 * Subclasses reuse both through the protected executor field and getAdbPath. The nested parser
 * holds no state and is created anew for each call.
 */
package com.eldatix.ez.testapp.cfg.android.device;

import com.eldatix.ez.testapp.perf.paths.AndroidToolPathProviderFactory;
import com.eldatix.ez.testapp.perf.paths.IAndroidToolPathProvider;
import com.eldatix.ez.testapp.runtime.process.ProcessExecutor;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * Finds Android devices listed by 'adb devices'.
 */
public class AndroidDevicesFinder {

	private final IAndroidToolPathProvider androidToolPathProvider;
	protected final ProcessExecutor processExecutor;

	public AndroidDevicesFinder() {
		this(new AndroidToolPathProviderFactory().createPathProvider(), new ProcessExecutor());
	}

	AndroidDevicesFinder(IAndroidToolPathProvider androidToolPathProvider, ProcessExecutor processExecutor) {
		this.androidToolPathProvider = androidToolPathProvider;
		this.processExecutor = processExecutor;
	}

	public Set<AndroidDevice> getConnectedDevices() throws IOException {
		Process adbDevicesProcess = processExecutor.syncExecOsProcess(Arrays.asList(getAdbPath(), "devices"));
		// The whole output is read as one string before parsing, so an empty output yields an
		// empty set rather than an error.
		return parseAdbDevicesOutput(IOUtils.toString(adbDevicesProcess.getInputStream()));

	}

	private Set<AndroidDevice> parseAdbDevicesOutput(String adbDevicesOutput) {
		return new AdbDevicesOutputParser().parseAdbDevicesOutput(adbDevicesOutput);
	}

	protected String getAdbPath() {
		return androidToolPathProvider.getAdbPath();
	}

	private static class AdbDevicesOutputParser {
		/**
		 * Group 1 takes everything before the last whitespace run that precedes the word "device",
		 * and trailing \n or \r is tolerated. For example, "emulator-5554\tdevice" yields
		 * "emulator-5554", while the header line or lines ending in "offline" or "unauthorized" do
		 * not match.
		 */
		private static final Pattern DEVICE_LINE_PATTERN = Pattern.compile("(.*)\\s+device\\n*\\r*");

		Set<AndroidDevice> parseAdbDevicesOutput(String adbDevicesOutput) {
			Set<AndroidDevice> result = new HashSet<AndroidDevice>();
			// Splitting on \n leaves a \r at the end of Windows lines; the \r* in the pattern
			// absorbs it so that matches() still succeeds.
			for (String outputLine : adbDevicesOutput.split("\n")) {
				Matcher lineMatcher = DEVICE_LINE_PATTERN.matcher(outputLine);
				if (lineMatcher.matches()) {
					// Greedy (.*) can keep extra whitespace, as in "abc   device" giving "abc  ",
					// so trim is needed to get the bare id.
					result.add(createAndroidDevice(lineMatcher.group(1).trim()));
				}
			}
			return result;
		}

		private AndroidDevice createAndroidDevice(String deviceUdid) {
			AndroidDevice device = new AndroidDevice();
			device.setUdid(deviceUdid);
			return device;
		}
	}
}
