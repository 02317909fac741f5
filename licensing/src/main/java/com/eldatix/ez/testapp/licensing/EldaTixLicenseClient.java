package com.eldatix.ez.testapp.licensing;

import com.tellenix.licensing.client.IFeature;
import com.tellenix.licensing.client.ILicense;
import com.tellenix.licensing.client.ILicenseManager;
import com.tellenix.licensing.client.ILicensing;
import com.tellenix.licensing.exceptions.FeatureHostIdMismatchException;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.eldatix.ez.testapp.licensing.exc.LicenseExceptionWrapper;
import com.eldatix.ez.testapp.licensing.exc.internal.LicenseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

/**
 * Client class that allows to check the commercial license for specific EldaTix products.
 */
public class EldaTixLicenseClient {

    private static final Logger LOG = Logger.getLogger(EldaTixLicenseClient.class.getName());

    // Frequency at which windback may be checked (in seconds) - 0 disables
	private static final int WINDBACK_DETECTION_FREQUENCY = 0;

	// Windback tolerance (in seconds)
	private static final	int WINDBACK_DETECTION_TOLERANCE = 86400; // 1 day

    /**
     * Computed once when the class loads, for example
     * home/.eldatix/ez-testapp/licenses/EldaTixProductsLicense.bin under the user's home directory.
     */
    private static final String ELDATIX_LICENSE_FILE_PATH = System.getProperty("user.home") + File.separator + ".eldatix" +
            File.separator + "ez-testapp" + File.separator + "licenses" + File.separator + "EldaTixProductsLicense.bin";

    private LicensingProvider licensingProvider;

    private final MacAddressResolver macAddressesResolver;

    /**
     * Constructs {@see EldaTixLicenseClient}
     */
    public EldaTixLicenseClient() {
        this(new LicensingProvider(), MacAddressResolver.getInstance());
    }

    /**
     * Package-private, so the provider and resolver can be supplied from within the package.
     */
    EldaTixLicenseClient(LicensingProvider licensingProvider, MacAddressResolver macAddressesResolver) {
        this.licensingProvider = licensingProvider;
        this.macAddressesResolver = macAddressesResolver;
    }

    /**
     * Checks if a specific EldaTix license exists for any of the Mac addresses of the running machine OR a trial
     * license.
     * @param license product name and version to be validated against the license file.
     * @param licenseCount amount of licenses to check.
     * @throws LicenseException if {@code license} is NOT supported by the applied EldaTix license (as defined above) or
     * all available Mac Addresses cannot be matched towards the defined license.
     */
    public LicenseFeatureDescriptor checkLicenses(EldaTixLicenses license, int licenseCount) throws LicenseException,
            IOException {
        // Keeps the failure from the most recently tried address, which is thrown only if every
        // address fails.
        LicenseException lastException = null;
        List<String> macAddresses = macAddressesResolver.getMachineMacAddresses();
        // A null list and an empty list are handled the same way: only the trial license is tried,
        // and its LicenseException propagates unchanged.
        if (macAddresses == null || macAddresses.size() == 0) {
            LOG.info("No MAC addresses found on this machine...");
            LOG.info("Checking for trial license...");
            LicenseFeatureDescriptor featureDescriptor = checkTrialLicense(license, licenseCount);
            LOG.info("Trial license exists and approved for usage...");
            return featureDescriptor;
        } else {
            // Addresses are tried in list order, and the first one that acquires the license wins.
            // An IOException ends the loop at once instead of moving on to the next address.
            for (String macAddress : macAddresses) {
                try {
                    LicenseFeatureDescriptor featureDescriptor = checkLicense(macAddress, license, licenseCount);
                    LOG.info("License approved for MAC address: " + macAddress);
                    return featureDescriptor;
                } catch (LicenseException ex) {
                    LOG.info("License not approved for MAC address: " + macAddress);
                    LOG.info("Exception caught was: " + ex.getMessage());
                    lastException = ex;
                }
            }

            // Never null at this point, because the list is non-empty and each iteration either
            // returns or sets lastException. Only the last address's failure is thrown; earlier
            // ones are only logged.
            throw lastException;
        }
    }

