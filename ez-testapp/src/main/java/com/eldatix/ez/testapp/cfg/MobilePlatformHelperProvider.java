/*
 * Builds MobilePlatformHelper instances preloaded with the platform versions each platform
 * accepts. Each call creates a new helper with its own JVMHelper and its own version map, so
 * versions added to one returned helper never leak into helpers returned later.
 */
package com.eldatix.ez.testapp.cfg;

import com.eldatix.ez.testapp.capabilities.IMobilePlatformVersion;
import com.eldatix.ez.testapp.capabilities.PlatformName;
import com.eldatix.ez.testapp.perf.common.JVMHelper;

public class MobilePlatformHelperProvider {

    /**
     * Registers nine Android versions keyed by getVersion(); isSupportedPlatformVersion is an
     * exact key lookup, so any version string not equal to one of these keys is reported
     * unsupported.
     */
    public MobilePlatformHelper getAndroidPlatformHelper() {
        MobilePlatformHelper platformHelper = createPlatformHelper(PlatformName.ANDROID);
        platformHelper.addSupportedPlatformVersion(IMobilePlatformVersion.ANDROID_4_1);
        platformHelper.addSupportedPlatformVersion(IMobilePlatformVersion.ANDROID_4_1_1);
        platformHelper.addSupportedPlatformVersion(IMobilePlatformVersion.ANDROID_4_2);
        platformHelper.addSupportedPlatformVersion(IMobilePlatformVersion.ANDROID_4_2_2);
        platformHelper.addSupportedPlatformVersion(IMobilePlatformVersion.ANDROID_4_3);
        platformHelper.addSupportedPlatformVersion(IMobilePlatformVersion.ANDROID_4_4);
        platformHelper.addSupportedPlatformVersion(IMobilePlatformVersion.ANDROID_4_4_1);
        platformHelper.addSupportedPlatformVersion(IMobilePlatformVersion.ANDROID_4_4_2);
        platformHelper.addSupportedPlatformVersion(IMobilePlatformVersion.ANDROID_5_0);
        return platformHelper;
    }

	/**
	 * Registers four iOS versions under the same exact-match lookup rule as Android.
	 */
	public MobilePlatformHelper getIOSPlatformHelper() {
		MobilePlatformHelper platformHelper = createPlatformHelper(PlatformName.IOS);
		platformHelper.addSupportedPlatformVersion(IMobilePlatformVersion.IOS_7_0_3);
		platformHelper.addSupportedPlatformVersion(IMobilePlatformVersion.IOS_7_1);
		platformHelper.addSupportedPlatformVersion(IMobilePlatformVersion.IOS_8_0);
		platformHelper.addSupportedPlatformVersion(IMobilePlatformVersion.IOS_8_1);
		return platformHelper;
	}

	/**
	 * The platform name chosen here decides which JVM property getPlatformVersion later reads.
	 */
	private MobilePlatformHelper createPlatformHelper(PlatformName platformName) {
		return new MobilePlatformHelper(new JVMHelper(), platformName);
	}
}
