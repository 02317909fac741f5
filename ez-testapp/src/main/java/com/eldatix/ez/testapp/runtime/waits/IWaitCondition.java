package com.eldatix.ez.testapp.runtime.waits;

import org.openqa.selenium.WebDriver;

/**
 * Base interface for the wait condition that has to be fulfilled before the action to take.
 *
 */
public interface IWaitCondition {

    /**
     * Wait for the condition to be fulfilled on a device.
     * 
     * @param driver - the WebDriver instance
     */
    void wait(WebDriver driver);   
}
