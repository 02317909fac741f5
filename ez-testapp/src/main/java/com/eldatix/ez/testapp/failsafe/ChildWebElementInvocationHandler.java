package com.eldatix.ez.testapp.failsafe;

import org.openqa.selenium.By;
import org.openqa.selenium.NotFoundException;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Web element handler that will be used when invoking any failsafe call on a child web element.
 */
class ChildWebElementInvocationHandler extends WebElementInvocationHandler {
	
	ChildWebElementInvocationHandler(WebDriver driver, SearchContext searchContext, By elementMatcher) {
	  super(driver, searchContext, elementMatcher);
	}
	
	/**
	 * Both waiting and relocation are limited to the parent element passed in as search context.
	 */
	@Override
        protected WebElement waitForElementAvailableInDOM() throws NotFoundException,
                        InterruptedException {
          return waitForElementAvailableInDOM(elementMatcher, searchContext);
	}

	/**
	 * Returns the plain element found, not a fresh fail-safe wrapper.
	 */
	@Override
	protected WebElement relocateElement() {
		return searchContext.findElement(elementMatcher);
	}
}
