/*
 * Builds Selenium DesiredCapabilities for iOS through a fluent API inherited from
 * AbstractCapabilitiesBuilder, where each setter names one capability and returns the builder. The
 * static factories set platform name iOS, a platform version chosen from the host OS X version,
 * browser NONE, rotatable true and key delay 0. They then add an iPhone or iPad device name, and
 * the web variants also switch the browser and may set a URL. Host checks accept only OS X 10.9
 * and 10.10 and throw IllegalStateException otherwise, so every factory fails on other hosts.
 */
package com.eldatix.ez.testapp.cfg.ios;

import com.eldatix.ez.testapp.capabilities.BrowserName;
import com.eldatix.ez.testapp.capabilities.CalendarFormat;
import com.eldatix.ez.testapp.capabilities.IMobileDeviceName;
import com.eldatix.ez.testapp.capabilities.IMobilePlatformVersion;
import com.eldatix.ez.testapp.capabilities.PlatformName;
import com.eldatix.ez.testapp.cfg.AbstractCapabilitiesBuilder;
import com.eldatix.ez.testapp.environment.OSTypeHelper;

import java.io.File;

import org.openqa.selenium.remote.DesiredCapabilities;

public class IOSCapabilitiesBuilder extends AbstractCapabilitiesBuilder<IOSCapabilitiesBuilder> {
    /**
     * String.matches needs the whole string to match, so "10.10" and "10.10.5" pass but "10.100"
     * and "10.11" do not.
     */
    static final String PATTERN_OS_X_VERION_10_10 = "10\\.10(\\.{1}\\d+)?";
    static final String PATTERN_OS_X_VERSION_10_9 = "10\\.9(\\.{1}\\d+)?";

    @SuppressWarnings("javadoc")
    public static final String KEEP_KEY_CHAINS = "keepKeyChains";

    @SuppressWarnings("javadoc")
    public static final String SAFARI_OPEN_LINKS_IN_BACKGROUND = "safariOpenLinksInBackground";

    @SuppressWarnings("javadoc")
    public static final String SAFARI_IGNORE_FRAUD_WARNING = "safariIgnoreFraudWarning";

    @SuppressWarnings("javadoc")
    public static final String SAFARI_ALLOW_POPUPS = "safariAllowPopups";

    @SuppressWarnings("javadoc")
    public static final String NATIVE_WEB_TAP = "nativeWebTap";

    public static final String AUTO_ACCEPT_ALERTS = "autoAcceptAlerts";

    @SuppressWarnings("javadoc")
    public static final String LOCATION_SERVICES_AUTHORIZED = "locationServicesAuthorized";

    @SuppressWarnings("javadoc")
    public static final String LOCATION_SERVICES_ENABLED = "locationServicesEnabled";

    @SuppressWarnings("javadoc")
    public static final String BUNDLE_ID = "bundleId";

    /**
     * Used in iOS.
     */
    public static final String CALENDAR_FORMAT = "calendarFormat";

    /**
     * Used in iOS.
     */
    public static final String ROTATABLE = "rotatable";

    /**
     * Used in iOS.
     */
    public static final String LAUNCH_TIMEOUT = "launchTimeout";

    /**
     * The key "interKeyDelay" is what setTypeKeyTimeout writes, despite the constant's name.
     */
    public static final String TYPE_KEY_TIMEOUT = "interKeyDelay";

    @SuppressWarnings("javadoc")
    public static IOSCapabilitiesBuilder createIPhoneCapabilitiesBuilder() {
        IOSCapabilitiesBuilder builder = createBuilder(new DesiredCapabilities());
        // createBuilder has already run the host version check through getPlatformVersion, and
        // getIPhoneDeviceName repeats it with a new OSTypeHelper.
        return builder.setDeviceName(builder.getIPhoneDeviceName());
    }

