/*
 * Measures CPU load by running top once through adb, optionally on one device chosen by udid. The
 * output is parsed into CPULoadMeasurement objects by CPULoadOutputParser and stored through the
 * context's CPU load delegate. Running, error handling and persistence are inherited; this class
 * supplies only the name, commands, parser and delegate.
 */
package com.eldatix.ez.testapp.perf.metering;

import com.eldatix.ez.testapp.cfg.CapabilitiesHelper;
import com.eldatix.ez.testapp.perf.ITestExecutionContext;
import com.eldatix.ez.testapp.perf.measurements.CPULoadMeasurement;
import com.eldatix.ez.testapp.perf.persistence.jdbc.delegates.IMeasurementDelegate;
import com.eldatix.ez.testapp.perf.tools.parsers.CPULoadOutputParser;

import java.io.BufferedReader;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

public class CPULoadMetering extends AbstractMetering<CPULoadMeasurement> {

	/**
	 * GMT has zero offset and no daylight saving, so timestamps do not depend on the JVM default
	 * zone.
	 */
	private static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("GMT");

	/**
	 * 
	 * @param context
	 *            the context object containing the information about the test's
	 *            execution and its environment.
	 */
	public CPULoadMetering(ITestExecutionContext context, ExecutorService executor) {
		super(context, executor);
	}

	@Override
	protected String getName() {
		return "CPU Load";
	}

	@Override
	protected AndroidToolProcessOutputProcessor<CPULoadMeasurement> getAndroidToolProcessOutputProcessor(
			BufferedReader reader) {
		// A new parser is built for each task with the test context and the current time, taken
		// here after the top process has started.
		return new AndroidToolProcessOutputProcessor<>(reader, new CPULoadOutputParser(
				getContext(), getNow()));
	}

	private Calendar getNow() {
		return Calendar.getInstance(UTC_TIME_ZONE);
	}

	@Override
	protected String[] getAndroidToolCommandAsArray() {
		// -n 1 makes top print a single snapshot and exit, so the output stream ends and
		// processOutput returns.
		return new String[] { getAdbPath(), "shell", "top", "-n", "1" };
	}

	@Override
	protected String[] getAndroidToolDeviceCommandAsArray(
			CapabilitiesHelper capaHelper) {
		// For example, udid ABC123 gives [adb path, -s, ABC123, shell, top, -n, 1].
		return new String[] { getAdbPath(), "-s", capaHelper.getAsString("udid"),
				"shell", "top", "-n", "1" };
	}

	@Override
	protected IMeasurementDelegate<CPULoadMeasurement> getMeasurementsDelegateProvider() {
		// A delegate is created for each task by the context's delegate provider.
		return getContext().getMeasurementsDelegateProvider()
				.createCpuLoadMeasurementsDelegate();
	}

}
