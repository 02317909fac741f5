/*
 * Picks the environment-variable processor from the 'platformName' capability. Android gets a
 * processor built with no arguments, and iOS one built with a new SimulatorNameHelper; any other
 * name throws IllegalStateException.
 */
package com.eldatix.ez.testapp.cfg;

import com.eldatix.ez.testapp.capabilities.PlatformName;
import com.eldatix.ez.testapp.cfg.android.AndroidEnvironmentVariablesProcessor;
import com.eldatix.ez.testapp.cfg.ios.IOSEnvironmentVariablesProcessor;
import com.eldatix.ez.testapp.cfg.ios.SimulatorNameHelper;

import org.openqa.selenium.remote.DesiredCapabilities;

public class EnvironmentVariablesProcessorFactory {

    public IEnvironmentVariablesProcessor createProcessor(DesiredCapabilities capabilities) {
        String platformName = getPlatformName(capabilities);
        // Calling equals on the constant means a missing platform name compares as false and falls
        // through to the IllegalStateException instead of throwing NullPointerException.
        if (PlatformName.ANDROID.getName().equals(platformName)) {
            return new AndroidEnvironmentVariablesProcessor();
        }

        if (PlatformName.IOS.getName().equals(platformName)) {
            return new IOSEnvironmentVariablesProcessor(new SimulatorNameHelper());
        }

        throw new IllegalStateException("Invalid TestApp name set");
    }

    private String getPlatformName(final DesiredCapabilities capabilities) {
        return new CapabilitiesHelper(capabilities).getAsString("platformName");
    }

}
