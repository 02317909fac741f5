package com.eldatix.ez.testapp.cfg;

import com.eldatix.ez.testapp.capabilities.IMobilePlatformVersion;
import com.eldatix.ez.testapp.capabilities.PlatformName;
import com.eldatix.ez.testapp.perf.common.JVMHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper for getting mobile platform information from JVM.
 */
public class MobilePlatformHelper {

    /**
     * Keyed by the version string, so adding two versions with the same string keeps only the
     * later one.
     */
    private final Map<String, IMobilePlatformVersion> supportedVersions;
    private final PlatformName platformName;
    private final JVMHelper jvmHelper;

    public MobilePlatformHelper(JVMHelper jvmHelper, PlatformName platformName) {
        this.jvmHelper = jvmHelper;
        this.platformName = platformName;
        supportedVersions = new HashMap<>();
    }

    /**
     * Check if provided platform version is supported.
     * @param platformVersion platform version to check support for
     * @return true if provided platform version is supported.
     */
    public boolean isSupportedPlatformVersion(String platformVersion) {
    	// An exact, case-sensitive match against the registered version strings. Null is never
    	// supported.
    	return platformVersion != null && supportedVersions.containsKey(platformVersion);
    }

    /**
     * Add IMobilePlatformVersion object to the supported versions.
     * @param version IMobilePlatformVersion object to add to the supported versions.
     */
    public void addSupportedPlatformVersion(IMobilePlatformVersion version) {
    	supportedVersions.put(version.getVersion(), version);
    }

    /**
     * Get mobile platform version from JVM properties.
     * @return mobile platform version from JVM properties.
     */
    public String getPlatformVersion() {
    	// Which JVM property is read depends on the platform. Any platform other than Android or
    	// iOS throws, including null.
    	if (PlatformName.ANDROID.equals(platformName)) {
            return jvmHelper.getAndroidPlatformVersion();
		} else if (PlatformName.IOS.equals(platformName)) {
			return jvmHelper.getIOSPlatformVersion();
		} else {
			throw new IllegalStateException(String.format("Unsupported mobile platform name [%s]. " +
					"Cannot get platform version from JVM properties.", platformName));
		}
    }
}
