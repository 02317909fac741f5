package com.eldatix.ez.testapp.licensing.exc;

import com.tellenix.lm.FlxException;
import com.eldatix.ez.testapp.licensing.exc.internal.LicenseException;

/**
 * Indicates the feature has not been purchased or the feature has not been purchased in expected quantity.
 */
public class NotPurchasedException extends LicenseException {

    private static final long serialVersionUID = -7829676009906001417L;

    /**
     * Used for a missing feature, a missing version, or too few licenses for the requested count.
     */
    public NotPurchasedException(FlxException cause) {
        super(cause);
    }
}
