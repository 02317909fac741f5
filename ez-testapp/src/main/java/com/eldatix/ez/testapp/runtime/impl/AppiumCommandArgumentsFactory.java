package com.eldatix.ez.testapp.runtime.impl;

import com.eldatix.ez.testapp.cfg.AbstractCapabilitiesBuilder;
import com.eldatix.ez.testapp.cfg.AppiumPortsConfiguration;
import com.eldatix.ez.testapp.cfg.CapabilitiesHelper;
import com.eldatix.ez.testapp.cfg.EnvironmentVariables;
import com.eldatix.ez.testapp.environment.OSTypeHelper;
import com.eldatix.ez.testapp.environment.TestAppEnvironment;
import com.eldatix.ez.testapp.perf.paths.OSPathProvider;
import com.eldatix.ez.testapp.runtime.RootLoggerConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.Capabilities;

/**
 * <p>
 * Factory class that generates the appropriate appium commands to start the EldaTix testing backend
 * on Mac and Windows OSes.
 * </p>
 */
class AppiumCommandArgumentsFactory {
	
	/**
	 * Read on Windows only, to locate bin\appium.bat under that folder.
	 */
	private static final String APPIUM_HOME_ENVVAR = "APPIUM_HOME";
	/**
	 * The fixed launcher path used on macOS.
	 */
	static final String MAC_OS_ELDATIX_TESTING_BACKEND_PATH = "/usr/local/bin/appium";
	
	private static final Logger logger = Logger.getLogger(AppiumCommandArgumentsFactory.class.getName());
	
	private final OSTypeHelper osHelper;
	private final Capabilities capabilities;
	private final AppiumPortsConfiguration appiumPorts;
	private final EnvironmentVariables envVars;
	private final String logFolderPath;
	

	/**
	 * We recommend this constructor to create Appium argument configuration
	 * @param capabilitiesBuilder Builder of the capabilities to be passed on to Appium
	 * @param appiumPorts Ports set to be used for appium, bootstrap and chromedriver
	 */
	AppiumCommandArgumentsFactory(AbstractCapabilitiesBuilder<?> capabilitiesBuilder, AppiumPortsConfiguration appiumPorts) {
		this(capabilitiesBuilder.getCapabilities(),
			OSTypeHelper.instance(),
			new EnvironmentVariables(),
			appiumPorts,
			RootLoggerConfiguration.getInstance().getLogFolderPath());
	}

	/**
	 * Construct a configuration class to provide the appropriate list of strings as appium configuration parameters <br>
	 * This constructor is recommended only to facilitate ease of unit-testing
	 * @param capabilities Capabilities to be passed to Appium
	 * @param osHelper OS helper implementation 
	 * @param envVars Environment Variable instance
	 * @param appiumPorts Ports set to be used for appium, bootstrap and chromedriver 
	 * @param logFolderPath Folder in which the backend log file is written
	 */
	AppiumCommandArgumentsFactory(Capabilities capabilities, OSTypeHelper osHelper, EnvironmentVariables envVars,
			AppiumPortsConfiguration appiumPorts, String logFolderPath) {
		this.capabilities = capabilities;
		this.osHelper = osHelper;
		this.envVars = envVars;
		this.appiumPorts = appiumPorts;
		this.logFolderPath = logFolderPath;
	}

	/**
	 * This code creates the start command arguments necessary to start Appium server on Mac and Windows only.
	 * For other platform, {@link IllegalArgumentException} is thrown.
	 * @return A string list of all the Appium start arguments.
	 */
	public List<String> createStartAppiumCommandArguments() {
		// macOS is checked before Windows. Any other operating system throws
		// IllegalArgumentException.
		if (osHelper.isMacOS()) {
			return createStartAppiumCommandsOnOSX();
		}
		
		if (osHelper.isWinOS()) {
			return createStartAppiumCommandsOnWindows();
		}

		throw new IllegalArgumentException("Unsupported operating system: " + osHelper.getOSName());
	}
	
	private List<String> createStartAppiumCommandsOnOSX() {
		List<String> commandList = new ArrayList<String>();
		commandList.add(MAC_OS_ELDATIX_TESTING_BACKEND_PATH);
		
		// Setting appium server port
		String appiumPort = String.valueOf(appiumPorts.getAppiumServerPort());
		logAppiumPort(appiumPort);
		// Each option name and value go in as separate list elements, so no shell quoting is
		// needed on macOS.
		addCommandParameter(commandList, "--port", appiumPort);
		
		// Setting where to log
		String loggingFilePath = getLoggingFilepath();
		addCommandParameter(commandList, "--log", loggingFilePath);
		
		// Turn off colors in appium logs
		addCommandParameter(commandList, "--log-no-colors");
		
		// Adding relevant 'iOS' specific arguments
		if (isIOSApplication()) {
			addCommandParameter(commandList, "--show-ios-log");
		}
		
		// Reset
		if (shouldFullReset()) {
			// A full reset is requested for every Android app and for any app on a real device.
			addCommandParameter(commandList, "--full-reset");
		}
		
		// On macOS, the bootstrap port, chromedriver port and -U are passed only for Android apps.
		if (isAndroidApplication()) {
			// Setting appium bootstrap port
			String boostrapPort = String.valueOf(appiumPorts.getBootstrapPort());
			logBootstrapPort(boostrapPort);
			addCommandParameter(commandList, "--bootstrap-port", boostrapPort);
			
			// Setting chrome driver port
			String chromeDriverPort = String.valueOf(appiumPorts.getChromeDriverPort());
			logChromeDriverPort(chromeDriverPort);
			addCommandParameter(commandList, "--chromedriver-port", chromeDriverPort);
			
			// Explicit user instruction to use a specific device udid
			if (getDeviceUDID() != null)
				addCommandParameter(commandList, "-U", getDeviceUDID());
		}
		
        // The macOS command is logged at INFO, while the Windows command is logged only at FINE.
        if (logger.isLoggable(Level.INFO))
        	logCommand(commandList);

		return commandList;
	}

