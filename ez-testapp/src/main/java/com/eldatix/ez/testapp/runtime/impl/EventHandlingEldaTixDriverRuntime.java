package com.eldatix.ez.testapp.runtime.impl;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.events.EventFiringWebDriver;
import org.openqa.selenium.support.events.WebDriverEventListener;

/**
 * <p>
 * Wraps a given {@link WebDriver} in an {@link EventFiringWebDriver} with a registered listener.
 * </p>
 */
public class EventHandlingEldaTixDriverRuntime implements LMManager<EventFiringWebDriver> {

	private EventFiringWebDriver driver;
	
	protected WebDriver underlyingWebDriver;
	protected WebDriverEventListener listener;

	/**
	 * Construct this manager with the driver to wrap
	 * @param underlyingWebDriver The driver wrapped by the event firing driver
	 * @param listener A non-null callback notified of the driver events
	 */
	public EventHandlingEldaTixDriverRuntime(WebDriver underlyingWebDriver, WebDriverEventListener listener) {
		this.underlyingWebDriver = underlyingWebDriver;
		this.listener = listener;
	}

	@Override
	public void start() throws Exception {
		// The wrapper is created only on start; getManagedObject() returns null before start and
		// after stop.
		this.driver = createEventFiringWebDriver();
	}
	
    /**
     * Protected so a subclass can change how the event-firing driver is built.
     */
    protected EventFiringWebDriver createEventFiringWebDriver() throws Exception {
        EventFiringWebDriver firingWebDriver = new EventFiringWebDriver(underlyingWebDriver);
        firingWebDriver.register(listener);
        return firingWebDriver;
    }	

	@Override
	public void stop() {
		// Calling stop without a prior start, or a second time, does nothing.
		if (driver == null)
			return;
		
		try {
			driver.quit();
		}
		finally {
			// The reference is cleared even if quit() throws, so a later stop is a no-op.
			this.driver = null;
		}
	}

	@Override
	public EventFiringWebDriver getManagedObject() {
		return driver;
	}
	
}
