/*
 * Supplies the gesture file to load, leaving how it is located to implementations.
 */
package com.eldatix.ez.testapp.gestures.runtime.impl;

import java.io.File;

public interface GestureFileResolver {
    File resolveFile();
}
