/*
 * Gives JAXB a registry of no-argument factories for the shared model types. A context built on
 * this package can then create each of them while unmarshalling.
 */
package com.eldatix.ez.testapp.snooper.gestures.model;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the common parts of the gesture model.
 */
@XmlRegistry
public class ObjectFactory {

    public Point createPoint() {
        return new Point();
    }

    public Dimension createDimension() {
        return new Dimension();
    }

    public Container createContainer() {
        return new Container();
    }

    public Selector createSelector() {
        return new Selector();
    }

    public TimeoutWaitCondition createTimeoutWaitCondition() {
        return new TimeoutWaitCondition();
    }

    /**
     * Registered alongside its parent type, so both kinds of wait condition can be created.
     */
    public ElementVisibleWaitCondition createElementVisibleWaitCondition() {
        return new ElementVisibleWaitCondition();
    }
}
