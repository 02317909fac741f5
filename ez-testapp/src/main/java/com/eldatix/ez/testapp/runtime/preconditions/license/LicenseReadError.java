/*
 * Reports that the license file could not be read, as a precondition status with ERROR severity
 * and a fixed message, and keeps the IOException behind it.
 */
package com.eldatix.ez.testapp.runtime.preconditions.license;

import com.eldatix.ez.testapp.runtime.preconditions.IPreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionStatusSeverity;

import java.io.IOException;

public class LicenseReadError extends PreconditionStatus implements IPreconditionStatus {
	
	/**
	 * Stored as passed in; getCause returns it unchanged.
	 */
	private IOException cause;
	
	
	public LicenseReadError(IOException cause) {
		super(PreconditionStatusSeverity.ERROR, "Failed to read the EldaTix license file");
		this.cause = cause;
	}
	
	public IOException getCause() {
		return cause;
	}

}
