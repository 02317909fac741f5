/*
 * Creates a new Keyboard bound to the stored driver on each call.
 */
package com.eldatix.ez.testapp.pageobjects;

import org.openqa.selenium.remote.RemoteWebDriver;

class KeyboardFactory {
	private final RemoteWebDriver driver;

	KeyboardFactory(RemoteWebDriver driver) {
		this.driver = driver;
	}

	Keyboard createKeyboard() {
		return new Keyboard(driver);
	}
}
