/*
 * Fails the simulator check when more than one simulator matches the target name and iOS version.
 * Zero or one match passes; the zero case is covered by SimulatorDeviceAvailablePrecondition.
 */
package com.eldatix.ez.testapp.runtime.preconditions.ios;

import com.eldatix.ez.testapp.runtime.preconditions.IPreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.ios.SimctlOutputParser.SimulatorDeviceInfo;

import java.util.Collection;

public class NoDuplicateSimulatorsPrecondition extends SimulatorPrecondition {

	public NoDuplicateSimulatorsPrecondition(String targetIOSVersion, String targetDeviceName) {
		super(targetIOSVersion,targetDeviceName);
	}

	@Override
	protected IPreconditionStatus doEvaluate(Collection<SimulatorDeviceInfo> matchingSimulators) {
		// Two or more matches, e.g. two "iPhone 6" entries under iOS 9.3, give an error that
		// carries all of them.
		if (matchingSimulators.size() > 1) {
			return new DuplicateSimulatorsError(matchingSimulators);
		}
		return okStatus();
	}

}
