/*
 * Holds the name and target platform version of one Android virtual device, filled in field by
 * field while AvdFinder parses the tool output. Both fields start as null, and AvdFinder only
 * keeps descriptors in which both are set.
 */
package com.eldatix.ez.testapp.cfg.android;

import com.eldatix.ez.testapp.capabilities.IMobilePlatformVersion;
import com.eldatix.ez.testapp.capabilities.MobilePlatformVersion;

/**
 * Android Virtual Device descriptor.
 */
public class AvdDescriptor {

    private String name;

    private MobilePlatformVersion targetVersion;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTargetVersion(MobilePlatformVersion targetVersion) {
        this.targetVersion = targetVersion;
    }

    /**
     * The setter takes the concrete MobilePlatformVersion, while the getter exposes only the
     * interface type.
     */
    public IMobilePlatformVersion getTargetVersion() {
        return targetVersion;
    }

    @Override
    public String toString() {
        return String.format("AVD [name: '%s', version: '%s']", name, targetVersion.getVersion());
    }
}
