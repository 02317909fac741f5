package com.eldatix.ez.testapp.gestures.runtime.converters;

import com.eldatix.ez.testapp.pageobjects.UIControl;
import com.eldatix.ez.testapp.snooper.gestures.model.Dimension;
import com.eldatix.ez.testapp.snooper.gestures.model.ObjectFactory;
import com.eldatix.ez.testapp.snooper.gestures.model.Point;
import com.eldatix.ez.testapp.snooper.gestures.model.Selector;

import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Encapsulates most of the "point calculation" logic. Essentially takes a {@link Point} model and calculates the final
 * point to be used in the options.
 */
class PointCalculator {

    static final double DEFAULT_SCALE_FACTOR = 1;

    private RemoteWebDriver driver;
    private Point point;
    private double defaultX;
    private double defaultY;
    private Selector selector;
    private Dimension applicationSize;

    public PointCalculator(RemoteWebDriver driver) {
        this.driver = driver;
    }

    /**
     * @param point
     *            the point to set
     */
    public void setPoint(Point point) {
        this.point = point;
    }

    /**
     * @param defaultX
     *            the defaultX to set
     */
    public void setDefaultX(double defaultX) {
        this.defaultX = defaultX;
    }

    /**
     * @param defaultY
     *            the defaultY to set
     */
    public void setDefaultY(double defaultY) {
        this.defaultY = defaultY;
    }

    /**
     * @param selector
     *            the selector to set
     */
    public void setSelector(Selector selector) {
        this.selector = selector;
    }

    /**
     * @param applicationSize
     *            the applicationSize to set
     */
    public void setApplicationSize(Dimension applicationSize) {
        this.applicationSize = applicationSize;
    }

    /**
     * Generates a final point object.
     * 
     * @return a generated {@link Point} instance.
     */
    public Point calculatePoint() {
        UIControl container = getContainer();

        double scaleFactorX = determineScaleFactorWidth(container);
        double scaleFactorY = determineScaleFactorHeight(container);

        double x = calculateX(container, scaleFactorX);
        double y = calculateY(container, scaleFactorY);

        return createPoint(x, y);
    }

    protected UIControl getContainer() {
        return new ContainerResolver(driver, new ByFactory()).resolveContainer(selector);
    }

    private double determineScaleFactorHeight(UIControl container) {
        return determineScaleFactor(container, false);
    }

    private double determineScaleFactorWidth(UIControl container) {
        return determineScaleFactor(container, true);
    }

    protected Point createPoint(double x, double y) {
        Point point = new ObjectFactory().createPoint();
        point.setX(x);
        point.setY(y);
        return point;
    }

    private double calculateY(UIControl container, double scaleFactor) {
        return calculateCoordinate(container, scaleFactor, false);
    }

    private double calculateX(UIControl container, double scaleFactor) {
        return calculateCoordinate(container, scaleFactor, true);
    }

    private double calculateCoordinate(UIControl container, double scaleFactor, boolean isX) {
        // A missing coordinate falls back to the default. The point itself must be non-null,
        // because its coordinates are read directly.
        double dimension = isX ? getPointCoordinate(point.getX(), defaultX) : getPointCoordinate(point.getY(), defaultY);
        // Only values strictly between 0 and 1 are scaled. For example, 0.5 with a factor of 0.8
        // gives 0.4. Values such as 0, 1 or 150 pass through unchanged.
        return isAbsoluteCoordinate(dimension) ? dimension * scaleFactor : dimension;
    }

    private double getPointCoordinate(Double value, Double defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Both bounds are exclusive.
     */
    private boolean isAbsoluteCoordinate(double dimension) {
        return dimension > 0 && dimension < 1;
    }

    /**
     * The factor is 1 unless the application size is set, a container exists and the selector is
     * set. Only then is it the ratio of container size to application size, e.g. 320 / 400 = 0.8.
     * A zero application dimension gives Infinity or NaN rather than an exception.
     */
    private double determineScaleFactor(UIControl container, boolean isWidth) {
        if (applicationSize == null) {
            return DEFAULT_SCALE_FACTOR;
        }
        if (container == null) {
            return DEFAULT_SCALE_FACTOR;
        }
        if (selector != null) {
            double actualDimension = isWidth ? container.getWidth() : container.getHeight();
            double screenDimension = isWidth ? applicationSize.getWidth() : applicationSize.getHeight();
            return actualDimension / screenDimension;
        } else {
            return DEFAULT_SCALE_FACTOR;
        }
    }
}
