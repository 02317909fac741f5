/*
 * A single check, evaluated before start, that reports its outcome as a status.
 */
package com.eldatix.ez.testapp.runtime.preconditions;

public interface Precondition {

	IPreconditionStatus evaluate();
	
}
