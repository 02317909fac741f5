/*
 * Assembles a GestureRuntimeFactory for one gesture source by pairing the shared gesture
 * unmarshaller with the given file resolver in a GestureDescriptorProvider.
 */
package com.eldatix.ez.testapp.pageobjects;

import com.eldatix.ez.testapp.gestures.GestureDescriptorProvider;
import com.eldatix.ez.testapp.gestures.runtime.api.GestureRuntimeFactory;
import com.eldatix.ez.testapp.gestures.runtime.impl.GestureFileResolver;
import com.eldatix.ez.testapp.gestures.runtime.impl.JaxbUnmarshellerProvider;

import javax.xml.bind.Unmarshaller;

class GestureRuntimeFactoryProvider {
    public GestureRuntimeFactoryProvider() {
    }

    public GestureRuntimeFactory createRuntimeFactory(GestureFileResolver fileResolver){
        GestureDescriptorProvider gestureDescriptorProvider = new GestureDescriptorProvider(getUnmarsheller(), fileResolver);
        return new GestureRuntimeFactory(gestureDescriptorProvider);
    }

    /**
     * Returns the single static unmarshaller, so every factory shares it; a subclass can override
     * this to supply another.
     */
    protected Unmarshaller getUnmarsheller() {
        return JaxbUnmarshellerProvider.unmarsheller;
    }
}
