package com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies;

import io.appium.java_client.AppiumDriver;

import java.util.logging.Logger;

/**
 * In case the NumberPicker set value strategy needs to fall back to an alternative, provides
 * a memory of this decision.
 * <p/>
 * Usage example: after discovering that the tap action does not work, we should stop
 * attempting this type of gesture.
 */
public class AdaptiveChangePickerValueStrategyProvider {
	
	private final static Logger logger = Logger.getLogger(AdaptiveChangePickerValueStrategyProvider.class.getName());
	/**
	 * Single shared instance, so the tap-working flag is shared by all strategies it hands out.
	 */
	private final static AdaptiveChangePickerValueStrategyProvider _instance = new AdaptiveChangePickerValueStrategyProvider();
	
	public static AdaptiveChangePickerValueStrategyProvider getInstance() {
		return _instance;
	}

	/**
	 * Starts true and can only move to false; nothing here sets it back to true.
	 */
	private boolean isTapStrategyWorking = true;
	
	AdaptiveChangePickerValueStrategyProvider() {}
	 
	public AdaptiveChangePickerValueStrategy getStrategy(final AppiumDriver driver) {
		// Each call returns a new strategy, but all of them read and write this provider's flag.
		return new AdaptiveChangePickerValueStrategy(driver) {
			@Override
			protected boolean isTapStrategyWorking() {
				return isTapStrategyWorking;
			}
			@Override
			protected void setTapStrategyWorking(final boolean isWorking) {
				// Passing true is always a no-op: it either matches the flag or is ignored by the
				// branch below.
				if ( AdaptiveChangePickerValueStrategyProvider.this.isTapStrategyWorking == isWorking ) {
					return;
				}
				
				if ( !isWorking ) {
					logger.info("The tap change value strategy seems to not work (API21+?). Will use the swipe strategy form now on");
					AdaptiveChangePickerValueStrategyProvider.this.isTapStrategyWorking = false;
				}
			}
		};
	}
	
}
