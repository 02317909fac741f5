/*
 * Wraps another manager and forwards every call unchanged. A subclass overrides start or stop and
 * calls super to keep the wrapped step.
 */
package com.eldatix.ez.testapp.runtime.impl;

/**
 * A Lifecycle Manager that passes start, stop and the managed object through to the
 * {@link LMManager} it wraps. Subclasses add their own step around the delegate's.
 *
 * @param <T> the object that the wrapped LM provides access to
 */
public class DelegatingLMManager<T> implements LMManager<T> {

	/**
	 * Protected so subclasses can reach the wrapped manager directly; final so it is never swapped
	 * after construction.
	 */
	protected final LMManager<T> delegate;

	public DelegatingLMManager(LMManager<T> delegate) {
		this.delegate = delegate;
	}

	@Override
	public void start() throws Exception {
		delegate.start();
	}

	@Override
	public void stop() throws Exception {
		delegate.stop();
	}

	@Override
	public T getManagedObject() {
		return delegate.getManagedObject();
	}
}
