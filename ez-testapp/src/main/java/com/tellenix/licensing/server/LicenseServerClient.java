/*
 * Builds binary requests for the license server, sends them through the inherited transport, and
 * turns failure replies into typed licensing exceptions. writeRequest and getHostIdMap each write
 * a request code, their own fields and the host data from hostIdSource into a memory buffer, send
 * it, and call throwServerError when the reply status is zero. throwServerError takes the error
 * values and description from the base class and maps the error code to an exception subclass, so
 * it never returns normally. readDate stands apart: it turns date fields read through base-class
 * getters into a Date, or null for an unset or all-zero date.
 */
package com.tellenix.licensing.server;

import com.tellenix.licensing.exceptions.AlreadyExistsException;
import com.tellenix.licensing.exceptions.AnchorBreakException;
import com.tellenix.licensing.exceptions.BadParameterException;
import com.tellenix.licensing.exceptions.BadShortCodeCRCException;
import com.tellenix.licensing.exceptions.BindingBreakException;
import com.tellenix.licensing.exceptions.CalloutException;
import com.tellenix.licensing.exceptions.ChecksumSegmentLengthMismatchException;
import com.tellenix.licensing.exceptions.CorruptDataException;
import com.tellenix.licensing.exceptions.ExpiredKeysException;
import com.tellenix.licensing.exceptions.FeatureExpiredException;
import com.tellenix.licensing.exceptions.FeatureHostIdMismatchException;
import com.tellenix.licensing.exceptions.FeatureNotFoundException;
import com.tellenix.licensing.exceptions.FeatureNotStartedException;
import com.tellenix.licensing.exceptions.InputTypeMismatchException;
import com.tellenix.licensing.exceptions.InsufficientCountException;
import com.tellenix.licensing.exceptions.InsufficientDataException;
import com.tellenix.licensing.exceptions.InternalLicensingException;
import com.tellenix.licensing.exceptions.InvalidCharsetException;
import com.tellenix.licensing.exceptions.InvalidKeysException;
import com.tellenix.licensing.exceptions.InvalidSignatureException;
import com.tellenix.licensing.exceptions.InvalidVersionException;
import com.tellenix.licensing.exceptions.LicensingException;
import com.tellenix.licensing.exceptions.MaxDataSizeExceededException;
import com.tellenix.licensing.exceptions.NotFoundException;
import com.tellenix.licensing.exceptions.PlatformNotEnabledException;
import com.tellenix.licensing.exceptions.PublicLicensingException;
import com.tellenix.licensing.exceptions.ResponseExpiredException;
import com.tellenix.licensing.exceptions.ResponseHostIdMismatchException;
import com.tellenix.licensing.exceptions.ResponseMachineTypeMismatchException;
import com.tellenix.licensing.exceptions.ResponseServerException;
import com.tellenix.licensing.exceptions.ResponseStaleException;
import com.tellenix.licensing.exceptions.SchemeNotSupportedException;
import com.tellenix.licensing.exceptions.ShortCodeLicenseExpiredException;
import com.tellenix.licensing.exceptions.TSCorruptedException;
import com.tellenix.licensing.exceptions.TSInconsistentException;
import com.tellenix.licensing.exceptions.TrialAlreadyLoadedException;
import com.tellenix.licensing.exceptions.TrialExpiredException;
import com.tellenix.licensing.exceptions.UnknownKeywordException;
import com.tellenix.licensing.exceptions.UnsupportedKeywordException;
import com.tellenix.licensing.exceptions.VersionNotFoundException;
import com.tellenix.licensing.exceptions.WindbackDetectedException;
import com.tellenix.licensing.marshall.Constants;
import com.tellenix.lm.SharedConstants;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for license server requests. Maps error replies from the server to
 * the matching {@link LicensingException} subclasses.
 */
public final class LicenseServerClient extends ServerRequestBase {

    /**
     * All setup is left to ServerRequestBase, whose constructor may itself throw
     * LicensingException.
     */
    public LicenseServerClient() throws LicensingException {
        super();
    }

