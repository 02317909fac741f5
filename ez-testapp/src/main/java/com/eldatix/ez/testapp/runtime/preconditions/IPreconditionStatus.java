package com.eldatix.ez.testapp.runtime.preconditions;

/**
 * Result of one check, made of a message and a severity. Several results can be combined in
 * PreconditionMultiStatus.
 */
public interface IPreconditionStatus {

	/**
	 * Retrieves the value of the message property 
	 * @return The value of the message property
	 */
	String getMessage();

	/**
	 * Retrieves the value of the severity property 
	 * @return What severity does the status depict
	 */
	PreconditionStatusSeverity getSeverity();

}
