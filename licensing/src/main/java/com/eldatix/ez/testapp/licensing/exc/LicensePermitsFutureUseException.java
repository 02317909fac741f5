package com.eldatix.ez.testapp.licensing.exc;

import com.tellenix.lm.FlxException;
import com.eldatix.ez.testapp.licensing.exc.internal.LicenseException;

/**
 * Indicates that the license that is located is not yet valid due to its activation date being set in future.
 */
public class LicensePermitsFutureUseException extends LicenseException {

    private static final long serialVersionUID = -372565466252321372L;

    /**
     * Used for a NOT_STARTED acquisition status or a FeatureNotStartedException.
     */
    public LicensePermitsFutureUseException(FlxException cause) {
        super(cause);
    }
}
