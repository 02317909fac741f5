/*
 * Picks a properties processor from the platformName capability. Android and iOS each get a chain
 * of the common processor and that platform's own processor, and every processor shares the one
 * JVMHelper given to the constructor. Any other name fails with IllegalArgumentException.
 */
package com.eldatix.ez.testapp.cfg;

import com.eldatix.ez.testapp.capabilities.PlatformName;
import com.eldatix.ez.testapp.cfg.android.AndroidDeviceHelper;
import com.eldatix.ez.testapp.cfg.android.AndroidJVMPropertiesProcessor;
import com.eldatix.ez.testapp.cfg.android.device.AndroidRealDevicesFinder;
import com.eldatix.ez.testapp.cfg.ios.IOSJVMPropertiesProcessor;
import com.eldatix.ez.testapp.cfg.ios.SimulatorNameHelper;
import com.eldatix.ez.testapp.perf.common.JVMHelper;

import org.openqa.selenium.remote.DesiredCapabilities;

public class JVMPropertiesProcessorFactory {

    private final JVMHelper jvmHelper;
    /**
     * Supplies the helper handed to the common processor. Only its Android and iOS getters are
     * called.
     */
    private final MobilePlatformHelperProvider platformHelperProvider;

    public JVMPropertiesProcessorFactory(JVMHelper jvmHelper, MobilePlatformHelperProvider platformHelperProvider) {
        this.jvmHelper = jvmHelper;
        this.platformHelperProvider = platformHelperProvider;
    }

    /**
     * For each platform, this chains the common processor, given that platform's list of supported
     * versions, with the platform-specific processor.
     */
    public IJVMPropertiesProcessor createProcessor(DesiredCapabilities capabilities) {
        // The name is read once and compared with each PlatformName's getName string.
        String platformName = getPlatformName(capabilities);
        if (PlatformName.ANDROID.getName().equals(platformName)) {
            // Each call creates a new AndroidDeviceHelper and AndroidRealDevicesFinder.
            return new ChainedJVMPropertiesProcessor(new CommonJVMPropertiesProcessor(jvmHelper, platformHelperProvider.getAndroidPlatformHelper()),
            		new AndroidJVMPropertiesProcessor(jvmHelper, new AndroidDeviceHelper(new AndroidRealDevicesFinder())));
        } else if (PlatformName.IOS.getName().equals(platformName)) {
            // In both branches the common processor is the first one in the chain.
            return new ChainedJVMPropertiesProcessor(new CommonJVMPropertiesProcessor(jvmHelper, platformHelperProvider.getIOSPlatformHelper()),
            		new IOSJVMPropertiesProcessor(jvmHelper, new SimulatorNameHelper()));
        } else {
        	// The names are compared exactly and case-sensitively. A null platform name also ends
        	// up here.
        	throw new IllegalArgumentException(String.format("Unknown Mobile Platform name passed: [%s]", platformName));
        }
    }

	private String getPlatformName(DesiredCapabilities capabilities) {
		// A new CapabilitiesHelper wraps the capabilities on every call, and the value is read
		// under the literal key "platformName".
		return new CapabilitiesHelper(capabilities).getAsString("platformName");
	}
}
