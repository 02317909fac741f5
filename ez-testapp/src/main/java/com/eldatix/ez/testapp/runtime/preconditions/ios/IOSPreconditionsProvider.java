/*
 * Builds the set of preconditions checked before an iOS run. It starts from the licence-based set
 * returned by the parent provider. When the capabilities do not describe a real device, it adds a
 * duplicate-simulator check and a simulator-availability check, both keyed on the "deviceName" and
 * "platformVersion" capabilities.
 */
package com.eldatix.ez.testapp.runtime.preconditions.ios;

import com.eldatix.ez.testapp.cfg.CapabilitiesHelper;
import com.eldatix.ez.testapp.environment.TestAppEnvironment;
import com.eldatix.ez.testapp.licensing.EldaTixLicenses;
import com.eldatix.ez.testapp.runtime.preconditions.LicensedPreconditionsProvider;
import com.eldatix.ez.testapp.runtime.preconditions.Precondition;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionsProvider;

import java.util.Set;

import org.openqa.selenium.Capabilities;

public class IOSPreconditionsProvider extends LicensedPreconditionsProvider implements PreconditionsProvider {

	private final Capabilities capabilities;

	public IOSPreconditionsProvider(EldaTixLicenses license, Capabilities capabilities) {
		super(license);
		this.capabilities = capabilities;
	}

	public Set<Precondition> getPreconditions() {
		CapabilitiesHelper capsHelper = new CapabilitiesHelper(capabilities);
		// The parent's set is extended in place, so it must accept add().
		Set<Precondition> result = super.getPreconditions();

		if (isRunningOnSimulator()) {
			String targetDeviceName = capsHelper.getAsString("deviceName");
			String targetIOSVersion = capsHelper.getAsString("platformVersion");
			// Both checks take the version first and the name second, and they receive identical
			// targets.
			result.add(new NoDuplicateSimulatorsPrecondition(targetIOSVersion, targetDeviceName));
			result.add(new SimulatorDeviceAvailablePrecondition(targetIOSVersion, targetDeviceName));			
		}

		return result;
	}

	private boolean isRunningOnSimulator() {
		// Any target that TestAppEnvironment does not report as a real device is treated as a
		// simulator.
		return !new TestAppEnvironment(capabilities).isRunningOnRealDevice();
	}
}
