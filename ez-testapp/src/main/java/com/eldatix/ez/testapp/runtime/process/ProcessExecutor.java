/*
 * Starts OS commands through ProcessBuilder, either returning at once (startProcess) or waiting
 * for exit (syncExecOsProcess). The redirects and the inheritIO flag from the constructor apply
 * only off Windows. On MacOS the child's PATH is prefixed with the PATH that launchd reports. The
 * no-argument constructor sets no redirects and no inheritIO.
 */
package com.eldatix.ez.testapp.runtime.process;

import com.eldatix.ez.testapp.environment.OSTypeHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class ProcessExecutor {
    private static final String ENV_PATH = "PATH";
    private static final Logger logger = Logger.getLogger(ProcessExecutor.class.getName());
	private final ProcessBuilder.Redirect redirectOutput;
	private final ProcessBuilder.Redirect redirectError;
	private final boolean inheritIO;

	public ProcessExecutor(ProcessBuilder.Redirect redirectOutput,
			ProcessBuilder.Redirect redirectError, boolean inheritIO) {
		this.redirectOutput = redirectOutput;
		this.redirectError = redirectError;
		this.inheritIO = inheritIO;
	}
	
	public ProcessExecutor() {
		this(null,null,false);
	}

	public Process syncExecOsProcess(List<String> processCommands) throws IOException {
		Process process = startProcess(processCommands);
		try {
			// If interrupted, the wait is only logged at FINE, the thread's interrupt flag is set
			// again, and the process is returned while it may still be running.
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(String.format("Interrupted while executing OS process %s", processCommands));
			}
		}

		return process;
	}

	public Process startProcess(List<String> processCommands) throws IOException {
		ProcessBuilder processBuilder = new ProcessBuilder(processCommands);
		
		// On Windows the child's output therefore stays piped to this process, whatever the
		// constructor received.
		if(!OSTypeHelper.instance().isWinOS()) {
			if (redirectError != null) {
				processBuilder.redirectError(redirectError);
			}
			if(redirectOutput != null) {
				processBuilder.redirectOutput(redirectOutput);
			}
			// inheritIO runs after the redirects and sets stdin, stdout and stderr to inherit, so
			// when true it overrides both redirects.
			if(inheritIO) {
				processBuilder.inheritIO();
			}
		}
		
		augmentEnvironment(processBuilder);

		return processBuilder
				.start();
	}

	/**
	 * On MacOS, prepends the launchd PATH to the PATH of the process.
	 */
	private void augmentEnvironment(ProcessBuilder processBuilder) throws IOException {
		if(! new OSTypeHelper().isMacOS()) {
			return;
		}
		
		Map<String, String> env = processBuilder.environment();
		
		// Runs before the target starts; reading its output to the end waits until launchctl
		// closes stdout.
		Process envProcess = new ProcessBuilder("launchctl", "getenv", ENV_PATH).start();
		String launchdPath = readLaunchdPath(envProcess);
		if(launchdPath == null || launchdPath.isEmpty()) {
			return;
		}
		// For example, a launchd PATH "/usr/local/bin" and a PATH "/usr/bin" give
		// "/usr/local/bin:/usr/bin", so the launchd entries are searched first.
		env.put(ENV_PATH, launchdPath + ":" + env.get(ENV_PATH));
		
	}

	private String readLaunchdPath(Process envProcess) throws IOException {
		// launchctl ends its output with a line break
		return IOUtils.toString(envProcess.getInputStream()).trim();
	}
}
