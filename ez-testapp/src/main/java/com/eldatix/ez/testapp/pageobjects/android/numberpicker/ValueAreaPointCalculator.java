/*
 * Computes a tap point inside a number picker's value area from the button geometry that the
 * inspector reports. When both buttons are present, it takes the point halfway between their
 * centres. When there is one button, it moves that button's centre by one button height. The move
 * goes down for a decrement button, which sits level with the top of the picker, and up for an
 * increment button.
 */
package com.eldatix.ez.testapp.pageobjects.android.numberpicker;

import com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies.WebElementDescriptor;

import java.util.logging.Logger;

import org.openqa.selenium.Point;

/**
 * Class that calculates a Point suitable for use as
 * a tap point on the center of the value display area of
 * a {@code NumberPicker}.
 *
 */
public class ValueAreaPointCalculator {

	private static final Logger logger = Logger.getLogger(ValueAreaPointCalculator.class.getName());
	
	private final NumberPickerInspector pickerInspector;
	private final CenterPointCalculator centerPointCalc;

	public ValueAreaPointCalculator(NumberPickerInspector pickerInspector) {
		this.pickerInspector = pickerInspector;
		this.centerPointCalc = new CenterPointCalculator();
	}

	public Point calculateValueAreaPoint() {
		if (pickerInspector.hasBothIncrementAndDecrementValueButtons()) {
			return calculateValueAreaPointByBothValueButtons();
		}
		WebElementDescriptor incrementValueButton =
				pickerInspector.getIncrementValueButton();
		// A multiplier of 1 moves down the screen and -1 moves up. For example, a decrement button
		// centred at y 300 with height 80 gives y 380.
		WebElementDescriptor calculationRelativeButton = incrementValueButton == null
				? pickerInspector.getDecrementValueButton() : incrementValueButton;
		return calculateValueAreaPointByValueButton(
				calculationRelativeButton, 
				incrementValueButton == null ? 1 : -1);
	}

	private Point calculateValueAreaPointByValueButton(
			WebElementDescriptor calculationRelativeButton,
			int multiplier) {
		logger.finest("Calculating the value area center point based on a single value button");
		Point buttonCenter = centerPointCalc.calculateCenter(calculationRelativeButton);
		int buttonHeight = calculationRelativeButton.getElementSize().height;
		int yDelta = buttonHeight * multiplier;
		return new Point(buttonCenter.x, buttonCenter.y + yDelta);
	}

	private Point calculateValueAreaPointByBothValueButtons() {
		logger.finest("Calculating the value area center point based on increment and decrement value buttons");
		Point incrementButtonCenter = 
				centerPointCalc.calculateCenter(pickerInspector.getIncrementValueButton());
		Point decrementButtonCenter = 
				centerPointCalc.calculateCenter(pickerInspector.getDecrementValueButton());
		// With the decrement centre at y 100 and the increment centre at y 300, centerY is 100 +
		// 200 / 2 = 200. The x coordinate is taken from the increment button.
		int centerY = decrementButtonCenter.y +
				 (incrementButtonCenter.y - decrementButtonCenter.y) / 2;
		return new Point(incrementButtonCenter.x, centerY);
	}
}
