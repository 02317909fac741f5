package com.eldatix.ez.testapp.licensing.exc;

import com.tellenix.lm.FlxException;
import com.eldatix.ez.testapp.licensing.exc.internal.LicenseException;

/**
 * An exception that indicates license insufficiency or inconsistency.<br />
 * It could be caused by windback or tampering of the licensing system.
 */
public class IllegalUsageException extends LicenseException {

    private static final long serialVersionUID = -450751611760628017L;

    /**
     * Used for a WINDBACK_DETECTED status and for trusted-storage or windback exceptions.
     */
    public IllegalUsageException(FlxException cause) {
        super(cause);
    }
}
