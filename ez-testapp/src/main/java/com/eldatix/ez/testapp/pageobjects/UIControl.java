package com.eldatix.ez.testapp.pageobjects;

import com.eldatix.ez.testapp.capabilities.PlatformName;
import com.eldatix.ez.testapp.cfg.CapabilitiesHelper;
import com.eldatix.ez.testapp.environment.PlatformVersionParser;
import com.eldatix.ez.testapp.environment.TestAppEnvironment;
import com.eldatix.ez.testapp.failsafe.FailSafeWebElement;
import com.eldatix.ez.testapp.perf.useractions.UserActionsDurationMeter;
import com.eldatix.ez.testapp.runtime.parsers.ByParser;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.By;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * This is the superclass for controls represented in the User
 * Interface.
 */

public class UIControl {
    /**
     * Matches "package:id/name". Group 2 is "id/" and group 3 is the name.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("(.+):(id\\/)(.+)");
    private final By findByStatement;
    private final KeyboardFactory keyboardFactory;
    protected RemoteWebDriver driver;
    protected FailSafeWebElement webElementProxy;
    private final TestAppEnvironment env;
    private final UserActionsDurationMeter userActionsDurationMeter;

    /**
     * Defaults to the driver. A subclass that narrows it must do so before the first getProxy
     * call, because the proxy is cached.
     */
    private SearchContext searchContext;

    public UIControl(RemoteWebDriver driver, By findBy) {
        this(driver, findBy, new KeyboardFactory(driver));
    }

    UIControl(RemoteWebDriver driver, By findBy, KeyboardFactory keyboardFactory) {
        this.driver = driver;
        this.keyboardFactory = keyboardFactory;
        // On Android below API level 18, ById locators lose their package prefix. For example,
        // "com.app:id/login" becomes "id/login".
        if (findBy instanceof By.ById && isAndroid()) {
            if (isBelowApiLevelEighteen(capabilitiesHelper().getAsString("platformVersion")))
                findBy = parseFullyQualifiedId(findBy);
        }
        this.findByStatement = findBy;
        env = new TestAppEnvironment(driver);
        userActionsDurationMeter = new UserActionsDurationMeter();
        setSearchContext(driver);
    }

    private boolean isAndroid() {
        // The null check comes first, so a missing platformName capability means not Android.
        return capabilitiesHelper().getAsString("platformName") != null && capabilitiesHelper().getAsString("platformName").equals(PlatformName.ANDROID.getName());
    }

    private CapabilitiesHelper capabilitiesHelper() {
        return new CapabilitiesHelper(driver.getCapabilities());
    }

    // Strips the package prefix from an id of the form "package:id/name"
    private By parseFullyQualifiedId(By findBy) {
        ByParser parser = new ByParser(findBy);
        By parsedId = null;
        // Ids that lack the package form are returned unchanged.
        Matcher matcher = ID_PATTERN.matcher(parser.parameter());
        if (matcher.matches()) {
            parsedId = By.id(matcher.group(2) + matcher.group(3));
        } else {
            parsedId = findBy;
        }
        return parsedId;
    }

    /**
     * "4.2.2" gives major 4 and minor 2, so the result is true. "4.3" gives false, and any major
     * below 4 gives true.
     */
    private boolean isBelowApiLevelEighteen(String capability) {
        PlatformVersionParser platformVersionParser = new PlatformVersionParser();
        int majorVersion = platformVersionParser.getMajorVersion(capability);
        // API level 18 is Android 4.3
        if (majorVersion < 4 || (majorVersion == 4 && platformVersionParser.getMinorVersion(capability) <= 2))
            return true;

        return false;
    }

    protected void setSearchContext(SearchContext searchContext) {
        this.searchContext = searchContext;
    }

    /**
     * Created once and reused afterwards. A later setSearchContext call does not affect an
     * existing proxy.
     */
    protected FailSafeWebElement getProxy() {
        if (webElementProxy == null) {
            webElementProxy = new FailSafeWebElement(driver, searchContext, findByStatement);
        }
        return webElementProxy;
    }

    /**
     * Clear the value in this control
     *
     * @info this applies only to editable field controls, for all other types
     * of control, this call has no effect.
     */
    public void clear() {
        userActionsDurationMeter.startMeasurement(findByStatement, "clear");
        getProxy().clear();
        userActionsDurationMeter.storeMeasurement();
    }

    /**
     * Click the control
     */
    public void click() {
        userActionsDurationMeter.startMeasurement(findByStatement, "click");
        getProxy().click();
        userActionsDurationMeter.storeMeasurement();
    }

    /**
     * Send/Input text to the control
     *
     * @param newValue is the string to be sent.
     */
    public void setValue(String newValue) {
        // Clearing and typing are measured as two separate actions, and the first is labelled
        // "clear" just as in clear().
        userActionsDurationMeter.startMeasurement(findByStatement, "clear");
        getProxy().clear();
        userActionsDurationMeter.storeMeasurement();
        userActionsDurationMeter.startMeasurement(findByStatement, "sendKeys");
        typeString(newValue);
        userActionsDurationMeter.storeMeasurement();
    }

