/*
 * Maps a gesture ID to an XML file under src/test/resources/gestures, relative to the working
 * directory; the ID "login" gives "login.xml".
 */
package com.eldatix.ez.testapp.gestures.runtime.impl;

import java.io.File;

public class GestureIdFileResolver implements GestureFileResolver {
    private final String gestureId;

    public GestureIdFileResolver(String gestureId) {
        this.gestureId = gestureId;
    }

    @Override
    public File resolveFile() {
        return new File("src/test/resources/gestures/", gestureId + ".xml");
    }
}
