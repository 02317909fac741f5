/*
 * Delegates Android capability defaults to an AvdDefaultsHandler built on each setDefaultValues
 * call over the same capabilities object; its MissingEnvironmentVariableException propagates
 * unchanged.
 */
package com.eldatix.ez.testapp.cfg.android;

import com.eldatix.ez.testapp.cfg.ICapabilitiesDefaultsHandler;
import com.eldatix.ez.testapp.cfg.MissingEnvironmentVariableException;

import org.openqa.selenium.remote.DesiredCapabilities;

public class AndroidCapabilitiesDefaultsHandler implements ICapabilitiesDefaultsHandler {

    private DesiredCapabilities capabilities;

    public AndroidCapabilitiesDefaultsHandler(DesiredCapabilities capabilities) {
        this.capabilities = capabilities;
    }

    @Override
	public void setDefaultValues() throws MissingEnvironmentVariableException {
		createAvdDefaultsManager().setDefaultValues();
    }

    /**
     * Protected factory that subclasses can override to substitute the AVD defaults handler.
     */
    protected AvdDefaultsHandler createAvdDefaultsManager() {
    	return new AvdDefaultsHandler(capabilities);
	}

}
