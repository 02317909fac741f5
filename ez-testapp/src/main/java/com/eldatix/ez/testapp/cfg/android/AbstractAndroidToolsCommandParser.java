/*
 * Runs an Android SDK tool and returns its standard output as lines. Subclasses supply the Mac and
 * Windows argument lists, typically built from getAndroidHomePath, and createAndroidToolsCommand
 * picks one. The OS helper, process executor and environment lookup come from protected factory
 * methods that subclasses can override to substitute them.
 */
package com.eldatix.ez.testapp.cfg.android;

import com.eldatix.ez.testapp.cfg.EnvironmentVariables;
import com.eldatix.ez.testapp.cfg.MissingEnvironmentVariableException;
import com.eldatix.ez.testapp.environment.OSTypeHelper;
import com.eldatix.ez.testapp.runtime.process.ProcessExecutor;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 *  Abstract class for parsing and obtaining the output of a resulted Android tool command - android list,
 *  setting up the correct command for Mac or Windows and then executing it accordingly
 *
 */
public abstract class AbstractAndroidToolsCommandParser {

	protected static final Logger logger = Logger.getLogger(AbstractAndroidToolsCommandParser.class.getName());

	protected static final String ANDROID_HOME = "ANDROID_HOME";

	/**
	 * Mac is checked before Windows; on any other OS, such as Linux, neither subclass command is
	 * built and IllegalArgumentException is thrown.
	 */
	protected List<String> createAndroidToolsCommand() throws MissingEnvironmentVariableException {
		if (getOSTypeHelper().isMacOS()) {
			return getAndroidToolsMacOSCommand();
		} else if (getOSTypeHelper().isWinOS()) {
			return getAndroidToolsWinOSCommand();
		}

		throw new IllegalArgumentException("OS can only be Mac or Windows");
	}

	protected abstract List<String> getAndroidToolsWinOSCommand() throws MissingEnvironmentVariableException;

	protected abstract List<String> getAndroidToolsMacOSCommand() throws MissingEnvironmentVariableException;

	/**
	 * IOUtils.toString reads standard output to its end, blocking until the process closes it;
	 * standard error is not read. Splitting on "\n" keeps any "\r" from Windows line endings, and
	 * empty output yields a single empty string.
	 */
	protected String[] getAndroidToolsCommandOutput() throws IOException, MissingEnvironmentVariableException {
		List<String> listAvdsCommands = createAndroidToolsCommand();
		Process process = getProcessExecutor().startProcess(listAvdsCommands);
		String processInput = IOUtils.toString(process.getInputStream());
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(String.format("'android list avd' command responded with: %s", processInput));
		}
		return processInput.split("\n");
	}

	/**
	 * Only null raises MissingEnvironmentVariableException; an empty value passes and yields just
	 * the separator. Example: "/opt/sdk" becomes "/opt/sdk/" on Mac, ready for subclasses to
	 * append tool paths.
	 */
	protected String getAndroidHomePath() throws MissingEnvironmentVariableException {
		String androidHomeValue = getAndroidHomeEnvVariable();
		if (androidHomeValue == null) {
			throw new MissingEnvironmentVariableException(ANDROID_HOME);
		}

		return androidHomeValue + File.separator;
	}

	protected OSTypeHelper getOSTypeHelper() {
		return OSTypeHelper.instance();
	}

	protected ProcessExecutor getProcessExecutor() {
		return new ProcessExecutor();
	}

	protected String getAndroidHomeEnvVariable() {
		return new EnvironmentVariables().getEnvironmentVariable(ANDROID_HOME);
	}
}
