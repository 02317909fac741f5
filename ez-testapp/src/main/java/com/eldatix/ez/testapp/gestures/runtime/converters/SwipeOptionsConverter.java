/*
 * Adds the start and end points of a swipe to the options map, on top of the element, touch count
 * and duration set by its parent classes; a missing duration becomes 0.8.
 */
package com.eldatix.ez.testapp.gestures.runtime.converters;

import com.eldatix.ez.testapp.snooper.gestures.model.swipe.SwipeGesture;

import java.util.Map;

import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Converts simple {@link SwipeGesture} objects into options map.
 */
public class SwipeOptionsConverter extends TimeBoundGestureOptionConverter<SwipeGesture> {

    private static final double DEFAULT_DURATION = 0.8;
    static final String OPTION_START_X = "startX";
    static final String OPTION_START_Y = "startY";
    private static final double START_X_DEFAULT = 0.5;
    private static final double START_Y_DEFAULT = 0.5;
    private static final String OPTION_END_X = "endX";
    private static final String OPTION_END_Y = "endY";

    public SwipeOptionsConverter(RemoteWebDriver driver) {
        super(driver);
    }

    @Override
    public double getDefaultDuration() {
        return DEFAULT_DURATION;
    }

    @Override
    protected void convertOptions(RemoteWebDriver driver, Map<String, Object> options, SwipeGesture gesture) {
        // Missing coordinates fall back to 0.5. Values strictly between 0 and 1 are scaled by
        // container size over application size, e.g. 0.25 with widths 320 and 400 gives 0.2; other
        // values pass through unchanged.
        convertPoint(OPTION_START_X, OPTION_START_Y, gesture.getStart(), START_X_DEFAULT, START_Y_DEFAULT, gesture,
            options);
        convertPoint(OPTION_END_X, OPTION_END_Y, gesture.getEnd(), START_X_DEFAULT, START_Y_DEFAULT, gesture, options);
    }
}
