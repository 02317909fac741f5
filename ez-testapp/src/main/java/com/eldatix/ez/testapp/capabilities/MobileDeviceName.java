package com.eldatix.ez.testapp.capabilities;

/**
 * Default base implementation for {@link IMobileDeviceName} interface.
 */
class MobileDeviceName implements IMobileDeviceName {

    private final String name;

    /**
     * The class is package-private, so outside code can only use the IMobileDeviceName constants.
     */
    public MobileDeviceName(final String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
