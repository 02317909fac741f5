/*
 * Adds to the base fields the process identity and a sampling time. It stays abstract, so only
 * concrete subtypes are ever created.
 */
package com.eldatix.ez.testapp.perf.measurements;

import java.util.Calendar;

/**
 * A measurement of one process of the device: its pid and name, and when it was sampled.
 */
public abstract class OSProcessMeasurement extends AbstractMeasurement {

	/**
	 * Boxed, so null marks a pid that was never set.
	 */
	private Integer pid;
	private String processName;
	/**
	 * The setter stores the caller's Calendar object itself, and Calendar is mutable, so later
	 * changes to it show through here.
	 */
	private Calendar when;

	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public Calendar getWhen() {
		return when;
	}

	public void setWhen(Calendar when) {
		this.when = when;
	}

}
