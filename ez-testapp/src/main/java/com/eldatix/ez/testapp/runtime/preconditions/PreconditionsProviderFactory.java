/*
 * Chooses the preconditions provider from the capabilities: iOS apps get the iOS provider, Android
 * apps the Android one, and anything else gets only the license check. The license and
 * capabilities are passed on unchanged.
 */
package com.eldatix.ez.testapp.runtime.preconditions;

import com.eldatix.ez.testapp.environment.TestAppEnvironment;
import com.eldatix.ez.testapp.licensing.EldaTixLicenses;
import com.eldatix.ez.testapp.runtime.preconditions.android.AndroidPreconditionsProvider;
import com.eldatix.ez.testapp.runtime.preconditions.ios.IOSPreconditionsProvider;

import org.openqa.selenium.Capabilities;

public class PreconditionsProviderFactory {
	
	private final Capabilities capabilities;
	private final EldaTixLicenses license;

	public PreconditionsProviderFactory(EldaTixLicenses license, Capabilities capabilities) {
		this.capabilities = capabilities;
		this.license = license;
	}

	public PreconditionsProvider createPreconditionsProvider() {
		TestAppEnvironment env = new TestAppEnvironment(capabilities);
		// iOS is tested first, so capabilities that both environment checks accept yield the iOS
		// provider.
		if (env.isIOSApplication()) {
			return new IOSPreconditionsProvider(license, capabilities);
		}
		else if (env.isAndroidApplication()) {
			return new AndroidPreconditionsProvider(license, capabilities);
		}
		else {
			return new LicensedPreconditionsProvider(license);
		}
	}
}
