package com.eldatix.ez.testapp.cfg.android;

import com.eldatix.ez.testapp.capabilities.IMobilePlatformVersion;
import com.eldatix.ez.testapp.cfg.CapabilitiesHelper;
import com.eldatix.ez.testapp.cfg.ICapabilitiesDefaultsHandler;
import com.eldatix.ez.testapp.cfg.MissingEnvironmentVariableException;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Selects a default device name (AVD) and OS version for Android mobile
 * testing. The following conditions apply:
 * <ul>
 * <li>If an AVD capability is already set test implementation's AVD choice will
 * be leaved untouched. No matter if an UDID is set. Otherwise:</li>
 * <li>If an UDID capability is already set, execution will proceed on a
 * physical device and the AVD capability remains not set. No matter if a
 * default AVD could be applicable to the desired target platform version.
 * Otherwise:</li>
 * <li>A default AVD will be selected which best matches the desired target
 * platform version (if any).</li>
 * </ul>
 * 
 */
public class AvdDefaultsHandler implements ICapabilitiesDefaultsHandler {

    private static final Logger logger = Logger.getLogger(AvdDefaultsHandler.class.getName());

    private final DesiredCapabilities capabilities;

    public AvdDefaultsHandler(DesiredCapabilities capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * Selects a default device name (AVD) and OS version for Android mobile
     * testing. The following conditions apply:
     * <ul>
     * <li>If an AVD capability is already set test implementation's AVD choice
     * will be leaved untouched. No matter if an UDID is set. Otherwise:</li>
     * <li>If an UDID capability is already set, execution will proceed on a
     * physical device and the AVD capability remains not set. No matter if a
     * default AVD could be applicable to the desired target platform version.
     * Otherwise:</li>
     * <li>A default AVD will be selected which best matches the desired target
     * platform version (if any).</li>
     * </ul>
     * 
     * @throws MissingEnvironmentVariableException
     */
    @Override
    public void setDefaultValues() throws MissingEnvironmentVariableException {
        CapabilitiesHelper capsHelper = new CapabilitiesHelper(capabilities);
        // The order of these checks is the precedence rule: an explicit avd wins over udid, and
        // either one stops default selection.
        if (capsHelper.isSet("avd")) {
            if (logger.isLoggable(Level.INFO)) {
                logger.info("AVD capability is set. No need for setting a default one.");
            }
            return;
        } else if (capsHelper.isSet("udid")) {
            if (logger.isLoggable(Level.INFO)) {
                logger.info("UDID capability is set. No need for setting a default AVD one as execution will proceed on a physical device.");
            }
            return;
        } else {
            AvdDescriptor defaultAvd;

            try {
                defaultAvd = getDefaultAvd();
            } catch (IOException e) {
                // Listing failures are rethrown unchecked. A MissingEnvironmentVariableException
                // from the manager still propagates as declared.
                throw new IllegalStateException("Cannot calculate default AVD name. See nested exception for more details.", e);
            }

            // Having no applicable AVD is not an error: the capabilities stay unchanged and
            // nothing is logged.
            if (defaultAvd == null) {
                return;
            }

            String defaultAvdName = defaultAvd.getName();

            // An empty name is treated like having no default and only produces a warning.
            if (defaultAvdName == null || defaultAvdName.isEmpty()) {
                logger
                        .warning("There is no AVD capability set and a default one cannot be selected. Increase the log level in order to figure out the reason.");
            } else {
            	IMobilePlatformVersion targetVersion = defaultAvd.getTargetVersion();
            	AndroidCapabilitiesBuilder builder = createAndroidCapabilitiesBuilder();
            	// Without a target version only the AVD is set, so an existing platformVersion is
            	// kept. Otherwise platformVersion is overwritten to match the chosen AVD.
            	if(targetVersion == null) {
            		builder.setAvd(defaultAvdName);
                    logger.info(String.format("[%s] set as a default AVD, since there was no AVD capability set.", defaultAvdName));
            	} else {
                    builder.setAvd(defaultAvdName).setPlatformVersion(targetVersion);
                    logger.info(String.format("[%s] set as a default AVD, since there was no AVD capability set. Target mobile platform version is now set to [%s]", defaultAvdName,
                        targetVersion.getVersion()));
            	}
            }

        }
    }

    /**
     * Package-private factory, so the builder that writes avd and platformVersion can be
     * overridden within the package.
     */
    AndroidCapabilitiesBuilder createAndroidCapabilitiesBuilder() {
        return new AndroidCapabilitiesBuilder(capabilities);
    }

    private AvdDescriptor getDefaultAvd() throws IOException, MissingEnvironmentVariableException {
        List<AvdDescriptor> applicableAvds = createAvdManager().getApplicableAvds(capabilities);
        // The first applicable AVD wins. The manager's filters keep the order in which AvdFinder
        // listed the devices.
        return applicableAvds.isEmpty() ? null : applicableAvds.get(0);
    }

    /**
     * Overridable, so a different manager can supply the applicable AVDs.
     */
    protected AvdManager createAvdManager() throws MissingEnvironmentVariableException {
        return new AvdManager();
    }

}
