/*
 * Measures per-process memory by running procrank through adb, optionally on one device chosen by
 * udid. Its output is parsed into MemoryAllocationMeasurement objects by
 * MemoryAllocationOutputParser and stored through the context's memory allocation delegate.
 * Everything else, including process handling and error logging, comes from AbstractMetering.
 */
package com.eldatix.ez.testapp.perf.metering;

import com.eldatix.ez.testapp.cfg.CapabilitiesHelper;
import com.eldatix.ez.testapp.perf.ITestExecutionContext;
import com.eldatix.ez.testapp.perf.measurements.MemoryAllocationMeasurement;
import com.eldatix.ez.testapp.perf.persistence.jdbc.delegates.IMeasurementDelegate;
import com.eldatix.ez.testapp.perf.tools.parsers.MemoryAllocationOutputParser;

import java.io.BufferedReader;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

public class MemoryAllocationMetering extends
		AbstractMetering<MemoryAllocationMeasurement> {

	/**
	 * GMT has zero offset and no daylight saving, so the timestamp given to the parser does not
	 * depend on the JVM default zone.
	 */
	private static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("GMT");

	/**
	 * 
	 * @param context
	 *            the context object containing the information about the test's
	 *            execution and its environment.
	 */
	public MemoryAllocationMetering(ITestExecutionContext context, ExecutorService executor) {
		super(context, executor);
	}

	@Override
	public String getName() {
		// Unlike the protected base declaration, this override is public; the name appears in log
		// messages.
		return "Memory Allocation";
	}

	@Override
	protected String[] getAndroidToolCommandAsArray() {
		return new String[] { getAdbPath(), "shell", "procrank" };
	}

	@Override
	protected String[] getAndroidToolDeviceCommandAsArray(
			CapabilitiesHelper capaHelper) {
		// For example, udid ABC123 gives [adb path, -s, ABC123, shell, procrank].
		return new String[] { getAdbPath(), "-s", capaHelper.getAsString("udid"),
				"shell", "procrank" };
	}

	@Override
	protected AndroidToolProcessOutputProcessor<MemoryAllocationMeasurement> getAndroidToolProcessOutputProcessor(
			BufferedReader reader) {
		// A new parser is built for each task with the test context and the time taken here, after
		// procrank has started.
		return new AndroidToolProcessOutputProcessor<>(reader,
				new MemoryAllocationOutputParser(getContext(), getNow()));
	}

	private Calendar getNow() {
		return Calendar.getInstance(UTC_TIME_ZONE);
	}

	@Override
	protected IMeasurementDelegate<MemoryAllocationMeasurement> getMeasurementsDelegateProvider() {
		// A delegate is created for each task by the context's delegate provider.
		return getContext().getMeasurementsDelegateProvider()
				.createMemoryAllocationDelegate();
	}

}
