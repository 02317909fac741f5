/*
 * Performs a tap by passing the options map built from the tap gesture straight to the driver's
 * "mobile: tap" script command.
 */
package com.eldatix.ez.testapp.gestures.runtime.impl;

import com.eldatix.ez.testapp.gestures.runtime.api.IOptionsConverter;
import com.eldatix.ez.testapp.perf.useractions.UserActionsDurationMeter;
import com.eldatix.ez.testapp.runtime.waits.WaitConditionRuntimeFactory;
import com.eldatix.ez.testapp.snooper.gestures.model.tap.TapGesture;

import java.util.Map;

import org.openqa.selenium.remote.RemoteWebDriver;

public class TapGestureRuntime extends AbstractGestureRuntime<TapGesture> {
    public TapGestureRuntime(IOptionsConverter<TapGesture> optionsConverter, TapGesture tapGesture, UserActionsDurationMeter userActionsDurationMeter) {
        super(optionsConverter, new WaitConditionRuntimeFactory(), tapGesture, userActionsDurationMeter);
    }

    @Override
    protected void performGesture(RemoteWebDriver driver, Map<String, Object> options, TapGesture gesture) {
        // The command name comes from getScript, so changing that return value changes which
        // mobile command runs; the tap position and settings come only from the converted options.
        driver.executeScript(getScript(), options);
    }

    @Override
    public String getScript() {
        return "mobile: tap";
    }

    @Override
    public String getGestureTypeAsUserAction() {
        return "tap";
    }

}
