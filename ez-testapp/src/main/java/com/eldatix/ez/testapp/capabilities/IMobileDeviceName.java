/*
 * Declares the accepted 'deviceName' values as interface constants. Each is a MobileDeviceName
 * holding a display string, which getName returns and which setDeviceName in the capabilities
 * builder writes unchanged as the capability value. New devices are added as further constants.
 */
package com.eldatix.ez.testapp.capabilities;

/**
 * Supported values for the 'deviceName' capability
 */
public interface IMobileDeviceName {
    IMobileDeviceName ANDROID_EMULATOR = new MobileDeviceName("Android Emulator");
    IMobileDeviceName IPAD_2 = new MobileDeviceName("iPad 2");
    IMobileDeviceName IPAD_AIR = new MobileDeviceName("iPad Air");
    IMobileDeviceName IPAD_RETINA = new MobileDeviceName("iPad Retina");
    IMobileDeviceName IPAD_RESIZABLE = new MobileDeviceName("Resizable iPad");
    IMobileDeviceName IPHONE_6 = new MobileDeviceName("iPhone 6");
    IMobileDeviceName IPHONE_6_PLUS = new MobileDeviceName("iPhone 6 Plus");
    IMobileDeviceName IPHONE_4S = new MobileDeviceName("iPhone 4s");
    IMobileDeviceName IPHONE_5 = new MobileDeviceName("iPhone 5");
    IMobileDeviceName IPHONE_5S = new MobileDeviceName("iPhone 5s");
    IMobileDeviceName IPHONE_RESIZABLE = new MobileDeviceName("Resizable iPhone");

    // TODO: Add more devices...

    // Deprecated values
    @Deprecated
    IMobileDeviceName IPHONE = IMobileDeviceName.IPHONE_4S;
    /**
     * Like IPHONE above, this and the following deprecated constants reuse existing instances
     * instead of creating new ones. For example, IPHONE_RETINA_4_INCH == IPHONE_4S is true and its
     * getName() returns "iPhone 4s", so reference comparisons still match across old and new
     * names.
     */
    @Deprecated
    IMobileDeviceName IPHONE_RETINA_3_5_INCH = IMobileDeviceName.IPHONE_4S;
    @Deprecated
    IMobileDeviceName IPHONE_RETINA_4_INCH = IMobileDeviceName.IPHONE_4S;
    @Deprecated
    IMobileDeviceName IPHONE_RETINA_4_INCH_64_BIT = IMobileDeviceName.IPHONE_4S;
    @Deprecated
    IMobileDeviceName IPAD = IMobileDeviceName.IPAD_2;
    @Deprecated
    IMobileDeviceName IPAD_RETINA_64_BIT = IMobileDeviceName.IPAD_RETINA;

    /**
     * Returns the string given at construction; nothing normalises or validates it.
     */
    String getName();
}
