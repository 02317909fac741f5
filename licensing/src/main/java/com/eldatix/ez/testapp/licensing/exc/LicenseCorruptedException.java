/*
 * Returned by LicenseExceptionWrapper when license data fails checks: bad signature or
 * certificate, host id mismatch, unknown keywords.
 */
package com.eldatix.ez.testapp.licensing.exc;

import com.tellenix.lm.FlxException;
import com.eldatix.ez.testapp.licensing.exc.internal.LicenseException;

public class LicenseCorruptedException extends LicenseException {

    private static final long serialVersionUID = 8947133179879411405L;

    public LicenseCorruptedException(FlxException cause) {
        super(cause);
    }
}
