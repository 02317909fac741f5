/*
 * Binds width and height straight onto fields as XML attributes. Being primitive ints, they read 0
 * whenever no value was bound.
 */
package com.eldatix.ez.testapp.snooper.gestures.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A size in pixels.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dimension")
public class Dimension {

    @XmlAttribute(required = true)
    protected int width;
    @XmlAttribute(required = true)
    protected int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
