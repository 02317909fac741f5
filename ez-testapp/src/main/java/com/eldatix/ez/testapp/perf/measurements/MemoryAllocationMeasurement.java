/*
 * Plain holder for one memory sample of an OS process, adding a unique and a proportional set size
 * to the inherited measurement data.
 */
package com.eldatix.ez.testapp.perf.measurements;

public class MemoryAllocationMeasurement extends OSProcessMeasurement {

	private int uniqueSetSize;
	private int proportionalSetSize;

	public void setUniqueSetSize(int uniqueSetSize) {
		this.uniqueSetSize = uniqueSetSize;
	}

	public int getUniqueSetSize() {
		return uniqueSetSize;
	}

	public void setProportionalSetSize(int proportionalSetSize) {
		this.proportionalSetSize = proportionalSetSize;
	}

	public int getProportionalSetSize() {
		return proportionalSetSize;
	}

}
