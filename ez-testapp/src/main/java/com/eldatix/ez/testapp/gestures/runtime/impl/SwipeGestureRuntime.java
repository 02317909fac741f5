/*
 * Performs a swipe with the Appium driver's swipe call. The gesture's start and end points are
 * turned from values relative to the recorded application size into pixel coordinates, and its
 * duration from seconds into milliseconds.
 */
package com.eldatix.ez.testapp.gestures.runtime.impl;

import com.eldatix.ez.testapp.gestures.runtime.api.IOptionsConverter;
import com.eldatix.ez.testapp.perf.useractions.UserActionsDurationMeter;
import com.eldatix.ez.testapp.runtime.waits.WaitConditionRuntimeFactory;
import com.eldatix.ez.testapp.snooper.gestures.model.swipe.SwipeGesture;

import io.appium.java_client.AppiumDriver;

import java.util.Map;

import org.openqa.selenium.remote.RemoteWebDriver;

public class SwipeGestureRuntime extends AbstractGestureRuntime<SwipeGesture> {
    public SwipeGestureRuntime(IOptionsConverter<SwipeGesture> optionsConverter, SwipeGesture swipeGesture, UserActionsDurationMeter userActionsDurationMeter) {
        super(optionsConverter, new WaitConditionRuntimeFactory(), swipeGesture, userActionsDurationMeter);
    }

    @Override
    protected void performGesture(RemoteWebDriver driver, Map<String, Object> options, SwipeGesture gesture) {
        // Each coordinate is multiplied by the matching width or height and rounded to the nearest
        // pixel: x 0.25 at width 720 gives 180, and y 0.5 at height 1280 gives 640.
        int startX = Math.round((float) gesture.getStart().getX() * gesture.getApplicationSize().getWidth());
        int startY = Math.round((float) gesture.getStart().getY() * gesture.getApplicationSize().getHeight());
        int endX = Math.round((float) gesture.getEnd().getX() * gesture.getApplicationSize().getWidth());
        int endY = Math.round((float) gesture.getEnd().getY() * gesture.getApplicationSize().getHeight());
        // A duration of 0.35 becomes 350 milliseconds; the driver must be an AppiumDriver, or the
        // cast below throws.
        int duration = Math.round(gesture.getDuration().floatValue() * 1000.0F);

        ((AppiumDriver) driver).swipe(startX, startY, endX, endY, duration);
    }

    @Override
    public String getScript() {
        return "mobile: swipe";
    }

    @Override
    public String getGestureTypeAsUserAction() {
        return "swipe";
    }
}
