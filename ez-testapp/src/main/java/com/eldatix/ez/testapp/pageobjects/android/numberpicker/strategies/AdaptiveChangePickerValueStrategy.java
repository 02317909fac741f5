package com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies;

import io.appium.java_client.AppiumDriver;

import java.util.logging.Logger;

/**
 * Contains logic for trying to change the picker value using both the swipe and the tap gesture.
 * <p/>
 * While the tap strategy is considered working, a tap is tried first.<br/>
 * If the button text is unchanged afterwards, the tap strategy is marked as not working and
 * swipes are performed until the button text changes.
 */
public abstract class AdaptiveChangePickerValueStrategy implements ChangePickerValueStrategy {

	private final static Logger logger = Logger.getLogger(AdaptiveChangePickerValueStrategy.class.getName());
	
	private final TapOnPickerButtonStrategy tapStrategy;
	private final SwipeOnPickerButtonStrategy swipeStrategy;
	
	/**
	 * Creates a new adaptive strategy.
	 *
	 * @param driver The Appium Driver (will be used later).
	 */
	AdaptiveChangePickerValueStrategy(final AppiumDriver driver) {
		// Builds fresh tap and swipe strategies, so their cached points start empty for each
		// adaptive strategy.
		this(new TapOnPickerButtonStrategy(driver), new SwipeOnPickerButtonStrategy(driver));
	}
	
	/**
	* Creates a new adaptive strategy.
    *
    * @param tapOnPickerButtonStrategy The tap strategy.
    * @param swipeOnPickerButtonStrategy The swipe strategy.
    */
	AdaptiveChangePickerValueStrategy(final TapOnPickerButtonStrategy tapOnPickerButtonStrategy, final SwipeOnPickerButtonStrategy swipeOnPickerButtonStrategy) {
		// Allows passing already prepared tap and swipe strategies.
		tapStrategy = tapOnPickerButtonStrategy;
		swipeStrategy = swipeOnPickerButtonStrategy;
	}
	
	@Override
	public void addStrategyPerformedListener(final ChangePickerValueStrategyListener l) {
		// Registered on both, so a listener fires once per tap and once per swipe, not once per
		// call to perform.
		tapStrategy.addStrategyPerformedListener(l);
		swipeStrategy.addStrategyPerformedListener(l);
	}

	protected abstract boolean isTapStrategyWorking();
	
	protected abstract void setTapStrategyWorking(final boolean isWorking);
	
	@Override
	public void perform(final ChangePickerValueActionInfo buttonInfo) {
		
		WebElementDescriptor changeValueButtonDescriptor = buttonInfo.getChangeValueButton();
		if ( changeValueButtonDescriptor == null ) {
			logger.fine("The change value button seems to have disappered, doing nothing");
			return;
		}
		// Captured before any gesture; a change is detected by comparing later text against this
		// value.
		String initialButtonText = changeValueButtonDescriptor.getElementText();
		
		if ( isTapStrategyWorking() ) {
			tapStrategy.perform(buttonInfo);
			
			// Looked up again because a descriptor keeps its first-read text and would never show
			// the change.
			changeValueButtonDescriptor = buttonInfo.getChangeValueButton();
			if ( changeValueButtonDescriptor == null ) {
				logger.fine("The change value button seems to have disappered after performing the tap change value strategy");
				return;
			}
		}
		
		// When the tap strategy is off, the descriptor is still the initial one, so this test
		// fails and swiping follows.
		if ( !(initialButtonText.equals(changeValueButtonDescriptor.getElementText())) ) {
			return;
		}
		
		// One unchanged tap turns taps off for every strategy sharing the same flag.
		setTapStrategyWorking(false);
		// Swipes repeat with no upper count until the text differs or the button disappears.
		while ( initialButtonText.equals(changeValueButtonDescriptor.getElementText()) ) {
			swipeStrategy.perform(buttonInfo);
			
			changeValueButtonDescriptor = buttonInfo.getChangeValueButton();
			if ( changeValueButtonDescriptor == null ) {
				logger.fine("The change value button seems to have disappered after performing a swipe, aborting");
				return;
			}
		}
		
	}

}
