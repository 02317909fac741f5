/*
 * Builds the adb path for macOS by joining ANDROID_HOME, platform-tools and adb.
 */
package com.eldatix.ez.testapp.perf.paths;

class MacOSAndroidToolPathProvider implements IAndroidToolPathProvider {

	private final String androidHome;

	public MacOSAndroidToolPathProvider(String androidHome) {
		this.androidHome = androidHome;
	}

	@Override
	public String getAdbPath() {
		// There is no file extension here, e.g. /opt/sdk gives /opt/sdk/platform-tools/adb.
		return new OSPathProvider().getPathAsString(
				androidHome, "platform-tools", "adb");
	}

}
