/*
 * Wraps a remote element and fetches its size, location and text only when first asked, then
 * reuses them.
 */
package com.eldatix.ez.testapp.pageobjects.android.numberpicker.strategies;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.remote.RemoteWebElement;

/**
 * Holds a WebElement, together with features we may want to get in the tests.
 */
public class WebElementDescriptor {

	private final RemoteWebElement element;
	
	private Dimension elementSize;
	private Point elementLocation;
	private String elementText;
	
	public WebElementDescriptor(final RemoteWebElement element) {
		this.element = element;
	}
	
	public RemoteWebElement getElement() {
		return element;
	}
	
	public Dimension getElementSize() {
		// Each value is read from the element once and then reused, so later changes on screen are
		// not seen; fresh values need a new descriptor.
		if ( elementSize == null ) {
			elementSize = element.getSize();
		}
		
		return elementSize;
	}
	
	public Point getElementLocation() {
		if ( elementLocation == null ) {
			elementLocation = element.getLocation();
		}
		
		return elementLocation;
	}
	
	public String getElementText() {
		// If getText returns null, the text is fetched again on the next call.
		if ( elementText == null ) {
			elementText = element.getText();
		}
		
		return elementText;
	}
	
}
