/*
 * Adds the tap count and tap point to the options map after the element, touch count and duration
 * set by its parent classes; a missing duration becomes 0.1.
 */
package com.eldatix.ez.testapp.gestures.runtime.converters;

import com.eldatix.ez.testapp.snooper.gestures.model.tap.TapGesture;

import java.util.Map;

import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Converts tap gesture to the options map.
 */
public class TapOptionsConverter extends TimeBoundGestureOptionConverter<TapGesture> {

    static final double DEFAULT_Y = 0.5;
    static final double DEFAULT_X = 0.5;
    static final String OPTION_Y = "y";
    static final String OPTION_X = "x";
    static final double DEFAULT_DURATION = 0.1;
    static final int DEFAULT_TAP_COUNT = 1;
    static final String OPTION_TAP_COUNT = "tapCount";

    public TapOptionsConverter(RemoteWebDriver driver) {
        super(driver);
    }

    @Override
    public double getDefaultDuration() {
        return DEFAULT_DURATION;
    }

    @Override
    protected void convertOptions(RemoteWebDriver driver, Map<String, Object> options, TapGesture gesture) {
        // The default is not null, so tapCount is always present: it is the gesture's value, or 1
        // when the gesture has none.
        convertInt(OPTION_TAP_COUNT, gesture.getTapCount(), DEFAULT_TAP_COUNT, options);
        convertPoint(OPTION_X, OPTION_Y, gesture.getPoint(), DEFAULT_X, DEFAULT_Y, gesture, options);
    }
}
