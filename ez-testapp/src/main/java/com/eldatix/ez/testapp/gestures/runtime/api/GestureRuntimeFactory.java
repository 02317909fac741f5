/*
 * Turns the gesture stored in the descriptor's file into an execution runtime bound to a driver.
 * The descriptor is created once, in the constructor. The parsed gesture is cached on first use,
 * checked for null, then sent by type to a tap or swipe runtime whose options converter uses the
 * given driver. Parse errors, a null gesture and unknown types all surface as
 * GestureExecutionExeption carrying the file name.
 */
package com.eldatix.ez.testapp.gestures.runtime.api;

import com.eldatix.ez.testapp.gestures.GestureDescriptor;
import com.eldatix.ez.testapp.gestures.GestureDescriptorProvider;
import com.eldatix.ez.testapp.gestures.runtime.converters.SwipeOptionsConverter;
import com.eldatix.ez.testapp.gestures.runtime.converters.TapOptionsConverter;
import com.eldatix.ez.testapp.gestures.runtime.impl.SwipeGestureRuntime;
import com.eldatix.ez.testapp.gestures.runtime.impl.TapGestureRuntime;
import com.eldatix.ez.testapp.perf.useractions.UserActionsDurationMeter;
import com.eldatix.ez.testapp.snooper.gestures.model.Gesture;
import com.eldatix.ez.testapp.snooper.gestures.model.swipe.SwipeGesture;
import com.eldatix.ez.testapp.snooper.gestures.model.tap.TapGesture;

import javax.xml.bind.JAXBException;

import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Creates the gesture runtime (see {@link #createGestureExecutionRuntime(RemoteWebDriver)}).
 */
public class GestureRuntimeFactory {

    private final GestureDescriptor<Gesture> gestureDescriptor;

    /**
     * Parsed gesture, filled on the first successful read; while it is null, each call tries to
     * read the file again.
     */
    private Gesture gestureInstance;

    public GestureRuntimeFactory(GestureDescriptorProvider gestureDescriptorProvider) {
        this.gestureDescriptor = gestureDescriptorProvider.createGestureDescriptor();
    }

    /**
     * Creates a gesture executing runtime for the current gesture.
     * 
     * @return current gesture executing runtime instance, should not be null.
     * @throws GestureExecutionExeption
     */
    public IGestureExecutionRuntime createGestureExecutionRuntime(RemoteWebDriver driver)
        throws GestureExecutionExeption {

        Gesture gesture = getRegisteredGesture();
        // Checked before the type dispatch because a null gesture would fail both instanceof tests
        // and would otherwise be reported as an unknown type.
        validateGesture(gesture);

        if (gesture instanceof TapGesture) {
            TapGesture tap = (TapGesture) gesture;
            // Each call builds a new runtime, converter and duration meter; only the gesture
            // object is reused.
            return new TapGestureRuntime(new TapOptionsConverter(driver), tap, new UserActionsDurationMeter());
        } else if (gesture instanceof SwipeGesture) {
            SwipeGesture swipe = (SwipeGesture) gesture;
            return new SwipeGestureRuntime(new SwipeOptionsConverter(driver), swipe, new UserActionsDurationMeter());
        } else {
            throw new GestureExecutionExeption(gestureDescriptor.getName(), "Gesture type is unknown.");
        }
    }

    private void validateGesture(Gesture gesture) throws GestureExecutionExeption {
        if (gesture == null) {
            throw new GestureExecutionExeption(gestureDescriptor.getName(), "Cannot obtain a registered gesture.");
        }
    }

    private Gesture getRegisteredGesture() throws GestureExecutionExeption {
        if (gestureInstance == null) {
            gestureInstance = createGesture();
        }
        return gestureInstance;
    }

    private Gesture createGesture() throws GestureExecutionExeption {
        try {
            return gestureDescriptor.getGesture();
        } catch (JAXBException e) {
            // Keeps the JAXB error as the cause so the parsing failure stays visible.
            throw new GestureExecutionExeption(gestureDescriptor.getName(), e);
        }
    }
}
