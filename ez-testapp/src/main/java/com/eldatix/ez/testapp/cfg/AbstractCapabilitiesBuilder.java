package com.eldatix.ez.testapp.cfg;

import com.eldatix.ez.testapp.capabilities.AutomationName;
import com.eldatix.ez.testapp.capabilities.BrowserName;
import com.eldatix.ez.testapp.capabilities.IMobileDeviceName;
import com.eldatix.ez.testapp.capabilities.IMobilePlatformVersion;
import com.eldatix.ez.testapp.capabilities.PlatformName;
import com.eldatix.ez.testapp.cfg.ios.AvailablePortFinder;

import java.io.File;
import java.io.IOException;

import org.openqa.selenium.ScreenOrientation;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * T is the concrete builder type, so every setter returns the subclass for chaining. The cast in
 * getBuilder relies on subclasses passing themselves as T.
 */
public abstract class AbstractCapabilitiesBuilder<T extends AbstractCapabilitiesBuilder<?>> {

    public static final String AVD                      = "avd";
    /**
     * The key is "webAppUrl", the same literal that the environment and JVM processors write
     * directly.
     */
    public static final String URL                      = "webAppUrl";
    public static final String PORT                     = "port";
    public static final String UDID                     = "udid";
    public static final String AUTO_WEB_VIEW            = "autoWebView";
    public static final String ORIENTATION              = "orientation";
    public static final String BROWSER_NAME             = "browserName";
    public static final String NEW_COMMAND_TIMEOUT      = "newCommandTimeout";
    public static final String AUTO_LAUNCH              = "autoLaunch";
    //Mandatory capabilities
    public static final String DEVICE_NAME              = "deviceName";
    public static final String PLATFORM_VERSION         = "platformVersion";
    public static final String PLATFORM_NAME            = "platformName";
    public static final String AUTOMATION_NAME          = "automationName";
    public static final String LOCALE                   = "locale";
    public static final String LANGUAGE                 = "language";
    public static final String APP                      = "app";
    public static final String APP_ACTIVITY             = "appActivity";

    protected final InputValidator inputValidator;

    protected final DesiredCapabilities capabilities;

    /**
     * A single finder is shared by every builder. It is package-visible, so code in this package
     * can replace it.
     */
    static AvailablePortFinder availablePortFinder = new AvailablePortFinder();

    /**
     * setPort runs inside the constructor, so a subclass override of it runs before the subclass's
     * own fields are initialised. A builder over capabilities that already carry a port (as the AVD
     * defaults handler makes after the environment and JVM properties are processed) keeps it.
     */
    protected AbstractCapabilitiesBuilder(final DesiredCapabilities capabilities) {
        this.capabilities = capabilities;
        inputValidator = new InputValidator();
        // having this call here ensures that an port is available from the very beginning of the test lifecycle.
        if (capabilities.getCapability(PORT) == null)
            setPort(availablePortFinder.findAvailablePort());
    }

    @SuppressWarnings("hiding")
    protected InputValidator getValidator() {
        return inputValidator;
    }

    public DesiredCapabilities getCapabilities() {
        return capabilities;
    }

    /**
     * @param automationName mandatory: YES. TODO: Inline doc
     * @return This builder instance to enable fluent interface invocations.
     */
    public T setAutomationName(final AutomationName automationName) {
        getValidator().validateNotNull("Automation name", automationName);
        return setGenericStringCapability(AUTOMATION_NAME, automationName.getName());
    }


    /**
     * @param platformName mandatory: YES. TODO: Inline doc
     * @return This builder instance to enable fluent interface invocations.
     */
    public T setPlatformName(final PlatformName platformName) {
        getValidator().validateNotNull("Platform name", platformName);
        return setGenericStringCapability(PLATFORM_NAME, platformName.getName());
    }


    /**
     * @param platformVersion mandatory: YES. TODO: Inline doc
     * @return This builder instance to enable fluent interface invocations.
     */
    public T setPlatformVersion(final IMobilePlatformVersion platformVersion) {
        getValidator().validateNotNull("Platform version", platformVersion);
        return setGenericStringCapability(PLATFORM_VERSION, platformVersion.getVersion());
    }

    /**
     * @param deviceName mandatory: YES. TODO: Inline doc
     * @return This builder instance to enable fluent interface invocations.
     */
    public T setDeviceName(final IMobileDeviceName deviceName) {
        getValidator().validateNotNull("Device name", deviceName);
        return setGenericStringCapability(DEVICE_NAME, deviceName.getName());
    }

