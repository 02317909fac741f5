/*
 * Checks the two line parsers that turn Android tool output into measurement rows:
 * CPULoadOutputParser for top rows and MemoryAllocationOutputParser for procrank rows. Both get
 * one shared TestExecutionContext holding a performance context with session 42 and the time WHEN.
 * parseLine returns a row for a data line of the app's process and null for headers, summaries,
 * separators and rows it does not accept.
 */
package com.eldatix.ez.testapp.perf.tools.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldatix.ez.testapp.licensing.EldaTixLicenseClient;
import com.eldatix.ez.testapp.perf.TestExecutionContext;
import com.eldatix.ez.testapp.perf.context.PerformanceContextBuilder;
import com.eldatix.ez.testapp.perf.measurements.CPULoadMeasurement;
import com.eldatix.ez.testapp.perf.measurements.MemoryAllocationMeasurement;

public class OutputParsersTest {

	private static final File LICENSE_FILE = new File(new EldaTixLicenseClient().getEldaTixLicenseFilePath());
	private static final Calendar WHEN = Calendar.getInstance();
	private static TestExecutionContext context;

	@BeforeClass
	public static void createContext() throws Exception {
		// Written before the context is built, since the default PerformanceContextBuilder is used
		// while the file exists.
		FileUtils.writeByteArrayToFile(LICENSE_FILE, new byte[] { 1 });
		context = new TestExecutionContext("LoginTest", "logsIn");
		// Session id 42 is copied into every parsed row, as the first expected string shows.
		context.setPerformanceContext(new PerformanceContextBuilder().withSessionId(42).buildContext());
	}

	@AfterClass
	public static void deleteLicenseFile() {
		LICENSE_FILE.delete();
	}

	@Test
	public void topRowsAreKeptWithTheirPidLoadAndThreads() {
		CPULoadOutputParser parser = new CPULoadOutputParser(context, WHEN);
		// Columns are PID, priority, CPU%, state, threads, VSS, RSS, policy, UID and name; the
		// parser keeps the pid, the load, the thread count and the name.
		CPULoadMeasurement row = parser.parseLine(" 1234  0   5% S    12 123456K  23456K  fg u0_a45   com.example.demo");
		// The load "5%" becomes 5.0, and the class and method come from the context.
		assertEquals("42 LoginTest.logsIn 1234 5.0 12 com.example.demo", row.getSessionId() + " " + row.getClassName() + "."
				+ row.getMethodName() + " " + row.getPid() + " " + row.getCPULoad() + " " + row.getNumberOfThreads() + " " + row.getProcessName());
		// The row keeps the very Calendar given to the parser rather than reading the clock.
		assertEquals(WHEN, row.getWhen());
		assertNull(parser.parseLine("  PID PR CPU% S  #THR     VSS     RSS PCY UID      Name"));
		assertNull(parser.parseLine("User 5%, System 3%, IOW 0%, IRQ 0%"));
		// a two-digit priority and a row without its policy column are not measurement rows
		assertNull(parser.parseLine(" 1234 10   5% S    12 123456K  23456K  fg u0_a45   com.example.demo"));
		assertNull(parser.parseLine("    2  0   0% S     1      0K      0K     root     kthreadd"));
		// A pid too large for an int yields null instead of an overflow.
		assertNull(parser.parseLine(" 99999999999  0   5% S    12 123456K  23456K  fg u0_a45   big.pid"));
	}

	@Test
	public void procrankRowsAreKeptWithTheirSetSizes() {
		MemoryAllocationOutputParser parser = new MemoryAllocationOutputParser(context, WHEN);
		// Columns are PID, VSS, RSS, PSS, USS and cmdline; PSS and USS are kept without their K
		// suffix, here 12345 and 10000.
		MemoryAllocationMeasurement row = parser.parseLine("  1234  123456K   23456K   12345K   10000K  com.example.demo");
		assertEquals("1234 pss=12345 uss=10000 com.example.demo", row.getPid() + " pss=" + row.getProportionalSetSize() + " uss="
				+ row.getUniqueSetSize() + " " + row.getProcessName());
		assertNull(parser.parseLine("  PID      Vss      Rss      Pss      Uss  cmdline"));
		// The same figures under /system/bin/vold give null, so the process name decides whether a
		// row is kept.
		assertNull(parser.parseLine("  1235  123456K   23456K   12345K   10000K  /system/bin/vold"));
		// a 5-digit pid fills its column: no leading space
		assertEquals(Integer.valueOf(20509), parser.parseLine("20509  123456K   23456K   12345K   10000K  com.example.demo").getPid());
		// The totals separator line under the table is not a row.
		assertNull(parser.parseLine("                          ------   ------  ------"));
	}
}
