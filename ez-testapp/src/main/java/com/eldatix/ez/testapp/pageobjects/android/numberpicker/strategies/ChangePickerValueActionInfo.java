/*
 * Pairs a picker inspector with a direction so that a strategy can look up the increment or
 * decrement button whenever it needs it.
 */
package com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies;

import com.eldatix.ez.testapp.pageobjects.android.numberpicker.NumberPickerInspector;

/**
 * POJO holding useful details about a change value action, representing the action parameters to be used.
 */
public class ChangePickerValueActionInfo {

	public enum DIRECTION {
		INCREMENT,
		DECREMENT
	}
	
	private final DIRECTION direction;
	private final NumberPickerInspector pickerInspector;

	public ChangePickerValueActionInfo(final NumberPickerInspector pickerInspector, final DIRECTION direction) {
		this.pickerInspector = pickerInspector;
		this.direction = direction;
	}

	public WebElementDescriptor getChangeValueButton() {
		// The button comes from the inspector on every call and is not stored, so a call made
		// after a gesture returns whatever button the inspector gives at that point.
		return (getDirection() == DIRECTION.INCREMENT ? pickerInspector.getIncrementValueButton() : pickerInspector.getDecrementValueButton());
	}
	
	public DIRECTION getDirection() {
		return direction;
	}

}
