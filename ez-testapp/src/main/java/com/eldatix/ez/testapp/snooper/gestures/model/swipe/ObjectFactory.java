/*
 * Registry for the swipe package. It lets JAXB create SwipeGesture objects and wrap a SwipeGesture
 * as the root element when marshalling or unmarshalling a file.
 */
package com.eldatix.ez.testapp.snooper.gestures.model.swipe;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Creates swipe gestures and declares the root element of a swipe gesture file, &lt;swipe&gt;.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Empty namespace URI, matching the namespace = "" of the declaration below.
     */
    private static final QName _Swipe_QNAME = new QName("", "swipe");

    public SwipeGesture createSwipeGesture() {
        return new SwipeGesture();
    }

    @XmlElementDecl(namespace = "", name = "swipe")
    public JAXBElement<SwipeGesture> createSwipe(SwipeGesture value) {
        // A null scope makes <swipe> a global element, so it can appear as the document root.
        return new JAXBElement<SwipeGesture>(_Swipe_QNAME, SwipeGesture.class, null, value);
    }
}
