/*
 * Records the timing of one user action, plus a free-text description and a type label, on top of
 * the session and test identity.
 */
package com.eldatix.ez.testapp.perf.measurements;

/**
 * The duration of one user action (a page-object action or a gesture), from its start to its end
 * in milliseconds.
 */
public class UserActionMeasurement extends AbstractMeasurement {

	/**
	 * Primitive longs default to 0, so an unset start or end reads as 0. A duration end - start is
	 * only meaningful once both are set: start 1000 and end 1250 give 250 ms.
	 */
	private long start;
	private long end;
	private String userActionDescription;
	private String userActionType;

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public String getUserActionDescription() {
		return userActionDescription;
	}

	public void setUserActionDescription(String userActionDescription) {
		this.userActionDescription = userActionDescription;
	}

	public String getUserActionType() {
		return userActionType;
	}

	public void setUserActionType(String userActionType) {
		this.userActionType = userActionType;
	}

}
