/*
 * Fixed ERROR status reported when no AVD is available; its message is the constant below.
 */
package com.eldatix.ez.testapp.runtime.preconditions.android;

import com.eldatix.ez.testapp.runtime.preconditions.IPreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionStatusSeverity;

public class NoAvdsAvailableError implements IPreconditionStatus {
	
	/**
	 * Public so callers can match the message text.
	 */
	public static final String NO_AVD_ERROR_MESSAGE = 
			"No AVD or physical device found. Please create a AVD or connect a device of API >16 and restart snooper.";

    @Override
    public String getMessage() {
        return NO_AVD_ERROR_MESSAGE;
    }

    @Override
    public PreconditionStatusSeverity getSeverity() {
        return PreconditionStatusSeverity.ERROR;
    }


}
