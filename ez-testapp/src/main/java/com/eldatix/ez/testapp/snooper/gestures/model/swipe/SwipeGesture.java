/*
 * A time-bound gesture defined by two points. Duration and touch count are inherited, and start
 * and end are written in that order as child elements.
 */
package com.eldatix.ez.testapp.snooper.gestures.model.swipe;

import com.eldatix.ez.testapp.snooper.gestures.model.Point;
import com.eldatix.ez.testapp.snooper.gestures.model.TimeBoundGesture;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A swipe from a start point to an end point.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "swipeGesture", propOrder = { "start", "end" })
public class SwipeGesture extends TimeBoundGesture {

    // Either point is null when its element is missing from the XML, so callers see a null start
    // or end rather than a default point.
    @XmlElement
    protected Point start;
    @XmlElement
    protected Point end;

    public Point getStart() {
        return start;
    }

    public Point getEnd() {
        return end;
    }
}
