/*
 * Blocks until an element matched by the design-time selector is displayed, polling through
 * Selenium's WebDriverWait. The inherited millisecond timeout, converted to whole seconds, bounds
 * the wait, and the selector becomes a By each time a wait runs.
 */
package com.eldatix.ez.testapp.runtime.waits;

import com.google.common.base.Predicate;
import com.eldatix.ez.testapp.gestures.runtime.converters.ByFactory;
import com.eldatix.ez.testapp.snooper.gestures.model.ElementVisibleWaitCondition;
import com.eldatix.ez.testapp.snooper.gestures.model.Selector;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Represents a wait condition for an element to be seen in the view port.
 */
public class ElementVisibleWaitConditionRuntime extends TimeoutWaitConditionRuntime {

	private final Selector selector;

	public ElementVisibleWaitConditionRuntime(ElementVisibleWaitCondition waitCondition) {
		super(waitCondition);
		selector = waitCondition.getSelector();
	}

	@Override
	public void wait(WebDriver driver) {
		WebDriverWait wait = webDriverWait(driver);
		wait.until(predicate());
	}
	
	private WebDriverWait webDriverWait(WebDriver driver) {
		return new WebDriverWait(driver, getTimeoutInSeconds());
	}
	
	private long getTimeoutInSeconds() {
		// Integer division truncates, so 2500 ms gives 2 seconds and anything under 1000 ms gives
		// 0.
		return this.getTimeout() / 1000;
	}

	private Predicate<WebDriver> predicate() {
		final By by = new ByFactory().createBy(selector);
		return new Predicate<WebDriver>() {
			@Override
			public boolean apply(WebDriver driver) {
				// WebDriverWait ignores NotFoundException by default, so a missing element just
				// means another poll.
				WebElement element = driver.findElement(by);
				return element == null ? false : element.isDisplayed();
			}
		};
	}

}
