/*
 * Holds the system property keys that JVMHelper reads for UI automation, grouped into common,
 * Android and iOS sets.
 */
package com.eldatix.ez.testapp.perf.common;

/**
 * Pure constant holder; the private constructors here and in each nested class stop instantiation.
 */
public final class JVMPropertyConstants {
	private JVMPropertyConstants() {
		// NOP
	}
	
	public static final class Common {
		private Common() {
			// NOP
		}

		// Eldatix properties
		public static final String UI_AUTOMATION_TIMEOUT = "com.eldatix.ez.testapp.uiAutomationTimeout"; //$NON-NLS-N$
		
		/**
		 * All Common keys are read through JVMHelper's empty-to-null getter.
		 */
		public static final String WEB_APP_URL = "com.eldatix.ez.testapp.webAppUrl"; //$NON-NLS-N$
		
		public static final String APP_PATH = "com.eldatix.ez.testapp.appPath"; //$NON-NLS-N$
		
		/**
		 * Read by JVMHelper.getEldaTixTestingBackendPort, not by a method named after the web
		 * driver.
		 */
		public static final String WEB_DRIVER_PORT = "com.eldatix.ez.testapp.webDriverPort"; //$NON-NLS-N$
		
		public static final String REAL_DEVICE_IDENTIFIER = "com.eldatix.ez.testapp.real.device.identifier"; //$NON-NLS-N$
	}
	
	public static final class Android {
		
		private Android() {
			// NOP
		}
		
		// Eldatix properties
		public static final String PLATFORM_VERSION = "com.eldatix.ez.testapp.android.platformVersion"; //$NON-NLS-N$
	}
	
	public static final class IOS {
		private IOS() {
			// NOP
		}
		
		// Eldatix properties
		public static final String SIMULATOR_NAME = "com.eldatix.ez.testapp.ios.simulatorName"; //$NON-NLS-N$
		
		public static final String PLATFORM_VERSION = "com.eldatix.ez.testapp.ios.platformVersion"; //$NON-NLS-N$
	}
}