    private void typeString(String string) {
        // iOS types through the keyboard script. Other platforms send keys to the element.
        if (env.isIOSApplication()) {
            typeStringInIOSApplication(string);
        } else {
            typeStringInNonIOSApplication(string);
        }
    }

    private void typeStringInNonIOSApplication(String string) {
        getProxy().sendKeys(string);
    }

    private void typeStringInIOSApplication(String string) {
        try {
            keyboardFactory.createKeyboard().type(string);
        } catch (WebDriverException wdEx) {
            getProxy().sendKeys(string);
        }
    }

    /**
     * Reads the value of a control
     *
     * @return the NFKC-normalized text of the control, or its name if the
     * text cannot be read.
     */
    public String getValue() {
        String value = null;
        try {
            value = getProxy().getText();
        } catch (ClassCastException cce) {
            value = getName();
        }
        // NFKC folds compatibility characters: full-width "Ａ" becomes "A", and a non-breaking
        // space becomes a plain space. A null value makes normalize throw NullPointerException.
        return Normalizer.normalize(value, Normalizer.Form.NFKC);
    }

    /**
     * Returns the control ID
     *
     * @return the id of the underlying element
     */
    public String getId() {
        return getProxy().getId();
    }

    /**
     * Returns the control name
     *
     * @return the name attribute
     */
    public String getName() {
        return getProxy().getAttribute("name");
    }

    /**
     * Return the control width
     *
     * @return width, or -1 if the size is unknown
     */
    public int getWidth() {
        if (getProxy().getSize() != null)
            return getProxy().getSize().getWidth();
        return -1;
    }

    /**
     * Return the control height
     *
     * @return height, or -1 if the size is unknown
     */
    public int getHeight() {
        if (getProxy().getSize() != null)
            return getProxy().getSize().getHeight();
        return -1;
    }

    /**
     * Return the control x position on screen
     *
     * @return x, or -1 if the location is unknown
     */
    public int getX() {
        if (getProxy().getLocation() != null)
            return getProxy().getLocation().getX();
        return -1;
    }

    /**
     * Return the control y position on screen
     *
     * @return y, or -1 if the location is unknown
     */
    public int getY() {
        if (getProxy().getLocation() != null)
            return getProxy().getLocation().getY();
        return -1;
    }

    public boolean isVisible() {
        return getProxy().isDisplayed();
    }

    public boolean isEnabled() {
        return getProxy().isEnabled();
    }

    public boolean isValid() {
        // Boolean.valueOf gives false for null and for anything other than "true", ignoring case.
        return Boolean.valueOf(getProxy().getAttribute("valid"));
    }

    private void tap(int count) {
        // Uses a fresh environment from getEnvironment, which shadows the env field, so a subclass
        // override decides the platform.
        final TestAppEnvironment env = getEnvironment();
        // iOS taps through an au script using the element id, and Android uses "mobile: tap" at
        // the element centre. Any other platform throws IllegalArgumentException.
        if (env.isIOSApplication()) {
            //javascript prop names don't really have easily camelized values, we need to keep with the names of the property
            //noinspection SpellCheckingInspection
            driver.executeScript(String.format("au.getElement('%s').tapWithOptions({tapCount:%s});", getProxy().getId(), count));
        } else if (env.isAndroidApplication()) {
            final Map<String, String> tapCommandParamsMap = buildMobileCommandParamsMap();
            //another property from the javascript API
            @SuppressWarnings("SpellCheckingInspection")
            final String tapCount = "tapCount";
            // The count is sent as a string, so 2 becomes "2".
            tapCommandParamsMap.put(tapCount, String.valueOf(count));
            driver.executeScript("mobile: tap", tapCommandParamsMap);
        } else {
            throw new IllegalArgumentException("Unsupported platform: " + env.getPlatformName());
        }
    }

    private Map<String, String> buildMobileCommandParamsMap() {
        final Map<String, String> tapParamsMap = new HashMap<>();
        tapParamsMap.put("element", getProxy().getId());
        // The centre uses integer division. For example, x 100 with width 51 gives 100 + 25 = 125.
        tapParamsMap.put("x", String.valueOf(getProxy().getLocation().getX() + getProxy().getSize().getWidth() / 2));
        tapParamsMap.put("y", String.valueOf(getProxy().getLocation().getY() + getProxy().getSize().getHeight() / 2));
        return tapParamsMap;
    }

    /**
     * Performs a single tap
     */
    public void tap() {
        userActionsDurationMeter.startMeasurement(findByStatement, "singleTap");
        tap(1);
        userActionsDurationMeter.storeMeasurement();
    }

    /**
     * Performs a double tap
     */
    public void doubleTap() {
        userActionsDurationMeter.startMeasurement(findByStatement, "doubleTap");
        tap(2);
        userActionsDurationMeter.storeMeasurement();
    }

    /**
     * Builds a new environment on each call. It is protected so a subclass can substitute it.
     */
    protected TestAppEnvironment getEnvironment() {
        return new TestAppEnvironment(driver);
    }
}
