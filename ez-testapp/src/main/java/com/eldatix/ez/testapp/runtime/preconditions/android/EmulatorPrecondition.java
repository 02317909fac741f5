/*
 * Template for checks on the locally available Android virtual devices. evaluate lists the AVDs
 * through AvdFinder and passes that collection to the subclass's doEvaluate, which turns it into a
 * status.
 */
package com.eldatix.ez.testapp.runtime.preconditions.android;

import com.eldatix.ez.testapp.cfg.MissingEnvironmentVariableException;
import com.eldatix.ez.testapp.cfg.android.AvdDescriptor;
import com.eldatix.ez.testapp.cfg.android.AvdFinder;
import com.eldatix.ez.testapp.runtime.preconditions.IPreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.Precondition;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionStatus;
import com.eldatix.ez.testapp.runtime.preconditions.PreconditionStatusSeverity;

import java.io.IOException;
import java.util.Collection;

public abstract class EmulatorPrecondition implements Precondition {

	public EmulatorPrecondition() {
		super();
	}

	@Override
	public IPreconditionStatus evaluate() {
		Collection<AvdDescriptor> emulators = listEmulatorDevices();
		return doEvaluate(emulators);
	}

	protected abstract IPreconditionStatus doEvaluate(Collection<AvdDescriptor> emulators);

	/**
	 * A missing environment variable or an I/O failure becomes a RuntimeException instead of an
	 * ERROR status, so it bypasses PreconditionMultiStatus and propagates out of the manager's
	 * start.
	 */
	Collection<AvdDescriptor> listEmulatorDevices() {
		try {
			AvdFinder avdFinder = new AvdFinder();
			return avdFinder.getAvailableAvds();
		} catch (MissingEnvironmentVariableException e) {
			throw new RuntimeException("Could not list available emulators", e);
		} catch (IOException e) {
			throw new RuntimeException("Could not list available emulators", e);
		}
	}

	/**
	 * OK statuses carry a null message, which is fine because PreconditionMultiStatus never asks
	 * OK children for their message.
	 */
	protected IPreconditionStatus okStatus() {
		return new PreconditionStatus(PreconditionStatusSeverity.OK, null);
	}

}
