/*
 * Converts exceptions thrown by the licensing library into the application's LicenseException
 * subtypes. wrapFlexeraException first looks up the feature for the requested license through the
 * license client and maps that feature's acquisition status. It falls back to matching the
 * exception's class only when no feature is found or the status has no mapping. Both steps use the
 * client and licensing handle given to the constructor, and a null handle skips the status step.
 * An exception that matches no rule becomes a plain LicenseException, so the public method never
 * returns null.
 */
package com.eldatix.ez.testapp.licensing.exc;

import com.tellenix.licensing.client.IFeature;
import com.tellenix.licensing.client.ILicensing;
import com.tellenix.licensing.exceptions.AlreadyExistsException;
import com.tellenix.licensing.exceptions.BadParameterException;
import com.tellenix.licensing.exceptions.CertificateException;
import com.tellenix.licensing.exceptions.FeatureExpiredException;
import com.tellenix.licensing.exceptions.FeatureHostIdMismatchException;
import com.tellenix.licensing.exceptions.FeatureNotFoundException;
import com.tellenix.licensing.exceptions.FeatureNotStartedException;
import com.tellenix.licensing.exceptions.InputDataException;
import com.tellenix.licensing.exceptions.InsufficientCountException;
import com.tellenix.licensing.exceptions.InvalidSignatureException;
import com.tellenix.licensing.exceptions.InvalidVersionException;
import com.tellenix.licensing.exceptions.LicensingAlreadyClosedException;
import com.tellenix.licensing.exceptions.NotFoundException;
import com.tellenix.licensing.exceptions.ResponseException;
import com.tellenix.licensing.exceptions.ShortCodeException;
import com.tellenix.licensing.exceptions.TrialException;
import com.tellenix.licensing.exceptions.TrustedStorageException;
import com.tellenix.licensing.exceptions.VendorKeysException;
import com.tellenix.licensing.exceptions.VersionNotFoundException;
import com.tellenix.licensing.exceptions.WindbackDetectedException;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.ByteReader;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.signer.SignerException;
import com.eldatix.ez.testapp.licensing.LicenseFeatureDescriptor;
import com.eldatix.ez.testapp.licensing.EldaTixLicenseClient;
import com.eldatix.ez.testapp.licensing.EldaTixLicenses;
import com.eldatix.ez.testapp.licensing.exc.internal.LicenseException;

import java.io.IOException;

/**
 * This class has the logic to transform Flexera exceptions into custom exceptions used for licensing.
 */
public class LicenseExceptionWrapper {

	private final EldaTixLicenseClient licenseClient;
	/**
	 * May be null; findLicenseFeature checks for this, so the wrapper still works by exception
	 * class alone.
	 */
	private ILicensing licensing;

	public LicenseExceptionWrapper(final EldaTixLicenseClient licenseClient, final ILicensing licensing) {
		this.licenseClient = licenseClient;
		this.licensing = licensing;
	}

	/**
	 * @param flexeraException the exception to base the transformation on
	 * @param requestedEldatixLicense the license that was requested
	 * @return the transformed exception
	 */
	public LicenseException wrapFlexeraException(final FlxException flexeraException, final EldaTixLicenses requestedEldatixLicense) {
		// The feature's status takes precedence over the thrown type. For example, an EXPIRED
		// feature reported together with a BadParameterException yields LicenseExpiredException,
		// not InternalLicensingException.
		final LicenseException excFromAcqusitionStatus = getLicenseExceptionByAcquisitionStatus(
				requestedEldatixLicense, flexeraException);
		return (excFromAcqusitionStatus != null) ? excFromAcqusitionStatus :
			getLicenseExceptionByExceptionClassAnalysis(flexeraException);
	}

	/**
	 * Returns null to mean "no decision", which sends the caller on to class analysis.
	 */
	private LicenseException getLicenseExceptionByAcquisitionStatus(final EldaTixLicenses eldatixLicense, final FlxException cause) {
		final LicenseFeatureDescriptor licenseFeature = findLicenseFeature(eldatixLicense);
		if (licenseFeature == null) {
			return null;
		}
		final IFeature.AcquisitionStatus acquisitionStatus = licenseFeature.getAcquisitionStatus();
		switch (acquisitionStatus) {
		case EXPIRED: return new LicenseExpiredException(cause);
		// Because this case returns a non-null exception, class analysis never runs for this
		// status, even when the thrown type would map to something more specific.
		case GENERAL_FEATURE_ERROR: return new LicenseException(cause); //this is a more generic error
		// Host-id, signature and keyword problems all count as a corrupted license, the same way
		// the matching exception classes are treated further down.
		case HOST_ID_MISMATCH: return new LicenseCorruptedException(cause);
		case NOT_STARTED: return new LicensePermitsFutureUseException(cause);
		case SIGNATURE_INVALID: return new LicenseCorruptedException(cause);
		case TS_HOST_ID_MISMATCH: return new LicenseCorruptedException(cause);
		case UNKNOWN_KEYWORD: return new LicenseCorruptedException(cause);
		case UNSUPPORTED_KEYWORD: return new LicenseCorruptedException(cause);
		case VENDOR_NAME_INVALID: return new InternalLicensingException(cause);
		// Maps to the same type as WindbackDetectedException in class analysis, so both paths
		// agree.
		case WINDBACK_DETECTED: return new IllegalUsageException(cause);
			// all other statuses are left to the exception class analysis
		default:
			return null;
		}
	}

