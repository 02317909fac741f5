package com.eldatix.ez.testapp.runtime;

import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.events.WebDriverEventListener;

/**
 * Receives the unwrapped driver through setWebDriver before the event firing wrapper is created.
 */
public interface EldaTixDriverEventListener extends WebDriverEventListener {

	/**
	 * Passes the underlying driver instance to the listener.
	 * @param driver the driver the events are fired for
	 */
	public void setWebDriver(RemoteWebDriver driver);

}
