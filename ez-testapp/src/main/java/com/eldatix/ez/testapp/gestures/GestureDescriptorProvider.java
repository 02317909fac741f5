/*
 * Builds gesture descriptors from a shared unmarshaller and a file resolver. Each call asks the
 * resolver for the file again and returns a new descriptor with its own cache, so a caller that
 * wants one cached gesture must keep the descriptor.
 */
package com.eldatix.ez.testapp.gestures;

import com.eldatix.ez.testapp.gestures.runtime.impl.GestureFileResolver;
import com.eldatix.ez.testapp.snooper.gestures.model.Gesture;

import javax.xml.bind.Unmarshaller;

/**
 * Incapsulates a {@link GestureDescriptor} from the client.
 */
public class GestureDescriptorProvider {

    private final Unmarshaller unmarsheller;
    private final GestureFileResolver resolver;

    public GestureDescriptorProvider(Unmarshaller unmarsheller, GestureFileResolver resolver) {
        this.unmarsheller = unmarsheller;
        this.resolver = resolver;
    }

    public GestureDescriptor<Gesture> createGestureDescriptor() {
        return new GestureDescriptor<Gesture>(resolver.resolveFile(), unmarsheller);
    }
}
