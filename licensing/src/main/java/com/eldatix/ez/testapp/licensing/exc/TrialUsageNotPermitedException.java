/*
 * Returned by LicenseExceptionWrapper when the licensing library raises a TrialException, keeping
 * that exception as the cause.
 */
package com.eldatix.ez.testapp.licensing.exc;

import com.tellenix.lm.FlxException;
import com.eldatix.ez.testapp.licensing.exc.internal.LicenseException;

public class TrialUsageNotPermitedException extends LicenseException {

    private static final long serialVersionUID = 4383027244181990164L;

    public TrialUsageNotPermitedException(FlxException cause) {
        super(cause);
    }
}
