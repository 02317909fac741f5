/*
 * Mutable holder for three ints named after the Appium server, bootstrap and ChromeDriver ports,
 * with plain getters and setters. No range check is made here, and an unset field reads as 0.
 */
package com.eldatix.ez.testapp.cfg;

public class AppiumPortsConfiguration {
    private int appiumServerPort;
    private int bootstrapPort;
    private int chromeDriverPort;

    public int getAppiumServerPort() {
        return appiumServerPort;
    }
    public void setAppiumServerPort(final int appiumServerPort) {
        this.appiumServerPort = appiumServerPort;
    }
    public int getBootstrapPort() {
        return bootstrapPort;
    }
    public void setBootstrapPort(final int bootstrapPort) {
        this.bootstrapPort = bootstrapPort;
    }
    public int getChromeDriverPort() {
        return chromeDriverPort;
    }
    public void setChromeDriverPort(final int chromeDriverPort) {
        this.chromeDriverPort = chromeDriverPort;
    }

}
