package com.eldatix.ez.testapp.failsafe;

import org.openqa.selenium.By;
import org.openqa.selenium.NotFoundException;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Invocation handler for a specific element within a list of child elements.
 */
class ChildWebElementInListInvocationHandler extends ChildWebElementInvocationHandler {
	/**
	 * Position within the list returned by findElements when this handler was created.
	 */
	private final int index;

	ChildWebElementInListInvocationHandler(WebDriver driver, By elementMatcher, int index, SearchContext searchContext) {
		super(driver, searchContext, elementMatcher);
		
		this.index = index;
	}

	/**
	 * Waits as for any child element, then takes the element at this position, as relocation does.
	 */
	@Override
	protected WebElement waitForElementAvailableInDOM() throws NotFoundException, InterruptedException {
		super.waitForElementAvailableInDOM();
		return relocateElement();
	}
	
	/**
	 * Relocation runs the same search again and takes the element at the same position. If the
	 * list has become shorter, get throws IndexOutOfBoundsException.
	 */
	@Override
	protected WebElement relocateElement() {
		return searchContext.findElements(elementMatcher).get(index);
	}
}
