/*
 * Scrolls an element up or down, and only for iOS applications; any other platform throws
 * UnsupportedOperationException. Collection-view elements are scrolled through a generated script
 * that calls scrollDown or scrollUp on the element. Other elements get the "mobile: scroll"
 * command with the direction and the element id.
 */
package com.eldatix.ez.testapp.pageobjects;

import com.eldatix.ez.testapp.environment.TestAppEnvironment;

import java.util.HashMap;
import java.util.Map;

import org.openqa.selenium.By;
import org.openqa.selenium.remote.RemoteWebDriver;

public class UIScrollableControl extends UIControl {

	public UIScrollableControl(RemoteWebDriver driver, By findByStatement) {
		super(driver, findByStatement);
	}

	private void scroll(String direction) {
		TestAppEnvironment env = getEnvironment();
		if (!env.isIOSApplication())
			throw new UnsupportedOperationException("Scroll is not supported for platform " + env.getPlatformName());

		if ("UIACollectionView".equals(getProxy().getTagName())) {
			// Any direction other than "down", in any letter case, becomes "Up" here.
			driver.executeScript(String.format("au.getElement('%s').scroll", getProxy().getId())
					+ (direction.equalsIgnoreCase("down") ? "Down" : "Up") + "();");
		} else {
			Map<String, Object> scrollObject = new HashMap<String, Object>();
			scrollObject.put("direction", direction);
			scrollObject.put("element", getProxy().getId());
			driver.executeScript("mobile: scroll", scrollObject);
		}
	}

	public void scrollUp() {
		scroll("up");
	}

	public void scrollDown() {
		scroll("down");
	}
}
