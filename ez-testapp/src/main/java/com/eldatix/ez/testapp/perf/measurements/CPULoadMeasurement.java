package com.eldatix.ez.testapp.perf.measurements;

/**
 * A simple class encapsulating a single CPU load measurement.
 * <p>
 */
public class CPULoadMeasurement extends OSProcessMeasurement {

	/**
	 * Holds whatever value the parser sets; no range or unit is enforced here, and 0 is the
	 * default until set.
	 */
	private float cpuLoad;
	/**
	 * Defaults to 0 when the parsed output never sets it.
	 */
	private int numberOfThreads;

	public float getCPULoad() {
		return cpuLoad;
	}

	/**
	 * @param cpuLoad
	 *            the cpuLoad to set
	 */
	public void setCpuLoad(float cpuLoad) {
		this.cpuLoad = cpuLoad;
	}

	/**
	 * @return the numberOfThreads
	 */
	public int getNumberOfThreads() {
		return numberOfThreads;
	}

	/**
	 * @param numberOfThreads
	 *            the numberOfThreads to set
	 */
	public void setNumberOfThreads(int numberOfThreads) {
		this.numberOfThreads = numberOfThreads;
	}

}
