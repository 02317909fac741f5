package com.eldatix.ez.testapp.gestures.runtime.converters;

import com.eldatix.ez.testapp.gestures.runtime.api.IOptionsConverter;
import com.eldatix.ez.testapp.pageobjects.UIControl;
import com.eldatix.ez.testapp.snooper.gestures.model.Container;
import com.eldatix.ez.testapp.snooper.gestures.model.Dimension;
import com.eldatix.ez.testapp.snooper.gestures.model.Gesture;
import com.eldatix.ez.testapp.snooper.gestures.model.Point;
import com.eldatix.ez.testapp.snooper.gestures.model.Selector;

import java.util.HashMap;
import java.util.Map;

import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Contains functionality of generalized {@link IOptionsConverter}
 */
public abstract class AbstractOptionsConverter<T extends Gesture> implements IOptionsConverter<T> {

    /**
     * Option key under which the resolved container's ID is stored.
     */
    static final String OPTION_ELEMENT = "element";
    static final String OPTION_TOUCH_COUNT = "touchCount";
    /**
     * A gesture without a touch count still gets "touchCount" = 1.
     */
    static final Integer DEFAULT_TOUCH_COUNT = 1;

    private RemoteWebDriver driver;

    /**
     * Converts gesture-specific values into the script options.
     * 
     * @param driver
     *            a current driver instance
     * @param options
     *            modifiable options map
     * @param gesture
     *            a model of the gesture as it exists in the gestures file.
     */
    protected abstract void convertGestureSpecificOptions(RemoteWebDriver driver, Map<String, Object> options, T gesture);

    public AbstractOptionsConverter(RemoteWebDriver driver) {
        this.driver = driver;
    }

    protected RemoteWebDriver getDriver() {
        return driver;
    }

    @Override
    public Map<String, Object> convertGestureToOptions(T gesture) {
        Map<String, Object> options = new HashMap<String, Object>();

        // Common options are written first. Subclass options come last and can overwrite any key
        // already set.
        convertContainer(options, gesture.getContainer());
        convertTouchCount(options, gesture.getTouchCount());
        convertGestureSpecificOptions(driver, options, gesture);
        return options;
    }

    private void convertTouchCount(Map<String, Object> options, Integer touchCount) {
        convertInt(OPTION_TOUCH_COUNT, touchCount, DEFAULT_TOUCH_COUNT, options);
    }

    /**
     * Resolves the touch container ('element') and puts its ID in the options map.
     * 
     * @param options
     *            options map
     * @param container
     *            container model
     */
    protected void convertContainer(Map<String, Object> options, Container container) {
        // With no container, no "element" key is added.
        if (container == null) {
            return;
        }
        ContainerResolver resolver = new ContainerResolver(driver, new ByFactory());
        Selector selector = container.getSelector();
        UIControl containerControl = resolveContainer(resolver, selector);

        // A null selector gives a null control, so the ID stays null. With a null default, the
        // "element" key is then left out.
        String elementId = null;
        if (containerControl != null) {
            elementId = containerControl.getId();
        }
        convertString(OPTION_ELEMENT, elementId, null, options);
    }

    protected UIControl resolveContainer(ContainerResolver resolver, Selector selector) {
        return resolver.resolveContainer(selector);
    }

    protected void convertString(String key, String value, String defaultValue, Map<String, Object> options) {
        convertObject(key, value, defaultValue, options);
    }

    protected void convertInt(String key, Integer value, Integer defaultValue, Map<String, Object> options) {
        convertObject(key, value, defaultValue, options);
    }

    protected void convertDouble(String key, Double value, Double defaultValue, Map<String, Object> options) {
        convertObject(key, value, defaultValue, options);
    }

    /**
     * A key is added only if the value or the default is non-null. The value wins when both are
     * set, e.g. value null and default 1 gives 1.
     */
    private void convertObject(String key, Object value, Object defaultValue, Map<String, Object> options) {
        if (nonNullValues(value, defaultValue)) {
            putOption(key, value, defaultValue, options);
        }
    }

    private boolean nonNullValues(Object value, Object defaultValue) {
        return value != null || defaultValue != null;
    }

    private void putOption(String key, Object value, Object defaultValue, Map<String, Object> options) {
        options.put(key, value == null ? defaultValue : value);
    }

    /**
     * Calculates the point options by means of {@link PointCalculator}.
     * 
     * @param keyX
     *            X value key
     * @param keyY
     *            Y value key
     * @param point
     *            a {@link Point} model
     * @param defaultX
     *            default X/width value
     * @param defaultY
     *            default Y/height value
     * @param gesture
     *            a current gesture instance
     * @param options
     *            modifiable options map
     */
    protected void convertPoint(String keyX, String keyY, Point point, double defaultX, double defaultY, T gesture,
        Map<String, Object> options) {

        PointCalculator calculator = createPointCalculator();
        Dimension applicationSize = gesture.getApplicationSize();
        // Without an application size the calculator keeps a scale factor of 1.
        if (applicationSize != null) {
            calculator.setApplicationSize(applicationSize);
        }
        calculator.setPoint(point);
        calculator.setDefaultX(defaultX);
        calculator.setDefaultY(defaultY);
        Container container = gesture.getContainer();
        if (container != null) {
            calculator.setSelector(container.getSelector());
        }
        Point actualPoint = calculator.calculatePoint();
        options.put(keyX, actualPoint.getX());
        options.put(keyY, actualPoint.getY());
    }

    protected PointCalculator createPointCalculator() {
        return new PointCalculator(getDriver());
    }
}
