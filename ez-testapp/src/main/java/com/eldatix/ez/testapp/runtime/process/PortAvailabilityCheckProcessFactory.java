package com.eldatix.ez.testapp.runtime.process;

import com.eldatix.ez.testapp.environment.OSTypeHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * This factory creates a port availability check process for the current OS
 * type.
 * 
 * 
 */
public class PortAvailabilityCheckProcessFactory {

	private final OSTypeHelper osHelper;
	private final ProcessExecutor processExecutor;

	public PortAvailabilityCheckProcessFactory(OSTypeHelper osHelper, ProcessExecutor processExecutor) {
		this.osHelper = osHelper;
		this.processExecutor = processExecutor;
	}

	/**
	 * Creates a process that get the list of OS processes so we're able to
	 * check if a pid is working on a port.
	 * 
	 * @param port
	 *            An integer with the port to elicit the PID of the process
	 *            working on.
	 * @return A Process that lists OS processes.
	 * @throws IOException
	 */
	public Process createPortAvailabilityCheckProcess(int port) throws IOException {
		// Starts the process without waiting for it; the caller reads its output. On an
		// unsupported OS it throws IllegalArgumentException before anything starts.
		return processExecutor.startProcess(createProcessCommands(port));
	}

	/**
	 * Creates a list of commands
	 * 
	 * @param port
	 * @return Commands as a list
	 */
	private List<String> createProcessCommands(int port) {
		if (osHelper.isMacOS()) {
			// Example: port 8080 gives "lsof -i :8080".
			return Arrays.asList(new String[] { OSProcessConstants.MacOS.LIST_OPEN_FILES_COMMAND,
					OSProcessConstants.MacOS.LISTING_OF_FILES_OPTION_COMMAND, ":" + Integer.toString(port) });
		}

		if (osHelper.isWinOS()) {
			// The port is not part of this command. netstat lists every connection, and
			// WinOSProcessInspector matches the port against the local address column.
			return Arrays.asList(new String[] { OSProcessConstants.WinOS.COMMAND_INTERPRETER,
					OSProcessConstants.WinOS.COMMAND_CARRIER_AND_TERMINATOR,
					OSProcessConstants.WinOS.LISTING_OF_NETWORK_CONNECTIONS_COMMAND,
					OSProcessConstants.WinOS.LISTING_OPTION_COMMAND });
		}
		throw new IllegalArgumentException("The OS (" + osHelper.getOSName() + ") isn't supported.");
	}
}
