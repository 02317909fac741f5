/*
 * Runs one gesture of type T against a remote driver as a timed user action. The options converter
 * turns the gesture into an options map, the duration measurement starts, the subclass performs
 * the gesture, the gesture's wait condition is awaited, and then the measurement is stored.
 * Subclasses supply only the platform action and the two labels from getScript and
 * getGestureTypeAsUserAction.
 */
package com.eldatix.ez.testapp.gestures.runtime.impl;

import com.eldatix.ez.testapp.gestures.runtime.api.GestureExecutionExeption;
import com.eldatix.ez.testapp.gestures.runtime.api.IGestureExecutionRuntime;
import com.eldatix.ez.testapp.gestures.runtime.api.IOptionsConverter;
import com.eldatix.ez.testapp.perf.useractions.UserActionsDurationMeter;
import com.eldatix.ez.testapp.runtime.waits.WaitConditionRuntimeFactory;
import com.eldatix.ez.testapp.snooper.gestures.model.Gesture;
import com.eldatix.ez.testapp.snooper.gestures.model.TimeoutWaitCondition;

import java.util.Map;

import org.openqa.selenium.remote.RemoteWebDriver;

public abstract class AbstractGestureRuntime<T extends Gesture> implements IGestureExecutionRuntime {
    private final IOptionsConverter<T> optionsConverter;
    private final T gesture;
    private final UserActionsDurationMeter userActionsDurationMeter;
    private WaitConditionRuntimeFactory waitConditionRuntimeFactory;

    public AbstractGestureRuntime(IOptionsConverter<T> optionsConverter, WaitConditionRuntimeFactory waitConditionRuntimeFactory, T gesture, UserActionsDurationMeter userActionsDurationMeter) {
        this.optionsConverter = optionsConverter;
        this.waitConditionRuntimeFactory = waitConditionRuntimeFactory;
        this.gesture = gesture;
        this.userActionsDurationMeter = userActionsDurationMeter;
    }

    /**
     * The wait runs before storeMeasurement, so the recorded duration covers both the gesture and
     * its wait condition. The meter receives this runtime and the same options map that
     * performGesture gets.
     */
    @Override
    public void executeGesture(RemoteWebDriver driver) throws GestureExecutionExeption {
        Map<String, Object> options = optionsConverter.convertGestureToOptions(gesture);
        userActionsDurationMeter.startGestureMeasurement(this, options);
        performGesture(driver, options, gesture);
        delay(driver, gesture.getWaitCondition());
        userActionsDurationMeter.storeMeasurement();
    }

    protected abstract void performGesture(RemoteWebDriver driver, Map<String, Object> options, T gesture);

    public abstract String getScript();

    public abstract String getGestureTypeAsUserAction();

    /**
     * Builds a fresh wait runtime from the gesture's TimeoutWaitCondition on each call and blocks
     * on it with the same driver.
     */
    private void delay(RemoteWebDriver driver, TimeoutWaitCondition waitCondition) {
        waitConditionRuntimeFactory
                .createWaitCondition(waitCondition)
                .wait(driver);
    }

}
