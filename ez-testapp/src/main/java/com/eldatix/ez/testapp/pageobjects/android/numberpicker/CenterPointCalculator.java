/*
 * Finds an element's centre point from its on-screen location and size.
 */
package com.eldatix.ez.testapp.pageobjects.android.numberpicker;

import com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies.WebElementDescriptor;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;

public class CenterPointCalculator {

	public Point calculateCenter(WebElementDescriptor element) {
		Point location = element.getElementLocation();
		Dimension size = element.getElementSize();
		
		// Integer division rounds down, so x 10 with width 25 gives 10 + 12 = 22.
		return new Point(location.x + size.width / 2, location.y + size.height / 2);
	}
}
