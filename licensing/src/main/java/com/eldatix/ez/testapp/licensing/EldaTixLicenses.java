/*
 * Lists the licensed features as fixed name and version pairs; the client acquires features by
 * these strings and matches license file entries against both.
 */
package com.eldatix.ez.testapp.licensing;

public enum EldaTixLicenses {

    /**
     * Matching compares both strings with equals, so case and spelling must match the license file
     * exactly.
     */
    SNOOPER_START_1_0("eldatix-snooper-start", "1.0"),
    UI_TEST_AUTOMATION_START_1_0("eldatix-testing-backend-start", "1.0"),
    MEASURE_PERFORMANCE_1_0("eldatix-performance-measurements", "1.0"),
    EZTEST_CLOUD_1_0("eldatix-ez-test-cloud", "1.0");

    private final String featureName;

    private final String featureVersion;

    private EldaTixLicenses(String featureName, String featureVersion) {
        this.featureName = featureName;
        this.featureVersion = featureVersion;
    }

    public String getFeatureName() {
        return featureName;
    }

    public String getFeatureVersion() {
        return featureVersion;
    }

    /**
     * For example, "eldatix-snooper-start:1.0".
     */
    public String toString() {
        return featureName + ":" + featureVersion;
    }
}
