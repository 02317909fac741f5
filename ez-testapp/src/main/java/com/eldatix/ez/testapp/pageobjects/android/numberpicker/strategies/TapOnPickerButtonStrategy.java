/*
 * Changes a picker value by tapping the center of the increment or decrement button with an Appium
 * touch action. AbstractChangePickerValueStrategy.perform calls doPerform, which first sets the
 * tap point and then builds, queues and performs the gesture.
 */
package com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies;

import com.eldatix.ez.testapp.pageobjects.android.numberpicker.CenterPointCalculator;

import io.appium.java_client.MobileDriver;
import io.appium.java_client.TouchAction;

import java.util.logging.Logger;

import org.openqa.selenium.Point;

/**
 * Calculates coordinates necessary to change a picker's value by tapping on the center of the button.
 */
class TapOnPickerButtonStrategy extends AbstractChangePickerValueStrategy implements ChangePickerValueStrategy {

	private final static Logger logger = Logger.getLogger(TapOnPickerButtonStrategy.class.getName());

    private final MobileDriver driver;
    private final CenterPointCalculator centerPointCalc;
	
	/**
	 * Computed anew on every perform, from the button of that call.
	 */
	private Point tapPoint;
	
    TapOnPickerButtonStrategy(final MobileDriver driver) {
		this.driver = driver;
        centerPointCalc = new CenterPointCalculator();
	}

    @Override
    public void doPerform(final ChangePickerValueActionInfo buttonInfo) {
    	setTapPoint(buttonInfo);
    	
    	logger.finest(String.format("Performing tap on location [%d, %d]", tapPoint.x, tapPoint.y));
    	
        // The action comes from createTouchAction, which a subclass in this package can override.
        TouchAction action = createTouchAction();
        action.tap(tapPoint.x, tapPoint.y);
        action.waitAction();
	    // Adds a 500 ms wait after the tap, before the chain is performed.
	    action.waitAction(500);
        action.perform();

    }

    private void setTapPoint(final ChangePickerValueActionInfo buttonInfo) {
        // The center is recomputed on every call, from the button the action info returns at that
        // moment.
        tapPoint = centerPointCalc.calculateCenter(buttonInfo.getChangeValueButton());
	}
    
    TouchAction createTouchAction() {
		return new TouchAction(driver);
	}

}
