package com.eldatix.ez.testapp.pageobjects;

import com.eldatix.ez.testapp.environment.TestAppEnvironment;
import com.eldatix.ez.testapp.gestures.GestureExecutor;
import com.eldatix.ez.testapp.gestures.runtime.api.GestureExecutionExeption;
import com.eldatix.ez.testapp.gestures.runtime.impl.ConcreteGestureFileResolver;
import com.eldatix.ez.testapp.gestures.runtime.impl.GestureFileResolver;
import com.eldatix.ez.testapp.gestures.runtime.impl.GestureIdFileResolver;

import io.appium.java_client.AppiumDriver;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.Rotatable;
import org.openqa.selenium.ScreenOrientation;
import org.openqa.selenium.remote.Augmenter;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * This class represents the application currently under test.<br/>
 * <br/>
 * This is where you'll find methods for application-wide functions like
 * device buttons, screen orientation and gestures.
 */
public class Application {
    /**
     * Key codes for sendKeyEvent, which only sends them on Android.
     */
    static final int MENU_KEY_EVENT = 82;
    static final int HOME_KEY_EVENT = 3;
    /**
     * Milliseconds to sleep after pressing Home.
     */
    static final int HOME_BUTTON_TIMEOUT = 3000;
    private static final Logger LOG = Logger.getLogger(Application.class.getName());
    private final RemoteWebDriver driver;
    /**
     * Set on first use by getApplicationScreen, or injected through setApplicationScreen.
     */
    private Rotatable applicationScreen; //lazy initialized
    private final TestAppEnvironment env;

    public Application(RemoteWebDriver driver) {
        this.driver = driver;
        env = new TestAppEnvironment(driver);
    }

    /**
     * Only Android navigates back. On every other platform this call does nothing.
     */
    public void navigateBack() {
        if (isAndroidApp()) {
            driver.navigate().back();
        }
    }

    /**
     * Press the Home-button on the device
     */
    public void pressHomeButton() {
        sendKeyEvent(HOME_KEY_EVENT);
        delay(HOME_BUTTON_TIMEOUT);
    }

    /**
     * Press the Menu-button on the device
     */
    public void pressMenuButton() {
        sendKeyEvent(MENU_KEY_EVENT);
    }

    /**
     * Non-Android apps skip the key event silently. On Android the driver must be an AppiumDriver
     * for the cast.
     */
    private void sendKeyEvent(int keyEvent) {
        if (isAndroidApp()) {
            AppiumDriver appiumDriver = (AppiumDriver) driver;
            appiumDriver.sendKeyEvent(keyEvent);
        }
    }

    private boolean isAndroidApp() {
        return env.isAndroidApplication();
    }

    /**
     * Returns a new provider on each call. It is protected so subclasses can supply a different
     * provider.
     */
    protected GestureRuntimeFactoryProvider getGestureRuntimeFactoryProvider() {
        return new GestureRuntimeFactoryProvider();
    }

    private Rotatable getApplicationScreen() {
        if (applicationScreen == null) {
            if (driver instanceof Rotatable) {
                applicationScreen = (Rotatable) driver;
            } else {
                // A driver that is not Rotatable is augmented and the result is cast, so
                // augmentation must yield a Rotatable.
                applicationScreen = (Rotatable) new Augmenter().augment(driver);
            }
        }
        return applicationScreen;
    }

    /**
     * Package-private so this package can substitute the screen. It replaces any cached screen.
     */
    void setApplicationScreen(Rotatable applicationScreen) {
        this.applicationScreen = applicationScreen;
    }

    /**
     * @return current screen orientation
     * @see org.openqa.selenium.ScreenOrientation
     */
    public ScreenOrientation getOrientation() {
        return getApplicationScreen().getOrientation();
    }

    /**
     * Switches the screen orientation to portrait position
     */
    public void switchToPortrait() {
        getApplicationScreen().rotate(ScreenOrientation.PORTRAIT);
        delayRotation();
    }

    /**
     * Switches the screen orientation to landscape position
     */
    public void switchToLandscape() {
        getApplicationScreen().rotate(ScreenOrientation.LANDSCAPE);
        delayRotation();
    }

    /**
     * After rotation, Android waits 3000 ms and other platforms wait 500 ms. It checks a fresh
     * environment rather than the env field.
     */
    private void delayRotation() {
        if (new TestAppEnvironment(driver).isAndroidApplication()) {
            delay(3000);
        } else {
            delay();
        }
    }

    private void delay() {
        delay(500);
    }

    /**
     * An interruption is logged and swallowed. Thread.sleep has already cleared the interrupt flag
     * when it throws.
     */
    private void delay(int milis) {
        try {
            Thread.sleep(milis);
        } catch (InterruptedException e) {
            LOG.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Execute a gesture on the application
     *
     * @param gestureId is the ID of a gesture
     */
    public void tap(String gestureId) throws GestureExecutionExeption {
        // tap and swipe take the same path. Nothing in these methods distinguishes a tap file from
        // a swipe file.
        exectuteGesture(gestureId);
    }

    public void tap(File gestureFile) throws GestureExecutionExeption {
        exectuteGesture(gestureFile);
    }

    /**
     * Execute a gesture on the application
     *
     * @param gestureId is the ID of a gesture
     */
    public void swipe(String gestureId) throws GestureExecutionExeption {
        exectuteGesture(gestureId);
    }

    /**
     * Execute a gesture on the application
     *
     * @param gestureFile is a gesture file
     */
    public void swipe(File gestureFile) throws GestureExecutionExeption {
        exectuteGesture(gestureFile);
    }

    private void exectuteGesture(String gestureId) throws GestureExecutionExeption {
        // An id resolves to a file under src/test/resources/gestures.
        executeGesture(createGestureExecutor(driver, new GestureIdFileResolver(gestureId)));
    }

    private void exectuteGesture(File gestureFile) throws GestureExecutionExeption {
        executeGesture(createGestureExecutor(driver, new ConcreteGestureFileResolver(gestureFile)));
    }

    /**
     * Each call builds a new executor and runtime factory. It is protected so subclasses can
     * replace the executor.
     */
    protected GestureExecutor createGestureExecutor(RemoteWebDriver driver, GestureFileResolver fileResolver) {
        return new GestureExecutor(driver, getGestureRuntimeFactoryProvider().createRuntimeFactory(fileResolver));
    }

    private void executeGesture(GestureExecutor executor) {
        executor.executeGesture();
    }
}