    @SuppressWarnings("javadoc")
    public static IOSCapabilitiesBuilder createIPhoneWebCapabilitiesBuilderWithUrl(String webAppUrl) {
        IOSCapabilitiesBuilder builder = createIPhoneCapabilitiesBuilder();
        return addWebCapabilities(builder, webAppUrl);
    }

    private static IOSCapabilitiesBuilder addWebCapabilities(IOSCapabilitiesBuilder capabilitiesBuilder, String webAppUrl) {

        // The browser is switched from NONE, which createBuilder set, to the iOS browser before
        // any URL is added.
        capabilitiesBuilder = capabilitiesBuilder.setBrowserName(BrowserName.IOS_BROWSER);
        // A null URL leaves the url capability as createBuilder left it, so the web factories
        // accept null.
        if (webAppUrl != null) {
            capabilitiesBuilder = capabilitiesBuilder.setUrl(webAppUrl);
        }
        return capabilitiesBuilder;
    }

    @SuppressWarnings("javadoc")
    public static IOSCapabilitiesBuilder createIPadCapabilitiesBuilder() {
        // The iPad device name is fixed; its only host dependence is the version check inside
        // createBuilder.
        return createBuilder(new DesiredCapabilities()).setDeviceName(IMobileDeviceName.IPAD_RETINA);
    }

    @SuppressWarnings("javadoc")
    public static IOSCapabilitiesBuilder createIPadWebCapabilitiesBuilderWithUrl(String webAppUrl) {
        IOSCapabilitiesBuilder builder = createIPadCapabilitiesBuilder();
        return addWebCapabilities(builder, webAppUrl);
    }

    private static IOSCapabilitiesBuilder createBuilder(DesiredCapabilities capabilities) {
        IOSCapabilitiesBuilder builder = new IOSCapabilitiesBuilder(capabilities);
        // Rotatable true and a key delay of 0 are defaults that callers can override later through
        // the same setters.
        return builder.setPlatformName(PlatformName.IOS)
                .setPlatformVersion(builder.getPlatformVersion())
                .setBrowserName(BrowserName.NONE)
                .setRotatable(true)
                .setTypeKeyTimeout(0)
                ;
    }

    protected IOSCapabilitiesBuilder(DesiredCapabilities capabilities) {
        super(capabilities);
    }

    @SuppressWarnings("javadoc")
    public IOSCapabilitiesBuilder setRotatable(boolean isRotatable) {
        return setGenericBooleanCapability(ROTATABLE, isRotatable);
    }

    @SuppressWarnings("javadoc")
    public IOSCapabilitiesBuilder setlaunchTimeout(int millies) {
        return setGenericIntegerCapability(LAUNCH_TIMEOUT, millies);
    }

    @SuppressWarnings("javadoc")
    public IOSCapabilitiesBuilder setCalendarFormat(CalendarFormat calendarFormat) {
        // Validating first means a null format is reported by the validator before getCalendar()
        // would be called on it.
        getValidator().validateNotNull(CALENDAR_FORMAT, calendarFormat);
        return setGenericStringCapability(CALENDAR_FORMAT, calendarFormat.getCalendar());
    }

    @SuppressWarnings("javadoc")
    public IOSCapabilitiesBuilder setBundleId(String bundleId) {
        return setGenericStringCapability(BUNDLE_ID, bundleId);
    }

    @SuppressWarnings("javadoc")
    public IOSCapabilitiesBuilder setLocationServicesEnabled(boolean locationServicesEnabled) {
        return setGenericBooleanCapability(LOCATION_SERVICES_ENABLED, locationServicesEnabled);
    }

    @SuppressWarnings("javadoc")
    public IOSCapabilitiesBuilder setLocationServicesAuthorized(boolean locationServicesAuthorized) {
        // Reads the current bundleId capability and hands it to the validator, so setBundleId has
        // to be called before this setter.
        getValidator().validateNotNull(String.format("'%s' capability", BUNDLE_ID), getCapabilities().getCapability(BUNDLE_ID));

        return setGenericBooleanCapability(LOCATION_SERVICES_AUTHORIZED, locationServicesAuthorized);
    }

