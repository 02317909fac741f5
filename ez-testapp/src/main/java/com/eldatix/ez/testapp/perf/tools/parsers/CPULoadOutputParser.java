/*
 * Turns one line of a process listing into a CPU load measurement. Each line is matched against a
 * fixed pattern. A matching line yields a measurement holding the pid, CPU percentage, thread
 * count and process name from the line, plus the session id, test class and method taken from the
 * execution context and the time given at construction. A line that does not match returns null,
 * and so does one whose values fail to convert, which also logs a warning. All lines parsed by one
 * parser share its context and its time.
 */
package com.eldatix.ez.testapp.perf.tools.parsers;

import com.eldatix.ez.testapp.perf.ITestExecutionContext;
import com.eldatix.ez.testapp.perf.measurements.CPULoadMeasurement;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CPULoadOutputParser implements IAndroidToolOutputParser<CPULoadMeasurement>  {
	
	private static final Logger logger = Logger.getLogger(CPULoadOutputParser.class.getName());
	
	/**
	 * The fields are, in order: pid, a one-digit prio, the CPU percent followed by %, an unnamed
	 * word column, the thread count, vss and rss ending in K, pcy, uid, and the rest of the line
	 * as the process name. For example, "812 0 12% S 45 1024K 512K fg u0_a12 com.example" gives
	 * pid 812, cpu 12 and 45 threads.
	 */
	private static final String LINE_MEASUREMENT_PATTERN = "\\s*(?<pid>\\d+)\\s+(?<prio>\\d{1})\\s+(?<cpu>\\d+)%{1}\\s+(\\w+)\\s+(?<numThread>\\d+)\\s+(?<vss>\\d+)K{1}\\s+(?<rss>\\d+)K{1}\\s+(?<pcy>\\w+)\\s+(?<uid>\\w+)\\s+(?<processName>[\\w|\\.]+.*)$";

	private final Pattern relevantLinePattern;
	
	private final ITestExecutionContext context;
	private final Calendar when;
	
	public CPULoadOutputParser(ITestExecutionContext context, Calendar when) {
		this.context = context;
		this.when = when;
		// The pattern is compiled once per parser, through a protected method that a subclass can
		// override to supply a different pattern.
		this.relevantLinePattern = compileRelevantLineMeasurementPattern();
	}
	
	protected Pattern compileRelevantLineMeasurementPattern() {
		return Pattern.compile(LINE_MEASUREMENT_PATTERN);
	}


	@Override
	public CPULoadMeasurement parseLine(String line) {
		Matcher matcher = relevantLinePattern.matcher(line);
		// matches() requires the whole line to fit the pattern, so header lines and blank lines
		// return null without logging anything.
		if (matcher.matches()) {
			try {
				CPULoadMeasurement cpuLoadMeasurement = new CPULoadMeasurement();
				cpuLoadMeasurement.setSessionId(this.context.getPerformanceContext().getSessionId());
				cpuLoadMeasurement.setClassName(this.context.getClassName());
				cpuLoadMeasurement.setMethodName(this.context.getMethodName());
				// The percent sign lies outside the cpu group, so "12%" yields 12.0.
				cpuLoadMeasurement.setCpuLoad(toFloat(matcher.group("cpu")));
				cpuLoadMeasurement.setNumberOfThreads(toInteger(matcher.group("numThread")));
				cpuLoadMeasurement.setPid(toInteger(matcher.group("pid")));
				cpuLoadMeasurement.setProcessName(matcher.group("processName"));
				// Every measurement from this parser receives the Calendar passed to the
				// constructor.
				cpuLoadMeasurement.setWhen(this.when);
				
				return cpuLoadMeasurement;
			}
			// Note: Catching all exceptions caused by parsing
			catch (Exception e) {
				// Any exception raised while building the measurement is logged and the line
				// yields null. For example, a pid of 99999999999 exceeds the int range, so
				// Integer.valueOf throws.
				handleError(line, e);
				return null;
			}
		} 
		else {
			// Just ignore unmatched lines
			return null;
		}
	}

	private Integer toInteger(String stringValue) {
		return Integer.valueOf(stringValue);
	}

	private Float toFloat(String stringValue) {
		return Float.valueOf(stringValue);
	}
	
	private void handleError(String line, Exception e) {
		if (logger.isLoggable(Level.WARNING)) {
			logger.log(Level.WARNING, String.format("Cannot parse and handle measurement: %s. See logged exception for more details.", line), e);
		}
	}
}
