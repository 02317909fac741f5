package com.eldatix.ez.testapp.runtime.process;

import java.io.IOException;

/**
 * 
 * @see OSProcessInspectorFactory
 * 
 */
public interface ProcessInspector {

	/**
	 * Returns the PID of an OS process that working on the <code>port</code>.
	 * 
	 * @param port
	 *            An integer with the port to check if a process is working on.
	 * @return An integer with the PID or <code>-1</code> if a process doesn't
	 *         work on the specific port.
	 * @throws IOException
	 */
	public abstract int getPidOfProcessWorkingOnPort(int port) throws IOException;

}
