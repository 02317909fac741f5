/*
 * Registry for the tap package. It lets JAXB create TapGesture objects and map the <tap> root
 * element to them.
 */
package com.eldatix.ez.testapp.snooper.gestures.model.tap;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Creates tap gestures and declares the root element of a tap gesture file, &lt;tap&gt;.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Empty namespace URI, matching the namespace = "" of the declaration below.
     */
    private static final QName _Tap_QNAME = new QName("", "tap");

    public TapGesture createTapGesture() {
        return new TapGesture();
    }

    @XmlElementDecl(namespace = "", name = "tap")
    public JAXBElement<TapGesture> createTap(TapGesture value) {
        // A null scope declares <tap> globally, so it is accepted as the document root.
        return new JAXBElement<TapGesture>(_Tap_QNAME, TapGesture.class, null, value);
    }
}
