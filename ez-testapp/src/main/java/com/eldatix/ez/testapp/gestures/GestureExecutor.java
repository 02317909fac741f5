package com.eldatix.ez.testapp.gestures;

import com.eldatix.ez.testapp.gestures.runtime.api.GestureExecutionExeption;
import com.eldatix.ez.testapp.gestures.runtime.api.GestureRuntimeFactory;
import com.eldatix.ez.testapp.gestures.runtime.api.IGestureExecutionRuntime;

import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * This class is a high-level descriptor of the gesture-executing process: see {@link #executeGesture()}
 */
public class GestureExecutor {

    private final RemoteWebDriver driver;
    private final GestureRuntimeFactory runtimeFactory;

    public GestureExecutor(RemoteWebDriver driver, GestureRuntimeFactory runtimeFactory) {
        this.driver = driver;
        this.runtimeFactory = runtimeFactory;
    }

    /**
     * Executes current gesture by means of a runtime created by the runtime factory.
     * 
     * @throws GestureExecutionExeption
     */
    public void executeGesture() throws GestureExecutionExeption {
        // A new runtime is built on every call. The factory keeps the parsed gesture, so the file
        // is read only once per factory.
        IGestureExecutionRuntime runtime = runtimeFactory.createGestureExecutionRuntime(driver);
        runtime.executeGesture(driver);
    }
}
