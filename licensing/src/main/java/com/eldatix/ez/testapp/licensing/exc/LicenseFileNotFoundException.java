/*
 * Returned by LicenseExceptionWrapper when the licensing library raises its NotFoundException,
 * which it keeps as the cause.
 */
package com.eldatix.ez.testapp.licensing.exc;

import com.tellenix.lm.FlxException;
import com.eldatix.ez.testapp.licensing.exc.internal.LicenseException;

public class LicenseFileNotFoundException extends LicenseException {

    private static final long serialVersionUID = -4706341509795319817L;

    public LicenseFileNotFoundException(FlxException cause) {
        super(cause);
    }
}
