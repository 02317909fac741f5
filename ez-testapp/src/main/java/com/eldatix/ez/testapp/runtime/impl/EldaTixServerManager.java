package com.eldatix.ez.testapp.runtime.impl;

import com.eldatix.ez.testapp.cfg.AbstractCapabilitiesBuilder;
import com.eldatix.ez.testapp.cfg.AppiumPortsConfiguration;
import com.eldatix.ez.testapp.environment.OSTypeHelper;
import com.eldatix.ez.testapp.runtime.process.EldaTixBackendStateListener;

import java.util.Collection;
import java.util.logging.Logger;

/**
 * This manager is responsible to start and stop a EldaTix testing backend.
 * 
 *
 */
public class EldaTixServerManager implements LMManager<EldatixBackendProcess> {

	static final Logger logger = Logger.getLogger(EldaTixServerManager.class.getName());
			
	private static final int EXIT_CODE_SUCCESS = 0;
	private static final int EXIT_CODE_SIGTERM = 143;
	private static final int EXIT_CODE_1 = 1;
	
	private final EldatixBackendProcess eldatixTestingBackendProcess;
	
	private final AbstractCapabilitiesBuilder<?> capabilitiesBuilder;
	
	private final Collection<EldaTixBackendStateListener> backendStateListeners;

	private final AppiumPortsConfiguration portsConfiguration;
	
	/**
	 * Builds the process wrapper without launching it and registers a JVM shutdown hook that calls
	 * stop(). The backend is then stopped at JVM exit even if stop() is never called. Every
	 * instance adds its own hook.
	 */
	public EldaTixServerManager(AbstractCapabilitiesBuilder<?> capabilitiesBuilder,
			AppiumPortsConfiguration portsConfiguration,
			Collection<EldaTixBackendStateListener> backendStateListeners) {
		this.capabilitiesBuilder = capabilitiesBuilder;
		this.backendStateListeners = backendStateListeners;
		this.portsConfiguration = portsConfiguration;

		eldatixTestingBackendProcess = createServerProcess();
		addShutdownHook(this);
	}
	
	EldatixBackendProcess getEldatixTestingBackendProcess() {
		return eldatixTestingBackendProcess;
	}

	protected EldatixBackendProcess createServerProcess() {
		return new EldatixBackendProcess(capabilitiesBuilder, portsConfiguration, backendStateListeners);
	}
	
	@Override
	public void start() throws Exception {
		eldatixTestingBackendProcess.start();
		// Checked right after launch: a process that dies at once makes start() fail with its exit
		// code. exitValue() waits for the end, so it does not block here.
		if (eldatixTestingBackendProcess.isProcessRunning()) {
			logger.info(String.format("The EldaTix testing backend started successfully. "
					+ "Listening on: http://localhost:%d/wd/hub/", portsConfiguration.getAppiumServerPort()));
		} else {
			throw new IllegalStateException(String.format(
					"The EldaTix testing backend could not start. The process terminated with"
					+ " exit code [%d]. Increase the log level to get more details.", 
						eldatixTestingBackendProcess.exitValue()));
		}
	}
	
	@Override
	public void stop() throws Exception {
		eldatixTestingBackendProcess.stop();
		// Still running means both destroy() and the port-based kill in
		// EldatixBackendProcess.stop() failed.
		if (eldatixTestingBackendProcess.isProcessRunning()) {
			logger.warning("The EldaTix testing backend was NOT shut down successfully. "
					+ "Please, terminate the process manually");
		} else {
			if (isProcessExitedNormally()) {
				logger.info("The EldaTix testing backend was shut down successfully.");
			} else {
				logger.warning(String.format("The EldaTix testing backend was "
						+ "shut down, but exited with an error - exit code [%d]. You may want to "
						+ "check it.", eldatixTestingBackendProcess.exitValue()));
			}
		}
	}
	
	static void addShutdownHook(final LMManager<EldatixBackendProcess> lmManager) {
		Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
               try {
            	   if (lmManager != null) {
					   lmManager.stop();
            	   }
               } catch(Exception e) {
            	   // Failures in the hook are only logged, because the JVM is already shutting
            	   // down.
            	   logger.throwing(EldaTixServerManager.class.getName(), "addShutdownHook", e);
               }
            }
         });
	}

	@Override
	public EldatixBackendProcess getManagedObject() {
		return eldatixTestingBackendProcess;
	}
	
	/**
	 * On Unix the exit code of a normally stopped backend process is expected to be one of:
	 * 0 (success) or 143 (sigterm).
	 * 
	 * On Windows, the node process can be forcefully killed, sometimes it will 
	 * return non-zero exit code, even though the node process has been terminated successfully.
	 * For this reason when on Windows an exit code of 1 is also taken as a normal exit.
	 * 
	 * @throws InterruptedException
	 */
	private boolean isProcessExitedNormally() throws InterruptedException {
		// 143 follows the Unix convention of 128 plus signal number 15.
		int exitValue = eldatixTestingBackendProcess.exitValue();
		if(exitValue == EXIT_CODE_SUCCESS) {
			return true; 
		} 
		if(exitValue == EXIT_CODE_SIGTERM) {
			return true; 
		}
		if(exitValue == EXIT_CODE_1 && isWindows()) {
			return true;
		}
		return false;
	}
	
	private boolean isWindows() {
		return new OSTypeHelper().isWinOS();
	}
}
