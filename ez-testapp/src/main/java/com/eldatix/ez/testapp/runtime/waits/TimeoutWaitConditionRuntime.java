package com.eldatix.ez.testapp.runtime.waits;

import com.eldatix.ez.testapp.snooper.gestures.model.TimeoutWaitCondition;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.WebDriver;

/**
 * Represents a timeout wait condition that uses Thread.sleep() to wait for the specified amount
 * of time.
 * 
 * If a different behaviour is required, the wait(driver) method can be overriden.
 */
public class TimeoutWaitConditionRuntime implements IWaitCondition {
	
	private static final Logger logger = Logger.getLogger(TimeoutWaitConditionRuntime.class.getName());

	private final long timeout;

	public TimeoutWaitConditionRuntime(TimeoutWaitCondition waitCondition) {
		// The timeout is checked once, when the object is built, so a bad value fails at creation
		// rather than at wait time.
		this.timeout = getTimeout(waitCondition);
	}
	
	/**
	 * The value is in milliseconds; subclasses convert it as they need.
	 */
	protected long getTimeout() {
		return timeout;
	}
	
	private long getTimeout(TimeoutWaitCondition waitCondition) {
		Long timeoutValue = waitCondition.getTimeout();
		validateTimeoutValue(timeoutValue);
		return timeoutValue;
	}
	
	private void validateTimeoutValue(Long timeoutValue) {
		if (timeoutValue == null) {
			throw new IllegalArgumentException("Timeout in wait condition cannot be null");
		}
		// Zero is allowed and means no pause; a negative value would make Thread.sleep throw.
		if (timeoutValue < 0) {
			throw new IllegalArgumentException(String.format("Timeout in wait condition cannot be less than 0. "
					+ "Currently it is defiend as '%d'", timeoutValue));
		}
	}

	@Override
	public void wait(WebDriver driver) {
		try {
			Thread.sleep(getTimeout());
		} catch (InterruptedException e) {
			// An interruption is logged and the thread's interrupt flag set again, so the wait
			// just ends early and the caller goes on.
			Thread.currentThread().interrupt();
			logger.log(Level.WARNING, String.format("Timeout wait condition %d ms was interrupted.", timeout), e);
		}
		logger.fine(String.format("Timeout wait condition waited for %d ms", timeout));
	}

}
