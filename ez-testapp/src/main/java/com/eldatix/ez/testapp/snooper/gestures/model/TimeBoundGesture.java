/*
 * An abstract step between Gesture and the concrete tap and swipe gestures. It adds one optional
 * attribute.
 */
package com.eldatix.ez.testapp.snooper.gestures.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A gesture that lasts for a time: its duration in seconds.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "timeBoundGesture")
public abstract class TimeBoundGesture extends Gesture {

    /**
     * Boxed Double, so null when absent; a value of 0.5 means half a second.
     */
    @XmlAttribute
    protected Double duration;

    public Double getDuration() {
        return duration;
    }
}
