package com.eldatix.ez.testapp.pageobjects.android.numberpicker;

import com.eldatix.ez.testapp.failsafe.FailSafeWebElement;
import com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies.ChangePickerValueActionInfo;
import com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies.ChangePickerValueStrategy;
import com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies.WebElementDescriptor;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.RemoteWebElement;

/**
 * This class is responsible of retrieving information of the inner structure of the {@code NumberPicker}
 * control.
 *
 */
public class NumberPickerInspector implements ChangePickerValueStrategy.ChangePickerValueStrategyListener {

	private static final Logger logger = Logger.getLogger(NumberPickerInspector.class.getName());

	private final RemoteWebDriver driver;
	
	/**
	 * The picker element is cached once found; the buttons are cached until a strategy step clears
	 * them.
	 */
	private WebElementDescriptor _numberPicker;
	private final By findByStatement;
	private WebElementDescriptor _incrementButton;
	private WebElementDescriptor _decrementButton;

	/**
	 * Creates the instance.
	 * @param driver
	 * @param findByStatement the {@link By} object used to find the number picker.
	 */
	NumberPickerInspector(RemoteWebDriver driver, By findByStatement) {
		this.driver = driver;
		this.findByStatement = findByStatement;
	}
	
	/**
	 * Gets the element which holds the currently chosen 
	 * {@code NumberPicker} text.
	 * @return <code>WebElement</code> of the element holding
	 * the text.
	 */
	public WebElement getValueElement() {
		// Only the first EditText child is used as the value display.
		return numberPicker().getElement().findElementByClassName("android.widget.EditText");
	}

	public WebElementDescriptor getIncrementValueButton() {
		if (_incrementButton == null) {
			_incrementButton = findIncrementValueButton();
		}
		return _incrementButton;
	}

	/**
	 * With two buttons, the second in lookup order is taken as increment.
	 */
	private WebElementDescriptor findIncrementValueButton() {
		List<WebElementDescriptor> valueButtons = getChangeValueButtons();
		switch (valueButtons.size()) {
		case 1:
			// if there is only one button we assume
			// it is the increment button unless
			// it is the only one and positioned 
			// vertically in line with the top of the 
			// picker's area
			WebElementDescriptor changeValueButton = valueButtons.get(0);
			// A single button aligned with the picker's top is the decrement button, so increment
			// is null.
			return isDecrementValueButton(changeValueButton) ? null : changeValueButton;
		case 2:
			return valueButtons.get(1);
		default:
			throw new UnsupportedOperationException(String.format(
					"The NumberPicker page object can operate on number pickers with "
					+ "one or two value change buttons. "
					+ "The current picker has %d such buttons", 
					valueButtons.size()));
		}
	}

	public WebElementDescriptor getDecrementValueButton() {
		if (_decrementButton == null) {
			_decrementButton = findDecrementValueButton();
		}
		return _decrementButton;
	}
	
	/**
	 * With two buttons the first is decrement; zero or more than two buttons throws
	 * UnsupportedOperationException.
	 */
	private WebElementDescriptor findDecrementValueButton() {
		List<WebElementDescriptor> valueButtons = getChangeValueButtons();
		switch (valueButtons.size()) {
		case 1:
			// if there is only one button we assume
			// it is the increment button unless
			// it is the only one and positioned 
			// vertically in line with the top of the 
			// picker's area
			WebElementDescriptor changeValueButton = valueButtons.get(0);
			return isDecrementValueButton(changeValueButton) ? changeValueButton : null;
		case 2:
			return valueButtons.get(0);
		default:
			throw new UnsupportedOperationException(String.format(
					"The NumberPicker page object can operate on number pickers with "
					+ "one or two value change buttons. "
					+ "The current picker has %d such buttons", 
					valueButtons.size()));
		}
	}

	/**
	 * Either lookup may query the driver again if the cache was cleared by the last step.
	 */
	public boolean hasBothIncrementAndDecrementValueButtons() {
		return getIncrementValueButton() != null && getDecrementValueButton() != null;
	}

	private List<WebElementDescriptor> getChangeValueButtons() {
		List<WebElement> buttons = numberPicker().getElement().findElementsByClassName("android.widget.Button");
		LinkedList<WebElementDescriptor> result = new LinkedList<WebElementDescriptor>();
		for (WebElement b: buttons) {
			result.add(new WebElementDescriptor((RemoteWebElement) b));
		}
		return result;
	}
	
	/**
	 * The y coordinates must be exactly equal; any offset makes the single button count as
	 * increment.
	 */
	private boolean isDecrementValueButton(
			WebElementDescriptor changeValueButton) {
		int buttonY = changeValueButton.getElementLocation().y;
		int pickerLocationY = numberPicker().getElementLocation().y;
		return buttonY == pickerLocationY;
	}

	/**
	 * Waits for the picker to be displayed only on the first lookup; later calls reuse the cached
	 * element without waiting.
	 */
	private WebElementDescriptor numberPicker() {
		if (_numberPicker == null) {
			waitForNumberPickerDisplayed();
			_numberPicker = new WebElementDescriptor((RemoteWebElement) driver.findElement(findByStatement));
		}
		return _numberPicker;
	}

	@Override
	public void strategyPerformed(ChangePickerValueActionInfo buttonInfo) {
		// as soon as the picker has scrolled one step
		// we reset the internal state so that
		// at the next request the buttons will be 
		// fetched again
		
		logger.finer("Internal state is reset, will perform new requests to the backend if requested");
		
		// Only the buttons are cleared; the cached picker element is kept.
		_incrementButton = null;
		_decrementButton = null;
	}
	
	private void waitForNumberPickerDisplayed() {
		createFailSafeWebElementForNumberPicker().waitElementDisplayed();
	}

	/**
	 * Package-private so the wait element can be replaced.
	 */
	FailSafeWebElement createFailSafeWebElementForNumberPicker() {
		return new FailSafeWebElement(driver,
									  driver,
									  findByStatement);
	}
}
