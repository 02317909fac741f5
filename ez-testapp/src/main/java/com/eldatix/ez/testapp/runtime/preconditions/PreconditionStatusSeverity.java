/*
 * Declaration order is the severity ranking compared by PreconditionMultiStatus, so any new level
 * must be inserted in ascending order.
 */
package com.eldatix.ez.testapp.runtime.preconditions;

public enum PreconditionStatusSeverity {

	OK, ERROR;

}
