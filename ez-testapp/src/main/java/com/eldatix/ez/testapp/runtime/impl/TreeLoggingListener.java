/*
 * Takes a screenshot before and after each driver event (script, navigation, element search,
 * click, value change) and on exceptions, and stores it as a PNG through a TestArtifactFileStorage
 * rooted at "recorded-test-screens". Each callback builds a file name from the event name plus a
 * detail: the script text, the exception class name, the element's tag name, or nothing. It then
 * hands that name to makeScreenshot. Capture uses the driver given to setWebDriver, not the driver
 * passed to the callback, so nothing is recorded until setWebDriver has been called. Capture and
 * storage failures are only logged, so the driven test carries on.
 */
package com.eldatix.ez.testapp.runtime.impl;

import com.eldatix.ez.testapp.runtime.EldaTixDriverEventListener;

import java.io.IOException;
import java.util.logging.Logger;

import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.Augmenter;
import org.openqa.selenium.remote.RemoteWebDriver;

public class TreeLoggingListener implements EldaTixDriverEventListener {

	private static final Logger logger = Logger.getLogger(TreeLoggingListener.class.getName());
	
	private RemoteWebDriver driver;
	/**
	 * Set by calling the overridable createFileStorage while the object is still being
	 * constructed, so an override runs before any subclass constructor body and cannot rely on
	 * subclass fields.
	 */
	private TestArtifactFileStorage fs = createFileStorage();

	/**
	 * Subclasses override this to store screenshots somewhere else.
	 */
	protected TestArtifactFileStorage createFileStorage() {
		return new TestArtifactFileStorage("recorded-test-screens", true);
	}
	
	public void onException(Throwable throwable, WebDriver driver) {
		// Example: an IllegalStateException gives
		// "onException_java.lang.IllegalStateException.png".
		makeScreenshot(createFilename(driver, "onException", throwable.getClass().getName()));
	}

	public void beforeScript(String script, WebDriver driver) {
		// The script text goes into the file name verbatim as its suffix.
		makeScreenshot(createFilename(driver, "beforeScript", script));
	}
	
	public void beforeNavigateTo(String url, WebDriver driver) {
		// The URL is not used, so every call yields "beforeNavigateTo_.png".
		makeScreenshot(createFilename(driver, "beforeNavigateTo", null));
	}
	
	public void beforeNavigateForward(WebDriver driver) {
		makeScreenshot(createFilename(driver, "beforeNavigateForward", null));
	}
	
	public void beforeNavigateBack(WebDriver driver) {
		makeScreenshot(createFilename(driver, "beforeNavigateBack", null));
	}
	
	public void beforeFindBy(By matcher, WebElement element, WebDriver driver) {
		// The tag is that of the element the search starts from; a search from the driver passes a
		// null element and gives "beforeFindBy_.png".
		makeScreenshot(createFilename(driver, "beforeFindBy", getElementTagName(element)));
	}
	
	public void beforeClickOn(WebElement element, WebDriver driver) {
		makeScreenshot(createFilename(driver, "beforeClickOn", getElementTagName(element)));
	}
	
	public void beforeChangeValueOf(WebElement element, WebDriver driver) {
		makeScreenshot(createFilename(driver, "beforeChangeValueOf", getElementTagName(element)));
	}

	public void afterScript(String script, WebDriver driver) {
		makeScreenshot(createFilename(driver, "afterScript", script));
	}		
	
	public void afterNavigateTo(String script, WebDriver driver) {
		makeScreenshot(createFilename(driver,"afterNavigateTo", null));
	}
	
	public void afterNavigateForward(WebDriver driver) {
		makeScreenshot(createFilename(driver, "afterNavigateForward", null));
	}
	
	public void afterNavigateBack(WebDriver driver) {
		makeScreenshot(createFilename(driver, "afterNavigateBack", null));
	}
	public void afterFindBy(By matcher, WebElement element, WebDriver driver) {
		makeScreenshot(createFilename(driver, "afterFindBy", getElementTagName(element)));
	}
	
	public void afterClickOn(WebElement element, WebDriver driver) {
		makeScreenshot(createFilename(driver, "afterClickOn", getElementTagName(element)));
	}
	
	public void afterChangeValueOf(WebElement element, WebDriver driver) {
		makeScreenshot(createFilename(driver, "afterChangeValueOf", getElementTagName(element)));
	}

	/**
	 * This driver, not the per-event one, is the one screenshotted.
	 */
	public void setWebDriver(RemoteWebDriver driver) {
		this.driver = driver;
	}

	public RemoteWebDriver getiOSDriver() {
		return this.driver;
	}

	protected void makeScreenshot(String filename) {
		// No driver has been set yet, so the event is silently skipped.
		if (driver == null) return;
		byte[] screen;
		try {
			// The driver is augmented again on every shot, so a RemoteWebDriver gains
			// TakesScreenshot even when its class does not implement it.
			screen = createTakesScreenshotInstance().getScreenshotAs(OutputType.BYTES);
			fs.store(filename, screen);
		} catch (WebDriverException e) {
			// Logger.throwing records at FINER level, so these failures stay hidden under the
			// default logging configuration.
			logger.throwing(TreeLoggingListener.class.getName(), "makeScreenshot", e);
		} catch (IOException e) {
			logger.throwing(TreeLoggingListener.class.getName(), "makeScreenshot", e);
		}
	}

	/**
	 * Protected, so a subclass can supply its own TakesScreenshot source.
	 */
	protected TakesScreenshot createTakesScreenshotInstance() {
		return (TakesScreenshot) new Augmenter().augment(driver);
	}

	/**
	 * The driver argument is ignored. Example: ("afterClickOn", "button") gives
	 * "afterClickOn_button.png", while a null base name gives "afterClickOn_.png".
	 */
	protected String createFilename(WebDriver driver, String eventName, String baseName) {
		return String.format("%s_%s.png", eventName, baseName != null ? baseName : "");
	}
	
	/**
	 * A null element, or one gone stale after the event (a click that replaced it), gives a null
	 * tag, which createFilename turns into an empty suffix.
	 */
	private String getElementTagName(WebElement e) {
		try {
			return e != null ? e.getTagName() : null;
		} catch (WebDriverException ex) {
			return null;
		}
    }
}
