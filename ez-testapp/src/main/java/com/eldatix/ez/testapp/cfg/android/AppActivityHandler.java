/*
 * Finds the activity that currently has focus on a connected Android device and stores it as the
 * "appActivity" capability of a capabilities builder. The command overrides build an adb "dumpsys
 * window windows" call for the udid already held in the builder's capabilities, so that udid must
 * be set before setAppActivity runs. The inherited parser supplies the output lines.
 * getCurrentAppActivity picks the first "mFocusedApp" line whose value is not null, and
 * extractActivityName turns it into a full activity name.
 */
package com.eldatix.ez.testapp.cfg.android;

import com.eldatix.ez.testapp.cfg.AbstractCapabilitiesBuilder;
import com.eldatix.ez.testapp.cfg.MissingEnvironmentVariableException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

public class AppActivityHandler extends AbstractAndroidToolsCommandParser {

	private AbstractCapabilitiesBuilder<?> capabilitiesBuilder;
	
	public AppActivityHandler(AbstractCapabilitiesBuilder<?> capabilitiesBuilder) {
		this.capabilitiesBuilder = capabilitiesBuilder;
	}
	
	private String getCurrentAppActivity() throws MissingEnvironmentVariableException, IOException {
		String appActivity = null;
		// The loop stops at the first matching line. If no line matches, the result is null.
		for(String line : getAndroidToolsCommandOutput()) {
			line = line.trim();
			if(line.startsWith("mFocusedApp") && (!line.endsWith("=null"))) {
				appActivity = extractActivityName(line);
				break;
			}
		}
		return appActivity;
	}

	private String extractActivityName(String line) {
		String appActivity = null;
		try {
			String[] split = line.split(" ");
			// The token before the last space-separated one is expected to have the form
			// "package/activity". Too few tokens, or a token without "/", raises a runtime
			// exception, which is handled below.
			appActivity = split[split.length - 2];
			String activityPack = appActivity.substring(0, appActivity.indexOf("/"));
			String activityName = appActivity.substring(appActivity.indexOf("/") + 1);
			// Only a short name (starting with ".") is completed with the package:
			// "com.example/.Main" gives "com.example.Main", while a full name such as
			// "com.example.app/com.example.ui.Main" stays "com.example.ui.Main".
			appActivity = (activityName.startsWith(".")) ? activityPack + activityName : activityName;
		} catch (RuntimeException e) {
			// Any parsing failure yields null, so setAppActivity logs a warning instead of
			// propagating the error.
			appActivity = null;
		}
		return appActivity;
	}
	
	/**
	 * Entry point. A missing environment variable, an IO failure or an empty result only produces
	 * a warning and leaves "appActivity" unchanged. The catch does not cover the
	 * IllegalStateException thrown when no udid is set.
	 */
	public void setAppActivity() {
		String appActivity = null;
		try {
			appActivity = getCurrentAppActivity();
		} catch (MissingEnvironmentVariableException | IOException e) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.warning("Cannot retrieve application activity name. The current activity will be used. Increase the log level in order to figure out the reason.");
			}
		}
		if (appActivity != null && !appActivity.isEmpty()) {
			if(logger.isLoggable(Level.INFO)) {
				logger.info(String.format("'%s' set as current app activity.", appActivity));
			}
			// Writes into the builder's own capabilities object, the same one that holds the udid
			// used to build the command.
			capabilitiesBuilder.getCapabilities().setCapability("appActivity", appActivity);
			 
		} else {
			if(logger.isLoggable(Level.WARNING)) {
				logger.warning("Cannot retrieve application activity name. The current activity will be used. Increase the log level in order to figure out the reason.");
			}
		}
	}

	@Override
	protected List<String> getAndroidToolsWinOSCommand() throws MissingEnvironmentVariableException {
		String udid = (String) capabilitiesBuilder.getCapabilities().getCapability("udid");
		if(udid == null) {
			// The udid is required because adb needs "-s" to target one device; without it there
			// is no command to run.
			throw new IllegalStateException("User UDID is not set! Cannot retrieve current application activity name.");
		}
		// On Windows, adb is started through "cmd.exe /c". The home path is joined directly with
		// "platform-tools", so any trailing separator must already be part of it.
		return Arrays.asList("cmd.exe", "/c", getAndroidHomePath() + "platform-tools" + File.separator + "adb", "-s", udid, "shell", "dumpsys", "window", "windows");
	}

	@Override
	protected List<String> getAndroidToolsMacOSCommand() throws MissingEnvironmentVariableException {
		String udid = (String) capabilitiesBuilder.getCapabilities().getCapability("udid");
		if(udid == null) {
			throw new IllegalStateException("User UDID is not set! Cannot retrieve current application activity name.");
		}
		// On macOS, adb is run directly, with the same arguments as on Windows.
		return Arrays.asList(getAndroidHomePath() + "platform-tools" + File.separator + "adb", "-s", (String) capabilitiesBuilder.getCapabilities().getCapability("udid"), "shell", "dumpsys", "window", "windows");
	}

}