    /**
     * Send a request with the given header fields to the license server.
     *
     * @param feature the handle whose value is written first
     * @param requestType first string field of the request
     * @param requestId second string field of the request
     * @param checksum long value written after the strings
     * @param version optional date; its year must be between 2000 and 9999
     * @throws LicensingException on a bad date or an error reply
     */
    public final void writeRequest(DataHandle<Constants.INFO_MSG_REF> feature,
            String requestType, String requestId, long checksum, Date version)
            throws LicensingException {

        // The whole request is built in memory and sent only once every field is written, so a
        // rejected year throws before anything reaches the transport.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteWriter writer = new ByteWriter(baos);
        // Field order is fixed: code 161, the feature handle id, the two strings, the checksum,
        // the date block, then the host data.
        writer.write(161);	// request code
        writer.write(feature.getId());
        writer.write(requestType);
        writer.write(requestId);
        writer.writeLong(checksum);
        // A null version writes only a 0 marker, so the date block is either that single marker or
        // a 1 marker followed by six int fields.
        if (version != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(version);
            // Both bounds are inclusive: 2000 and 9999 pass, while 1999 or 10000 throws the
            // bad-parameter exception.
            if (cal.get(Calendar.YEAR) < 2000 || cal.get(Calendar.YEAR) > 9999) {
                throw new LicensingException("flxwErr.bad.parameter");
            }
            // The presence marker is written as a long, unlike the int date fields after it.
            writer.write(1L);	// date present
            writer.write(cal.get(Calendar.DAY_OF_MONTH));
            // For example, a date in March has MONTH 2, which is written as 3.
            writer.write(cal.get(Calendar.MONTH) + 1);		// Range is from 0..11, so convert to 1..12
            writer.write(cal.get(Calendar.YEAR));
            writer.write(cal.get(Calendar.HOUR));
            writer.write(cal.get(Calendar.MINUTE));
            writer.write(cal.get(Calendar.SECOND));
        } else {
            writer.write(0L);	// no date
        }
        // The host data from the inherited hostIdSource ends this request, as it does in
        // getHostIdMap.
        writer.write(hostIdSource.getData());

        // Only the reply status is read; any nonzero status counts as success and the method
        // simply returns.
        ResponseReader reader = transport.send(baos);

        // A zero status hands over to throwServerError, which reads the error details and always
        // throws.
        if (0 == reader.readStatus()) {
            throwServerError();
        }
    }

    /**
     * Read a date from the given data handle.
     *
     * @param dh the data handle with the expected date-time value
     * @return the date, or null if the date is all zero or unset
     * @throws LicensingException
     */
    public final Date readDate(DataHandle<Constants.DATE_REF> dh) throws LicensingException {
        // a year of 64000 marks an unset date
        int year = 64000;
        // These defaults survive only when the date is unset, and the 64000 year then leads to the
        // final null return.
        int month = 11;
        int day = 31;
        int hour = 23;
        int minute = 59;
        int second = 59;

        // When the date is set, every field is replaced by its getter's value, narrowed from long
        // to int.
        if (!isDateUnset(dh)) {
            second = (int) getSecond(dh);
            minute = (int) getMinute(dh);
            hour = (int) getHour(dh);
            month = (int) getMonth(dh);
            day = (int) getDay(dh);
            year = (int) getYear(dh);
        }
        // An all-zero date such as 0/0/0 00:00:00 skips this block and returns null, and an unset
        // date does the same through the 64000 check.
        if (0 != year || 0 != day || 0 != month || 0 != hour || 0 != minute || 0 != second) { // not an all-zero date
            if (64000 != year) {
                Calendar cal = Calendar.getInstance();
                // Stored months run from 1 to 12 while Calendar counts from 0, so 12 becomes 11,
                // which is December.
                --month;
                // The calendar starts at the current instant in the default time zone, and set
                // replaces the six fields; Calendar is lenient by default, so a day of 32 in
                // January rolls over to February 1.
                cal.set(year, month, day, hour, minute, second);
                return cal.getTime();
            }
        }
        return null;
    }

