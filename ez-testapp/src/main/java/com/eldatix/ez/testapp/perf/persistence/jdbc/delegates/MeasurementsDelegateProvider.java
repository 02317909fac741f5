/*
 * Factory for the measurement delegates. The CPU load and memory delegate classes are
 * package-private, so code outside this package can get them only through these methods. Each call
 * returns a new instance.
 */
package com.eldatix.ez.testapp.perf.persistence.jdbc.delegates;

import com.eldatix.ez.testapp.perf.measurements.CPULoadMeasurement;
import com.eldatix.ez.testapp.perf.measurements.MemoryAllocationMeasurement;
import com.eldatix.ez.testapp.perf.measurements.UserActionMeasurement;

public class MeasurementsDelegateProvider {

	public IMeasurementDelegate<CPULoadMeasurement> createCpuLoadMeasurementsDelegate() {
		return new CPULoadMeasurementsDelegate();
	}
	
	public IMeasurementDelegate<MemoryAllocationMeasurement> createMemoryAllocationDelegate() {
		return new MemoryAllocationMeasurementDelegate();
	}
	
	public IMeasurementDelegate<UserActionMeasurement> createUserActionDurationDelagate() {
		return new UserActionDurationMeasurementDelegate();
	}
	
}