    @SuppressWarnings("javadoc")
    public IOSCapabilitiesBuilder setAutoAcceptAlerts(boolean autoAcceptAlerts) {
        return setGenericBooleanCapability(AUTO_ACCEPT_ALERTS, autoAcceptAlerts);
    }

    @SuppressWarnings("javadoc")
    public IOSCapabilitiesBuilder setNativeWebTap(boolean nativeWebTap) {
        return setGenericBooleanCapability(NATIVE_WEB_TAP, nativeWebTap);
    }

    @SuppressWarnings("javadoc")
    public IOSCapabilitiesBuilder setSafariAllowPopups(boolean safariAllowPopups) {
        return setGenericBooleanCapability(SAFARI_ALLOW_POPUPS, safariAllowPopups);
    }

    @SuppressWarnings("javadoc")
    public IOSCapabilitiesBuilder setSafariIgnoreFraudWarning(boolean safariIgnoreFraudWarning) {
        return setGenericBooleanCapability(SAFARI_IGNORE_FRAUD_WARNING, safariIgnoreFraudWarning);
    }

    @SuppressWarnings("javadoc")
    public IOSCapabilitiesBuilder setSafariOpenLinksInBackground(boolean safariOpenLinksInBackground) {
        return setGenericBooleanCapability(SAFARI_OPEN_LINKS_IN_BACKGROUND, safariOpenLinksInBackground);
    }

    @SuppressWarnings("javadoc")
    public IOSCapabilitiesBuilder setKeepKeyChains(boolean keepKeyChains) {
        return setGenericBooleanCapability(KEEP_KEY_CHAINS, keepKeyChains);
    }

    @SuppressWarnings("javadoc")
    public IOSCapabilitiesBuilder setTypeKeyTimeout(int milliseconds) {
        return setGenericIntegerCapability(TYPE_KEY_TIMEOUT, milliseconds);
    }

    @Override
    protected void validateLocalApp(File app) {

        // The parent's checks run first, then the file is checked against type "app".
        super.validateLocalApp(app);

        getValidator().validateFileType("app", app);

    }

    /**
     * Both accepted host versions map to IOS_8_1. For example, an OS version of "10.9.5" gives
     * IOS_8_1, while "10.11" throws with that version in the message.
     */
    private IMobilePlatformVersion getPlatformVersion() {

        OSTypeHelper osTypeHelper = createOSTypeHelper();
        final String osVersion = osTypeHelper.getOSVersion();

        if (osVersion.matches(PATTERN_OS_X_VERSION_10_9) ||
                osVersion.matches(PATTERN_OS_X_VERION_10_10)) {
            return IMobilePlatformVersion.IOS_8_1;
        }

        throw new IllegalStateException(String.format("OS X %s version is an unsupported host operating system.", osVersion));
    }

    /**
     * Uses the same two-pattern test as getPlatformVersion, and the two must be kept in step so
     * that a host is accepted or rejected by both.
     */
    private IMobileDeviceName getIPhoneDeviceName() {
        OSTypeHelper osTypeHelper = createOSTypeHelper();
        final String osVersion = osTypeHelper.getOSVersion();

        if (osVersion.matches(PATTERN_OS_X_VERSION_10_9) ||
                osVersion.matches(PATTERN_OS_X_VERION_10_10)) {
            return IMobileDeviceName.IPHONE_6;
        }

        throw new IllegalStateException(String.format("OS X %s version is an unsupported host operating system.", osVersion));
    }

    /**
     * Each call returns a new helper; the two host checks obtain their OSTypeHelper only through
     * this protected method.
     */
    protected OSTypeHelper createOSTypeHelper() {
        return new OSTypeHelper();
    }

}
