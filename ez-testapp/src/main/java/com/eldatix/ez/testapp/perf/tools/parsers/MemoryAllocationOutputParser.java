/*
 * Turns one line of memory listing output into a memory allocation measurement, using the same
 * structure as the CPU load parser. A line that fits the pattern gives the pid, the unique and
 * proportional set sizes and the process name. The session id, test class and method come from the
 * execution context, and the time is the one given at construction. A line that does not match
 * returns null silently; a conversion failure returns null after logging a warning.
 */
package com.eldatix.ez.testapp.perf.tools.parsers;

import com.eldatix.ez.testapp.perf.ITestExecutionContext;
import com.eldatix.ez.testapp.perf.measurements.MemoryAllocationMeasurement;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemoryAllocationOutputParser implements IAndroidToolOutputParser<MemoryAllocationMeasurement>  {
	
	private static final Logger logger = Logger.getLogger(MemoryAllocationOutputParser.class.getName());
	
	/**
	 * Example: "  1234  90000K  60000K  30000K  20000K  com.example.app" gives pid 1234, pss 30000
	 * and uss 20000. Leading spaces are optional (a 5-digit pid fills its column), and the name
	 * must run to the end of the line with no spaces.
	 */
	private static final String LINE_MEASUREMENT_PATTERN = "\\s*(?<pid>\\d+)\\s+(?<vss>\\d+)K{1}\\s+(?<rss>\\d+)K{1}\\s+(?<pss>\\d+)K{1}\\s+(?<uss>\\d+)K{1}\\s+(?<processName>[\\w|\\.]+$)";

	private final Pattern relevantLinePattern;
	
	private final ITestExecutionContext context;
	private final Calendar when;
	
	public MemoryAllocationOutputParser(ITestExecutionContext context, Calendar when) {
		this.context = context;
		this.when = when;
		// The pattern is compiled once here, through a protected method that a subclass can
		// override.
		this.relevantLinePattern = compileRelevantLineMeasurementPattern();
	}
	
	protected Pattern compileRelevantLineMeasurementPattern() {
		return Pattern.compile(LINE_MEASUREMENT_PATTERN);
	}

	@Override
	public MemoryAllocationMeasurement parseLine(String line) {
		Matcher matcher = relevantLinePattern.matcher(line);
		// Column header lines have no leading digits, so they fail matches() and return null
		// without logging anything.
		if (matcher.matches()) {
			try {
				MemoryAllocationMeasurement memoryAllocationMeasurement = new MemoryAllocationMeasurement();
				memoryAllocationMeasurement.setSessionId(this.context.getPerformanceContext().getSessionId());
				memoryAllocationMeasurement.setClassName(this.context.getClassName());
				memoryAllocationMeasurement.setMethodName(this.context.getMethodName());
				// The K suffix lies outside each size group, so "20000K" stores 20000. vss and rss
				// are matched but never read.
				memoryAllocationMeasurement.setUniqueSetSize(toInteger(matcher.group("uss")));
				memoryAllocationMeasurement.setProportionalSetSize(toInteger(matcher.group("pss")));
				memoryAllocationMeasurement.setPid(toInteger(matcher.group("pid")));
				memoryAllocationMeasurement.setProcessName(matcher.group("processName"));
				// The Calendar from the constructor is shared by every measurement this parser
				// builds.
				memoryAllocationMeasurement.setWhen(this.when);
				
				return memoryAllocationMeasurement;
			}
			// Note: Catching all exceptions caused by parsing
			catch (Exception e) {
				// A size too large for an int, such as 3000000000K, makes Integer.valueOf throw.
				// The line is then logged and null is returned.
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

	private void handleError(String line, Exception e) {
		// The level check skips formatting the message when WARNING is not loggable.
		if (logger.isLoggable(Level.WARNING)) {
			logger.log(Level.WARNING, String.format("Cannot parse and handle measurement: %s. See logged exception for more details.", line), e);
		}
	}
}
