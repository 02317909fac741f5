/*
 * Runs one measurement pass against an Android device. It builds an adb command and runs it as an
 * OS process on the executor passed in, then feeds the process output line by line to a
 * subclass-supplied processor. The parsed measurements are stored through the context's
 * persistence manager with a subclass-supplied delegate. run() only submits the work; starting the
 * process, parsing and storing happen later on an executor thread. Subclasses fix the measurement
 * type T and supply the name, both command variants, the processor and the delegate.
 */
package com.eldatix.ez.testapp.perf.metering;

import com.eldatix.ez.testapp.cfg.CapabilitiesHelper;
import com.eldatix.ez.testapp.perf.IMetering;
import com.eldatix.ez.testapp.perf.ITestExecutionContext;
import com.eldatix.ez.testapp.perf.measurements.AbstractMeasurement;
import com.eldatix.ez.testapp.perf.paths.AndroidToolPathProviderFactory;
import com.eldatix.ez.testapp.perf.persistence.jdbc.delegates.IMeasurementDelegate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractMetering<T extends AbstractMeasurement>
		implements IMetering {

	private static final Logger logger = Logger
			.getLogger(AbstractMetering.class.getName());

	private final ITestExecutionContext context;

	private final ExecutorService executor;

	public AbstractMetering(ITestExecutionContext context, ExecutorService executor) {
		this.context = context;
		this.executor = executor;
	}

	@Override
	public ITestExecutionContext getContext() {
		return this.context;
	}

	@Override
	public void run() {
		String meteringName = getMeteringName();
		String className = getContext().getClassName();
		String methodName = getContext().getMethodName();
		try {
			doMetering();
			if (logger.isLoggable(Level.FINEST))
				logger.finest(String.format(
						"Measuring %s for %s.%s is about to start...", meteringName,
						className, methodName));
		} catch (IOException e) {
			logError(meteringName, className, methodName, e);
		} catch (SQLException e) {
			logError(meteringName, className, methodName, e);
		} catch (Exception e) {
			logError(meteringName, className, methodName, e);
		}
	}

	private void logError(String meteringName, String className,
			String methodName, Exception e) {
		if (logger.isLoggable(Level.SEVERE)) {
			logger.log(
					Level.SEVERE,
					String.format(
							"Measuring %s for %s.%s failed. See logged exception for more details.",
							meteringName, className, methodName), e);
		}
	}

	/**
	 * Because the flag is cleared, a second call right after a true result returns false unless
	 * the thread is interrupted again.
	 */
	protected boolean isInterrupted() {
		// Thread.interrupted() call also resets the interrupted status
		// after being executed.
		return Thread.interrupted();
	}

	private void doMetering() throws SQLException, Exception {
		if (isInterrupted()) {
			// shutdownNow stops this executor for good and tries to interrupt its running tasks,
			// so every later run() using the same executor fails at submit and only logs.
			executor.shutdownNow();
		} else {
			// The returned Future is not kept, so failures inside call() are logged by the task.
			executor.submit(new Callable<Boolean>() {

				@Override
				public Boolean call() throws Exception {
					try {
						Process androidToolProcess = startAndroidToolProcess();
						BufferedReader reader = getAndroidToolProcessOutputReader(androidToolProcess);
						try {
							// This check comes after the process has started and the reader is
							// open. On interrupt the task returns true with nothing parsed or
							// stored, and the finally block still closes the reader.
							if (Thread.interrupted()) {
								return true;
							}
							AndroidToolProcessOutputProcessor<T> measurementsParser =
									getAndroidToolProcessOutputProcessor(reader);
							// processOutput reads until end of stream, so this blocks until the
							// adb process closes its standard output.
							List<T> processedOutput = measurementsParser
									.processOutput();
							// The whole list is stored in one call and may be empty if no line
							// produced a measurement.
							getContext().getPersistenceManager()
									.store(processedOutput,
											getMeasurementsDelegateProvider());
							return true;
						} finally {
							// Closing the reader also closes the process's standard output stream
							// it wraps.
							reader.close();
						}
					} catch (Exception e) {
						// Any failure, including the UnsupportedOperationException from getAdbPath
						// on an unsupported OS, is logged here and then rethrown, which only fails
						// the task's Future.
						logError(getMeteringName(), getContext().getClassName(), getContext().getMethodName(), e);
						throw e;
					}
				}
			});
		}
	}

	private BufferedReader getAndroidToolProcessOutputReader(
			Process androidToolProcess) {
		return new BufferedReader(new InputStreamReader(
				androidToolProcess.getInputStream(), Charset.defaultCharset()));
	}

	protected Process startAndroidToolProcess() throws IOException {
		// Each list element is passed as one argument with no shell parsing, e.g. [adb path,
		// shell, procrank].
		ProcessBuilder pb = new ProcessBuilder(getAndroidToolCommand());
		return pb.start();
	}

	protected List<String> getAndroidToolCommand() {
		CapabilitiesHelper capaHelper = createCapabilitiesHelper();
		// A set udid capability selects the device command, which targets that one device with -s;
		// otherwise the plain command is used.
		return Arrays.asList(capaHelper.isSet("udid") ?
				getAndroidToolDeviceCommandAsArray(capaHelper) : getAndroidToolCommandAsArray());
	}

	protected String getAdbPath() {
		// A new factory is consulted on every call, so ANDROID_HOME and the OS name are read
		// afresh each time a command is built.
		return new AndroidToolPathProviderFactory().createPathProvider().getAdbPath();
	}

	@Override
	public String getMeteringName() {
		return getName();
	}

	protected abstract String getName();

	protected abstract String[] getAndroidToolCommandAsArray();

	protected abstract String[] getAndroidToolDeviceCommandAsArray(CapabilitiesHelper capaHelper);

	protected abstract AndroidToolProcessOutputProcessor<T> getAndroidToolProcessOutputProcessor(
			BufferedReader reader);

	protected abstract IMeasurementDelegate<T> getMeasurementsDelegateProvider();

	protected CapabilitiesHelper createCapabilitiesHelper() {
		return new CapabilitiesHelper(getContext().getCapabilities());
	}
}
