/*
 * Base wait condition that holds only a timeout attribute. @XmlSeeAlso makes JAXB aware of the
 * element-visible subtype, so either type can be bound where this one is declared.
 */
package com.eldatix.ez.testapp.snooper.gestures.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Waits for a time after a gesture: the timeout in milliseconds. Subtypes are chosen with xsi:type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "timeoutWaitCondition")
@XmlSeeAlso({ ElementVisibleWaitCondition.class })
public class TimeoutWaitCondition {

    // Boxed Long: null when no timeout attribute was given. A value of 2000 means two seconds.
    @XmlAttribute
    protected Long timeout;

    public Long getTimeout() {
        return timeout;
    }
}
