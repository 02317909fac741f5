/*
 * Turns an FlxException raised while acquiring a feature into one of the local LicenseException
 * subtypes, always keeping the original as cause. It first asks the license client to describe the
 * requested feature through the same licensing instance and maps that feature's acquisition
 * status; when no descriptor is found, the lookup fails, or the status has no case, it falls back
 * to testing the exception's class in a fixed order, ending in a plain LicenseException. The
 * callers in EldaTixLicenseClient wrap inside catch blocks, before finally closes the licensing
 * instance, so the lookup runs on an open instance.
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
 * Factory and wrapper creating appropriate, EldaTix local license exception instances based on the raised underlying {@code FlxException}, analysing the feature's {@code AcquisitionStatus} first and the exception class otherwise.
 */
public class LicenseExceptionWrapper {

    private final EldaTixLicenseClient licenseClient;

    /**
     * Null when the licensing factory threw before an instance was assigned; the status lookup is
     * then skipped and only the class analysis applies.
     */
    private ILicensing licensing;

    public LicenseExceptionWrapper(EldaTixLicenseClient licenseClient, ILicensing licensing) {
        this.licenseClient = licenseClient;
        this.licensing = licensing;
    }

    /**
     * Never returns null, since the class analysis ends with a default; callers throw the result
     * directly.
     */
    public LicenseException wrapFlexeraException(FlxException flexeraException,
                                                 EldaTixLicenses requestedEldatixLicense) {
        // the feature's acquisition status takes precedence over the exception class
        LicenseException excFromAcqusitionStatus = getLicenseExceptionByAcquisitionStatus(requestedEldatixLicense, flexeraException);
        // For example, a FeatureNotFoundException whose feature the file describes with status
        // EXPIRED becomes LicenseExpiredException, while with no descriptor the same exception
        // becomes NotPurchasedException.
        return (excFromAcqusitionStatus != null) ? excFromAcqusitionStatus :
                getLicenseExceptionByExceptionClassAnalysis(flexeraException);
    }

    /**
     * Returns null when the feature cannot be described or its status has no case below, which
     * hands the choice to the class analysis.
     */
    private LicenseException getLicenseExceptionByAcquisitionStatus(EldaTixLicenses eldatixLicense,
                                                                    FlxException cause) {
        // The client's lookup re-reads the license file, adds it again as a buffer source on this
        // licensing instance and searches for the exact feature name and version.
        LicenseFeatureDescriptor licenseFeature = findLicenseFeature(eldatixLicense);
        if (licenseFeature == null) return null;

        IFeature.AcquisitionStatus acquisitionStatus = licenseFeature.getAcquisitionStatus();
        // Host id, signature and keyword problems count as a corrupted license, a bad vendor name
        // as internal, and windback as illegal usage.
        switch(acquisitionStatus) {
            case EXPIRED: return new LicenseExpiredException(cause);
            // Gets the base type, whereas statuses without a case return null and defer to the
            // class analysis.
            case GENERAL_FEATURE_ERROR: return new LicenseException(cause);
            case HOST_ID_MISMATCH: return new LicenseCorruptedException(cause);
            case NOT_STARTED: return new LicensePermitsFutureUseException(cause);
            case SIGNATURE_INVALID: return new LicenseCorruptedException(cause);
            case TS_HOST_ID_MISMATCH: return new LicenseCorruptedException(cause);
            case UNKNOWN_KEYWORD: return new LicenseCorruptedException(cause);
            case UNSUPPORTED_KEYWORD: return new LicenseCorruptedException(cause);
            case VENDOR_NAME_INVALID: return new InternalLicensingException(cause);
            case WINDBACK_DETECTED: return new IllegalUsageException(cause);
            default: return null;
        }
    }

    /**
     * Lookup failures are swallowed so that an error while describing the feature never replaces
     * the exception being wrapped; null then means no status-based mapping.
     */
    private LicenseFeatureDescriptor findLicenseFeature(EldaTixLicenses eldatixLicense) {
        try {
            return (licensing != null) ?  licenseClient.getLicenseFeature(licensing, eldatixLicense) : null;
        } catch(FlxException ex) {
            return null;
        } catch(IOException ex) {
            return null;
        }
    }

