/*
 * Creates ILicensing instances through the licensing factory, sharing identity data, the user's
 * home directory and client label, and differing only in the host id passed.
 */
package com.eldatix.ez.testapp.licensing;

import com.tellenix.licensing.client.ILicensing;
import com.tellenix.licensing.client.LicensingFactory;
import com.tellenix.lm.FlxException;

/**
 * Component responsible for providing concretely configured {@code ILicensing} instances.
 */
class LicensingProvider {

	/**
	 * Host id string used for trial licensing instead of a MAC address.
	 */
	private static final String TRIAL_LICENSE = "TRIAL";

	ILicensing getLicensingForMacAddress(String macAddress) throws FlxException {
		return LicensingFactory.getLicensing(
				EldaTixIdentityClient.IDENTITY_DATA, System.getProperty("user.home"), macAddress, "basicclient");
	}

	ILicensing getTrialLicensing() throws FlxException {
		return LicensingFactory.getLicensing(
				EldaTixIdentityClient.IDENTITY_DATA, System.getProperty("user.home"), TRIAL_LICENSE, "basicclient");
	}
}
