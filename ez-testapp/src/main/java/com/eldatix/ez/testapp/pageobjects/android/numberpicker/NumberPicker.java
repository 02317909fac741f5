package com.eldatix.ez.testapp.pageobjects.android.numberpicker;

import com.eldatix.ez.testapp.pageobjects.UIControl;
import com.eldatix.ez.testapp.pageobjects.android.numberpicker.matchers.IntegerValuesMatcher;
import com.eldatix.ez.testapp.pageobjects.android.numberpicker.matchers.StringValuesMatcher;
import com.eldatix.ez.testapp.pageobjects.android.numberpicker.matchers.ValuesMatcher;
import com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies.AdaptiveChangePickerValueStrategyProvider;
import com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies.ChangePickerValueActionInfo;
import com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies.ChangePickerValueStrategy;
import com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies.WebElementDescriptor;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileDriver;

import java.util.logging.Logger;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Page object that can drive a Android {@code NumberPicker} control.
 * 
 * <p>This Page objects expects that all number picker implementations 
 * have two sub elements: one {@code android.widget.EditText} that shows the currently set value 
 * and one or two {@code android.widget.Button} elements that are used to step through the available values
 * set. If there is only one button, it is assumed to be the increment button unless it is aligned
 * with the top of the picker, in which case it is the decrement button.</p>
 * 
 * <p>The value is changed step by step through a {@link ChangePickerValueStrategy} obtained from the
 * {@code AdaptiveChangePickerValueStrategyProvider}. After the value has been set, a tap is performed
 * on the value display area.</p>
 * 
 */
public class NumberPicker extends UIControl {

	private static final Logger logger = Logger.getLogger(NumberPicker.class.getName());
	
	private final ChangePickerValueStrategy changePickerValueStrategy;
	private NumberPickerInspector pickerInspector;
	
	/**
	 * The driver is cast to AppiumDriver here, so a driver of another type fails with
	 * ClassCastException.
	 */
	public NumberPicker(RemoteWebDriver driver, By findByStatement) {
		this(driver,
			 findByStatement,
			 AdaptiveChangePickerValueStrategyProvider.getInstance().getStrategy((AppiumDriver) driver),
			 new NumberPickerInspector(driver, findByStatement));
	}
	
	/**
	 * Package-private so the strategy and inspector can be supplied directly.
	 */
	NumberPicker(RemoteWebDriver driver,
				 By findByStatement,
				 ChangePickerValueStrategy changePickerValueStrategy, 
				 NumberPickerInspector pickerInspector) {
		super(driver, findByStatement);
		this.changePickerValueStrategy = changePickerValueStrategy;
		// The inspector listens to each step so its cached buttons are dropped after every value
		// change.
		this.changePickerValueStrategy.addStrategyPerformedListener(pickerInspector);
		this.pickerInspector = pickerInspector;
	}
	
	@Override
	public void setValue(String value) {
		String currentVal = getValue();
		// Compares as integers only when both target and displayed value parse as ints; otherwise
		// the comparison is a case-insensitive string comparison.
		if (isInt(value) && isInt(currentVal)) {
			logger.fine("Assuming that the picker contains numeric values");
			setIntValue(Integer.parseInt(value), Integer.parseInt(currentVal));
		} else {
			logger.fine("Assuming that the picker contains string values");
			setStringValue(value, currentVal);
		}
	}

	private void setStringValue(String value, String currentVal) {
		// A target sorting after the current value picks increment; equal or earlier picks
		// decrement.
		ChangePickerValueActionInfo changePickerValueActionInfo =
				determineChangeValueButton(value.compareToIgnoreCase(currentVal) > 0);
		doSetValue(value, changePickerValueActionInfo, new StringValuesMatcher());
	}

	private void setIntValue(Integer valueInt, Integer currentValInt) {
		ChangePickerValueActionInfo changePickerValueActionInfo =
				determineChangeValueButton(valueInt > currentValInt);
		doSetValue(String.valueOf(valueInt),
				   changePickerValueActionInfo,
				   new IntegerValuesMatcher());
	}

