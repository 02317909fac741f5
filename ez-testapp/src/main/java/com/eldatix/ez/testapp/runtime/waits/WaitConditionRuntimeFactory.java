package com.eldatix.ez.testapp.runtime.waits;

import com.eldatix.ez.testapp.snooper.gestures.model.ElementVisibleWaitCondition;
import com.eldatix.ez.testapp.snooper.gestures.model.TimeoutWaitCondition;

import org.openqa.selenium.WebDriver;

/**
 * Creates instances of the {@link IWaitCondition} at runtime based on the design-time
 * instances of {@link TimeoutWaitCondition}.
 * 
 */
public class WaitConditionRuntimeFactory {
	
	/**
	 * One shared instance that does nothing, used when no condition is given, so callers never get
	 * null back.
	 */
	protected static final IWaitCondition NO_WAIT_CONDITION = new IWaitCondition() {
		@Override
		public void wait(WebDriver driver) {
		}				
	};

	/**
	 * Creates an {@link IWaitCondition} for the specified timeout wait condition.
	 * 
	 * If the specified timeout wait condition was an instance of {@link ElementVisibleWaitCondition}, an instance
	 * of {@link ElementVisibleWaitConditionRuntime} will be returned. Otherwise, an instance of {@link TimeoutWaitConditionRuntime}
	 * will be returned. 
	 * 
	 * If the input parameters is null, an implementation of {@link IWaitCondition} will be returned that will wait 0 time.
	 * 
	 * 
	 * @param waitCondition - the timeout wait condition to get the runtime version for
	 */
	public IWaitCondition createWaitCondition(TimeoutWaitCondition waitCondition) {
		if (waitCondition == null) {
			return NO_WAIT_CONDITION;
		}
		// An element-visible condition is also a timeout condition, so it needs its own check
		// here. Any other subtype falls back to a plain sleep for its timeout.
		return waitCondition instanceof ElementVisibleWaitCondition 
				? new ElementVisibleWaitConditionRuntime((ElementVisibleWaitCondition)waitCondition) 
						: new TimeoutWaitConditionRuntime(waitCondition);
	}
}
