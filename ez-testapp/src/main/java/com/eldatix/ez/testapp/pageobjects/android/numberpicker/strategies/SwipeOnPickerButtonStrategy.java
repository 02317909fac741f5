package com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies;

import com.eldatix.ez.testapp.pageobjects.android.numberpicker.CenterPointCalculator;

import io.appium.java_client.AppiumDriver;

import java.util.logging.Logger;

import org.openqa.selenium.Point;

/**
 * Calculates coordinates necessary to change a picker's value by swiping: starting from the center of the "change value"
 * button and ending one button height up/ down.
 */
class SwipeOnPickerButtonStrategy extends AbstractChangePickerValueStrategy implements ChangePickerValueStrategy {

	private final static Logger logger = Logger.getLogger(SwipeOnPickerButtonStrategy.class.getName());
	
	private final AppiumDriver driver;
	private final CenterPointCalculator centerPointCalc;
	
	/**
	 * Both swipe points are computed anew on every perform, from the button and direction of that
	 * call.
	 */
	private Point swipeStart;
	private Point swipeEnd;
	
	SwipeOnPickerButtonStrategy(final AppiumDriver driver) {
		this.driver = driver;
		this.centerPointCalc = new CenterPointCalculator();	
	}

	@Override
	public void doPerform(final ChangePickerValueActionInfo buttonInfo) {
		initSwipePoints(buttonInfo);
		
		logger.finest(String.format("Performing swipe from [%d, %d] to [%d, %d]", swipeStart.x, swipeStart.y, swipeEnd.x, swipeEnd.y));
		
		// The duration argument is 0.
		driver.swipe(
			swipeStart.x, swipeStart.y,
			swipeEnd.x, swipeEnd.y,
		    0
		);
	}
	
	private void initSwipePoints(final ChangePickerValueActionInfo buttonInfo) {
		initSwipeStart(buttonInfo);
		initSwipeEnd(buttonInfo);
	}
	
	private void initSwipeStart(final ChangePickerValueActionInfo buttonInfo) {
		swipeStart = centerPointCalc.calculateCenter(buttonInfo.getChangeValueButton());
		
	}
	
	private void initSwipeEnd(final ChangePickerValueActionInfo buttonInfo) {
		final Point buttonCenter = centerPointCalc.calculateCenter(buttonInfo.getChangeValueButton());
		// The swipe length is one button height.
		final int yDelta = buttonInfo.getChangeValueButton().getElementSize().getHeight();
		// INCREMENT swipes up and DECREMENT swipes down; with center y 500 and height 80,
		// INCREMENT ends at y 420 and DECREMENT at y 580.
		swipeEnd = new Point(
			buttonCenter.x,
		    buttonCenter.y + (yDelta * (buttonInfo.getDirection() == ChangePickerValueActionInfo.DIRECTION.INCREMENT ? -1 : 1))
		);
	}

}
