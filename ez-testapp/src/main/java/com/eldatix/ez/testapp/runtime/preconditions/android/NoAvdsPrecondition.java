/*
 * Reports NoAvdsAvailableError when the AVD list is empty and an OK status otherwise, so any
 * single AVD satisfies it.
 */
package com.eldatix.ez.testapp.runtime.preconditions.android;

import com.eldatix.ez.testapp.cfg.android.AvdDescriptor;
import com.eldatix.ez.testapp.runtime.preconditions.IPreconditionStatus;

import java.util.Collection;

public class NoAvdsPrecondition extends EmulatorPrecondition {

	protected IPreconditionStatus doEvaluate(Collection<AvdDescriptor> emulators) {
		if (emulators.size() == 0) {
			return new NoAvdsAvailableError();
		}
		else {
			return okStatus();
		}
	}

}