	private boolean shouldFullReset() {
		return isAndroidApplication() || isRunningOnRealDevice();
	}

	private List<String> createStartAppiumCommandsOnWindows() {
		List<String> commandList = new ArrayList<String>();
		// cmd.exe /c runs the batch file. All following arguments are positional with no option
		// names, so the order must match what appium.bat reads: log path, Appium port, bootstrap
		// port, chromedriver port, then an optional UDID.
		commandList.add("cmd.exe");
		addCommandParameter(commandList, "/c");
		
		// The path is wrapped in double quotes so a space in APPIUM_HOME survives cmd.exe. For
		// example, APPIUM_HOME=C:\appium gives "C:\appium\bin\appium.bat".
		String appiumBatPath = "\"" + envVars.getEnvironmentVariable(APPIUM_HOME_ENVVAR)
				+ File.separatorChar + "bin" + File.separatorChar + "appium.bat\"";
		addCommandParameter(commandList, appiumBatPath);
		
		String loggingFilePath = getLoggingFilepath();
		addCommandParameter(commandList, loggingFilePath);
		
		String appiumPort = String.valueOf(appiumPorts.getAppiumServerPort());
		logAppiumPort(appiumPort);
		addCommandParameter(commandList, appiumPort);
		
		// Unlike macOS, Windows always passes the bootstrap and chromedriver ports, whatever the
		// app type.
		String bootstrapPort = String.valueOf(appiumPorts.getBootstrapPort());
		logBootstrapPort(bootstrapPort);
		addCommandParameter(commandList, bootstrapPort);
		
		String chromeDriverPort = String.valueOf(appiumPorts.getChromeDriverPort());
		logChromeDriverPort(chromeDriverPort);
		addCommandParameter(commandList, chromeDriverPort);
		
		// Explicit user instruction to use a specific device udid
		if (getDeviceUDID() != null)
			addCommandParameter(commandList, getDeviceUDID());

        if (logger.isLoggable(Level.FINE))
        	logCommand(commandList);

		return commandList;
	}
	
	private String getLoggingFilepath() {
		// The file name is fixed; only the folder comes from the root logger configuration.
		final String baseFilename = "ez-testapp-backend.log";

		return new OSPathProvider().getPathAsString(logFolderPath, baseFilename);
	}

	/**
	 * Fragments are joined with spaces, leaving a trailing space. The result is used for logging
	 * only and is never executed.
	 */
	private void logCommand(List<String> cmd) {
		StringBuilder buff = new StringBuilder();
		for (String fragment : cmd) {
			buff.append(fragment).append(" ");
		}
		logger.info(String.format("Command to start the EldaTix testing backend: [%s]", buff.toString()));
	}
	
	private boolean isRunningOnRealDevice() {
		return testAppEnvironment().isRunningOnRealDevice();
	}

	private boolean isAndroidApplication() {
		return testAppEnvironment().isAndroidApplication();
	}

	private boolean isIOSApplication() {
		return testAppEnvironment().isIOSApplication();
	}

	/**
	 * A new environment view is built on each call, so it reflects the capabilities as they are at
	 * that moment.
	 */
	private TestAppEnvironment testAppEnvironment() {
		return new TestAppEnvironment(capabilities);
	}

	private void addCommandParameter(List<String> commandsList, String option) {
		commandsList.add(option);
	}

	private void addCommandParameter(List<String> commandList, String parameterName, String parameterValue) {
		commandList.add(parameterName);
		commandList.add(parameterValue);
	}
	
	private void logChromeDriverPort(String chromeDriverPort) {
		if (logger.isLoggable(Level.INFO))
			logger.info("Will run Chrome driver on port " + chromeDriverPort);
	}

	private void logBootstrapPort(String bootstrapPort) {
		if (logger.isLoggable(Level.INFO))
			logger.info("Will run Appium Bootstrap on port " + bootstrapPort);
	}

	private void logAppiumPort(String port) {
		if (logger.isLoggable(Level.INFO)) 
        	logger.info("Will run Appium server on port " + port);
	}
	
	/**
	 * A null result means no UDID capability was set, and the UDID argument is then left out.
	 */
	private String getDeviceUDID() {
		return new CapabilitiesHelper(capabilities).getAsString("udid");
	}
	
}
