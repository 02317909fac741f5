/*
 * Holds one immutable version string fixed at construction and returns it unchanged from
 * getVersion; the interface constants are instances of it.
 */
package com.eldatix.ez.testapp.capabilities;

/**
 * Default base implementation for {@link IMobilePlatformVersion} interface.
 */
public class MobilePlatformVersion implements IMobilePlatformVersion {

    private final String version;

    public MobilePlatformVersion(final String version) {
        this.version = version;
    }

    @Override
    public String getVersion() {
        return version;
    }
}