	/**
	 * Any failure in the lookup yields null, so a broken licensing state still produces a wrapped
	 * exception instead of a new error.
	 */
	private LicenseFeatureDescriptor findLicenseFeature(final EldaTixLicenses eldatixLicense) {
		if (this.licensing == null) {
			//if licensing object is null, then we can't find the license feature..
			return null;
		}
		try {
			// Exceptions from this lookup are discarded. Only the original exception passed to
			// wrapFlexeraException ends up as the cause.
			return licenseClient.getLicenseFeature(licensing, eldatixLicense);
		} catch (final FlxException e) {
			return null;
		} catch (final IOException e) {
			return null;
		}
	}

	/**
	 * Checks run top to bottom and the first matching instanceof wins. Where one library exception
	 * type extends another, the earlier check decides the result, so reordering these blocks can
	 * change the mapping.
	 */
	private LicenseException getLicenseExceptionByExceptionClassAnalysis(final FlxException flexeraException) {
		if (flexeraException instanceof FeatureExpiredException) {
			return new LicenseExpiredException(flexeraException);
		}
		if (flexeraException instanceof FeatureNotFoundException) {
			// A missing feature, an insufficient count and a missing version are all reported to
			// callers as not purchased.
			return new NotPurchasedException(flexeraException);
		}
		if (flexeraException instanceof InsufficientCountException) {
			return new NotPurchasedException(flexeraException);
		}
		if (flexeraException instanceof VersionNotFoundException) {
			return new NotPurchasedException(flexeraException);
		}
		//it appears that if the license file isn't found, a NotFoundException is thrown
		if (flexeraException instanceof NotFoundException) {
			// Any NotFoundException not matched by the earlier checks is treated as a missing
			// license file.
			return new LicenseFileNotFoundException(flexeraException);
		}
		if (flexeraException instanceof TrialException) {
			return new TrialUsageNotPermitedException(flexeraException);
		}
		if (flexeraException instanceof FeatureNotStartedException) {
			return new LicensePermitsFutureUseException(flexeraException);
		}

		// This block and the next three map to InternalLicensingException, because they describe
		// misuse of the API or bad configuration rather than a problem with the license itself.
		if (flexeraException instanceof LicensingAlreadyClosedException) {
			//user has disconnected from the API
			return new InternalLicensingException(flexeraException);
		}
		if (flexeraException instanceof BadParameterException) {
			return new InternalLicensingException(flexeraException);
		}
		if (flexeraException instanceof InputDataException) {
			return new InternalLicensingException(flexeraException);
		}
		if (flexeraException instanceof VendorKeysException) {
			return new InternalLicensingException(flexeraException);
		}

		// Parse, input-length and signer errors come from the lower-level binary and signer
		// packages. They are treated as internal errors, not as corruption.
		if (flexeraException instanceof Record.ParseException) {
			return new InternalLicensingException(flexeraException);
		}
		if (flexeraException instanceof ByteReader.NotEnoughInputException) {
			return new InternalLicensingException(flexeraException);
		}
		if (flexeraException instanceof SignerException) {
			return new InternalLicensingException(flexeraException);
		}
		// Certificate, host-id, signature, version and short-code failures all become
		// LicenseCorruptedException.
		if (flexeraException instanceof CertificateException) {
			return new LicenseCorruptedException(flexeraException);
		}
		if (flexeraException instanceof FeatureHostIdMismatchException) {
			return new LicenseCorruptedException(flexeraException);
		}
		if (flexeraException instanceof InvalidSignatureException) {
			return new LicenseCorruptedException(flexeraException);
		}
		if (flexeraException instanceof InvalidVersionException) {
			return new LicenseCorruptedException(flexeraException);
		}
		if (flexeraException instanceof ShortCodeException) {
			return new LicenseCorruptedException(flexeraException);
		}
		// Trusted-storage and windback errors become IllegalUsageException.
		if (flexeraException instanceof TrustedStorageException) {
			return new IllegalUsageException(flexeraException);
		}
		if (flexeraException instanceof WindbackDetectedException) {
			return new IllegalUsageException(flexeraException);
		}
		// Fully qualified because the application's own InternalLicensingException in this package
		// has the same simple name.
		if (flexeraException instanceof com.tellenix.licensing.exceptions.InternalLicensingException) {
			return new InternalLicensingException(flexeraException);
		}

		// Response and already-exists errors are grouped with the other internal errors.
		if (flexeraException instanceof ResponseException) {
			return new InternalLicensingException(flexeraException);
		}
		if (flexeraException instanceof AlreadyExistsException) {
			return new InternalLicensingException(flexeraException);
		}

		//the default (also the worse) for the conversion is the following exception:
		return new LicenseException(flexeraException);
	}
}
