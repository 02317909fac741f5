/*
 * Checks the preconditions the runtime evaluates before it starts. The tests cover the errors a
 * missing AVD or a missing or duplicated simulator produce next to the license error, and show
 * that passing preconditions let the session start. Device lists come from text files written
 * through StandIns.data and removed by @After. violations() turns the refusal into a sorted list
 * of error class names and checks that the message numbers exactly those errors.
 */
package com.eldatix.ez.testapp.runtime.preconditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.openqa.selenium.remote.RemoteWebDriver;

import com.eldatix.ez.testapp.StandIns;
import com.eldatix.ez.testapp.cfg.AbstractCapabilitiesBuilder;
import com.eldatix.ez.testapp.cfg.android.AndroidCapabilitiesBuilder;
import com.eldatix.ez.testapp.cfg.ios.IOSCapabilitiesBuilder;
import com.eldatix.ez.testapp.licensing.EldaTixLicenses;
import com.eldatix.ez.testapp.runtime.EldaTixRuntimeManagerBuilder;
import com.eldatix.ez.testapp.runtime.RootLoggerConfiguration;
import com.eldatix.ez.testapp.runtime.impl.LMManager;
import com.eldatix.ez.testapp.runtime.preconditions.ios.SimulatorDeviceAvailablePrecondition;
import com.eldatix.ez.testapp.runtime.process.EldaTixBackendStateListener;

public class PreconditionsEvaluatingLMManagerTest {

	@After
	public void removeData() {
		// Both files are deleted even when a test wrote only one, and a missing file is simply not
		// deleted.
		StandIns.data("avds.txt").delete();
		StandIns.data("simulators.txt").delete();
	}

	private static void write(String file, String text) throws Exception {
		FileWriter writer = new FileWriter(StandIns.data(file));
		writer.write(text);
		writer.close();
	}

	/**
	 * No backend listeners are given. The preconditions passed here are what start() evaluates.
	 */
	private static LMManager<RemoteWebDriver> runtime(AbstractCapabilitiesBuilder<?> caps, PreconditionsProvider preconditions) {
		return new EldaTixRuntimeManagerBuilder(caps, new ArrayList<EldaTixBackendStateListener>())
				.withRootLoggerConfigurator(RootLoggerConfiguration.getInstance()).withPreconditions(preconditions).create();
	}

	/** The errors the runtime's start reports, by class, in the order of the message. */
	private static String violations(AbstractCapabilitiesBuilder<?> caps) throws Exception {
		try {
			// The factory builds the default set for this license and the capabilities. With no
			// license file written, LicenseReadError is always among the errors.
			runtime(caps, new PreconditionsProviderFactory(EldaTixLicenses.UI_TEST_AUTOMATION_START_1_0, caps.getCapabilities())
					.createPreconditionsProvider()).start();
			// fail throws, so the return that follows exists only to satisfy the compiler.
			fail();
			return null;
		} catch (PreconditionsViolatedException e) {
			Set<String> errors = new HashSet<String>();
			for (IPreconditionStatus status : e.getStatus().getChildren()) {
				// Only ERROR children count; warnings and other severities are left out of the
				// result and the count.
				if (status.getSeverity() == PreconditionStatusSeverity.ERROR) {
					// Each error is listed in the message as a numbered item that ends with ") "
					// before its text.
					assertTrue(e.getMessage(), e.getMessage().contains(") " + status.getMessage()));
					errors.add(status.getClass().getSimpleName());
				}
			}
			// Splitting "x: 1) A 2) B" on digit-paren-space gives 3 parts, so 2 items. That must
			// equal the number of distinct error classes, so two errors of one class would fail
			// the check.
			assertEquals(e.getMessage().split("\\d\\) ").length - 1, errors.size());
			// A TreeSet sorts the names, so the unordered HashSet gives a stable string such as
			// "[LicenseReadError, NoAvdsAvailableError]".
			return new java.util.TreeSet<String>(errors).toString();
		}
	}

	@Test
	public void anEmulatorWithoutAvdsIsReportedWithTheLicence() throws Exception {
		// Only the header line is written, with no AVD under it, which gives NoAvdsAvailableError.
		write("avds.txt", "Available Android Virtual Devices:\n");
		assertEquals("[LicenseReadError, NoAvdsAvailableError]",
				violations(AndroidCapabilitiesBuilder.createEmulatorBuilder(StandIns.app("demo.apk"))));
	}

	@Test
	public void aMissingOrDuplicateSimulatorIsReported() throws Exception {
		// A list with only an iPhone 5 on iOS 8.1 gives NoSimulatorAvailableError for the default
		// iPhone capabilities.
		write("simulators.txt", "-- iOS 8.1 --\n    iPhone 5 (1A2B3C4D-1111-2222-3333-444455556666) (Shutdown)\n");
		assertEquals("[LicenseReadError, NoSimulatorAvailableError]", violations(IOSCapabilitiesBuilder.createIPhoneCapabilitiesBuilder()));
		// Two iPhone 6 entries with different ids under the same iOS give DuplicateSimulatorsError
		// instead. One being Shutdown and the other Booted does not stop them counting twice.
		write("simulators.txt", "-- iOS 8.1 --\n    iPhone 6 (1A2B3C4D-1111-2222-3333-444455556666) (Shutdown)\n"
				+ "    iPhone 6 (5E6F7A8B-1111-2222-3333-444455556666) (Booted)\n");
		assertEquals("[DuplicateSimulatorsError, LicenseReadError]", violations(IOSCapabilitiesBuilder.createIPhoneCapabilitiesBuilder()));
	}

	@Test
	public void passingPreconditionsLetTheRuntimeStart() throws Exception {
		write("simulators.txt", "-- iOS 8.1 --\n    iPhone 6 (5E6F7A8B-1111-2222-3333-444455556666) (Shutdown)\n"
				+ "-- iOS 10.3 --\n    iPhone 7 (1A2B3C4D-1111-2222-3333-444455556666) (Shutdown)\n");
		final IOSCapabilitiesBuilder caps = IOSCapabilitiesBuilder.createIPhoneCapabilitiesBuilder().setLocalApp(StandIns.app("demo.ipa"));
		// This provider replaces the default set, so no license check runs and the missing license
		// file does not refuse the start.
		LMManager<RemoteWebDriver> runtime = runtime(caps, new PreconditionsProvider() {
			@Override
			public Set<Precondition> getPreconditions() {
				Set<Precondition> preconditions = new HashSet<Precondition>();
				// Each precondition matches one listed simulator by iOS version and device name,
				// so both pass.
				preconditions.add(new SimulatorDeviceAvailablePrecondition("8.1", "iPhone 6"));
				preconditions.add(new SimulatorDeviceAvailablePrecondition("10.3", "iPhone 7"));
				return preconditions;
			}
		});
		runtime.start();
		// The started session reports "iPhone 6" as its device name.
		assertEquals("iPhone 6", runtime.getManagedObject().getCapabilities().getCapability("deviceName"));
		runtime.stop();
	}
}
