package com.eldatix.ez.testapp.gestures.runtime.converters;

import com.eldatix.ez.testapp.snooper.gestures.model.Selector;
import com.eldatix.ez.testapp.snooper.gestures.model.SelectorTypeEnum;

import org.openqa.selenium.By;

/**
 * A factory class to create {@code By} instances (for arbitrary selector types)
 */
public class ByFactory {

    /**
     * Factory method, converts a {@code Selector} object into a {@code By} object.
     * 
     * @param selector
     *            an object of the selector.
     * @return a corresponding {@code By} object.
     */
    public By createBy(Selector selector) {
        // The selector must not be null, because its type is read at once. A null type, or a type
        // other than NAME or XPATH, gives a null By.
        SelectorTypeEnum type = selector.getType();
        if (type == null) {
            return null;
        }
        switch (type) {
        case NAME:
            return By.name(selector.getValue());
        case XPATH:
            return By.xpath(selector.getValue());
        }
        return null;
    }
}
