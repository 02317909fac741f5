/*
 * Adds a duration option for gestures that have one, then hands over to the subclass for its own
 * options. Because the subclass default is never null, duration is always set: a swipe with no
 * duration gets 0.8, and one with 1.2 keeps 1.2.
 */
package com.eldatix.ez.testapp.gestures.runtime.converters;

import com.eldatix.ez.testapp.snooper.gestures.model.TimeBoundGesture;

import java.util.Map;

import org.openqa.selenium.remote.RemoteWebDriver;

public abstract class TimeBoundGestureOptionConverter<T extends TimeBoundGesture> extends
    AbstractOptionsConverter<T> {

    static final String OPTION_DURATION = "duration";
    static final double DEFAULT_DURATION = 0.5;

    /**
     * Should be overriden to convert gesture-specific options
     * 
     * @param driver
     *            a current driver instance
     * @param options
     *            options map
     * @param gesture
     *            gesture object
     */
    protected abstract void convertOptions(RemoteWebDriver driver, Map<String, Object> options, T gesture);

    public abstract double getDefaultDuration();

    public TimeBoundGestureOptionConverter(RemoteWebDriver driver) {
        super(driver);
    }

    @Override
    protected void convertGestureSpecificOptions(RemoteWebDriver driver, Map<String, Object> options, T gesture) {
        Double duration = gesture.getDuration();
        convertDuration(options, duration);
        // Runs after the duration and after the base class has set element and touch count, so a
        // subclass that writes the same key overwrites those values.
        convertOptions(driver, options, gesture);
    }

    private void convertDuration(Map<String, Object> options, Double duration) {
        convertDouble(OPTION_DURATION, duration, getDefaultDuration(), options);
    }
}
