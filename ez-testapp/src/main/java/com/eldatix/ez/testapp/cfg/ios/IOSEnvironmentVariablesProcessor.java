/*
 * Reads runtime parameters from EnvironmentVariables and copies the accepted ones into
 * DesiredCapabilities. For each parameter that is absent or rejected it logs a fallback message,
 * leaving the test's own configuration in place. Web URL, app path, SDK version and test backend
 * port are handled first, then the execution target. The target is a real-device udid when one is
 * given; otherwise it is a simulator name validated through the injected SimulatorNameHelper.
 */
package com.eldatix.ez.testapp.cfg.ios;

import com.eldatix.ez.testapp.capabilities.IMobilePlatformVersion;
import com.eldatix.ez.testapp.cfg.AbstractEnvironmentVariablesProcessor;
import com.eldatix.ez.testapp.cfg.CapabilitiesHelper;
import com.eldatix.ez.testapp.cfg.EnvironmentVariables;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Configures desired capabilities for IOS based on environment variables
 */
public class IOSEnvironmentVariablesProcessor extends AbstractEnvironmentVariablesProcessor {

    private static final Logger logger = Logger.getLogger(IOSEnvironmentVariablesProcessor.class.getName());
    
    public static final String IOS_SIMULATOR_NAME = "IOS_SIMULATOR_NAME";
    private static final String IOS_TEST_EXECUTION_PORT = "IOS_TEST_EXECUTION_PORT";
	private static final String IOS_SDK = "IOS_SDK";
	
	private SimulatorNameHelper simulatorNameHelper;
	
 
	public IOSEnvironmentVariablesProcessor(SimulatorNameHelper simulatorNameHelper) {
		this.simulatorNameHelper = simulatorNameHelper;
	}

    @Override
    protected void doProcessEnvironmentVariables(DesiredCapabilities capabilities, EnvironmentVariables environmentVariables) {

        setWebAppUrl(capabilities, environmentVariables.getEnvironmentVariable("WEB_APP_URL"));
        setAppPath(capabilities, environmentVariables.getEnvironmentVariable("APP_PATH"));

        setSdkVersion(capabilities, environmentVariables.getEnvironmentVariable(IOS_SDK));
        setEldaTixTestingBackendPort(capabilities, environmentVariables.getEnvironmentVariable(IOS_TEST_EXECUTION_PORT));

        // The target is handled last, and within it the udid is applied before the simulator
        // decision depends on it.
        processExecutionEnvironment(capabilities, environmentVariables);

    }

    private void processExecutionEnvironment(DesiredCapabilities capabilities, EnvironmentVariables environmentVariables) {
        setDeviceUniqueIdentifier(capabilities, environmentVariables.getEnvironmentVariable("REAL_DEVICE_IDENTIFIER"));
       
        
        // The question is asked of the capabilities object rather than the variable, so it also
        // covers a udid placed there before processing; only when none is set is the simulator
        // name considered.
        if(!(new CapabilitiesHelper(capabilities)).isSet("udid")) {
        	// test execution on simulator if real device is not specified
        	setSimulatorName(capabilities, environmentVariables.getEnvironmentVariable(IOS_SIMULATOR_NAME));
        }
    }

   
    
	private void setEldaTixTestingBackendPort(DesiredCapabilities capabilities, String port) {

        logParameterizedPort(port);

        // A null or empty port leaves the capability untouched; otherwise the raw string is stored
        // under "port" without parsing.
        if (port != null && !port.isEmpty()) {
            capabilities.setCapability("port", port);
        }
    }

	private void logParameterizedPort(String port) {
        if(port == null || port.trim().length() == 0) {
            logger.log(Level.INFO, "No runtime parametrization '" + IOS_TEST_EXECUTION_PORT + "' for test execution port found.");
            logger.log(Level.INFO, "Fallback to configuration defined in test implementation.");
        }
    }

    

