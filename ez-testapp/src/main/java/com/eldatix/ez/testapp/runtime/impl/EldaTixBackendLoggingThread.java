/*
 * Relays the standard output of a started backend process into the java.util.logging log at FINEST
 * and, once the process has ended, reports its exit code to the registered state listeners.
 * EldatixBackendProcess creates and starts this thread right after launching the process. The run
 * loop polls whether that process is running, drains its output and sleeps 200 ms between passes.
 */
package com.eldatix.ez.testapp.runtime.impl;

import com.eldatix.ez.testapp.runtime.process.EldaTixBackendStateListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the runnable thread that monitors and intercepts the log messages from
 * the Appium server instance that we launched on startup of the EldatixTestingBackend.
 * 
 *
 */
public class EldaTixBackendLoggingThread extends Thread {

	private static final Logger logger = Logger.getLogger(EldaTixBackendLoggingThread.class.getName());

	private final Collection<EldaTixBackendStateListener> backendStateListeners;
	private final EldatixBackendProcess process;

	public EldaTixBackendLoggingThread(EldatixBackendProcess process, 
			Collection<EldaTixBackendStateListener> backendStateListeners) {
		super("EldaTix testing backend logging thread");
		this.process = process;
		this.backendStateListeners = backendStateListeners;
	}

	@Override
	public void run() {
		// The reader is created once, before the loop, so buffered output carries over between
		// passes.
		BufferedReader stdOut = new BufferedReader(new InputStreamReader(
				process.getProcess().getInputStream(), Charset.defaultCharset()));
		try {
			while (process.isProcessRunning()) {
				try {
					// Each call reads until readLine returns null, that is, until the process
					// closes its output, so one pass usually drains everything.
					logProcessOutput(stdOut, Level.FINEST);
				} catch (IOException e) {
					// An I/O failure ends the thread without telling listeners that the backend
					// stopped.
					return; // cannot continue in this case
				}
				sleep(200);
			}
		} catch (InterruptedException e) {
			// An interrupt, as sent by EldatixBackendProcess.stop, also ends the thread without a
			// stop notification.
			return;
		}
		try {
			// exitValue blocks until the process has ended, then each listener receives that code.
			notifyBackendStopped(process.exitValue());
		} catch (InterruptedException e) {
			logger.fine(String.format("%s was interrupted during shutdown wait",
					Thread.currentThread().getName()));
		}
	}

	protected void logProcessOutput(BufferedReader reader, Level logLevel) throws IOException {
		String line = null;
		while ((line = reader.readLine()) != null) {
			logger.log(logLevel, line);
		}
	}
	
	private void notifyBackendStopped(int exitValue) {
		for(EldaTixBackendStateListener l : backendStateListeners) {
			l.backendStoppped(exitValue);
		}
	}
}
