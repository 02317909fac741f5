package com.eldatix.ez.testapp.gestures.runtime.api;

import com.eldatix.ez.testapp.snooper.gestures.model.Gesture;

import java.util.Map;

/**
 * This class is an abstraction of an "options converter" which converts given XML {@code Gesture} objects into maps of
 * options.
 * 
 * E.g. see {@link com.eldatix.ez.testapp.gestures.runtime.converters.TapOptionsConverter}.
 */
public interface IOptionsConverter<T extends Gesture> {

    /**
     * Converts a given class of {@code Gesture} subtypes into the map of a parameter values.
     * 
     * @param gesture
     *            - an object from the XML gesture repository
     * @return a map with parameter names as keys and corresponding values as values
     * @throws GestureExecutionExeption
     */
    public Map<String, Object> convertGestureToOptions(T gesture) throws GestureExecutionExeption;
}
