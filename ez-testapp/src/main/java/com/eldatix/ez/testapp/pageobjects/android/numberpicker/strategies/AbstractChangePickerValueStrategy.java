/*
 * Template for picker value strategies: perform logs at FINEST, runs the subclass's doPerform,
 * then notifies each registered listener, in registration order, with the same action info.
 */
package com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Template implementation of a strategy for the NumberPicker's set value logic: notifies the ChangePickerValueStrategyListener
 * listeners on successfully performing the strategy.
 */
abstract class AbstractChangePickerValueStrategy implements ChangePickerValueStrategy{

	private final static Logger logger = Logger.getLogger(AbstractChangePickerValueStrategy.class.getName());
	/**
	 * Listeners are kept in insertion order; a listener added twice is notified twice.
	 */
	private final List<ChangePickerValueStrategyListener> listeners = new LinkedList<ChangePickerValueStrategyListener>();
	
	@Override
	public void addStrategyPerformedListener(final ChangePickerValueStrategyListener l) {
		listeners.add(l);
	}
	
	protected abstract void doPerform(final ChangePickerValueActionInfo buttonInfo);
	
	@Override
	public void perform(final ChangePickerValueActionInfo buttonInfo) {
		
		if ( logger.isLoggable(Level.FINEST) ) {
			logger.finest(String.format("Performing change picker value strategy [%s]", this.getClass().getName()));
		}
		
		doPerform(buttonInfo);
		
		// Listeners run only after doPerform returns; if it throws, none of them are notified.
		for (final ChangePickerValueStrategyListener l : listeners) {
			l.strategyPerformed(buttonInfo);
		}
	}

}
