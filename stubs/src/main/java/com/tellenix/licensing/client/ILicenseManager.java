/*
 * STAND-IN for the outside licensing library (not its code): only the members this project calls.
 * See README.md, "Stand-ins".
 */
package com.tellenix.licensing.client;

import com.tellenix.lm.FlxException;

import java.util.List;

/**
 * Acquires features from the license sources added to it.
 */
public interface ILicenseManager {

	void enableWindbackDetection(int toleranceSeconds, int frequencySeconds) throws FlxException;

	void addBufferLicenseSource(byte[] buffer) throws FlxException;

	List<IFeature> getFeaturesFromBuffer(String name, boolean validOnly) throws FlxException;

	ILicense acquire(String featureName, String featureVersion, int count) throws FlxException;

	void returnLicense(ILicense license) throws FlxException;
}
