/*
 * Owns one backend OS process. start launches it through a ProcessExecutor with arguments from
 * AppiumCommandArgumentsFactory, tells listeners it started, and hands it to an
 * EldaTixBackendLoggingThread that logs its output and reports the stop. stop interrupts that
 * thread, asks the process to exit, waits one second, then kills by pid whatever process works on
 * the Appium server port. The process field is null until start, and isProcessRunning, stop and
 * exitValue each treat null as a process that never ran.
 */
package com.eldatix.ez.testapp.runtime.impl;

import com.eldatix.ez.testapp.cfg.AbstractCapabilitiesBuilder;
import com.eldatix.ez.testapp.cfg.AppiumPortsConfiguration;
import com.eldatix.ez.testapp.environment.OSTypeHelper;
import com.eldatix.ez.testapp.runtime.process.OSProcessInspectorFactory;
import com.eldatix.ez.testapp.runtime.process.OSProcessKiller;
import com.eldatix.ez.testapp.runtime.process.PortAvailabilityCheckProcessFactory;
import com.eldatix.ez.testapp.runtime.process.ProcessExecutor;
import com.eldatix.ez.testapp.runtime.process.EldaTixBackendStateListener;

import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EldatixBackendProcess {

	private static final Logger logger = Logger.getLogger(EldatixBackendProcess.class.getName());

	private final AppiumCommandArgumentsFactory appiumCommandArgsFactory;
	
	private Process process;
	
	private Thread backendLoggingThread;

	private final Collection<EldaTixBackendStateListener> backendStateListeners;

	private final AppiumPortsConfiguration appiumPorts;

	public EldatixBackendProcess(
			AbstractCapabilitiesBuilder<?> capabilitiesBuilder,
			AppiumPortsConfiguration appiumPorts,
			Collection<EldaTixBackendStateListener> backendStateListeners) {
		this(new AppiumCommandArgumentsFactory(capabilitiesBuilder, appiumPorts),
				appiumPorts, backendStateListeners);
	}
	
	EldatixBackendProcess(AppiumCommandArgumentsFactory appiumCommandArgsFactory,
			AppiumPortsConfiguration appiumPorts,
			Collection<EldaTixBackendStateListener> backendStateListeners) {
		this.appiumCommandArgsFactory = appiumCommandArgsFactory;
		this.backendStateListeners = backendStateListeners;
		this.appiumPorts = appiumPorts;
	}

	public Process getProcess() {
		return process;
	}

	/**
	 * Process.exitValue throws IllegalThreadStateException while the process is alive, so reaching
	 * the catch means it is still running.
	 */
	protected boolean isProcessRunning() {
		if (process == null) {
			return false;
		}
		try {
			process.exitValue();
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	public void start() throws InterruptedException, IOException {
		process = startProcess();
		// The thread is created after the field is assigned, because it reads the process through
		// getProcess.
		backendLoggingThread = new EldaTixBackendLoggingThread(this, backendStateListeners);
		backendLoggingThread.start();
	}

	private Process startProcess() throws IOException {
		Process p = getProcessExecutor().startProcess(
				appiumCommandArgsFactory.createStartAppiumCommandArguments());
		// Listeners hear backendStarted as soon as the executor returns; an IOException from the
		// executor skips the notification.
		notifyBackendProcessStarted();
		return p;
	}

	public void stop() throws InterruptedException {

		if (process == null) {
			return;
		}

		if (backendLoggingThread != null) {
			// The interrupt wakes the logging thread from its sleep, so it exits without reporting
			// a stop.
			backendLoggingThread.interrupt();
		}

		// it does not always destroy it properly; in some environments it does;
		// we try to handle the case here nonetheless
		process.destroy();
		// The one-second pause gives destroy time to take effect before the port lookup.
		Thread.sleep(1000);
		stopCurrentlyUsedNodeProcess();
	}

	private void stopCurrentlyUsedNodeProcess() {
		try {
			// A process may still hold the Appium server port after destroy; its pid is looked up
			// by that port.
			int pid = createProcessInspectorFactory().getOSProcessInspector()
					.getPidOfProcessWorkingOnPort(appiumPorts.getAppiumServerPort());
			// A negative pid means no process was found, so nothing is killed.
			if (pid >= 0) {
				processKiller().stopOSProcess(pid);
			}
		} catch (IOException e) {
			// A failed lookup or kill is only logged, and stop still returns normally.
			logger.log(Level.WARNING, "Node process started by EldaTix backend was not stopped");
		}
	}

	/**
	 * Blocks until the process ends. It returns 0 when the process was never started, which
	 * EldaTixServerManager treats as a normal exit.
	 */
	public int exitValue() throws InterruptedException {
		if (process != null) {
			// waitFor blocks the caller until the process ends, so exitValue below cannot throw.
			process.waitFor();
			return process.exitValue();
		} else {
			return 0;
		}
	}

	/**
	 * A new executor is built on each call with stdout and stderr piped; the kill path uses this
	 * one, while the port lookup uses the variant below that passes false.
	 */
	ProcessExecutor getProcessExecutor() {
		return new ProcessExecutor(ProcessBuilder.Redirect.PIPE,
				ProcessBuilder.Redirect.PIPE, true);
	}

	protected OSProcessKiller processKiller() {
		return new OSProcessKiller(OSTypeHelper.instance(), getProcessExecutor());
	}

	private ProcessExecutor getProcessExecutorWithoutInheritIO() {
		return new ProcessExecutor(ProcessBuilder.Redirect.PIPE,
				ProcessBuilder.Redirect.PIPE, false);
	}

	/**
	 * A new inspector factory is built on each stop and shares this class's logger.
	 */
	OSProcessInspectorFactory createProcessInspectorFactory() {
		OSTypeHelper osHelper = OSTypeHelper.instance();
		PortAvailabilityCheckProcessFactory portAvailabilityCheckProcessFactory = new PortAvailabilityCheckProcessFactory(
				osHelper, getProcessExecutorWithoutInheritIO());
		return new OSProcessInspectorFactory(osHelper, portAvailabilityCheckProcessFactory, logger);
	}

	private void notifyBackendProcessStarted() {
		for(EldaTixBackendStateListener l : backendStateListeners) {
			l.backendStarted();
		}
	}
}
