package com.eldatix.ez.testapp.failsafe;

import com.google.common.base.Predicate;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.NotFoundException;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.RemoteWebElement;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Web element invocation handler used for the top level elements.
 */
class WebElementInvocationHandler implements InvocationHandler {
	private WebElement elementDelegate;
	
	protected final By elementMatcher;
	private WebDriver driver;
	
	protected final SearchContext searchContext;

	WebElementInvocationHandler(WebDriver driver, SearchContext searchContext, By elementMatcher) {
		this.driver = driver;
		this.elementMatcher = elementMatcher;
		this.searchContext = searchContext;
	}

  /**
   * The element is located on first use and kept for later calls. The find methods are intercepted
   * so children are wrapped as fail-safe elements too. The finally block resets the shared failure
   * count after every call, whether it succeeds or throws.
   */
  @Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			if (elementDelegate == null) {
				elementDelegate = waitForElementAvailableInDOM();
			}

			if (isFindElementInvocation(method, args)) {
				return findFailSafeElement((By) args[0]);
			}
			
			if (isFindElementsInvocation(method, args)) {
				return findFailSafeElements((By) args[0]);
			}
			
			if (isGetIdInvocation(method, args)) {
			  // After a relocation, or under a fail-safe search context, the delegate is itself a
			  // FailSafeWebElement; otherwise it is the RemoteWebElement the driver found.
			  return (elementDelegate instanceof FailSafeWebElement) ? ((FailSafeWebElement) elementDelegate).getId()
					  : ((RemoteWebElement) elementDelegate).getId();
			}
			
