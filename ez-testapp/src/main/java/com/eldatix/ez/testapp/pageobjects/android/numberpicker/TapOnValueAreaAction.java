package com.eldatix.ez.testapp.pageobjects.android.numberpicker;

import io.appium.java_client.MobileDriver;
import io.appium.java_client.TouchAction;

import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;

/**
 * This class is responsible of performing a tap action on the 
 * value display area of the number picker.
 *
 */
class TapOnValueAreaAction {
	
	private final MobileDriver driver;
	private final ValueAreaPointCalculator pointCalculator;

	TapOnValueAreaAction(
			MobileDriver driver, 
			ValueAreaPointCalculator pointCalculator) {
		this.driver = driver;
		this.pointCalculator = pointCalculator;
	}

	/**
	 * The tap point is computed when perform runs, so it reflects the button positions at that
	 * moment.
	 */
	public void perform() {
		Point tapPoint = pointCalculator.calculateValueAreaPoint();
		TouchAction action = createTouchAction();
		action.tap(tapPoint.x, tapPoint.y);
		action.perform();
	}

	/**
	 * @return the <code>TouchAction</code> instance to be used
	 */
	TouchAction createTouchAction() {
		return new TouchAction(driver);
	}
}
