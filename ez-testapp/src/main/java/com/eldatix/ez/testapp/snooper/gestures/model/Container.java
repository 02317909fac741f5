/*
 * Binds one optional selector child element by field access. getSelector returns null when the XML
 * has no selector element.
 */
package com.eldatix.ez.testapp.snooper.gestures.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The UI element a gesture was made on, found by its selector.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "container")
public class Container {

    @XmlElement
    protected Selector selector;

    public Selector getSelector() {
        return selector;
    }
}
