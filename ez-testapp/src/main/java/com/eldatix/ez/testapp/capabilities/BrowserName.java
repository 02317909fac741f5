/*
 * Enumerates the browser choices for a session: one per platform, plus NONE for native apps.
 * getName() gives the string each constant stands for.
 */
package com.eldatix.ez.testapp.capabilities;

public enum BrowserName {
  NONE(""),
  ANDROID_BROWSER("Browser"),
  IOS_BROWSER("Safari");

  private String name;

  /**
   * The value of the 'browserName' capability. NONE is the empty string a native app needs, because
   * the app and a browser name exclude each other.
   */
  BrowserName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
