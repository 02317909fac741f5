/*
 * Its message is the numbered list of failing precondition messages; the full status is kept for
 * callers that need the individual children.
 */
package com.eldatix.ez.testapp.runtime.preconditions;

public class PreconditionsViolatedException extends Exception {

	private static final long serialVersionUID = -6064015089973923355L;

	private final PreconditionMultiStatus status;

	public PreconditionsViolatedException(PreconditionMultiStatus preconditionsEvaluationStatus) {
		super(preconditionsEvaluationStatus.getMessage());
		this.status = preconditionsEvaluationStatus;
	}

	public PreconditionMultiStatus getStatus() {
		return status;
	}

}
