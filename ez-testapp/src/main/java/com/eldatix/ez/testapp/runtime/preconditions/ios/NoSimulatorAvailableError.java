/*
 * ERROR-severity status stating that no simulator exists with the requested name and iOS version.
 * It keeps both values for its message and exposes them to callers through the getters.
 */
package com.eldatix.ez.testapp.runtime.preconditions.ios;

import com.eldatix.ez.testapp.runtime.preconditions.IPreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionStatusSeverity;

public class NoSimulatorAvailableError implements IPreconditionStatus {

	private final String targetIOSVersion;
	private final String targetDeviceName;


	public NoSimulatorAvailableError(String targetIOSVersion, String targetDeviceName) {
		this.targetIOSVersion = targetIOSVersion;
		this.targetDeviceName = targetDeviceName;
	}

	@Override
	public String getMessage() {
		// The format arguments are name then version, the reverse of the constructor's
		// version-then-name order.
		return String.format("IOS simulator with name='%s' and iOSVersion='%s' not available. Please create it using the XCode Devices Manager",targetDeviceName,targetIOSVersion);		
	}

	@Override
	public PreconditionStatusSeverity getSeverity() {
		return PreconditionStatusSeverity.ERROR;
	}
	
	public String getRequiredIOSVersion() {
		return targetIOSVersion;
	}
	
	public String getRequiredDeviceName() {
		return targetDeviceName;
	}

}