    /**
     * Synchronous lookup of a license feature for a specific {@code licensing} instance.
     * @param licensing license source such as Mac address or trial identified license data.
     * @param eldatixLicense feature (name and version) to retrieve the descriptor for.
     * @return descriptor of the matching feature from the EldaTix commercial license file, {@code null} if none matches.
     * @throws FileNotFoundException if EldaTix commercial license file is NOT found.
     * @throws FlxException if an error occurs when attempting to communicate with TelleNix licensing.
     */
    public LicenseFeatureDescriptor getLicenseFeature(ILicensing licensing,
                                                      EldaTixLicenses eldatixLicense) throws FileNotFoundException, FlxException,
            IOException {
        // Builds a fresh manager on the given licensing, which reads the license file again. The
        // result is null when no feature matches.
        return createLicenseDescriptor(getLicenseFeature(getLicenseManager(licensing), eldatixLicense));
    }

    /**
     * @param licenseManager {@see ILicenseManager}
     * @param eldatixLicense license feature (name and version) to search for in Eldatix Bundle
     * @return feature - an {@see IFeature} instance describing a specific license capabilities
     * @throws FileNotFoundException if EldaTix commercial binary license file is NOT found
     * @throws FlxException if an error occurs when attempting to communicate with TelleNix licensing
     */
    private IFeature getLicenseFeature(ILicenseManager licenseManager,
                                       EldaTixLicenses eldatixLicense) throws FileNotFoundException, FlxException, IOException {
        // Returns the first feature whose name and version both match, or null if none does.
        List<IFeature> features =
                licenseManager.getFeaturesFromBuffer(getEldaTixLicenseFilePath(), true);
        for (IFeature f : features) {
            if (matches(f, eldatixLicense))
                return f;
        }
        return null;
    }

    /**
     * Checks if {@code eldatixLicense} matches the {@code licenseFeature} feature.
     *
     * @param licenseFeature the applied license feature.
     * @param eldatixLicense      license (name and version) to compare with {@code
     *                       licenseFeature}.
     * @return TRUE if {@code licenseFeature} has the name and version specified in {@code
     * eldatixLicense}, FALSE otherwise.
     */
    private boolean matches(IFeature licenseFeature, EldaTixLicenses eldatixLicense) {
        // Comparison is exact and case-sensitive, so the same name with another version does not
        // match. Calling equals on the enum's values means a null name or version in the feature
        // gives false.
        return (eldatixLicense.getFeatureName()).equals(licenseFeature.getName()) &&
                (eldatixLicense.getFeatureVersion().equals(licenseFeature.getVersion()));
    }

    /**
     * Acquires {@code kodLicense} for the given MAC address, falling back to the trial license on a host id mismatch.
     * @param kodLicense the commercial EldaTix license validated against the mac address
     * @param licenseCount number of licenses to acquire.
     * @return descriptor of the acquired feature.
     * @throws LicenseException if the license could not be acquired.
     */
    private LicenseFeatureDescriptor checkLicense(String macAddress, EldaTixLicenses kodLicense, int licenseCount) throws LicenseException, IOException {
		// Declared outside the try so that finally can close it and the wrapper can inspect it. It
		// stays null if creating the licensing fails.
		ILicensing licensing = null;
        try {
			licensing = licensingProvider.getLicensingForMacAddress(macAddress);
			final LicenseFeatureDescriptor licenseFeatureDescriptor =
                    acquireLicense(licensing, kodLicense, licenseCount);

            return licenseFeatureDescriptor;
        } catch (FeatureHostIdMismatchException nonTrialLicenseEx) {
            LOG.info("License not approved for MAC address: " + macAddress);
            LOG.info("Mac address mistmatch exception caught was: " + nonTrialLicenseEx.getMessage());
            LOG.info("Checking for trial license...");
            LicenseFeatureDescriptor featureDescriptor = checkTrialLicense(kodLicense, licenseCount);
            LOG.info("Trial license exists and approved for usage...");
            return featureDescriptor;
        } catch (FlxException e) {
			// The mapping runs while the licensing is still open, because the wrapper reads the
			// feature status through it before finally closes it.
			throw new LicenseExceptionWrapper(this, licensing).wrapFlexeraException(e, kodLicense);
        } finally {
			if (licensing != null)
				licensing.close();
        }
    }