	private void setSdkVersion(DesiredCapabilities capabilities, String iOSSdk) {
        
        // Only null takes this fallback; an empty or unknown string goes on to the lookup and ends
        // in the warning branch.
        if(iOSSdk == null) {
            logger.log(Level.INFO, "No runtime parametrization '" + IOS_SDK + "' for Android API Level compliance found.");
            logger.log(Level.INFO, "Fallback to configuration defined in test implementation.");
            return;
        }
       
    
        // The value must equal one of the getVersion() strings exactly, with no trimming, or the
        // lookup returns null.
        IMobilePlatformVersion platformVersion = getSupportedIOSVersions().get(iOSSdk);
        
        if(platformVersion != null) {    
           capabilities.setCapability("platformVersion", platformVersion.getVersion());
           logger.log(Level.INFO, String.format("iOS SDK version %s compliance set by runtime parameter '" + IOS_SDK + "'", platformVersion.getVersion()));
        } else {
            logger.log(Level.WARNING, "Invalid value in runtime parameter '" + IOS_SDK + "' found:" + iOSSdk);
            // The list in this message repeats the keys from getSupportedIOSVersions and must
            // change whenever that map does.
            logger.log(Level.WARNING, "Supported SDK versions are:\n" +
                       IMobilePlatformVersion.IOS_7_0_3.getVersion() + "\n" +
                       IMobilePlatformVersion.IOS_7_1.getVersion()   + "\n" +
                       IMobilePlatformVersion.IOS_8_0.getVersion());

            logger.log(Level.WARNING, "Fallback to configuration defined in test implementation.");
        }
    }
	
	/**
	 * The map is rebuilt on each call and keyed by each constant's getVersion() string, giving
	 * three accepted entries.
	 */
	private Map<String, IMobilePlatformVersion> getSupportedIOSVersions() {

        Map<String, IMobilePlatformVersion> supportedVersions = new HashMap<String, IMobilePlatformVersion>();
        supportedVersions.put(IMobilePlatformVersion.IOS_7_0_3.getVersion(), IMobilePlatformVersion.IOS_7_0_3);
        supportedVersions.put(IMobilePlatformVersion.IOS_7_1.getVersion()  , IMobilePlatformVersion.IOS_7_1);
        supportedVersions.put(IMobilePlatformVersion.IOS_8_0.getVersion()  , IMobilePlatformVersion.IOS_8_0);

        return supportedVersions;
    }
    
    
 
    private void setDeviceUniqueIdentifier(DesiredCapabilities capabilities, String deviceUniqueIdentifier_RP) {
        // Whitespace-only counts as absent, but a value that passes the check is stored untrimmed.
        if(deviceUniqueIdentifier_RP == null || deviceUniqueIdentifier_RP.trim().length() == 0) {
            logger.log(Level.INFO, "No runtime parametrization 'REAL_DEVICE_IDENTIFIER' for executing tests on a concrete iOS device found.");
            logger.log(Level.INFO, "Fallback to configuration defined in test implementation.");
            return;
        }

        capabilities.setCapability("udid", deviceUniqueIdentifier_RP);
        logger.log(Level.INFO, "Test execution on iOS device with unique device identifier: " + deviceUniqueIdentifier_RP + " set by runtime parameter 'REAL_DEVICE_IDENTIFIER'");
    }
    
    
    private void setSimulatorName(DesiredCapabilities capabilities, String simulatorName) {
        
    	if(simulatorName == null || simulatorName.trim().length() == 0) {
    		logger.log(Level.INFO, "No runtime parametrization '" + IOS_SIMULATOR_NAME + "' for executing tests on a concrete iOS simulator found.");
            logger.log(Level.INFO, "Fallback to configuration defined in test implementation.");
            return;
        }
        
    	// Names the helper does not support are logged with the supported list, joined by
    	// newlines, and not applied.
    	if(!simulatorNameHelper.isSupportedSimulatorName(simulatorName)) {
    		logger.log(Level.WARNING, "Invalid value in runtime parameter '" + IOS_SIMULATOR_NAME + "' found:" + simulatorName);
            logger.log(Level.WARNING, "Available simulators for test execution are:\n" + simulatorNameHelper.getSupportedSimulatorNamesAsString("\n"));

            logger.log(Level.WARNING, "Fallback to configuration defined in test implementation.");
            return;
    	}
    	
    	// Writing "deviceName" replaces any device name already in the capabilities.
    	capabilities.setCapability("deviceName", simulatorName);
    	logger.log(Level.INFO, "Test execution on iOS simulator: " + simulatorName + " set by runtime parameter '" + IOS_SIMULATOR_NAME + "'");
        
    }
}
