package com.eldatix.ez.testapp.runtime.impl;

/**
 * A generic contract of manager of a Lifecycle object. They can be composed so they
 * present more complex type of Lifecycle "managers".
 * 
 * The manager is typically responsible for activities like starting some component, connecting
 * to it, disconnecting, stopping etc. It is usually also return an object which represents the complex 
 * of all those aspects (the manager can be thought of like a "session").
 * 
 *
 * @param <T> the object that this LM provides access to
 */
public interface LMManager<T> {

	/**
	 * Delegating managers do their own step first and then call the delegate, so the outermost
	 * wrapper always acts first.
	 */
	void start() throws Exception;
	
	void stop() throws Exception;
	
	/**
	 * May be null until start() has succeeded.
	 */
	T getManagedObject();
}
