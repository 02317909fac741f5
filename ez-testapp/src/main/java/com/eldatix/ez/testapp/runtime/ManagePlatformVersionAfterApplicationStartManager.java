/*
 * Wraps another driver lifecycle manager and checks the platform version once the delegate has
 * started. This happens only for an iOS app on a real device. The version is read from the device
 * by a script. If the capabilities give a version other than "unknown", the two versions are
 * compared: a different major version stops the delegate and throws, and any other difference only
 * logs a warning. If the capability is missing or "unknown", the device version is written into
 * the running driver's capabilities. Other apps and iOS simulators pass through unchanged.
 */
package com.eldatix.ez.testapp.runtime;

import com.eldatix.ez.testapp.environment.PlatformVersionParser;
import com.eldatix.ez.testapp.environment.TestAppEnvironment;
import com.eldatix.ez.testapp.runtime.impl.DelegatingLMManager;
import com.eldatix.ez.testapp.runtime.impl.LMManager;

import java.util.logging.Logger;

import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Serves as a safeguard that forces failing fast if the platform version is different from the one specified in
 * capabilities. If not specified, it sets the current platform version in the capabilities.
 * 
 */
public class ManagePlatformVersionAfterApplicationStartManager extends DelegatingLMManager<RemoteWebDriver> {
    
    private static final Logger logger = Logger.getLogger(ManagePlatformVersionAfterApplicationStartManager.class.getName());

    public ManagePlatformVersionAfterApplicationStartManager(LMManager<RemoteWebDriver> delegate) {
        super(delegate);
    }

    public void start() throws Exception {
        super.start();
        // Reads the running driver's capabilities, not the ones the test was configured with.
        TestAppEnvironment env = new TestAppEnvironment(getManagedObject().getCapabilities());
        if (env.isIOSApplication()) {
            manageIOSPlatformVersion(env);
        }
    }

    private void manageIOSPlatformVersion(TestAppEnvironment env) throws Exception {
        if( !env.isRunningOnRealDevice() ) {
            return;
        }
         
        String platformVersionFromCapabilities = env.getPlatformVersion();
        // The device is queried in both branches: the value is needed for comparison or to fill in
        // the capability.
        String platformVersionFromDevice = getPlatformVersionFromIOSDevice();
        // set the platform version to the one from the device if not specified
        if( platformVersionFromCapabilities != null && !"unknown".equals(platformVersionFromCapabilities)) {
            try {
                verifyPlatformVersionsMatch(platformVersionFromCapabilities, platformVersionFromDevice);
            } catch(MobilePlatformVersionMismatchException e) {
                // Stops the delegate before rethrowing so a failed start does not leave the driver
                // running.
                delegate.stop();
                throw e;
            }
        } else {
            // From here on, later readers of the driver's capabilities see the device version.
            logger.info(String.format("Capabilities platform version is not specified, setting the platform version to the device platform version [%s]", platformVersionFromDevice));
            ((DesiredCapabilities)getManagedObject().getCapabilities()).setCapability("platformVersion", platformVersionFromDevice);
        }

    }
    
    /**
     * Equal strings return at once. Only when they differ is the parser used, and only a different
     * major value is fatal.
     */
    private void verifyPlatformVersionsMatch(String platformVersionFromCapabilities, String platformVersionFromDevice) {
        /* Always try to check if the major platform versions match to forcefully fail if different */
        if( platformVersionFromDevice.equals(platformVersionFromCapabilities) ) return;
        
        PlatformVersionParser versionsParser = new PlatformVersionParser();
        if( versionsParser.getMajorVersion(platformVersionFromCapabilities) != versionsParser.getMajorVersion(platformVersionFromDevice)) {
            throw new MobilePlatformVersionMismatchException(platformVersionFromCapabilities, platformVersionFromDevice);
        } else {
            logger.warning(String.format("The platform version specified in the capabilities ([%s]) does not match the one from the device ([%s]). Still major version does match so proceeding with execution", 
                platformVersionFromCapabilities, platformVersionFromDevice));
        }
    }

    private String getPlatformVersionFromIOSDevice() {
        // Runs a UI Automation script through the driver and casts the result to a String.
        return (String) getManagedObject().executeScript("UIATarget.localTarget().systemVersion()");
    }
}
