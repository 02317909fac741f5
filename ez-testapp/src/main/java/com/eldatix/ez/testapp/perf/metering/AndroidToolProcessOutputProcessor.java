package com.eldatix.ez.testapp.perf.metering;

import com.eldatix.ez.testapp.perf.measurements.AbstractMeasurement;
import com.eldatix.ez.testapp.perf.tools.parsers.IAndroidToolOutputParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A common class for processing input from an output stream of a process of
 * executing a particular Android tool.<br>
 * <br>
 * It instantiates objects of T (a dervative of {@link AbstractMeasurement})
 * using the specified {@link IAndroidToolOutputParser}.<br>
 * <br>
 * <i>Note:</i> This class is not thread-safe.
 */
class AndroidToolProcessOutputProcessor<T extends AbstractMeasurement> {

	/**
	 * Reads the whole stream but never closes it; whoever created the reader closes it.
	 */
	private static final Logger logger = Logger
			.getLogger(AndroidToolProcessOutputProcessor.class.getName());

	private BufferedReader androidToolOutputReader;
	private IAndroidToolOutputParser<T> androidToolOutputParser;

	public AndroidToolProcessOutputProcessor(BufferedReader androidToolOutputReader,
			IAndroidToolOutputParser<T> androidToolOutputHandler) {
		this.androidToolOutputReader = androidToolOutputReader;
		this.androidToolOutputParser = androidToolOutputHandler;
	}

	/**
	 * Reads until end of stream, so it blocks until the tool closes its output. Lines the parser
	 * maps to null are dropped, and empty output yields an empty list.
	 */
	public List<T> processOutput() throws IOException {
		List<T> measurements = new ArrayList<>();
		String line = null;
		while ((line = androidToolOutputReader.readLine()) != null) {
			logLineHandling("About to parse measurement [%s]", line);
			T measurement = androidToolOutputParser.parseLine(line);
			if (measurement != null) {
				measurements.add(measurement);
			}
			logLineHandling("Measurement [%s] is parsed.", line);
		}
		return measurements;
	}

	private void logLineHandling(String msgPattern, String line) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest(String.format(msgPattern, line));
		}
	}

}
