/*
 * Builds a UI control for an iOS alert button: the given locator is paired with a fail-safe search
 * context that is the first UIAAlert element found by XPath.
 */
package com.eldatix.ez.testapp.pageobjects.ios;

import com.eldatix.ez.testapp.failsafe.FailSafeWebElement;
import com.eldatix.ez.testapp.pageobjects.UIControl;

import org.openqa.selenium.By;
import org.openqa.selenium.remote.RemoteWebDriver;

public class AlertButton extends UIControl
{
    public AlertButton(final RemoteWebDriver remoteWebDriver, final By byStatement)
    {
        super(remoteWebDriver, byStatement);
        setSearchContext
        (
            new FailSafeWebElement(remoteWebDriver, remoteWebDriver, By.xpath("//UIAAlert[1]"))
        );
    }
}
