/*
 * Abstract root of every recorded gesture. Child elements are bound in the propOrder sequence and
 * touchCount as an attribute. Concrete gestures such as taps and swipes add their points, and
 * TimeBoundGesture adds a duration between.
 */
package com.eldatix.ez.testapp.snooper.gestures.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A recorded gesture: where it was made (the container, and the application size it was recorded
 * on), with how many touches, and what to wait for after it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "gesture", propOrder = { "container", "applicationSize", "waitCondition" })
public abstract class Gesture {

    @XmlElement
    protected Container container;
    @XmlElement
    protected Dimension applicationSize;
    // Declared as the base condition type. The subtype given in the XML decides whether an
    // ElementVisibleWaitCondition is bound here instead.
    @XmlElement
    protected TimeoutWaitCondition waitCondition;
    // Boxed Integer, so null means the attribute was absent.
    @XmlAttribute
    protected Integer touchCount;

    public Container getContainer() {
        return container;
    }

    public Dimension getApplicationSize() {
        return applicationSize;
    }

    public TimeoutWaitCondition getWaitCondition() {
        return waitCondition;
    }

    public Integer getTouchCount() {
        return touchCount;
    }
}
