/*
 * Fills in a default device identifier for iOS runs: when the "app" capability names an .ipa
 * package and no "udid" is present, it writes "auto" into the capabilities object passed to the
 * constructor, so later readers of that object see the change.
 */
package com.eldatix.ez.testapp.cfg;

import org.openqa.selenium.remote.DesiredCapabilities;

public class IOSCapabilitiesDefaultsHandler implements
		ICapabilitiesDefaultsHandler {

	private DesiredCapabilities capabilities;

	public IOSCapabilitiesDefaultsHandler(DesiredCapabilities capabilities) {
		this.capabilities = capabilities;
	}

	@Override
	public void setDefaultValues() throws MissingEnvironmentVariableException {
		CapabilitiesHelper capsHelper = new CapabilitiesHelper(capabilities);
		String applPath = capsHelper.getAsString("app");
		// Example: app "/builds/Demo.IPA" with no udid gets udid "auto", because the suffix check
		// lowercases first; an ".app" folder or an existing udid leaves the capabilities
		// untouched.
		if (isIPAFile(applPath) && hasNoUdidSet(capsHelper.getAsString("udid"))) {
			capabilities.setCapability("udid", "auto");
		}
	}

	/**
	 * Null and empty are treated the same, so an explicitly blank udid is also replaced.
	 */
	private boolean hasNoUdidSet(String udid) {
		return udid == null || udid.isEmpty();
	}

	private boolean isIPAFile(String applPath) {
		return applPath != null && !applPath.isEmpty() && applPath.toLowerCase().endsWith(".ipa");
	}

}
