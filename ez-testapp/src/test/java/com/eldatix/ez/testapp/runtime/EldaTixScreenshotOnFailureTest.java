/*
 * Runs a nested user test class through JUnitCore and checks the files and the log its rules
 * leave. Those are a screenshot named after the failed test, and images recorded before and after
 * each click by the event handling manager. The outer test deletes old output first, so each
 * isFile check proves this run wrote the file.
 */
package com.eldatix.ez.testapp.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.openqa.selenium.By;

import com.eldatix.ez.testapp.StandIns;
import com.eldatix.ez.testapp.cfg.android.AndroidCapabilitiesBuilder;
import com.eldatix.ez.testapp.runtime.impl.TreeLoggingListener;

public class EldaTixScreenshotOnFailureTest {

	/**
	 * A user's test: the runtime as a class rule (started before the rules that read its driver),
	 * the driver events recorded, and a screenshot when a test fails.
	 */
	public static class UserSuite {
		/**
		 * As a static class rule, the runtime starts once before any test rule of the class and
		 * stops after the last test.
		 */
		@ClassRule
		public static EldaTixRuntime runtime = new EldaTixRuntime(StandIns.runtime(AndroidCapabilitiesBuilder.createEmulatorBuilder(StandIns.app("demo.apk"))));

		/**
		 * This field is not a rule by itself; it takes part only through the chain below, so its
		 * order relative to the screenshot rule is fixed.
		 */
		public EldaTixEventHandlindManager events = new EldaTixEventHandlindManager(runtime, new TreeLoggingListener());

		/**
		 * The screenshot rule is the inner one, so a failing test reaches it first, while the
		 * events rule still wraps it.
		 */
		@Rule
		public RuleChain rules = RuleChain.outerRule(events).around(new EldaTixScreenshotOnFailure(runtime));

		@Test
		public void failsAfterLogin() {
			// Going through events.getDriver() is what makes these clicks show up as recorded
			// before and after click images.
			events.getDriver().findElement(By.name("Login")).click();
			// the picker lays its clicked button out anew: the element is stale after the click
			events.getDriver().findElement(By.xpath("//android.widget.NumberPicker/android.widget.Button")).click();
			// This message is the one the outer test expects as the single failure.
			fail("on purpose");
		}
	}

	@Test
	public void aFailingTestLeavesAScreenshotAndTheDriverEventsAreRecorded() throws Exception {
		File target = new File("target");
		// The file name is the JUnit display name of the failed test, in the form method(class),
		// followed by .png.
		File screenshot = new File(target, "failed-tests-screens/failsAfterLogin(" + UserSuite.class.getName() + ").png");
		File clickEvent = new File(target, "recorded-test-screens/beforeClickOn_android.widget.Button.png");
		screenshot.delete();
		// The whole recorded folder is removed, not just one file, so any image found later was
		// written by this run.
		FileUtils.deleteDirectory(clickEvent.getParentFile());

		// JUnitCore collects failures in the Result instead of throwing, so the deliberate fail
		// does not fail this test.
		Result result = JUnitCore.runClasses(UserSuite.class);

		assertEquals(1, result.getFailureCount());
		assertEquals("on purpose", result.getFailures().get(0).getMessage());
		assertTrue(screenshot.isFile());
		assertTrue(clickEvent.isFile());
		// In the after-click image's name the part after the underscore is empty, where the
		// before-click name holds the element class.
		assertTrue(new File(clickEvent.getParentFile(), "afterClickOn_.png").isFile());
		String log = StandIns.backendLog();
		// The backend must log a screenshot request immediately after the click on the login
		// button.
		assertTrue(log, log.contains("click android.widget.Button[com.example.demo:id/login]\nscreenshot\n"));
	}
}
