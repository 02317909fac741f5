package com.eldatix.ez.testapp.gestures.runtime.converters;

import com.eldatix.ez.testapp.pageobjects.UIControl;
import com.eldatix.ez.testapp.snooper.gestures.model.Selector;

import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * An object of this class is used to obtain element UI container which should be placed into the 'element' option.
 */
public class ContainerResolver {

    private final RemoteWebDriver driver;
    private ByFactory byFactory;

    public ContainerResolver(RemoteWebDriver driver, ByFactory byFactory) {
        this.driver = driver;
        this.byFactory = byFactory;
    }

    public UIControl resolveContainer(Selector selector) {
        // A non-null selector always yields a UIControl, even if the By created from it is null.
        return selector == null ? null : new UIControl(driver, byFactory.createBy(selector));
    }
}