    /**
     * Obtain the host ID list from the license server and return it as a map
     * of host ID types to corresponding host IDs.
     *
     * @return the associated host IDs
     * @throws LicensingException
     */
    public final Map<SharedConstants.HostIdType, List<String>> getHostIdMap() throws LicensingException {
        // A LinkedHashMap keeps host ID types in the order they first appear in the reply.
        Map<SharedConstants.HostIdType, List<String>> result = new LinkedHashMap<>();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteWriter writer = new ByteWriter(baos);
        // Request code 176 carries no fields besides the host data.
        writer.write(176);	// request code
        writer.write(hostIdSource.getData());

        ResponseReader reader = transport.send(baos);

        if (0 != reader.readStatus()) {
            // The reply holds a count and then that many pairs, each a long type id and a string
            // host id; a count of zero or less gives an empty map.
            int count = reader.readInt();
            for (int i = 0; i < count; i++) {
                // The long type id is narrowed to int before the lookup.
                int value = (int) reader.readLong();
                SharedConstants.HostIdType hostType = SharedConstants.HostIdType.findId(value);
                // One unknown type id ends the whole read, and the pairs collected so far are
                // dropped with the map.
                if (hostType == null) {
                    throw new PublicLicensingException("flxwErr.public.licensing.exception",
                            "HostId type " + value + " not supported");
                }
                String hostId = reader.readString();

                // Each pair builds a fresh list that replaces the old one, so two pairs of the
                // same type with host ids "x" then "y" leave the list ["x", "y"], in reply order.
                List<String> hostIds = new ArrayList<>();
                hostIds.add(hostId);
                if (result.containsKey(hostType)) {
                    // keep the host IDs already collected for this type ahead of the new one
                    hostIds.addAll(0, result.get(hostType));
                }
                result.put(hostType, hostIds);
            }
        } else {
            // On a zero status nothing is returned, because throwServerError always throws.
            throwServerError();
        }

        return result;
    }

