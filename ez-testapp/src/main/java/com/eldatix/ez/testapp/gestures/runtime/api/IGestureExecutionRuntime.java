package com.eldatix.ez.testapp.gestures.runtime.api;

import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * A contract for all gesture runtimes. To implement just override #executeGesture() method calling appropriate
 * driver commands.
 */
public interface IGestureExecutionRuntime {

    /**
     * Executes the current gesture with the given driver.
     * 
     * @param driver
     *            the runtime webdriver
     * @throws GestureExecutionExeption
     */
    public void executeGesture(RemoteWebDriver driver) throws GestureExecutionExeption;
}
