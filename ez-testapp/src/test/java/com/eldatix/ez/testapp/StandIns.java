/*
 * Shared helpers for the test classes. They locate test apps, build the runtime manager, read the
 * backend log and place data files in the STUBS_DATA folder. They also turn name/value pairs into
 * an EnvironmentVariables view. The private constructor keeps it a static-only holder.
 */
package com.eldatix.ez.testapp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.openqa.selenium.remote.RemoteWebDriver;

import com.eldatix.ez.testapp.cfg.AbstractCapabilitiesBuilder;
import com.eldatix.ez.testapp.cfg.EnvironmentVariables;
import com.eldatix.ez.testapp.runtime.EldaTixRuntimeManagerBuilder;

import com.eldatix.ez.testapp.runtime.RootLoggerConfiguration;
import com.eldatix.ez.testapp.runtime.impl.LMManager;
import com.eldatix.ez.testapp.runtime.process.EldaTixBackendStateListener;

/**
 * What the tests read from the stand-ins: the demo apps and the log the Appium stand-in writes.
 */
public final class StandIns {

	private StandIns() {
	}

	public static File app(String name) {
		// The path is relative, so it resolves against the working directory the tests run in.
		return new File("src/test/resources/apps", name);
	}

	/**
	 * The runtime stack as the tests build it: without preconditions (the tests start behind the
	 * licence check), logging into a folder of its own.
	 */
	public static LMManager<RemoteWebDriver> runtime(AbstractCapabilitiesBuilder<?> capabilities) {
		// The empty listener list means no backend state listener is registered, and the shared
		// root logger configuration decides the log folder.
		return new EldaTixRuntimeManagerBuilder(capabilities, new ArrayList<EldaTixBackendStateListener>())
				.withRootLoggerConfigurator(RootLoggerConfiguration.getInstance()).create();
	}

	public static void assertLogged(String lines) throws IOException {
		String log = backendLog();
		// Appending "\n" forces the expected text to end at a line break. Passing the whole log as
		// the failure message shows what was actually written when the check fails.
		Assert.assertTrue(log, log.contains(lines + "\n"));
	}

	/**
	 * The backend log of the runtime that was started last (it lives in the root logger's folder).
	 */
	public static String backendLog() throws IOException {
		// The whole log file is read into memory and decoded as UTF-8; a missing file throws
		// NoSuchFileException.
		return new String(Files.readAllBytes(Paths.get(RootLoggerConfiguration.getInstance().getLogFolderPath(),
				"ez-testapp-backend.log")), StandardCharsets.UTF_8);
	}

	/**
	 * Where the adb, android and xcrun stand-ins look for this test's data (STUBS_DATA).
	 */
	public static File data(String fileName) {
		// new File(null) throws NullPointerException if STUBS_DATA is unset. mkdirs creates the
		// folder first, so a test can write into it at once.
		File dir = new File(System.getenv("STUBS_DATA"));
		dir.mkdirs();
		return new File(dir, fileName);
	}

	/**
	 * Environment variables as the processors read them, from name and value pairs.
	 */
	public static EnvironmentVariables environment(String... namesAndValues) {
		final Map<String, String> variables = new HashMap<String, String>();
		// Reads the arguments two at a time: ("A","1","B","2") gives A=1 and B=2. A repeated name
		// keeps its last value, and an odd count throws ArrayIndexOutOfBoundsException on the last
		// name.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			variables.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return new EnvironmentVariables() {
			@Override
			public String getEnvironmentVariable(String name) {
				// Unknown names give null, as HashMap.get does.
				return variables.get(name);
			}
		};
	}
}
