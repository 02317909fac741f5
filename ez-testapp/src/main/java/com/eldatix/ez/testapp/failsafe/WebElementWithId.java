/*
 * Proxy interface that adds getId, so wrappers can expose the underlying element's id.
 */
package com.eldatix.ez.testapp.failsafe;

import org.openqa.selenium.WebElement;
import org.openqa.selenium.internal.FindsByClassName;

public interface WebElementWithId extends WebElement, FindsByClassName {
	public String getId();
}
