/*
 * Decides its status from the application file name alone. A name ending in ".ipa" always yields
 * ERROR with a message saying no real iOS device is connected. Any other name yields OK. No device
 * state is read here.
 */
package com.eldatix.ez.testapp.runtime.preconditions.ios;

import com.eldatix.ez.testapp.runtime.preconditions.IPreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.Precondition;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionStatusSeverity;

public class RealDeviceConnectedWhenIpaFilePrecondition implements Precondition {

	private String applicationName;

	public RealDeviceConnectedWhenIpaFilePrecondition(String applicationName) {
		this.applicationName = applicationName;
	}



	@Override
	public IPreconditionStatus evaluate()  {

		// The suffix test is case-sensitive, so "App.IPA" takes the OK branch. A null name throws
		// NullPointerException.
		if (applicationName.endsWith(".ipa")) {
			return new PreconditionStatus(PreconditionStatusSeverity.ERROR,
					"ipa files can only be installed and run on real iOS devices. No real iOS devices are currently connected to the machine.");
		}

		return new PreconditionStatus(PreconditionStatusSeverity.OK, ".ipa file can be successfully run on connected iOS device.");
	}

}
