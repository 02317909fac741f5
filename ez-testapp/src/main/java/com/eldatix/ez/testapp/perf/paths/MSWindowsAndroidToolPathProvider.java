/*
 * Builds the adb path for Windows by joining ANDROID_HOME, platform-tools and adb.exe.
 */
package com.eldatix.ez.testapp.perf.paths;

class MSWindowsAndroidToolPathProvider implements IAndroidToolPathProvider {

	private String androidHome;

	public MSWindowsAndroidToolPathProvider(String androidHome) {
		this.androidHome = androidHome;
	}

	@Override
	public String getAdbPath() {
		// Paths.get uses the platform separator, e.g. C:\sdk gives C:\sdk\platform-tools\adb.exe.
		return new OSPathProvider().getPathAsString(
				androidHome, "platform-tools", "adb.exe");
	}

}
