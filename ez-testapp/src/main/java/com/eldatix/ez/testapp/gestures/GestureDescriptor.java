/*
 * Loads a gesture from an XML file through JAXB and caches it. getGesture reads the file only
 * while no value is cached, so a null result is read again on the next call, while
 * getGestureNoCache always reads the file. Both methods are synchronized, so one descriptor never
 * uses its unmarshaller from two threads at once.
 */
package com.eldatix.ez.testapp.gestures;

import com.eldatix.ez.testapp.snooper.gestures.model.Gesture;

import java.io.File;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Represents a gesture descriptor that provides access to a gesture object, producing it on demand.
 */
public class GestureDescriptor<T extends Gesture> {

    private final File file;

    private T gesture;

    private final Unmarshaller umarshaller;

    public GestureDescriptor(File file, Unmarshaller umarshaller) {
        this.file = file;
        this.umarshaller = umarshaller;
    }

    public synchronized T getGesture() throws JAXBException {
        if (gesture == null) {
            gesture = getGestureNoCache();
        }
        return gesture;
    }

    public synchronized T getGestureNoCache() throws JAXBException {
        JAXBElement<T> element = (JAXBElement<T>) umarshaller.unmarshal(file);
        return element.getValue();
    }

    public String getName() {
        return file.getName();
    }
}
