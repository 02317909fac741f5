package com.eldatix.ez.testapp.cfg;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Unlike the environment variable processor, this declares no checked exception.
 */
public interface IJVMPropertiesProcessor {

	/**
	 * Process JVM properties provided by tests executors.
	 *
	 * @param capabilities {@link DesiredCapabilities} object to store processed JVM properties in
	 */
    void processJVMProperties(DesiredCapabilities capabilities);
}
