/*
 * Reads the JVM system properties that configure a test run (session id, project path, ports,
 * device identifiers, app location, platform versions) and writes the SSL keystore properties.
 * Every read goes through getJavaProp, which strips one surrounding double quote from each end.
 * The getters keyed by JVMPropertyConstants also turn an empty value into null. System properties
 * are shared across the whole JVM, so the two setters affect any later code that reads those keys.
 */
package com.eldatix.ez.testapp.perf.common;

import java.nio.file.Path;

public class JVMHelper {
	public String getTestExecutionSessionId() {
		return getJavaProp(PerformanceConstants.ELDATIX_TEST_EXECUTION_SESSION);
	}

	/**
	 * Protected and the only place values are read, so a subclass can supply properties without
	 * touching System.
	 */
	protected String getJvmProperty(String propertyName) {
		return System.getProperty(propertyName);
	}

	/**
	 * Each end is checked on its own: "\"abc\"" becomes "abc", "\"abc" becomes "abc", and a lone
	 * "\"" becomes "" because the empty remainder does not end with a quote; null is returned
	 * unchanged.
	 */
	private String getJavaProp(String propertyName) {
		String jvmPropertyValue = getJvmProperty(propertyName);
		
		if (jvmPropertyValue != null && jvmPropertyValue.startsWith("\"")) {
			jvmPropertyValue = jvmPropertyValue.substring(1);
		}
		
		if (jvmPropertyValue != null && jvmPropertyValue.endsWith("\"")) {
			jvmPropertyValue = jvmPropertyValue.substring(0, jvmPropertyValue.length() - 1);
		}
		return jvmPropertyValue;
	}

	public String getUserHome() {
		return getJavaProp("user.home");
	}

	public String getEldaTixTestProjectPath() {
		return getJavaProp(PerformanceConstants.ELDATIX_TEST_PROJECT_PATH);
	}

	public String getOS() {
		return getJavaProp("os.name");
	}

	/**
	 * Instance method rather than a static call, so a subclass can override the clock.
	 */
	public long currentTimeMillies() {
		return System.currentTimeMillis();
	}

	/**
	 * These port and device getters return the raw text without parsing it, and they keep an empty
	 * string as empty rather than turning it into null.
	 */
	public String getAppiumServerPort() {
		return getJavaProp(PerformanceConstants.ELDATIX_TEST_PORTS_APPIUM_SERVER);
	}

	public String getBootstrapPort() {
		return getJavaProp(PerformanceConstants.ELDATIX_TEST_PORTS_BOOTSTRAP);
	}

	public String getChromeDriverPort() {
		return getJavaProp(PerformanceConstants.ELDATIX_TEST_PORTS_CHROME_DRIVER);
	}

	public String getAndroidDeviceUdid() {
		return getJavaProp(PerformanceConstants.ELDATIX_TEST_DEVICE_ANDROID_UDID);
	}

	public void setKeystore(Path keystorePath) {
		// Resolved to an absolute path at call time, so a relative path depends on the working
		// directory when this runs.
		setPropValue("javax.net.ssl.keyStore", keystorePath.toAbsolutePath().toString());
	}
	
	private void setPropValue(String name, String value) {
		System.setProperty(name, value);
	}
	
	public void setKeystorePassword(String password) {
		setPropValue("javax.net.ssl.keyStorePassword", password);
	}

	public String getUIAutomationTimeout() {
		return getJVMPropertyAsString(JVMPropertyConstants.Common.UI_AUTOMATION_TIMEOUT);
	}

	public String getWebAppUrl() {
		return getJVMPropertyAsString(JVMPropertyConstants.Common.WEB_APP_URL);
	}

	public String getAppPath() {
		return getJVMPropertyAsString(JVMPropertyConstants.Common.APP_PATH);
	}

	public String getAndroidPlatformVersion() {
		return getJVMPropertyAsString(JVMPropertyConstants.Android.PLATFORM_VERSION);
	}

	public String getIOSPlatformVersion() {
		return getJVMPropertyAsString(JVMPropertyConstants.IOS.PLATFORM_VERSION);
	}
	
	public String getRealDeviceIdentifierForTestExecution() {
		return getJVMPropertyAsString(JVMPropertyConstants.Common.REAL_DEVICE_IDENTIFIER);
	}

	public String getIOSSimulatorName() {
		return getJVMPropertyAsString(JVMPropertyConstants.IOS.SIMULATOR_NAME);
	}

	public String getEldaTixTestingBackendPort() {
		return getJVMPropertyAsString(JVMPropertyConstants.Common.WEB_DRIVER_PORT);
	}
	
	/**
	 * Unlike getJavaProp, empty counts as unset: "\"\"" is stripped to "" and then returned as
	 * null.
	 */
	private String getJVMPropertyAsString(String propertyName) {
		String url = getJavaProp(propertyName);
		return url == null || url.isEmpty() ? null : url;
	}
}
