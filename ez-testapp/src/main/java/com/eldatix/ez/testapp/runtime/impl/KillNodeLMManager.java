package com.eldatix.ez.testapp.runtime.impl;

import com.eldatix.ez.testapp.runtime.process.OSProcessKiller;

import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * This Lifecycle Manager relies on {@link OSProcessKiller} and when its <code>start()</code> method
 * is invoked, it terminates all the running <code>node</code> processes.
 * 
 *
 */
public class KillNodeLMManager extends DelegatingLMManager<RemoteWebDriver> {

	private final OSProcessKiller processKiller;
	
	public KillNodeLMManager(LMManager<RemoteWebDriver> delegate,
			OSProcessKiller processKiller) {
		super(delegate);
		this.processKiller = processKiller;
	}

	/**
	 * Leftover node processes are terminated before the delegate starts; stop() is not overridden,
	 * so nothing is killed on the way down.
	 */
	@Override
	public void start() throws Exception {
		processKiller.terminateAllNodeProcesses();
		
		//pass through
		super.start();
	}

}
