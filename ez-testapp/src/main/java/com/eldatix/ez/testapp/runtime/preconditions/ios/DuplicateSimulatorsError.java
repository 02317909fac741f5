/*
 * Reports, with ERROR severity, a group of simulators that share one device name and iOS version.
 * The message takes the name and version from the first entry and the count from the collection's
 * size.
 */
package com.eldatix.ez.testapp.runtime.preconditions.ios;

import com.eldatix.ez.testapp.runtime.preconditions.IPreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionStatusSeverity;
import com.eldatix.ez.testapp.runtime.preconditions.ios.SimctlOutputParser.SimulatorDeviceInfo;

import java.util.Collection;

public class DuplicateSimulatorsError implements IPreconditionStatus {

	private Collection<SimulatorDeviceInfo> duplicateSimulators;

	public DuplicateSimulatorsError(Collection<SimulatorDeviceInfo> duplicateSimulators) {
		this.duplicateSimulators = duplicateSimulators;
	}

	@Override
	public String getMessage() {
		// Only the first entry is read, because the matching filter in SimulatorPrecondition gives
		// every entry the same name and version. An empty collection makes next() throw
		// NoSuchElementException.
		SimulatorDeviceInfo sim = duplicateSimulators.iterator().next();
		return String
				.format("%s duplicate simulators found with name='%s' and iOSversion='%s'. Execution cannot continue until this duplication is resolved, e.g. using XCode devices manager",
						duplicateSimulators.size(),sim.getDeviceName(),sim.getIosVersion());
	}

	@Override
	public PreconditionStatusSeverity getSeverity() {
		return PreconditionStatusSeverity.ERROR;
	}
	
	public Collection<SimulatorDeviceInfo> getDuplicateSimulators() {
		return duplicateSimulators;
	}

}
