/*
 * Turns a license check into a precondition status. evaluate runs checkLicense, which asks a
 * freshly built license client to check the configured license with a count of 1. The outcome maps
 * to an OK status, to NotLicensedError for a LicenseException, or to LicenseReadError for an
 * IOException; other exceptions leave evaluate.
 */
package com.eldatix.ez.testapp.runtime.preconditions.license;

import com.eldatix.ez.testapp.licensing.EldaTixLicenseClient;
import com.eldatix.ez.testapp.licensing.EldaTixLicenses;
import com.eldatix.ez.testapp.licensing.exc.internal.LicenseException;
import com.eldatix.ez.testapp.runtime.preconditions.IPreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.Precondition;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionStatusSeverity;

import java.io.IOException;
import java.net.SocketException;

/**
 * @see Precondition
 * 
 */
public class LicensedPrecondition implements Precondition {

	private final EldaTixLicenses license;

	public LicensedPrecondition(EldaTixLicenses license) {
		this.license = license;
	}

	@Override
	public IPreconditionStatus evaluate() {
		try {
			checkLicense();
			return okStatus();
		} catch (LicenseException e) {
			return notLicensedError(e);
		} catch (IOException e) {
			return licenseIOError(e);
		}
	}

	private IPreconditionStatus licenseIOError(IOException e) {
		return new LicenseReadError(e);
	}

	private IPreconditionStatus notLicensedError(LicenseException e) {
		return new NotLicensedError(e);
	}

	private IPreconditionStatus okStatus() {
		// An OK status carries no message, so null is passed.
		return new PreconditionStatus(PreconditionStatusSeverity.OK, null);
	}

	protected void checkLicense() throws LicenseException, IOException {
		licenseClient().checkLicenses(license, 1);
	}

	/**
	 * Builds a new client on every call. A SocketException from construction is an IOException and
	 * is raised inside the try in evaluate, so it becomes a LicenseReadError.
	 */
	EldaTixLicenseClient licenseClient() throws SocketException {
		return new EldaTixLicenseClient();
	}
}
