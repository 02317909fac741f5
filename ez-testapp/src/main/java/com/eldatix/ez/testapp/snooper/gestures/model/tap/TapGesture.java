/*
 * A time-bound gesture at a single point. It adds a point child element and an optional tap count
 * attribute to the inherited duration and touch count.
 */
package com.eldatix.ez.testapp.snooper.gestures.model.tap;

import com.eldatix.ez.testapp.snooper.gestures.model.Point;
import com.eldatix.ez.testapp.snooper.gestures.model.TimeBoundGesture;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A tap (or several taps, by tap count) at a point.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tapGesture")
public class TapGesture extends TimeBoundGesture {

    @XmlElement
    protected Point point;
    /**
     * Boxed Integer, null when absent; a value of 2 asks for a double tap.
     */
    @XmlAttribute
    protected Integer tapCount;

    public Point getPoint() {
        return point;
    }

    public Integer getTapCount() {
        return tapCount;
    }
}
