/*
 * Sends the JVM root logger to a new log file for each run. configureRootLogger creates a
 * timestamped folder under the user's home and records its path. It sets the root level to FINE,
 * removes and closes every existing handler, and adds a FileHandler that writes ez-testapp.log at
 * FINE with SimpleFormatter. One instance is shared through getInstance, and the package-private
 * constructor lets the collaborators be supplied.
 */
package com.eldatix.ez.testapp.runtime;

import com.eldatix.ez.testapp.perf.common.JVMHelper;
import com.eldatix.ez.testapp.perf.paths.OSPathProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class RootLoggerConfiguration
{
	private String logFolderPath;
	private static RootLoggerConfiguration instance = null;
	private final OSPathProvider pathProvider;
	private final JVMHelper jvmHelper;
	private final RootLoggerProvider rootLoggerProvider;
	private final TimestampProvider timestampProvider;
	
	RootLoggerConfiguration(JVMHelper jvmHelper, OSPathProvider pathProvider, TimestampProvider timestampProvider, RootLoggerProvider rootLoggerProvider) {
		this.jvmHelper = jvmHelper;
		this.pathProvider = pathProvider;
		this.timestampProvider = timestampProvider;
		this.rootLoggerProvider = rootLoggerProvider;
	}
	
	public static RootLoggerConfiguration getInstance() {
		// Created with the default collaborators on the first call and reused afterwards.
		if (instance == null) {
			instance = new RootLoggerConfiguration(new JVMHelper(), new OSPathProvider(), new TimestampProvider(), new RootLoggerProvider());
		}
		return instance;
	}
	
	public void configureRootLogger() throws SecurityException, IOException, MissingLogException {
		Path logPath = createLogPath(timestampProvider.getTimeStamp());
		// Stays null until configureRootLogger has run.
		logFolderPath = logPath.toString();
		Logger rootLogger = rootLoggerProvider.getRootLogger(Level.FINE);
		// After this, log records go only to the new file; the old handlers are closed as well as
		// detached.
		removeHandlersFromRootLogger(rootLogger);
		rootLogger.addHandler(createFileHandler(logPath));
	}

	public String getLogFolderPath() {
		return logFolderPath;
	}

	private void removeHandlersFromRootLogger(Logger rootLogger) {
		Handler handlers[] = rootLogger.getHandlers();
		if (handlers == null) return;
		for (Handler handler : handlers) {
			rootLogger.removeHandler(handler);
			handler.close();
		}
	}
	
	private FileHandler createFileHandler(Path logPath) throws IOException {
		FileHandler fileHandler = new FileHandler(logPath.resolve("ez-testapp.log").toAbsolutePath().toString());
		fileHandler.setFormatter(new SimpleFormatter());
		fileHandler.setLevel(Level.FINE);
		return fileHandler;
	}
	
	private Path createLogPath(String timestamp) throws IOException, MissingLogException {
		// Gives <home>/.eldatix/ez-testapp/logs/<timestamp>.
		Path logPath = pathProvider.getPath(jvmHelper.getUserHome(), ".eldatix", "ez-testapp", "logs", timestamp);
		// The return value of mkdirs is ignored; the existence check below decides, so a folder
		// that already exists also passes.
		logPath.toFile().mkdirs();           // create the log directory
		// NOFOLLOW_LINKS checks the path itself, without following a symbolic link.
		if (Files.notExists(logPath, LinkOption.NOFOLLOW_LINKS)) {
			throw new MissingLogException("Log folder " + logPath + " is not created.");
		}
		return logPath;
	}
}