    /**
     * Returns on the first matching instanceof test, so if any of these library types extends
     * another, the earlier check decides; reordering the tests could change which local type a
     * given exception gets.
     */
    private LicenseException getLicenseExceptionByExceptionClassAnalysis(FlxException flexeraException) {
        if (flexeraException instanceof FeatureExpiredException) {
            return new LicenseExpiredException(flexeraException);
        } else
        if (flexeraException instanceof FeatureNotFoundException) {
            return new NotPurchasedException(flexeraException);
        } else
        if (flexeraException instanceof InsufficientCountException) {
            return new NotPurchasedException(flexeraException);
        } else
        if (flexeraException instanceof VersionNotFoundException){
            return new NotPurchasedException(flexeraException);
        } else
        if (flexeraException instanceof NotFoundException) {
            // Reached only by a NotFoundException that is neither a FeatureNotFoundException nor a
            // VersionNotFoundException, since those returned earlier.
            return new LicenseFileNotFoundException(flexeraException);
        } else
        if (flexeraException instanceof TrialException) {
            return new TrialUsageNotPermitedException(flexeraException);
        } else
        if (flexeraException instanceof FeatureNotStartedException) {
            // activation date set in the future
            return new LicensePermitsFutureUseException(flexeraException);
        } else
        if (flexeraException instanceof LicensingAlreadyClosedException) {
            return new InternalLicensingException(flexeraException);
        } else
        if (flexeraException instanceof BadParameterException) {
            return new InternalLicensingException(flexeraException);
        } else
        if (flexeraException instanceof InputDataException) {
            return new InternalLicensingException(flexeraException);
        } else
        if (flexeraException instanceof VendorKeysException) {
            return new InternalLicensingException(flexeraException);
        } else
        if (flexeraException instanceof Record.ParseException) {
            return new InternalLicensingException(flexeraException);
        } else
        if (flexeraException instanceof ByteReader.NotEnoughInputException) {
            return new InternalLicensingException(flexeraException);
        } else
        if (flexeraException instanceof SignerException) {
            return new InternalLicensingException(flexeraException);
        } else
        if (flexeraException instanceof CertificateException) {
            return new LicenseCorruptedException(flexeraException);
        } else
        if (flexeraException instanceof FeatureHostIdMismatchException) {
            // Of the calls in EldaTixLicenseClient, only the trial check can pass a host id
            // mismatch here, because the MAC address check catches it first and retries with the
            // trial license.
            return new LicenseCorruptedException(flexeraException);
        } else
        if (flexeraException instanceof InvalidSignatureException) {
            return new LicenseCorruptedException(flexeraException);
        } else
        if (flexeraException instanceof InvalidVersionException){
            return new LicenseCorruptedException(flexeraException);
        } else
        if (flexeraException instanceof ShortCodeException) {
            return new LicenseCorruptedException(flexeraException);
        } else
        if (flexeraException instanceof TrustedStorageException) {
            // Trusted storage and windback failures both count as illegal usage, like the
            // WINDBACK_DETECTED status case.
            return new IllegalUsageException(flexeraException);
        } else
        if (flexeraException instanceof WindbackDetectedException) {
            return new IllegalUsageException(flexeraException);
        } else
        if (flexeraException instanceof com.tellenix.licensing.exceptions.InternalLicensingException) {
            // The library's exception of this name is written fully qualified in the test above
            // because the local InternalLicensingException shadows the simple name.
            return new InternalLicensingException(flexeraException);
        } else
        if (flexeraException instanceof ResponseException) {
            return new InternalLicensingException(flexeraException);
        } else
        if (flexeraException instanceof AlreadyExistsException) {
            // A bare FlxException, or any subtype not tested above, gets the base type.
            return new InternalLicensingException(flexeraException);
        }
        // if none of the above applies we have a generic licensing issue
        return new LicenseException(flexeraException);
    }
}
