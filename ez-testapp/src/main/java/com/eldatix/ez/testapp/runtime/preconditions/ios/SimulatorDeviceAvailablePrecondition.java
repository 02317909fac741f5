/*
 * Fails the simulator check when no simulator matches the target name and iOS version. One or more
 * matches pass, and duplicates are judged separately by NoDuplicateSimulatorsPrecondition.
 */
package com.eldatix.ez.testapp.runtime.preconditions.ios;

import com.eldatix.ez.testapp.runtime.preconditions.IPreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.ios.SimctlOutputParser.SimulatorDeviceInfo;

import java.util.Collection;

public class SimulatorDeviceAvailablePrecondition extends SimulatorPrecondition {

	public SimulatorDeviceAvailablePrecondition(String targetIOSVersion, String targetDeviceName) {
		super(targetIOSVersion,targetDeviceName);
	}

	
	protected IPreconditionStatus doEvaluate(Collection<SimulatorDeviceInfo> matchingSimulators) {
		// An empty match list yields a NoSimulatorAvailableError built from the inherited target
		// fields.
		if (matchingSimulators.size() == 0) {
			return new NoSimulatorAvailableError(targetIOSVersion,targetDeviceName);
		}	
		return okStatus();
	}
}
