/*
 * Declares the accepted 'platformVersion' values as interface constants built from
 * MobilePlatformVersion. setPlatformVersion in the capabilities builder writes the string from
 * getVersion as the capability.
 */
package com.eldatix.ez.testapp.capabilities;

/**
 * Supported values for the 'platformVersion' capability
 * <p/>
 * TODO: Add all supported iOS platform versions.
 */
public interface IMobilePlatformVersion {
    IMobilePlatformVersion IOS_8_1 = new MobilePlatformVersion("8.1");
    IMobilePlatformVersion IOS_8_0 = new MobilePlatformVersion("8.0");
    IMobilePlatformVersion IOS_7_1 = new MobilePlatformVersion("7.1");
    IMobilePlatformVersion IOS_7_0_3 = new MobilePlatformVersion("7.0.3");
    /**
     * "unknown" is passed through as the version string like any other constant; nothing here
     * checks that a version is numeric.
     */
    IMobilePlatformVersion IOS_UNKNOWN = new MobilePlatformVersion("unknown");

    /**
     * Android and iOS versions share one interface, so a constant's string alone does not record
     * its platform; for example, "5.0" carries no platform.
     */
    IMobilePlatformVersion ANDROID_5_0 = new MobilePlatformVersion("5.0");
    IMobilePlatformVersion ANDROID_4_4_2 = new MobilePlatformVersion("4.4.2");
    IMobilePlatformVersion ANDROID_4_4_1 = new MobilePlatformVersion("4.4.1");
    IMobilePlatformVersion ANDROID_4_4 = new MobilePlatformVersion("4.4");
    IMobilePlatformVersion ANDROID_4_3 = new MobilePlatformVersion("4.3");
    IMobilePlatformVersion ANDROID_4_2_2 = new MobilePlatformVersion("4.2.2");
    IMobilePlatformVersion ANDROID_4_2 = new MobilePlatformVersion("4.2");
    IMobilePlatformVersion ANDROID_4_1_1 = new MobilePlatformVersion("4.1.1");
    IMobilePlatformVersion ANDROID_4_1 = new MobilePlatformVersion("4.1");

    String getVersion();
}