			return failSafeMethodInvocation(method, args);
		} finally {
			FailSafeWebElement.setFailureCounts(0);
		}
	}

	/**
	 * Method.invoke wraps exceptions thrown by the delegate in InvocationTargetException.
	 * Stale-element and other WebDriver causes lead to relocation and a retry. Any other cause is
	 * rethrown unwrapped, so callers see the original exception.
	 */
	protected Object failSafeMethodInvocation(Method method, Object... args) throws IllegalAccessException, InvocationTargetException, Throwable {
		try {
		  return method.invoke(elementDelegate, args);
		} catch (WebDriverException e) {
                  return handleElementNeedsResolving(method, args);
                } catch (InvocationTargetException e) {
                  if (e.getCause() instanceof StaleElementReferenceException) {
                    return handleElementNeedsResolving(method, args);
                  }
		  
                  if (e.getCause() instanceof WebDriverException) {
                        return handleElementNeedsResolving(method, args);
                  }
		  throw e.getCause();
		}
	}

	private boolean isFindElementInvocation(Method method, Object[] args) {
		// A findElement call with a single By argument; the found element is bound as a child of this element
		return isInvocationWithBy(method, args, "findElement");
	}
	
	private boolean isFindElementsInvocation(Method method, Object[] args) {
		return isInvocationWithBy(method, args, "findElements");
	}

	private boolean isGetIdInvocation(Method method, Object[] args) {
		return method.getName().equals("getId") && ((args == null) || (args.length == 0));
	}
	
	
	/**
	 * Matches by name, with exactly one By argument.
	 */
	private boolean isInvocationWithBy(Method method, Object[] args, String methodName) {
		if (!method.getName().equals(methodName)) {
			return false;
		}
		
		if (args.length != 1) {
			return false;
		}
		
		return args[0] instanceof By;
	}
	
	/**
	 * The find is invoked once now, so a missing child fails or retries here. The element it
	 * returns is discarded; the child handler locates its own element lazily.
	 */
	private WebElement findFailSafeElement(By by) throws Throwable {
		Method findElementMethod = SearchContext.class.getDeclaredMethod("findElement", By.class);
		failSafeMethodInvocation(findElementMethod, by);
		
		return createChildFailSafeElement(new ChildWebElementInvocationHandler(driver, elementDelegate, by));
	}

	/**
	 * Creates one wrapper per element present at call time. Each wrapper finds and relocates its
	 * element by its index within this element.
	 */
	private Object findFailSafeElements(By by) throws Throwable {
		Method findElementsMethod = SearchContext.class.getDeclaredMethod("findElements", By.class);
		
		List<WebElement> result = new ArrayList<WebElement>();
		List<WebElement> foundElements = (List<WebElement>) failSafeMethodInvocation(findElementsMethod, by);
		
		for (int i = 0; i < foundElements.size(); i++) {
			result.add(createChildFailSafeElement(new ChildWebElementInListInvocationHandler(driver, by, i, elementDelegate)));
		}
		
		return result;
	}
	
	private FailSafeWebElement createChildFailSafeElement(ChildWebElementInvocationHandler invHandler) {
	  return new FailSafeWebElement(driver, invHandler);
	}

	/**
	 * The retry is recursive and bounded only by the shared failure count.
	 */
	private Object handleElementNeedsResolving(Method method, Object[] args) throws Throwable {
		FailSafeWebElement.failureCounts++;
		
		if (FailSafeWebElement.failureCounts > FailSafeWebElement.FAILURE_COUNT_THRESHOLD) {
			throw new RuntimeException("Exceeded failure threshold upon calling method " + method.getName());
		}
		
		elementDelegate = relocateElement();
		return failSafeMethodInvocation(method, args);
	}

	/**
	 * The new element is itself fail-safe, so calls on it have their own wait and relocation.
	 */
	protected WebElement relocateElement() {
		return new FailSafeWebElement(driver, searchContext, elementMatcher);
	}

	
	protected WebElement waitForElementAvailableInDOM() throws NotFoundException, InterruptedException {
	  return waitForElementAvailableInDOM(elementMatcher, searchContext);
	}
	
	/**
	 * Waits until the UI Automation framework exposes the specified element in the DOM.
	 * @param elementMatcher The DOM element selector
	 * @param searchContext The context in which the element is searched
	 * 
	 * @return The {@link WebElement} corresponding to the provided selector.
	 */
	protected WebElement waitForElementAvailableInDOM(final By elementMatcher, final SearchContext searchContext) throws NotFoundException, InterruptedException {
		// A one-slot array, because the anonymous predicate can only capture final locals.
		final WebElement[] result = new WebElement[1];
		
		try {
			new WebDriverWait(driver, getUIAutomationTimeout()).until(new Predicate<WebDriver>() {

				@Override
				public boolean apply(WebDriver arg0) {
					try {
						WebElement element = searchContext.findElement(elementMatcher);
						// Touch the DOM to see if it really exists in the case of errors being raised but the element existing in the child context
						element.getTagName();

						result[0] = element;

						return true;
					}
					catch(StaleElementReferenceException e) {
						// Stale or other WebDriver errors mean the element is not usable yet, so
						// polling continues until the timeout.
						return false;
					}
					catch(WebDriverException ex) {
					  return false;
					}
				}
			});
		}
		catch(TimeoutException t) {
			// The library timeout is turned into an exception whose message gives the wait in
			// seconds.
			throw new TestExecutionTimeoutException(getUIAutomationTimeout());
		}

		return result[0];
	}

	/**
	 * Without the capability the timeout is 60 seconds. A value that is not a String causes
	 * ClassCastException; a non-numeric string, such as "abc", causes NumberFormatException.
	 */
	protected Long getUIAutomationTimeout() {
	  Object timeout = ((RemoteWebDriver)driver).getCapabilities().getCapability(FailSafeWebElement.UI_AUTOMATION_TIMEOUT);
	  
	  String timeoutDuration = FailSafeWebElement.DEFAULT_UI_AUTOMATION_TIMEOUT;
	  
	  if (timeout != null) {
	    timeoutDuration = (String)timeout;
	  }
	  
	  return Long.valueOf(timeoutDuration);
	}

	/**
	 * Exception is thrown whenever the UI Control corresponding to the provided selector is not found
	 * after a given period of time.
	 */
	protected static class TestExecutionTimeoutException extends RuntimeException {
		protected TestExecutionTimeoutException(long timeout) {
			super("UI Control was not found after waiting for " + timeout + " seconds!");
		}
	}
}
