package com.eldatix.ez.testapp.runtime.preconditions.license;

import com.eldatix.ez.testapp.licensing.exc.internal.LicenseException;
import com.eldatix.ez.testapp.runtime.preconditions.IPreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionStatusSeverity;

/**
 * Indicates that the machine does not have the required EldaTix license.
 * <p>
 * In other words, the {@link LicensedPrecondition} has failed.
 * 
 *
 */
public class NotLicensedError extends PreconditionStatus implements IPreconditionStatus {
	private final LicenseException licenseException;

	public NotLicensedError(LicenseException licenseException) {
		// The message is fixed and does not come from the exception; callers read the details
		// through getCause.
		super(PreconditionStatusSeverity.ERROR, "The current EldaTix license does not allow this feature");
		this.licenseException = licenseException;
	}

	/**
	 * Returns the LicenseException given to the constructor.
	 */
	public LicenseException getCause() {
		return licenseException;
	}
}
