/*
 * Template base that reads environment variables into DesiredCapabilities.
 * processEnvironmentVariables first sets the UI automation timeout from the UI_AUTOMATION_TIMEOUT
 * variable, then passes the same capabilities and EnvironmentVariables instance to the subclass
 * hook. The URL and app-path helpers write a capability only for non-blank values; otherwise they
 * just log, leaving whatever the test code set. A factory method supplies the
 * EnvironmentVariables, so tests can replace it.
 */
package com.eldatix.ez.testapp.cfg;

import com.eldatix.ez.testapp.failsafe.FailSafeWebElement;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.remote.DesiredCapabilities;

public abstract class AbstractEnvironmentVariablesProcessor implements IEnvironmentVariablesProcessor {

    private static final Logger logger = Logger.getLogger(AbstractEnvironmentVariablesProcessor.class.getName());

    public static final String APP_PATH_ENV_VARIABLE = "APP_PATH";
    public static final String WEB_APP_URL_ENV_VARIABLE = "WEB_APP_URL";
    public static final String REAL_DEVICE_IDENTIFIER       = "REAL_DEVICE_IDENTIFIER";

    /**
     * Subclass hook that runs after the timeout step and receives the EnvironmentVariables
     * instance created for this call.
     */
    protected abstract void doProcessEnvironmentVariables(DesiredCapabilities capabilities, EnvironmentVariables environmentVariables)
        throws MissingEnvironmentVariableException;

    /**
     * Creates a fresh wrapper for each processing call; overriding it lets tests inject controlled
     * values.
     */
    protected EnvironmentVariables environmentVariables() {
        return new EnvironmentVariables();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processEnvironmentVariables(DesiredCapabilities capabilities) throws MissingEnvironmentVariableException {
        EnvironmentVariables environmentVariables = environmentVariables();
        // The timeout step writes the capability on every path, so subclasses always see
        // UI_AUTOMATION_TIMEOUT set.
        setUIAutomationTimeout(capabilities, environmentVariables.getEnvironmentVariable("UI_AUTOMATION_TIMEOUT"));
        doProcessEnvironmentVariables(capabilities, environmentVariables);
    }

    protected void setUIAutomationTimeout(final DesiredCapabilities capabilities,
                                          final String uiAutomationTimeout) {

        // Null covers both an unset and an empty variable, because EnvironmentVariables turns
        // empty strings into null.
        if (uiAutomationTimeout == null) {
            logger.info(logMsg("Creating testing backend configuration for web based test execution. " +
                "No runtime parametrization for UI Automation timeout found. Using default value of ", FailSafeWebElement.DEFAULT_UI_AUTOMATION_TIMEOUT));
            capabilities.setCapability("UI_AUTOMATION_TIMEOUT", FailSafeWebElement.DEFAULT_UI_AUTOMATION_TIMEOUT);
        }
        else {

            try {
                // Parsed only to validate; the capability later stores the original string, so
                // "30" is stored as "30" and not as an Integer.
                Integer.valueOf(uiAutomationTimeout);
            }
            catch (NumberFormatException nf) {
                logger.info(logMsg("Creating testing backend configuration for web based test execution. " +
                        "Runtime parametrization for UI Automation timeout found but was not of legal integer format. Using default value of ", FailSafeWebElement.DEFAULT_UI_AUTOMATION_TIMEOUT));
                capabilities.setCapability("UI_AUTOMATION_TIMEOUT", FailSafeWebElement.DEFAULT_UI_AUTOMATION_TIMEOUT);
                return;
            }

            capabilities.setCapability("UI_AUTOMATION_TIMEOUT", uiAutomationTimeout);
            logger.info(logMsg("Test execution using UI Automation timeout of ", uiAutomationTimeout + " seconds, set by runtime parameter ",
                "UI_AUTOMATION_TIMEOUT"));
        }
    }

    /**
     * Concatenates the parts in order with no separator, so callers must include any spaces
     * themselves.
     */
    protected String logMsg(String ... messages) {
        StringBuilder msg = new StringBuilder();
        for (String message : messages) {
            msg.append(message);
        }
        return msg.toString();
    }

    protected void setWebAppUrl(DesiredCapabilities capabilities, final String webAppUrl) {
        // Whitespace-only values count as absent, but a valid value is stored untrimmed; for
        // example, " x " is stored as " x ".
        if (webAppUrl != null && webAppUrl.trim().length() != 0) {
            capabilities.setCapability("webAppUrl", webAppUrl);
            logger.log(Level.INFO, logMsg("Test execution against web application with url: ", webAppUrl,
                     " set by runtime parameter 'WEB_APP_URL'"));
        } else {
            logger.log(Level.INFO, "No runtime parametrization 'WEB_APP_URL' for web application url under test found.");
            logger.log(Level.INFO, "Fallback to configuration defined in test implementation.");
        }
    }

    protected void setAppPath(DesiredCapabilities capabilities, final String appPath) {
        // Same blank test as the URL helper; a missing or blank path leaves any 'app' capability
        // already set untouched.
        if (appPath != null && appPath.trim().length() != 0) {
            logger.log(Level.INFO, "Test execution for application under test: " + appPath + " set by runtime parameter 'APP_PATH_ENV_VARIABLE'");
            capabilities.setCapability("app", appPath);
        } else {
            logger.log(Level.INFO, "No runtime parametrization 'APP_PATH_ENV_VARIABLE' for application under test found.");
            logger.log(Level.INFO, "Fallback to configuration defined in test implementation.");
        }
    }


}
