/*
 * STAND-IN for the outside licensing library (not its code): only the members this project calls.
 * See README.md, "Stand-ins".
 */
package com.tellenix.licensing.client;

import com.tellenix.licensing.exceptions.FeatureNotFoundException;
import com.tellenix.lm.FlxException;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates licensing sessions. This stand-in NEVER grants: the license sources it is given hold no
 * feature, so acquiring always fails with {@link FeatureNotFoundException}.
 */
public class LicensingFactory {

	public static ILicensing getLicensing(byte[] identityData, String storagePath, String hostId, String hostName)
			throws FlxException {
		final ILicenseManager manager = new ILicenseManager() {

			public void enableWindbackDetection(int toleranceSeconds, int frequencySeconds) {
			}

			public void addBufferLicenseSource(byte[] buffer) {
			}

			public List<IFeature> getFeaturesFromBuffer(String name, boolean validOnly) {
				return new ArrayList<IFeature>();
			}

			public ILicense acquire(String featureName, String featureVersion, int count) throws FlxException {
				throw new FeatureNotFoundException("Feature " + featureName + ":" + featureVersion + " not found");
			}

			public void returnLicense(ILicense license) {
			}
		};
		return new ILicensing() {

			public ILicenseManager getLicenseManager() {
				return manager;
			}

			public void close() {
			}
		};
	}
}
