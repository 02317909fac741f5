/*
 * Returned by LicenseExceptionWrapper for library-side failures such as bad parameters, parse or
 * signer errors, or an invalid vendor name.
 */
package com.eldatix.ez.testapp.licensing.exc;

import com.tellenix.lm.FlxException;
import com.eldatix.ez.testapp.licensing.exc.internal.LicenseException;

public class InternalLicensingException extends LicenseException {

    private static final long serialVersionUID = -7679791854661818632L;

    public InternalLicensingException(FlxException cause) {
        super(cause);
    }
}
