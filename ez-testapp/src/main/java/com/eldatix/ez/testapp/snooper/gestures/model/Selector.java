/*
 * A read-only locator pair bound from two optional XML attributes.
 */
package com.eldatix.ez.testapp.snooper.gestures.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Finds a UI element: by name or by XPath.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "selector")
public class Selector {

    /**
     * Null when the attribute is absent; otherwise it decides whether value is read as a name or
     * as an XPath.
     */
    @XmlAttribute
    protected SelectorTypeEnum type;
    @XmlAttribute
    protected String value;

    public SelectorTypeEnum getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
