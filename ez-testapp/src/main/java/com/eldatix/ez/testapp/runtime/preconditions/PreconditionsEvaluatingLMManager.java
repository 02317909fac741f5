/*
 * Wraps another LMManager and checks every precondition before delegating start. If the combined
 * status is ERROR, start throws PreconditionsViolatedException and the delegate's start is never
 * reached.
 */
package com.eldatix.ez.testapp.runtime.preconditions;

import com.eldatix.ez.testapp.runtime.impl.DelegatingLMManager;
import com.eldatix.ez.testapp.runtime.impl.LMManager;

import java.util.LinkedList;
import java.util.List;

public class PreconditionsEvaluatingLMManager<T> extends DelegatingLMManager<T> {

	private final PreconditionsProvider preconditionsProvider;

	public PreconditionsEvaluatingLMManager(LMManager<T> delegate, PreconditionsProvider preconditionsProvider) {
		super(delegate);
		this.preconditionsProvider = preconditionsProvider;
	}

	@Override
	public void start() throws Exception {
		PreconditionMultiStatus preconditionsEvaluationStatus = evaluatePreconditions();
		if (preconditionsEvaluationStatus.getSeverity() == PreconditionStatusSeverity.ERROR) {
			throw new PreconditionsViolatedException(preconditionsEvaluationStatus);
		}
		super.start();
	}
	/**
	 * The provider is asked again on each call, and each precondition is evaluated once; a runtime
	 * exception from evaluate escapes start directly, without being wrapped.
	 */
	private PreconditionMultiStatus evaluatePreconditions() {
		List<IPreconditionStatus> statuses = new LinkedList<IPreconditionStatus>();
		for (Precondition c : preconditionsProvider.getPreconditions()) {
			IPreconditionStatus status = c.evaluate();
			statuses.add(status);
		}
		
		return new PreconditionMultiStatus(statuses);
	}
}