    /**
     * @param app mandatory: YES. TODO: Inline doc
     * @return This builder instance to enable fluent interface invocations.
     */
    public T setLocalApp(final File app) {
        validateLocalApp(app);
        try {
            // The canonical form resolves "." and ".." segments. Its IOException is rethrown
            // unchecked so the fluent signature stays free of checked exceptions.
            return setGenericStringCapability(APP, app.getCanonicalFile().getAbsolutePath());
        } catch (final IOException e) {
            throw new IllegalStateException("An unexpected exception occurred while setting up the tested app location. See nested exception for more details.", e);
        }
    }

    protected void validateLocalApp(final File app) {
        // app and browserName exclude each other. This check and the one in setBrowserName reject
        // whichever of the two is set second.
        getValidator().validateEmptyString(String.format("'%s' capability", BROWSER_NAME), getCapabilities().getBrowserName());
        getValidator().validateNotNull(APP, app);
        getValidator().validateFileExists(APP, app);
        //        TODO:
        //        For native apps Selendroid supports .apk applications
        //        for Android or .app.zip (zipped app bundles) for iOS, Appium has special support for .ipa
        getValidator().validateSupportedAppType(app.getName());
    }

    public T setUrl(final String webAppUrl) {
        return setGenericStringCapability(URL, webAppUrl);
    }

    public T setLocale(final String locale) {
        return setGenericStringCapability(LOCALE, locale);
    }

    public T setLanguage(final String language) {
        return setGenericStringCapability(LANGUAGE, language);
    }

    public T setAutoLaunch(final boolean autoLaunch) {
        return setGenericBooleanCapability(AUTO_LAUNCH, autoLaunch);
    }

    public T setNewCommandTimeoutInSeconds(final int newCommandTimeoutInSeconds) {
        return setGenericIntegerCapability(NEW_COMMAND_TIMEOUT, newCommandTimeoutInSeconds);
    }

    /**
     *
     * @param browserName mandatory: NO. TODO: Inline doc
     * @return This builder instance to enable fluent interface invocations.
     */
    public T setBrowserName(final BrowserName browserName) {
        getValidator().validateNull(String.format("'%s' capability", APP), getCapabilities().getCapability(APP));
        // The fault-tolerant setter skips the empty-string check.
        return setFaultTolerantGenericStringCapability(BROWSER_NAME, browserName.getName());
    }

    public T setUdid(final String udid) {
        return setFaultTolerantGenericStringCapability(UDID, udid);
    }

    public T setOrientation(final ScreenOrientation orientaiton) {
        getValidator().validateNotNull("Screen orientation", orientaiton);
        // Stored by enum constant name, e.g. "LANDSCAPE".
        return setGenericStringCapability(ORIENTATION, orientaiton.name());
    }

    public T setAutoWebView(final boolean autoWebView) {
        return setGenericBooleanCapability(AUTO_WEB_VIEW, autoWebView);
    }

    public T setPort(final int port) {
        // Out-of-range ports are rejected before anything is stored, so the previous port stays in
        // place.
        getValidator().validatePortIsInIANARange(port);
        return setGenericIntegerCapability(PORT, port);
    }

    public Integer getPort() {
        return getCapabilityValueAsInteger(PORT);
    }

    protected Integer getCapabilityValueAsInteger(final String capabilityName) {
        // Integers are stored as strings, so the value is cast to String and parsed. A missing
        // value throws NumberFormatException. A non-String value throws ClassCastException.
        return Integer.valueOf((String) getCapabilities().getCapability(capabilityName));
    }

    protected T setGenericIntegerCapability(final String capabilityName, final int value) {
        // Negative values are rejected. The value is stored as its decimal string, e.g. 4723
        // becomes "4723".
        getValidator().validateNonNegativeInteger(capabilityName, value);
        getCapabilities().setCapability(capabilityName, String.valueOf(value));
        return getBuilder();
    }

    /**
     * Booleans are stored as Boolean objects, unlike integers, which are stored as strings.
     */
    protected T setGenericBooleanCapability(final String capabilityName, final boolean value) {
        getCapabilities().setCapability(capabilityName, value);
        return getBuilder();
    }

    protected T setGenericStringCapability(final String capabilityName, final String value) {
        getValidator().validateNotNull(capabilityName, value);
        // Both null and empty values are rejected here. The fault-tolerant variant below accepts
        // "".
        getValidator().validateNotEmptyString(capabilityName, value);
        getCapabilities().setCapability(capabilityName, value);
        return getBuilder();
    }

    protected T setFaultTolerantGenericStringCapability(final String capabilityName, final String value) {
        getValidator().validateNotNull(capabilityName, value);
        getCapabilities().setCapability(capabilityName, value);
        return getBuilder();
    }

    @SuppressWarnings("unchecked")
    private T getBuilder() {
        return (T) this;
    }
}
