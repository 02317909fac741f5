/*
 * Wraps a WebElement so that every call goes through a dynamic proxy backed by a
 * WebElementInvocationHandler. The handler finds the element lazily, waits for it and relocates it
 * after driver errors. The public constructor builds a top-level handler from a search context and
 * a locator. The package constructor takes the child handlers made for findElement and
 * findElements results, so nested elements are wrapped the same way. failureCounts is static and
 * shared by all instances: handlers raise it on each relocation and reset it to zero when a
 * proxied call ends. After click, and after sendKeys on Android only, the calling thread sleeps a
 * fixed time.
 */
package com.eldatix.ez.testapp.failsafe;

import com.google.common.base.Predicate;
import com.eldatix.ez.testapp.capabilities.PlatformName;
import com.eldatix.ez.testapp.cfg.CapabilitiesHelper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.internal.FindsByClassName;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * This web element implementation is aware of anything that can go wrong in a specific environment, like the one we are running in
 * and attempts to correct itself in case of failures. This means that the element might be relocated if for some reason it is stale or
 * more importantly, in a mobile infrastructure, the element has to wait for the driver to expose it.
 *
 */
public class FailSafeWebElement implements WebElement, FindsByClassName {
	/**
	 * Capability key the handler reads to override how long it waits for an element. Its string
	 * value is parsed as seconds, with "60" as the fallback.
	 */
	public static final String UI_AUTOMATION_TIMEOUT = "UI_AUTOMATION_TIMEOUT";
	public static final String DEFAULT_UI_AUTOMATION_TIMEOUT = "60";
	
	/**
	 * Once the shared counter passes this value, the next relocation throws a RuntimeException
	 * that names the method.
	 */
	static final int FAILURE_COUNT_THRESHOLD = 50;
	
	// In milliseconds
	static final long DEFAULT_CLICK_TIMEOUT = 500L;
	static final long DEFAULT_SEND_KEYS_TIMEOUT = 500L;
	
	/**
	 * Shared by every instance and raised by handlers on each relocation. It is reset through
	 * setFailureCounts.
	 */
	static int failureCounts = 0;
	
	private final WebElementWithId elementProxy;
	private final WebDriver driver;
	private final PlatformName platformName;

    public FailSafeWebElement(WebDriver driver, SearchContext searchContext, By elementMatcher) {
		this(driver, new WebElementInvocationHandler(driver, searchContext, elementMatcher));
	}
	
	FailSafeWebElement(WebDriver driver, WebElementInvocationHandler invHandler) {
		this.driver = driver;
		// Derived once here, so the driver must already report its platformName when the element
		// is built.
		this.platformName = getPlatformName(driver);
		
		// The proxy implements WebElementWithId and FindsByClassName, so getId and class-name
		// lookups also reach the handler.
		this.elementProxy = (WebElementWithId) Proxy.newProxyInstance(
			FailSafeWebElement.class.getClassLoader(),
			new Class<?>[] { WebElementWithId.class, FindsByClassName.class },
			invHandler
			);
	}

	private PlatformName getPlatformName(WebDriver driver) {
		// Both casts require a RemoteWebDriver whose capabilities are DesiredCapabilities; any
		// other driver throws ClassCastException.
		DesiredCapabilities capabilities = (DesiredCapabilities) ((RemoteWebDriver) driver).getCapabilities();
		
		String platformName = new CapabilitiesHelper(capabilities).getAsString("platformName"); 
		// Anything other than exactly the Android name, including a missing platformName, is
		// treated as iOS.
		return PlatformName.ANDROID.getName().equals(platformName) ?
				PlatformName.ANDROID :
				PlatformName.IOS;
	}
	
	public void waitElementDisplayed() {
		// The wait polls isDisplayed within 500 ms in total; the 0 s in the constructor is
		// replaced by withTimeout. If the element never shows, the wait throws its
		// TimeoutException.
		new WebDriverWait(driver, 0).withTimeout(DEFAULT_CLICK_TIMEOUT, TimeUnit.MILLISECONDS).until(new Predicate<WebDriver>() {
			
			@Override
			public boolean apply(WebDriver arg0) {
				return elementProxy.isDisplayed();
			}
		});
	}
	
	public static void setFailureCounts(int newValue) {
		FailSafeWebElement.failureCounts = newValue;
	}
	
	public String getId() {
		return elementProxy.getId();
	}

    @Override
	public void clear() {
		elementProxy.clear();
	}

	@Override
	public void click() {
		elementProxy.click();
		
		// Every click is followed by a fixed 500 ms pause before returning.
		delay(DEFAULT_CLICK_TIMEOUT);
	}

	private void delay(long timeout) {
		// An interrupt ends the pause early and is not passed on to the caller.
		try {
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
			// Ignore
		}
	}

    @Override
	public WebElement findElement(By locator) {
		// The handler answers this with a FailSafeWebElement bound as a child of this element, not
		// a raw driver element.
		return elementProxy.findElement(locator);
	}

    @Override
	public List<WebElement> findElements(By locator) {
		return elementProxy.findElements(locator);
	}

    @Override
	public String getAttribute(String name) {
		return elementProxy.getAttribute(name);
	}

    @Override
	public String getCssValue(String propertyName) {
		return elementProxy.getCssValue(propertyName);
	}

    @Override
	public Point getLocation() {
		return elementProxy.getLocation();
	}

    @Override
	public Dimension getSize() {
		return elementProxy.getSize();
	}

    @Override
	public String getTagName() {
		return elementProxy.getTagName();
	}

    @Override
	public String getText() {
		return elementProxy.getText();
	}

    @Override
	public boolean isDisplayed() {
		return elementProxy.isDisplayed();
	}

    @Override
	public boolean isEnabled() {
		return elementProxy.isEnabled();
	}

    @Override
	public boolean isSelected() {
		return elementProxy.isSelected();
	}

    @Override
	public void sendKeys(CharSequence... keys) {
		elementProxy.sendKeys(keys);
                delayIfAndroid();
	}

    private void delayIfAndroid() {
	  // Only Android pauses after typing; on iOS sendKeys returns at once.
	  if (PlatformName.ANDROID == platformName) {
               try {
                 Thread.sleep(DEFAULT_SEND_KEYS_TIMEOUT);
               } catch (InterruptedException e) {
                 // ignore
               }
       }
    }

    @Override
	public void submit() {
		elementProxy.submit();
	}

    @Override
	public WebElement findElementByClassName(String using) {
		return elementProxy.findElementByClassName(using);
	}

    @Override
	public List<WebElement> findElementsByClassName(String using) {
		return elementProxy.findElementsByClassName(using);
	}
}
