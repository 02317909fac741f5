package com.eldatix.ez.testapp.runtime;

import com.eldatix.ez.testapp.runtime.impl.EventHandlingEldaTixDriverRuntime;

import org.junit.rules.ExternalResource;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.events.EventFiringWebDriver;

/**
 * <p>
 * A JUnit rule that wraps the runtime driver in an event firing driver and manages it.
 * </p>
 * <p>
 * Every time a {@link Statement} is started, the event firing driver will be started.
 * </p>
 * 
 */
public class EldaTixEventHandlindManager extends ExternalResource {
	
    /**
     * Set in before() and reset to null in after(), so it is null outside a test.
     */
    private EventHandlingEldaTixDriverRuntime driverManager;

    private final EldaTixRuntime runtime;

    private final EldaTixDriverEventListener listener;

    public EldaTixEventHandlindManager(EldaTixRuntime runtime, EldaTixDriverEventListener listener) {
        this.runtime = runtime;
        this.listener = listener;
    }

    protected EventHandlingEldaTixDriverRuntime createDriverManager(WebDriver underlyingWebDriver, EldaTixDriverEventListener listener) {
        return new EventHandlingEldaTixDriverRuntime(underlyingWebDriver, listener);
    }

    public EventFiringWebDriver getDriver() {
        return driverManager != null ? driverManager.getManagedObject() : null;
    }

	public EventHandlingEldaTixDriverRuntime getDriverManager() {
		return driverManager;
	}
    
    @Override
    protected void before() throws Throwable {
    	// runtime.getDriver() must already give a started driver, so the EldaTixRuntime rule has to
    	// run before this one.
    	listener.setWebDriver(runtime.getDriver());
    	driverManager = createDriverManager(runtime.getDriver(), listener);
        startDriver();
    }
    
    @Override
    protected void after() {
        try {
            driverManager.stop();
        } finally {
        	// Cleared even when stop throws, so getDriver returns null afterwards.
        	driverManager = null;
        }
    }

    /**
     * Stops any previous driver first, so start never runs over a live one.
     */
    private void startDriver() throws Exception {
        driverManager.stop();
        driverManager.start();
    }
}
