package com.eldatix.ez.testapp.gestures.runtime.api;

/**
 * Encapsulates exceptions incurred during gesture execution (e.g. cannot obtain a registered gesture, unknown gesture
 * type, etc).
 */
public class GestureExecutionExeption extends RuntimeException {

    private static final String MSG_TEMPLATE = "Gesture '%s' could not be executed due to an error. "
        + "Check the nested exception for more details.";
    private static final long serialVersionUID = 904093154874330829L;

    /**
     * For wrapped failures such as JAXB errors. The original exception stays available as the
     * cause.
     */
    public GestureExecutionExeption(String gestureId, Throwable cause) {
        super(String.format(MSG_TEMPLATE, gestureId), cause);
    }

    /**
     * For failures without a cause. The message is followed by ". Gesture ID: " and the ID.
     */
    public GestureExecutionExeption(String gestureId, String msg) {
        super(String.format("%s. Gesture ID: %s", msg, gestureId));
    }
}
