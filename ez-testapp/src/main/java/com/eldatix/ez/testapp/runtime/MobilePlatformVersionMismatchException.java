/*
 * An unchecked exception that carries the configured and the device platform versions. It builds
 * its message from both when getMessage is called.
 */
package com.eldatix.ez.testapp.runtime;

public class MobilePlatformVersionMismatchException extends RuntimeException {

    private static final long serialVersionUID = 4295425969858643758L;

    private final String platformVersionFromCapabilities;
    private final String platformVersionFromDevice;

    /**
     * No message is passed to the superclass; the overridden getMessage supplies it.
     */
    public MobilePlatformVersionMismatchException(String platformVersionFromCapabilities, String platformVersionFromDevice) {
        this.platformVersionFromCapabilities = platformVersionFromCapabilities;
        this.platformVersionFromDevice = platformVersionFromDevice;
    }

    @Override
    public String getMessage() {
        return String.format("Platform version in the configured capabilities [%s] does not match the device platform version [%s]. " +
            "Adjust the platform version in the capabilities configuration accordingly.\n" +
            " Check https://docs.example/wiki/display/THP/Running+Tests for details on how to parameterize your tests.",platformVersionFromCapabilities, platformVersionFromDevice );
    }
}
