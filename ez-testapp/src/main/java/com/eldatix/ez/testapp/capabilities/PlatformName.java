/*
 * Maps each platform to the exact name compared against the 'platformName' capability.
 */
package com.eldatix.ez.testapp.capabilities;

public enum PlatformName {
  ANDROID("Android"),
  IOS("iOS");

  private String name;

  PlatformName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
