/*
 * Enumerates automation engines, each paired with the fixed string that getName() returns.
 */
package com.eldatix.ez.testapp.capabilities;

public enum AutomationName {
  APPIUM("Appium");

  private String name;

  /**
   * The value of the 'automationName' capability.
   */
  AutomationName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
