/*
 * Picks the AVDs that suit the platform version requested in Selenium capabilities.
 * getApplicableAvds lists AVDs through AvdFinder. When a "platformVersion" capability is set, it
 * keeps exact version matches and falls back to AVDs whose version contains, or is contained in,
 * the requested one. Without that capability, it keeps every AVD at the highest listed version.
 * Results keep the listing order, which matters because AvdDefaultsHandler takes the first entry.
 * Protected factory methods let subclasses supply the AVD list and the capabilities helper.
 */
package com.eldatix.ez.testapp.cfg.android;

import com.eldatix.ez.testapp.capabilities.IMobilePlatformVersion;
import com.eldatix.ez.testapp.capabilities.MobilePlatformVersion;
import com.eldatix.ez.testapp.cfg.CapabilitiesHelper;
import com.eldatix.ez.testapp.cfg.MissingEnvironmentVariableException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * 
 * Manages Android Virtual Devices (AVDs).
 * 
 */
public class AvdManager {

    private static final Logger logger = Logger.getLogger(AvdManager.class.getName());

    /**
     * Will try to figure it out which existing AVD (if any) that could be
     * applicable to the desired target platform version.
     * 
     * @param capabilities
     *            the capabilities object containing information about the
     *            desired mobile test platform
     * @return the applicable AVDs, possibly empty
     * @throws IOException
     * @throws MissingEnvironmentVariableException
     */
    public List<AvdDescriptor> getApplicableAvds(DesiredCapabilities capabilities) throws IOException, MissingEnvironmentVariableException {
        logger.fine("Trying to figure it out which existing AVD could be applicable to the desired target platform version.");

        List<AvdDescriptor> listedAvds = getAvailableAvds();
        CapabilitiesHelper capsHelper = createCapabilitieshelper(capabilities);

        // Sized to the listing because it can never hold more entries than that. The else branch
        // replaces this list entirely.
        List<AvdDescriptor> extractedApplicableAvd = new ArrayList<AvdDescriptor>(listedAvds.size());

        if (capsHelper.isSet("platformVersion")) {
            String platformVersion = capsHelper.getAsString("platformVersion");

            extractApplicableAvdsByPlatformVersionEquality(listedAvds, extractedApplicableAvd, platformVersion);

            // The containment pass runs only when no exact match exists. For example, a requested
            // "4.4" with AVDs at "4.4.2" and "5.0" keeps the "4.4.2" AVD, because "4.4.2" contains
            // "4.4".
            if (extractedApplicableAvd.isEmpty()) {
                extractApplicableAvdsByPlatformVersionContainment(listedAvds, extractedApplicableAvd, platformVersion);
            }
        } else {
            // Two passes: first find the highest version, then collect every AVD that has exactly
            // that version string. With no AVDs listed, the highest version stays "0.0" and the
            // result is empty.
            extractedApplicableAvd = getAvdsWithLatestPlatformVersion(listedAvds, getLatestAvailableAvdVersion(listedAvds));
        }

        return extractedApplicableAvd;
    }

    private void extractApplicableAvdsByPlatformVersionContainment(List<AvdDescriptor> listedAvds, List<AvdDescriptor> extractedApplicableAvd, String platformVersion) {
        for (AvdDescriptor descr : listedAvds) {
            String avdTargetVersion = descr.getTargetVersion().getVersion();
            if (platformVersion.contains(avdTargetVersion) || avdTargetVersion.contains(platformVersion)) {
                extractedApplicableAvd.add(descr);
                logger.finest(String.format("Adding '%s' to the list of applicable AVDs because target versions contain each other.", descr.getName()));
            }
        }
    }

    private void extractApplicableAvdsByPlatformVersionEquality(List<AvdDescriptor> listedAvds, List<AvdDescriptor> extractedApplicableAvd, String platformVersion) {
        for (AvdDescriptor descr : listedAvds) {
            if (platformVersion.equals(descr.getTargetVersion().getVersion())) {
                extractedApplicableAvd.add(descr);
                logger.finest(String.format("Adding '%s' to the list of applicable AVDs because target versions exactly match.", descr.getName()));
            }
        }
    }

    protected IMobilePlatformVersion getLatestAvailableAvdVersion(List<AvdDescriptor> avds) throws IOException {

        // Starts from "0.0", so the first AVD with any later version replaces it. Ties keep the
        // earlier AVD's version object.
        IMobilePlatformVersion newestVersion = new MobilePlatformVersion("0.0");

        for (AvdDescriptor avd : avds) {
            if (isSecondVersionLaterThanFirstVersion(newestVersion.getVersion(), avd.getTargetVersion().getVersion())) {
                newestVersion = avd.getTargetVersion();
            }
        }

        return newestVersion;
    }

    protected List<AvdDescriptor> getAvdsWithLatestPlatformVersion(List<AvdDescriptor> avds, IMobilePlatformVersion newestVersion) throws IOException {
        List<AvdDescriptor> newestVersionAvds = new LinkedList<AvdDescriptor>();

        for (AvdDescriptor avd : avds) {
            // Plain string equality is used. With AVDs at "5.0" and "5.0.0", the newest is
            // "5.0.0", so the "5.0" AVD is not collected.
            if (avd.getTargetVersion().getVersion().equals(newestVersion.getVersion())) {
                newestVersionAvds.add(avd);
            }
        }

        return newestVersionAvds;
    }

    private boolean isSecondVersionLaterThanFirstVersion(String firstVersion, String secondVersion) {

        // Both versions are split on literal dots, and each part is parsed as an int. A
        // non-numeric part throws NumberFormatException.
        String[] firstSplit = firstVersion.split("\\.");
        String[] secondSplit = secondVersion.split("\\.");

        int i;
        // Compares parts from left to right, and the first difference decides. Comparing "5.0"
        // with "4.4.2", 5 > 4 returns false. Comparing "4.4" with "4.4.2", both common parts are
        // equal, i ends at 2, and 0 < 1 returns true.
        for (i = 0; i < Math.min(firstSplit.length, secondSplit.length); i++) {
            if (Integer.parseInt(firstSplit[i]) < Integer.parseInt(secondSplit[i])) {
                return true;
            } else if (Integer.parseInt(firstSplit[i]) > Integer.parseInt(secondSplit[i])) {
                return false;
            }
        }

        // common parts are equal: the version with more remaining parts is the later one
        return firstSplit.length - i < secondSplit.length - i;
    }

    /**
     * Creates a new AvdFinder, so each call runs the SDK tool again and nothing is cached.
     */
    protected List<AvdDescriptor> getAvailableAvds() throws IOException, MissingEnvironmentVariableException {
        return new AvdFinder().getAvailableAvds();
    }

    /**
     * Overridable so that tests can supply their own helper for reading "platformVersion".
     */
    protected CapabilitiesHelper createCapabilitieshelper(DesiredCapabilities capabilities) {
        return new CapabilitiesHelper(capabilities);
    }

}
