/*
 * Extends the plain timeout condition with a selector child element. One wait condition in XML
 * thus carries both the time limit attribute and the element to look for.
 */
package com.eldatix.ez.testapp.snooper.gestures.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Waits, up to the timeout, until the element of the selector is displayed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "elementVisibleWaitCondition")
public class ElementVisibleWaitCondition extends TimeoutWaitCondition {

    @XmlElement
    protected Selector selector;

    public Selector getSelector() {
        return selector;
    }
}
