package com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies;

/**
 * Strategy for changing the values on an Android NumberPicker (the increment / decrement button press action).
 */
public interface ChangePickerValueStrategy {

	/**
	 * Performs the strategy to replace the existing picker's value.
	 *
	 * @param buttonInfo The change value action details.
	 */
	void perform(final ChangePickerValueActionInfo buttonInfo);
	
	/** Notifies when the strategy has been performed. */
	interface ChangePickerValueStrategyListener {
		/**
		 * Called after a strategy's gesture has completed.
		 */
		void strategyPerformed(final ChangePickerValueActionInfo buttonInfo);
	}
	
	/**
	 * Adds a strategy performed listener.
	 *
	 * @param l The listener.
	 */
	void addStrategyPerformedListener(ChangePickerValueStrategyListener l);
	
}
