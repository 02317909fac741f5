package com.eldatix.ez.testapp.licensing.exc;

import com.tellenix.lm.FlxException;
import com.eldatix.ez.testapp.licensing.exc.internal.LicenseException;

/**
 * Thrown if the expiry date of the license had been reached.
 */
public class LicenseExpiredException extends LicenseException {
    private static final long serialVersionUID = 6041640702702120720L;

    /**
     * Used for an EXPIRED acquisition status or a FeatureExpiredException.
     */
    public LicenseExpiredException(FlxException cause) {
        super(cause);
    }
}
