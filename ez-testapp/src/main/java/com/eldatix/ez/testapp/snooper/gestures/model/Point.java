/*
 * A mutable coordinate pair bound as two required XML attributes. Gestures use it for tap points
 * and for swipe start and end points.
 */
package com.eldatix.ez.testapp.snooper.gestures.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A point of a gesture. Values between 0 and 1 are fractions of the application size, others are
 * pixels.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "point")
public class Point {

    /**
     * The same field holds either a fraction or pixels. On an application width of 1080, x = 0.5
     * means pixel 540, while x = 540 already is pixel 540.
     */
    @XmlAttribute(required = true)
    protected double x;
    @XmlAttribute(required = true)
    protected double y;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
