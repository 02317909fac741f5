/*
 * Chooses the capabilities defaults handler from the 'platformName' capability, matching the exact
 * names in PlatformName.
 */
package com.eldatix.ez.testapp.cfg;

import com.eldatix.ez.testapp.capabilities.PlatformName;
import com.eldatix.ez.testapp.cfg.android.AndroidCapabilitiesDefaultsHandler;

import org.openqa.selenium.remote.DesiredCapabilities;

public class CapabilitiesDefaultsHanlderFactory {

  public ICapabilitiesDefaultsHandler createDefaultsHanlder(DesiredCapabilities capabilities) {
    CapabilitiesHelper capsHelper = new CapabilitiesHelper(capabilities);
    // Precondition: platformName must be set. A missing capability is null here, and the equals
    // call below then throws NullPointerException instead of reaching the IllegalStateException
    // branch.
    String platformName = capsHelper.getAsString("platformName");
    // Matching is case-sensitive, so "ios" falls through to the exception.
    if (platformName.equals(PlatformName.IOS.getName())) {
      return new IOSCapabilitiesDefaultsHandler(capabilities);
    } else if (platformName.equals(PlatformName.ANDROID.getName())) {
      return new AndroidCapabilitiesDefaultsHandler(capabilities);
    } else {
      throw new IllegalStateException(String.format("Cannot find capabilities defaults handler for" +
              " platform: %s", platformName));
    }
  }

}
