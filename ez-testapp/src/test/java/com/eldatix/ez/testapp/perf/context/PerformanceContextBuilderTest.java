/*
 * Checks how PerformanceContextBuilder turns environment variables into measurement flags and
 * sampling steps. build makes an environment from name/value pairs, builds a context with session
 * id 7 behind a license client whose check always passes, and flattens the flags and steps into
 * one string. A step set without its flag at true must throw a
 * RequiredEnvironmentVariableNotSetException that names the flag.
 */
package com.eldatix.ez.testapp.perf.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.eldatix.ez.testapp.StandIns;
import com.eldatix.ez.testapp.cfg.EnvironmentVariables;
import com.eldatix.ez.testapp.licensing.EldaTixLicenseClient;
import com.eldatix.ez.testapp.licensing.EldaTixLicenses;
import com.eldatix.ez.testapp.licensing.LicenseFeatureDescriptor;

public class PerformanceContextBuilderTest {

	/** The answer of a passed licence check (tests begin behind the check). */
	private static final EldaTixLicenseClient PASSED_CHECK = new EldaTixLicenseClient() {
		@Override
		public LicenseFeatureDescriptor checkLicenses(EldaTixLicenses license, int licenseCount) {
			return new LicenseFeatureDescriptor();
		}
	};

	private static String build(String... variables) {
		EnvironmentVariables env = StandIns.environment(variables);
		// withSessionId(7) fixes the id so that it appears first in every expected string.
		PerformanceContext c = new PerformanceContextBuilder(env, new EnvironmentVerifier(env), PASSED_CHECK).withSessionId(7).buildContext();
		return c.getSessionId() + " cpu=" + c.isCPULoadMeasured() + "/" + c.getCpuLoadStep() + " memory=" + c.isMemoryAllocationMeasured()
				+ "/" + c.getMemoryAllocationStep() + " actions=" + c.isUserActionsDurationMeasured();
	}

	@Test
	public void flagsAndStepsComeFromTheEnvironment() {
		// With no variables at all, every measurement is on and both steps are 1000.
		assertEquals("7 cpu=true/1000 memory=true/1000 actions=true", build());
		// Both "no" and "false" switch a flag off, while an enabled flag takes its step from the
		// environment, here 250.
		assertEquals("7 cpu=true/250 memory=false/1000 actions=false", build("TESTAPP_PERF_CPU_MEASUREMENT_ENABLED", "true",
				"TESTAPP_PERF_CPU_MEASUREMENT_STEP", "250", "TESTAPP_PERF_MEMORY_ALLOCATION_ENABLED", "no",
				"TESTAPP_PERF_USER_ACTIONS_MEASUREMENT_ENABLED", "false"));
		// A step that is not a number, such as "x", falls back to 1000, and "TRUE" in upper case
		// still switches the flag on.
		assertEquals("7 cpu=true/1000 memory=true/500 actions=true", build("TESTAPP_PERF_CPU_MEASUREMENT_STEP", "x",
				"TESTAPP_PERF_CPU_MEASUREMENT_ENABLED", "TRUE", "TESTAPP_PERF_MEMORY_ALLOCATION_ENABLED", "true",
				"TESTAPP_PERF_MEMORY_ALLOCATION_STEP", "500"));
	}

	@Test
	public void aStepNeedsItsFlagSetToTrue() {
		// A missing flag (null) and an explicit "false" are both rejected once a step is given.
		for (String flag : new String[] { null, "false" }) {
			try {
				build("TESTAPP_PERF_MEMORY_ALLOCATION_STEP", "300", "TESTAPP_PERF_MEMORY_ALLOCATION_ENABLED", flag);
				fail();
			} catch (RequiredEnvironmentVariableNotSetException expected) {
				assertEquals(true, expected.getMessage().contains("TESTAPP_PERF_MEMORY_ALLOCATION_ENABLED"));
			}
		}
	}
}