	/**
	 * With a single button the requested direction is ignored and whichever button exists is used.
	 */
	private ChangePickerValueActionInfo determineChangeValueButton(boolean aboutToIncrementValue) {
		if (pickerInspector.hasBothIncrementAndDecrementValueButtons()) {
			logger.fine(
				String.format(
					"Using the [%s] button to change the picker value",
					(aboutToIncrementValue ? "increment" : "decrement")));
			return aboutToIncrementValue ? createIncrementButtonInfo() : createDecrementButtonInfo();
		} else if (pickerInspector.getIncrementValueButton() != null) {
			logger.fine("Using the increment value button to change the picker value");
			return createIncrementButtonInfo();
		} else {
			logger.fine("Using the decrement value button to change the picker value");
			return createDecrementButtonInfo();
		}
	}

	private void doSetValue(String targetValue,
						    ChangePickerValueActionInfo changePickerValueActionInfo,
						    ValuesMatcher valuesMatcher) {
		// The starting value is kept to detect a full wrap-around on pickers that cycle.
		String initialValue = getValue();
		String currentVal = initialValue;
		if (valuesMatcher.valuesMatch(currentVal, targetValue)) {
			// don't do anything since we are already at the target value
			logger.fine(String.format("Target value [%s] already set, doing nothing", targetValue));
			return;
		}
		
		try {
			while (! valuesMatcher.valuesMatch(currentVal, targetValue)) {
				WebElementDescriptor changeValueButton = changePickerValueActionInfo.getChangeValueButton();
				// A null button means no button remains for this direction, so the end of the
				// value set was reached.
				if (changeValueButton == null) {
					logger.info(String.format("Picker values set has been exhaused in direction [%s], reporting that the target value [%s] cannot be set",
											   changePickerValueActionInfo.getDirection().toString(),
											   targetValue));
					throwCannotSetValue(targetValue);
				}
				// The button text is read before stepping, and the loop ends when that text
				// matches the target.
				currentVal = changeValueButton.getElementText();
				changePickerValueStrategy.perform(changePickerValueActionInfo);
				// Coming back to the starting value means the picker wrapped; stopping here
				// prevents an endless loop.
				if (currentVal.equals(initialValue)) {
					// we get back to the initial value
					// now the picker seems to be a picker that uses wrapped values
					// it is not possible to match the value
					logger.info(String.format(
									"The picker wheel value came back to the original one. "
									+ "Assuming that this is a picker "
									+ "wheel with wrapped values and the target value [%s] is not available", 
									targetValue));
					throwCannotSetValue(targetValue);
				}	
			}
			
		} finally {
			// Runs after success and after either exception, so the value area is tapped in every
			// case.
			logger.info("Tapping on the value area as last interaction step");
			tapOnValueArea(changePickerValueActionInfo);
		}
	}

	private void throwCannotSetValue(String targetValue) {
		throw new NumberPickerValueCouldNotBeSetException(
				String.format("The target value [%s] seems not to be available in the number picker", 
						targetValue));
	}
	
	private void tapOnValueArea(ChangePickerValueActionInfo changePickerValueActionInfo) {
		TapOnValueAreaAction tapOnValueAreaAction = 
				createTapOnValueAreaAction(changePickerValueActionInfo);
		tapOnValueAreaAction.perform();
	}
	
	TapOnValueAreaAction createTapOnValueAreaAction(ChangePickerValueActionInfo changePickerValueActionInfo) {
		return 
			new TapOnValueAreaAction((MobileDriver) driver, 
				new ValueAreaPointCalculator(pickerInspector));
	}
	
	/**
	 * Null, non-numeric text and numbers outside int range all return false.
	 */
	private boolean isInt(String s) {
		try {
			Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	private ChangePickerValueActionInfo createIncrementButtonInfo() {
		return new ChangePickerValueActionInfo(pickerInspector, ChangePickerValueActionInfo.DIRECTION.INCREMENT);
	}

	private ChangePickerValueActionInfo createDecrementButtonInfo() {
		return new ChangePickerValueActionInfo(pickerInspector, ChangePickerValueActionInfo.DIRECTION.DECREMENT);
	}

	@Override
	public String getValue() {
		// The value element is looked up on every call; the text is never cached.
		return pickerInspector.getValueElement().getText();
	}
}
