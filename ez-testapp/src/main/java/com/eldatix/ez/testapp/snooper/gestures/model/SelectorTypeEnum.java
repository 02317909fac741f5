/*
 * Lists the two ways a selector locates an element, bound as XML enum values.
 */
package com.eldatix.ez.testapp.snooper.gestures.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "selectorTypeEnum")
@XmlEnum
public enum SelectorTypeEnum {
    NAME,
    XPATH
}
