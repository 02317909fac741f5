/*
 * Applies JVM properties common to all platforms: UI automation timeout, platform version, web app
 * URL, app path and backend port. The platform version comes from MobilePlatformHelper and is
 * written only when present and supported. The URL, app and port go through setCapabilityAsString,
 * which skips null values, so absent properties keep earlier settings.
 */
package com.eldatix.ez.testapp.cfg;

import com.eldatix.ez.testapp.failsafe.FailSafeWebElement;
import com.eldatix.ez.testapp.perf.common.JVMHelper;

import java.util.logging.Logger;

import org.openqa.selenium.remote.DesiredCapabilities;

public class CommonJVMPropertiesProcessor extends AbstractJVMPropertiesProcessor {

    private static final Logger logger = Logger.getLogger(CommonJVMPropertiesProcessor.class.getName());

    private final MobilePlatformHelper platformHelper;

    public CommonJVMPropertiesProcessor(final JVMHelper jvmHelper, final MobilePlatformHelper platformHelper) {
        super(jvmHelper);
        this.platformHelper = platformHelper;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doProcessJVMProperties(final JVMHelper jvmHelper,
            final DesiredCapabilities capabilities) {
        setUIAutomationTimeout(capabilities, jvmHelper.getUIAutomationTimeout());
        setPlatformVersion(jvmHelper, capabilities);
        setCapabilityAsString(capabilities, "webAppUrl", jvmHelper.getWebAppUrl());
        setCapabilityAsString(capabilities, "app", jvmHelper.getAppPath());
        // The port is stored as a string, matching the builder, which writes ports with
        // String.valueOf and reads them back through a String cast.
        setCapabilityAsString(capabilities, "port", jvmHelper.getEldaTixTestingBackendPort());

    }

    private void setPlatformVersion(final JVMHelper jvmHelper, final DesiredCapabilities capabilities) {
        // The version is read from platformHelper, not from the jvmHelper argument.
        String platformVersion = platformHelper.getPlatformVersion();
        if (platformVersion == null) {
            logger.fine("Platform version not passed as JVM property. Will fall back to the value specified in test implementation.");
            return;
        }

        // An unsupported version is logged as a warning and ignored instead of failing, so the
        // test's own platformVersion stays in place.
        if (!platformHelper.isSupportedPlatformVersion(platformVersion)) {
            logger.warning(String.format("The platform version passed as JVM property [%s]" +
                    " is not supported. Will fall back to the value specified in test implementation.", platformVersion));
            return;
        }

        setCapabilityAsString(capabilities, "platformVersion", platformVersion);
    }

    private void setUIAutomationTimeout(final DesiredCapabilities capabilities,
            final String uiAutomationTimeout) {
        // Without the JVM property, a timeout already set (by the environment variable) is kept;
        // otherwise this one is always written, and a missing or non-integer value yields "60".
        String timeout = FailSafeWebElement.DEFAULT_UI_AUTOMATION_TIMEOUT;
        if (uiAutomationTimeout == null) {
            if (capabilities.getCapability("UI_AUTOMATION_TIMEOUT") != null) {
                return;
            }
            logger.info(String.format("UI Automation timeout not set as JVM property." +
                    " Will falback to default value: [%s].", timeout));
        } else {
            try {
                Integer.parseInt(uiAutomationTimeout);
                // timeout is replaced only after a successful parse, so on NumberFormatException
                // it still holds the default.
                timeout = uiAutomationTimeout;
            } catch (NumberFormatException e) {
                logger.warning(String.format("The passed UI Automation timeout VM property is not a valid integer." +
                        " Will falback to default value: [%s].", timeout));
            }

            logger.info(String.format("Test execution using UI Automation timeout of [%s] seconds," +
                    " set by JVM property", uiAutomationTimeout));
        }
        // Reached on every path except the early return, so this overwrites any timeout the
        // environment-variable processor stored.
        capabilities.setCapability("UI_AUTOMATION_TIMEOUT", timeout);
    }

}
