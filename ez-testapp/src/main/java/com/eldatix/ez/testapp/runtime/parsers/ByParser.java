/*
 * Turns an id, xpath or name locator back into Java source form, for example By.id("login"), by
 * stripping the type prefix from By.toString() and escaping what remains.
 */
package com.eldatix.ez.testapp.runtime.parsers;

import org.apache.commons.lang3.StringEscapeUtils;
import org.openqa.selenium.By;

public class ByParser {

    private static final String BY_NAME_PREFIX = "By.name";
    private static final String BY_XPATH_PREFIX = "By.xpath";
    private static final String BY_ID_PREFIX = "By.id";
    private final By by;

    public ByParser(By by) {
        this.by = by;
    }

    public String asEscapedString() {
        return choosePrefix() + "(\"" + StringEscapeUtils.escapeJava(parameter()) + "\")";
    }

    public String parameter() {
        String prefix = choosePrefix();
        // For By.id("x"), toString() is "By.id: x"; the prefix length plus 2 skips the ": " and
        // leaves "x".
        return by.toString().substring(prefix.length() + 2);
    }

    private String choosePrefix() {
        if (by instanceof By.ById) return BY_ID_PREFIX;
        if (by instanceof By.ByXPath) return BY_XPATH_PREFIX;
        if (by instanceof By.ByName) return BY_NAME_PREFIX;
        // Any other locator type is rejected, and this propagates out of both public methods.
        throw new IllegalArgumentException("Unsupported by: " + by.getClass().getName());
    }
}
