/*
 * Finds the PID listening on a port by running netstat through the port check process. It returns
 * the last field of the first line whose second column ends with ":port" and which contains
 * LISTENING; -1 means none matched.
 */
package com.eldatix.ez.testapp.runtime.process;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * A Windows OS process inspector.
 * 
 * 
 */
public class WinOSProcessInspector implements ProcessInspector {

	private final PortAvailabilityCheckProcessFactory portAvailabilityCheckProcessFactory;

	public WinOSProcessInspector(PortAvailabilityCheckProcessFactory portAvailabilityCheckProcessFactory) {
		this.portAvailabilityCheckProcessFactory = portAvailabilityCheckProcessFactory;
	}

	@Override
	public int getPidOfProcessWorkingOnPort(int port) throws IOException {
		String listeningProcessIndicator = "LISTENING";
		String valuesDelimiter = " ";

		// List the network connections
		Process process = portAvailabilityCheckProcessFactory.createPortAvailabilityCheckProcess(port);

		String processOutput = IOUtils.toString(process.getInputStream());

		for (String line : processOutput.split("\n")) {
			// The second column holds the local address
			String[] columns = line.trim().split("\\s+");
			if (columns.length > 1 && columns[1].endsWith(":" + Integer.toString(port))
					&& line.contains(listeningProcessIndicator)) {
				// The text after the last space is the PID; trim also removes the "\r" that
				// splitting on "\n" leaves.
				return Integer.parseInt(line.substring(line.lastIndexOf(valuesDelimiter)).trim());
			}
		}

		return -1; // -1 -> the port wasn't being used.
	}

}
