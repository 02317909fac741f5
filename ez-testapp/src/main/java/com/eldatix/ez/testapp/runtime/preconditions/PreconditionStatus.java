/*
 * An immutable value pairing a severity with a message, returned by any check that needs no logic
 * of its own.
 */
package com.eldatix.ez.testapp.runtime.preconditions;

/**
 * The plain result of one check: a severity and a message.
 */
public class PreconditionStatus implements IPreconditionStatus {

	/**
	 * Both fields are final and assigned only in the constructor, so a status never changes;
	 * neither one is checked for null.
	 */
	private final PreconditionStatusSeverity severity;

	private final String message;

	public PreconditionStatus(PreconditionStatusSeverity severity, String message) {
		this.severity = severity;
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public PreconditionStatusSeverity getSeverity() {
		return severity;
	}
}
