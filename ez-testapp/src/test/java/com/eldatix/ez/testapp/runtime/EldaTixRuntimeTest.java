/*
 * Checks that EldaTixRuntime, used as a JUnit rule, refuses to run a test when the license check
 * fails, and that the refusal names the cause. refusal() wraps a failing statement in the rule and
 * evaluates it the way JUnit would. It then searches the children of the thrown
 * PreconditionsViolatedException's status for the license error. The license file at the client's
 * path is the state these tests share: a test either writes it or leaves it absent, and @After
 * removes it so the result never depends on test order.
 */
package com.eldatix.ez.testapp.runtime;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import com.eldatix.ez.testapp.StandIns;
import com.eldatix.ez.testapp.cfg.android.AndroidCapabilitiesBuilder;
import com.eldatix.ez.testapp.licensing.EldaTixLicenseClient;
import com.eldatix.ez.testapp.licensing.exc.NotPurchasedException;
import com.eldatix.ez.testapp.runtime.preconditions.IPreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionsViolatedException;
import com.eldatix.ez.testapp.runtime.preconditions.license.LicenseReadError;
import com.eldatix.ez.testapp.runtime.preconditions.license.NotLicensedError;

public class EldaTixRuntimeTest {

	/**
	 * This is the path the client computes, the same file the runtime's license check reads.
	 */
	private final File licenseFile = new File(new EldaTixLicenseClient().getEldaTixLicenseFilePath());

	@After
	public void deleteLicenseFile() {
		// The boolean result is ignored, so a test that never wrote the file is fine.
		licenseFile.delete();
	}

	/**
	 * Runs a test statement under the licensed runtime rule, as JUnit does; the test never runs.
	 */
	private IPreconditionStatus refusal() throws Throwable {
		// The runtime is created directly from the capabilities, with no manager given.
		EldaTixRuntime runtime = new EldaTixRuntime(AndroidCapabilitiesBuilder.createEmulatorBuilder(StandIns.app("demo.apk")));
		try {
			runtime.apply(new Statement() {
				@Override
				public void evaluate() {
					fail("the test ran without a licence");
				}
			}, Description.createTestDescription(EldaTixRuntimeTest.class, "licensed")).evaluate();
			// This is reached only if evaluate() returned normally. The AssertionError from fail
			// is not a PreconditionsViolatedException, so it passes through the catch below.
			fail();
		} catch (PreconditionsViolatedException e) {
			// Other children, such as device checks, are skipped. The first license error found is
			// returned, and its message must appear in the exception's message.
			for (IPreconditionStatus status : e.getStatus().getChildren()) {
				if (status instanceof LicenseReadError || status instanceof NotLicensedError) {
					assertTrue(e.getMessage(), e.getMessage().contains(status.getMessage()));
					return status;
				}
			}
		}
		// This is reached when the refusal held no license error among its children.
		throw new AssertionError("no licence error");
	}

	@Test
	public void withoutLicenseFileTheRuntimeDoesNotStart() throws Throwable {
		// With no file, reading fails first, so the error is LicenseReadError with the
		// FileNotFoundException as its cause.
		LicenseReadError error = (LicenseReadError) refusal();
		assertTrue(error.getCause() instanceof FileNotFoundException);
	}

	@Test
	public void withLicenseFileWithoutTheFeatureTheRuntimeDoesNotStart() throws Throwable {
		// FileUtils creates the missing parent folders. Three bytes are enough for the file to be
		// read, so the failure moves on to the feature lookup and becomes NotLicensedError.
		FileUtils.writeByteArrayToFile(licenseFile, new byte[] { 1, 2, 3 });
		NotLicensedError error = (NotLicensedError) refusal();
		assertTrue(error.getCause() instanceof NotPurchasedException);
	}
}
