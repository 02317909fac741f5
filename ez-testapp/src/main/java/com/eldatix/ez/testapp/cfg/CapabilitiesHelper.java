/*
 * Wraps a Capabilities object for presence checks and string reads by key.
 */
package com.eldatix.ez.testapp.cfg;

import org.openqa.selenium.Capabilities;

/**
 * Helper class for common capability operations
 */
public class CapabilitiesHelper {

  private Capabilities capabilities;

  public CapabilitiesHelper(Capabilities capabilities){
    this.capabilities = capabilities;
  }

  public boolean isSet(String key) {
    return !(capabilities.getCapability(key) == null);
  }

  public String getAsString(String key) {
    // The value is cast, not converted: a non-string capability throws ClassCastException, and an
    // absent one returns null.
    return (String) capabilities.getCapability(key);
  }
}