    /**
     * Creates and prepares ILicenseManager for work with EldaTix license.
     * @return EldaTix {@see ILicenseManager}
     */
    private ILicenseManager getLicenseManager(ILicensing licensing) throws FileNotFoundException,
            FlxException, IOException {

        // Windback detection is configured before the license data is added.
        ILicenseManager manager = licensing.getLicenseManager();
        manager.enableWindbackDetection(WINDBACK_DETECTION_TOLERANCE, WINDBACK_DETECTION_FREQUENCY);

        // The whole file is read on every call. A missing file throws FileNotFoundException, which
        // is an IOException and is never turned into a LicenseException.
        manager.addBufferLicenseSource(BinaryMessage.readData(getEldaTixLicenseFilePath()));
        return manager;
    }

    /**
     * Runs through the validation pass against a trial license.
     * @param kodPackage  license (product name and version) to be validated against the
     *                    license file.
     * @param licenseCount number of licenses to acquire.
     * @throws LicenseException if {@code kodPackage} is NOT supported by the trial license.
     */
    private LicenseFeatureDescriptor checkTrialLicense(EldaTixLicenses kodPackage,
                                            int licenseCount) throws LicenseException, FileNotFoundException,
            IOException {
        // Stays null until getTrialLicensing succeeds, so both finally and the wrapper can handle
        // a failed creation.
        ILicensing trialLicensing = null;

        try {
            trialLicensing = licensingProvider.getTrialLicensing();
            LicenseFeatureDescriptor featureDescriptor = acquireLicense(trialLicensing, kodPackage, licenseCount);
            return featureDescriptor;
        } catch (FlxException trialLicenseException) {
            throw new LicenseExceptionWrapper(this, trialLicensing)
                    .wrapFlexeraException(trialLicenseException, kodPackage);
        } finally {
            if (trialLicensing != null)
                trialLicensing.close();
        }
    }

    /**
     * Acquires and returns a license for a protected feature against a defined licensing (by mac address or trial)
     * and describes the matching feature.
     * @param eldatixLicense EldaTix license (name and version) to be validated against the
     *                      license file.
     * @param count number of license to acquire if successful.
     * @throws FlxException if the license could not be acquired.
     * @throws FileNotFoundException if the license file was not found.
     */
    private LicenseFeatureDescriptor acquireLicense(ILicensing licensing, EldaTixLicenses eldatixLicense, int count)
            throws FlxException, FileNotFoundException, IOException {
        // The license is returned right after it is acquired. The call only shows that count
        // licenses can be acquired and keeps none checked out.
        ILicenseManager licenseManager = getLicenseManager(licensing);
        ILicense license = licenseManager.acquire(eldatixLicense.getFeatureName(),
                eldatixLicense.getFeatureVersion(),
                count);
        // return the acquired license into the pool
        licenseManager.returnLicense(license);
        // The features are read again through the same manager to build the descriptor.
        return createLicenseDescriptor(licenseManager, eldatixLicense);
    }

    private LicenseFeatureDescriptor createLicenseDescriptor(ILicenseManager licenseManager, EldaTixLicenses eldatixLicense)
            throws FileNotFoundException, FlxException, IOException {
        IFeature feature = getLicenseFeature(licenseManager, eldatixLicense);
        return createLicenseDescriptor(feature);
    }

    /**
     * Factory method creating new instance of {@see LicenseFeatureDescriptor} instance initialised from actual license {@code feature}s.
     * @param feature the source {@see IFeature} instance to base the descriptor on.
     * @return an instance of {@see LicenseFeatureDescriptor} if a valid instance of {@see IFeature} is passed as {@code feature},
     * {@code null} otherwise.
     */
    private LicenseFeatureDescriptor createLicenseDescriptor(IFeature feature) {
        // A null feature gives a null descriptor instead of an exception.
        if(feature == null) return null;

        LicenseFeatureDescriptor descriptor = new LicenseFeatureDescriptor();
        descriptor.setFeatureName(feature.getName());
        descriptor.setFeatureVersion(feature.getVersion());
        // Only host ids of the STRING type are copied; host ids of other types are dropped.
        descriptor.setHostIdStrings(feature.getHostIds().get(SharedConstants.HostIdType.STRING));
        descriptor.setAcquisitionStatus(feature.getAcquisitionStatus());
        return descriptor;
    }

    /**
     * Gets the absolute path of the file on a disk containing EldaTix commercial licenses.
     * @return EldaTix commercial license file path.
     */
    public String getEldaTixLicenseFilePath() {
        return ELDATIX_LICENSE_FILE_PATH;
    }

}
