/*
 * Builds the JAXB unmarshaller that reads gesture XML for the core gesture model and the tap and
 * swipe packages. It exposes one instance in a static field, created when the class loads.
 */
package com.eldatix.ez.testapp.gestures.runtime.impl;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class JaxbUnmarshellerProvider {
    private static final String GESTURES_CORE = "com.eldatix.ez.testapp.snooper.gestures.model";
    private static final String GESTURES_SWIPE = "com.eldatix.ez.testapp.snooper.gestures.model.swipe";
    private static final String GESTURES_TAP = "com.eldatix.ez.testapp.snooper.gestures.model.tap";

    /**
     * This is created during class initialization, so a JAXBException here surfaces as an
     * ExceptionInInitializerError wrapping the IllegalStateException.
     */
    public static final Unmarshaller unmarsheller = createUnmarsheller();

    public static synchronized Unmarshaller createUnmarsheller() {
        try {
            // JAXB takes the context path as a colon-separated list of package names.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(GESTURES_CORE);
            stringBuilder.append(":");
            stringBuilder.append(GESTURES_TAP);
            stringBuilder.append(":");
            stringBuilder.append(GESTURES_SWIPE);

            JAXBContext jaxbContext = JAXBContext.newInstance(stringBuilder.toString());
            return jaxbContext.createUnmarshaller();
        } catch (JAXBException e) {
            throw new IllegalStateException("Cannot create Xml unmarsheller for gestures. See nested exception for more details.", e);
        }
    }
}
