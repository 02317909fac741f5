/*
 * Declares a WebDriver that can also switch contexts, send raw named commands with parameters, and
 * perform single or multi-touch gestures.
 */
package io.appium.java_client;

import java.util.Map;

import org.openqa.selenium.ContextAware;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.Response;

public interface MobileDriver extends WebDriver, ContextAware {

    Response execute(String driverCommand, Map<String, ?> parameters);

    /**
     * Unlike the multi-touch call, this returns a TouchAction.
     */
    TouchAction performTouchAction(TouchAction touchAction);

    void performMultiTouchAction(MultiTouchAction multiTouchAction);
}
