/*
 * Base for every measurement type, with mutable bean fields filled by setters. Nothing is required
 * at construction, so any field may still be null when read.
 */
package com.eldatix.ez.testapp.perf.measurements;

/**
 * What every measurement records: the test execution session it belongs to and the test class and
 * method that ran while it was taken.
 */
public abstract class AbstractMeasurement {

	/**
	 * Boxed Long, so a measurement not yet tied to a session reads null rather than 0.
	 */
	private Long sessionId;
	private String className;
	private String methodName;

	public Long getSessionId() {
		return sessionId;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

}
