/*
 * Holds the system property keys for the test session, project path, service ports and Android
 * device UDID that JVMHelper reads.
 */
package com.eldatix.ez.testapp.perf.common;

public final class PerformanceConstants {
	public static final String ELDATIX_TEST_EXECUTION_SESSION = "eldatix.test.execution.session"; //$NON-NLS-N$
	
	public static final String ELDATIX_TEST_PROJECT_PATH = "eldatix.test.project.path"; //$NON-NLS-N$
	
	/**
	 * The port keys are returned by JVMHelper as strings, and parsing them is left to the caller.
	 */
	public static final String ELDATIX_TEST_PORTS_APPIUM_SERVER = "eldatix.test.execution.ports.appium.server"; //$NON-NLS-N$

	public static final String ELDATIX_TEST_PORTS_BOOTSTRAP = "eldatix.test.execution.ports.bootstrap"; //$NON-NLS-N$

	public static final String ELDATIX_TEST_PORTS_CHROME_DRIVER = "eldatix.test.execution.ports.chrome.driver"; //$NON-NLS-N$

	public static final String ELDATIX_TEST_DEVICE_ANDROID_UDID = "eldatix.test.execution.device.android.udid"; //$NON-NLS-N$
	
	private PerformanceConstants() {
		// NOP
	}
}
