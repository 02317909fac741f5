/*
 * Template for simulator checks. evaluate() runs "xcrun simctl list devices", parses the output
 * with SimctlOutputParser, and keeps the devices whose name and iOS version equal the targets
 * exactly. It then passes that list to the subclass's doEvaluate. Each call to evaluate() launches
 * a new process, so the two simulator checks list devices separately.
 */
package com.eldatix.ez.testapp.runtime.preconditions.ios;

import com.eldatix.ez.testapp.runtime.preconditions.IPreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.Precondition;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionStatusSeverity;
import com.eldatix.ez.testapp.runtime.preconditions.ios.SimctlOutputParser.SimulatorDeviceInfo;
import com.eldatix.ez.testapp.runtime.process.ProcessExecutor;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.io.IOUtils;

abstract class SimulatorPrecondition implements Precondition {

	protected final String targetIOSVersion;
	protected final String targetDeviceName;

	public SimulatorPrecondition(String targetIOSVersion, String targetDeviceName) {
		this.targetIOSVersion = targetIOSVersion;
		this.targetDeviceName = targetDeviceName;
	}

	public IPreconditionStatus evaluate() {
		Collection<SimulatorDeviceInfo> simulators = listSimulatorDevices();
		Collection<SimulatorDeviceInfo> matchingSimulators = findMatchingSimulators(simulators);
		return doEvaluate(matchingSimulators);
	}

	protected abstract IPreconditionStatus doEvaluate(Collection<SimulatorDeviceInfo> matchingSimulators);

	final Collection<SimulatorDeviceInfo> findMatchingSimulators(Collection<SimulatorDeviceInfo> simulators) {
		Collection<SimulatorDeviceInfo> result = new LinkedList<SimctlOutputParser.SimulatorDeviceInfo>();
		for (SimulatorDeviceInfo info : simulators) {
			// Both comparisons are exact, case-sensitive text matches: platformVersion "9.3"
			// matches the header "-- iOS 9.3 --", but "9.3.0" does not. A null target name or
			// version throws NullPointerException.
			if (targetDeviceName.equals(info.getDeviceName()) && targetIOSVersion.equals(info.getIosVersion())) {
				result.add(info);
			}
		}
		return result;
	}

	Collection<SimulatorDeviceInfo> listSimulatorDevices() {
		try {
			Process xcrunProcess = new ProcessExecutor().syncExecOsProcess(Arrays.asList("xcrun", "simctl", "list", "devices"));		
			// Only standard output is read, and IOUtils decodes it with the platform's default
			// charset.
			String processOutput = IOUtils.toString(xcrunProcess.getInputStream());
			return new SimctlOutputParser().parseSimulatorDevices(processOutput);
		} catch (IOException e) {
			// A failure to run or read the process reaches callers of evaluate() as an unchecked
			// exception instead of a status.
			throw new RuntimeException("Could not list available simulators",e);
		}
	}

	protected IPreconditionStatus okStatus() {
		// The passing status carries a null message.
		return new PreconditionStatus(PreconditionStatusSeverity.OK, null);
	}

}
