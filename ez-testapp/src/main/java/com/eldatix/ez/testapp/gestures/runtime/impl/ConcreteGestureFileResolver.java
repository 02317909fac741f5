/*
 * Resolves a gesture to a file the caller gives directly, returning that same File on every call.
 */
package com.eldatix.ez.testapp.gestures.runtime.impl;

import java.io.File;

public class ConcreteGestureFileResolver implements GestureFileResolver {
    private final File gestureFile;

    public ConcreteGestureFileResolver(File gestureFile) {
        this.gestureFile = gestureFile;
    }

    @Override
    public File resolveFile() {
        return gestureFile;
    }
}