    /**
     * Create and throw a {@link LicensingException}-derived class from the
     * error data returned by the license server.
     *
     * @throws LicensingException
     */
    @Override
    public final void throwServerError() throws LicensingException {

        // The base class returns the error values as a list whose first four entries are Long and
        // next two Integer, and the casts below rely on that layout.
        List<?> list = getErrorValues();

        int categoryId = ((Long) list.get(0)).intValue();
        int errorId = ((Long) list.get(1)).intValue();
        int serverErrorId = ((Long) list.get(2)).intValue();
        int makeGoodDays = ((Long) list.get(3)).intValue();

        int makeGoodHours = ((Integer) list.get(4)).intValue();
        int infoMsgRef = ((Integer) list.get(5)).intValue();

        // The server's description is passed to every exception thrown below except the one for
        // SUCCESS.
        String description = getErrorDescription();

        SharedConstants.ErrorCode error;
        SharedConstants.ErrorCategory errorCategory;

        // The error id is first looked up among the general error codes, and only when that fails
        // does the category choose between a callout exception and an internal one.
        error = SharedConstants.ErrorCode.findId(errorId);
        if (error == null) {
            // The assignment inside the condition stores the category; any category other than
            // CALLOUT, unknown ones included, leads to InternalLicensingException.
            if ((errorCategory = SharedConstants.ErrorCategory.findId(categoryId)) == SharedConstants.ErrorCategory.CALLOUT) {
                // The same error id is read again as a callout error code, and that code's key
                // becomes the exception's message key.
                SharedConstants.CalloutErrorCode calloutErrorCode = SharedConstants.CalloutErrorCode.findId(errorId);
                throw new CalloutException(calloutErrorCode.getKey(), description);
            } else {
                throw new InternalLicensingException("flxwErr.internal.licensing.exception", description);
            }
        }
        // For a server error the third value refines the result: a back-office code wins outright,
        // and otherwise a matching general code replaces the error and goes to the switch, so a
        // server id equal to FEATURE_EXPIRED's id ends in FeatureExpiredException.
        if (error == SharedConstants.ErrorCode.RESPONSE_SERVER_ERROR) {
            // Prefer a back-office server error, then a general error code, for the server-specific value
            SharedConstants.BackOfficeServerError serverError = SharedConstants.BackOfficeServerError.findId(serverErrorId);
            if (serverError != null) {
                throw new ResponseServerException(serverError.getKey(), description);
            }

            // If neither lookup matches, error stays RESPONSE_SERVER_ERROR and the switch throws
            // ResponseServerException with that key.
            error = SharedConstants.ErrorCode.findId(serverErrorId) != null ? SharedConstants.ErrorCode.findId(serverErrorId) : error;
        }

        // The key of the final error code is the message key of every exception thrown below.
        String key = error.getKey();
        switch (error) {
            // Even a success code ends in an exception, a plain LicensingException that carries no
            // description.
            case SUCCESS:
                throw new LicensingException(key);

            /* Request generic errors */
            case BAD_PARAM:
                // Each case throws, so no case falls through to the next and the order of the
                // cases does not matter.
                throw new BadParameterException(key, description);
            case DATA_CORRUPTED:
                throw new CorruptDataException(key, description);
            case DATA_EXCEEDS_MAX_SIZE:
                throw new MaxDataSizeExceededException(key, description);
            case DATA_INSUFFICIENT:
                throw new InsufficientDataException(key, description);

            /* Feature/version errors */
            case FEATURE_EXPIRED:
                throw new FeatureExpiredException(key, description);
            case FEATURE_HOST_ID_MISMATCH:
                throw new FeatureHostIdMismatchException(key, description);
            case FEATURE_NOT_FOUND:
                throw new FeatureNotFoundException(key, description);
            case FEATURE_NOT_STARTED:
                throw new FeatureNotStartedException(key, description);
            case FEATURE_VERSION_NOT_FOUND:
                throw new VersionNotFoundException(key, description);

            /* Store errors */
            case ITEM_ALREADY_EXISTS:
                throw new AlreadyExistsException(key, description);
            // These three store codes share one exception class, but each keeps its own key.
            case ITEM_NOT_FOUND:
            case KEY_NOT_FOUND:
            case LICENSE_NOT_FOUND:
                throw new NotFoundException(key, description);

            /* Response errors */
            case RESPONSE_EXPIRED:
                throw new ResponseExpiredException(key, description);
            case RESPONSE_HOST_ID_MISMATCH:
                throw new ResponseHostIdMismatchException(key, description);
            // Reached only when the server error id matched neither a back-office error nor a
            // general error code.
            case RESPONSE_SERVER_ERROR:
                throw new ResponseServerException(key, description);
            case RESPONSE_STALE:
                throw new ResponseStaleException(key, description);

            /* Cryptography errors */
            case SIGNATURE_INVALID:
                throw new InvalidSignatureException(key, description);

            /* Trial errors */
            case TRIAL_ALREADY_LOADED:
                throw new TrialAlreadyLoadedException(key, description);
            case TRIAL_EXPIRED:
                throw new TrialExpiredException(key, description);

            /* TS errors */
            case TS_ANCHOR_BREAK:
                throw new AnchorBreakException(key, description);
            case TS_BINDING_BREAK:
                throw new BindingBreakException(key, description);
            case TS_CORRUPTED:
                throw new TSCorruptedException(key, description);
            case TS_INCONSISTENT_DATA:
                throw new TSInconsistentException(key, description);

            /* Key errors */
            case VENDOR_KEYS_EXPIRED:
                throw new ExpiredKeysException(key, description);
            case VENDOR_KEYS_INVALID:
                throw new InvalidKeysException(key, description);
            case VENDOR_KEYS_NOT_ENABLED:
                throw new PlatformNotEnabledException(key, description);

            /* Misc errors */
            case WINDBACK_DETECTED:
                throw new WindbackDetectedException(key, description);

            case FEATURE_INSUFFICIENT_COUNT:
                throw new InsufficientCountException(key, description);
            case INPUT_TYPE_MISMATCH:
                throw new InputTypeMismatchException(key, description);
            case MACHINE_TYPE_MISMATCH:
                throw new ResponseMachineTypeMismatchException(key, description);

            case INVALID_CHARSET:
                throw new InvalidCharsetException(key, description);

            case SHORT_CODE_LICENSE_EXPIRED:
                throw new ShortCodeLicenseExpiredException(key, description);

            case CHECKSUM_SEGMENT_LENGTH_MISMATCH:
                throw new ChecksumSegmentLengthMismatchException(key, description);
            case SCHEME_NOT_SUPPORTED:
                throw new SchemeNotSupportedException(key, description);
            case BAD_SHORT_CODE_CRC:
                throw new BadShortCodeCRCException(key, description);

            case UNSUPPORTED_CERTIFICATE_KEYWORD:
                throw new UnsupportedKeywordException(key, description);
            case UNKNOWN_CERTIFICATE_KEYWORD:
                throw new UnknownKeywordException(key, description);

            case VERSION_STRING_INVALID:
                throw new InvalidVersionException(key, description);

            // Any code without its own case above, SUCCESS aside, still raises a keyed and
            // described PublicLicensingException.
            default:
                throw new PublicLicensingException(key, description);
        }
    }
}
