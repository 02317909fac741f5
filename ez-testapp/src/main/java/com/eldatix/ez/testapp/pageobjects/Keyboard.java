/*
 * Drives the iOS on-screen keyboard through UIAutomation JavaScript. Each action is a fragment
 * appended to an expression that looks up the front-most app's keyboard, and quoted text is
 * escaped first. Typing waits 150 ms on iOS before the script is sent.
 */
package com.eldatix.ez.testapp.pageobjects;

import com.eldatix.ez.testapp.capabilities.PlatformName;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.remote.RemoteWebDriver;

public class Keyboard {
    private static final String GET_KEYBOARD_SCRIPT = "UIATarget.localTarget().frontMostApp().keyboard()";
    private final RemoteWebDriver driver;

    public Keyboard(RemoteWebDriver driver) {
        this.driver = driver;
    }

    public void pressKey(String key) {
        executeScript(pressKeyScript(key));
    }

    public void type(String text) {
        delayIfIOS();
        executeScript(typeScript(text));
    }

    private void executeScript(String script) {
        JavascriptExecutor jsExecutor = (JavascriptExecutor) driver;
        jsExecutor.executeScript(keyboardScript(script));
    }

    private String pressKeyScript(String key) {
        return String.format(".keys().firstWithName(\"%s\").tap();", escapeForScript(key));
    }

    private String typeScript(String text) {
        return String.format(".typeString(\"%s\");", escapeForScript(text));
    }

    // Escapes a value so it stays inside a double-quoted JavaScript string literal
    private String escapeForScript(String value) {
        // A null value stays null, and String.format then writes the word null inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again; for example, a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    private String keyboardScript(String script) {
        return GET_KEYBOARD_SCRIPT + script;
    }

    private void delayIfIOS() {
        // Compares the platformName capability with the iOS name; if the sleep is interrupted, the
        // stack trace is printed and typing goes ahead.
        if (PlatformName.IOS.getName().equals(driver.getCapabilities().getCapability("platformName")))
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
    }
}
