/*
 * Checks the license client against a license file in the user's home. A missing file gives a
 * FileNotFoundException naming the file. A file without the feature gives NotPurchasedException,
 * caused by the library's FeatureNotFoundException. With no MAC addresses, only the trial session
 * is tried. The license file path is shared state: tests write the file and @After deletes it.
 */
package com.eldatix.ez.testapp.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.eldatix.ez.testapp.licensing.exc.NotPurchasedException;
import com.eldatix.ez.testapp.licensing.exc.internal.LicenseException;
import com.tellenix.licensing.client.ILicensing;
import com.tellenix.licensing.exceptions.FeatureNotFoundException;
import com.tellenix.lm.FlxException;

public class EldaTixLicenseClientTest {

	/**
	 * The path is computed by a fresh client, the same way the client under test computes it.
	 */
	private final File licenseFile = new File(new EldaTixLicenseClient().getEldaTixLicenseFilePath());

	@After
	public void deleteLicenseFile() {
		licenseFile.delete();
	}

	private void writeLicenseFile() throws Exception {
		// The folder under the user's home may not exist yet.
		licenseFile.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(licenseFile);
		// Three bytes hold no feature, but they are enough for the file to exist and be read.
		out.write(new byte[] { 1, 2, 3 });
		out.close();
	}

	@Test
	public void withoutLicenseFileTheCheckFailsWithFileNotFound() throws Exception {
		// The license file must lie under the user.home folder.
		assertTrue(licenseFile.getPath().startsWith(System.getProperty("user.home")));
		try {
			new EldaTixLicenseClient().checkLicenses(EldaTixLicenses.UI_TEST_AUTOMATION_START_1_0, 1);
			fail();
		} catch (FileNotFoundException expected) {
			assertTrue(expected.getMessage().contains("EldaTixProductsLicense.bin"));
		}
	}

	@Test
	public void withLicenseFileAnUnlicensedFeatureIsNotPurchased() throws Exception {
		writeLicenseFile();
		try {
			new EldaTixLicenseClient().checkLicenses(EldaTixLicenses.UI_TEST_AUTOMATION_START_1_0, 1);
			fail();
		} catch (NotPurchasedException expected) {
			assertTrue(expected.getCause() instanceof FeatureNotFoundException);
		}
	}

	@Test
	public void withoutMacAddressesOnlyTheTrialLicenseIsTried() throws Exception {
		writeLicenseFile();
		final List<String> hostIds = new ArrayList<String>();
		// This subclass overrides the package-private lookups, which works only because the test
		// shares their package. It records each host id tried and then delegates.
		LicensingProvider provider = new LicensingProvider() {
			@Override
			ILicensing getLicensingForMacAddress(String macAddress) throws FlxException {
				hostIds.add(macAddress);
				return super.getLicensingForMacAddress(macAddress);
			}

			@Override
			ILicensing getTrialLicensing() throws FlxException {
				hostIds.add("TRIAL");
				return super.getTrialLicensing();
			}
		};
		// With no addresses, no per-MAC session can be tried.
		MacAddressResolver noAddresses = new MacAddressResolver() {
			@Override
			public List<String> getMachineMacAddresses() {
				return new ArrayList<String>();
			}
		};
		try {
			// The base type is caught so that any other license failure fails the instanceof check
			// as an assertion, not as an error.
			new EldaTixLicenseClient(provider, noAddresses).checkLicenses(EldaTixLicenses.SNOOPER_START_1_0, 1);
			fail();
		} catch (LicenseException expected) {
			assertTrue(expected instanceof NotPurchasedException);
		}
		// Exactly one attempt, the trial one, with no MAC lookup.
		assertEquals("[TRIAL]", hostIds.toString());
	}
}
