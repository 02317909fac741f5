package com.eldatix.ez.testapp.perf.tools.parsers;

import com.eldatix.ez.testapp.perf.measurements.AbstractMeasurement;

/**
 * Base interface for all Android tool output parsers.
 */
public interface IAndroidToolOutputParser<T extends AbstractMeasurement> {

	/**
	 * Parses a single line from the output produced by the tool.
	 * @param line The line to be parsed.
	 * @return T if the line contains information relevant for further processing, null otherwise.
	 */
	public T parseLine(String line);
	
}
