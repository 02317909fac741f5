/*
 * Picks the adb path provider for the current OS from the JVM's OS name, rooted at the
 * ANDROID_HOME environment variable.
 */
package com.eldatix.ez.testapp.perf.paths;

import com.eldatix.ez.testapp.cfg.EnvironmentVariables;
import com.eldatix.ez.testapp.perf.common.JVMHelper;

public class AndroidToolPathProviderFactory {

	public IAndroidToolPathProvider createPathProvider() {
		// Windows is tested before Mac. Any other OS gets a provider that throws only when
		// getAdbPath is called, so creating a provider never fails.
		if (isWin()) {
			return new MSWindowsAndroidToolPathProvider(getAndroidHome());
		} else if (isMac()) {
			return new MacOSAndroidToolPathProvider(getAndroidHome());
		} else {
			return new UnsupportedOSPathProvider();
		}
	}

	private String getAndroidHome() {
		return new EnvironmentVariables().getEnvironmentVariable("ANDROID_HOME");
	}

	private boolean isMac() {
		return isOS("mac");
	}

	private boolean isWin() {
		return isOS("win");
	}

	private boolean isOS(String osNameFragment) {
		// The match is a case-insensitive substring test, e.g. "Mac OS X" becomes "mac os x",
		// which contains "mac".
		return getOS().toLowerCase().indexOf(osNameFragment) >= 0;
	}

	protected String getOS() {
		return new JVMHelper().getOS();
	}

	private static class UnsupportedOSPathProvider implements IAndroidToolPathProvider {

		@Override
		public String getAdbPath() {
			// In a metering this surfaces inside the submitted task, where it is logged at SEVERE.
			throw new UnsupportedOperationException(String.format(
					"Unsupported operating system: [%s]", new JVMHelper().getOS()));
		}

	}
}
