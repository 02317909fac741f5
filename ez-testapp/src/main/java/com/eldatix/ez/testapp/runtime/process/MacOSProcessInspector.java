/*
 * Finds the PID listening on a port by running the port check process and scanning its output. The
 * first line containing LISTEN supplies the PID from its second space-separated field; -1 means no
 * line matched.
 */
package com.eldatix.ez.testapp.runtime.process;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * A MacOs OS process inspector.
 * 
 * 
 */
public class MacOSProcessInspector implements ProcessInspector {

	private final PortAvailabilityCheckProcessFactory portAvailabilityCheckProcessFactory;

	public MacOSProcessInspector(PortAvailabilityCheckProcessFactory portAvailabilityCheckProcessFactory) {
		this.portAvailabilityCheckProcessFactory = portAvailabilityCheckProcessFactory;
	}

	@Override
	public int getPidOfProcessWorkingOnPort(int port) throws IOException {
		String listeningProcessIndicator = "LISTEN";
		// One or more spaces, so aligned columns split cleanly: "node 4321 me 20u IPv4 ... TCP
		// *:8080 (LISTEN)" gives field 1 = "4321".
		String valuesDelimiter = "[ ]+";

		// List the processes using the port
		Process process = portAvailabilityCheckProcessFactory.createPortAvailabilityCheckProcess(port);

		String processOutput = readStream(process.getInputStream());

		for (String line : processOutput.split("\n")) {
			if (line.contains(listeningProcessIndicator)) {
				String pid = line.split(valuesDelimiter)[1];
				// A non-numeric field makes parseInt throw NumberFormatException.
				return Integer.parseInt(pid.trim());
			}
		}

		return -1; // -1 -> a port was not being used.
	}

	private String readStream(InputStream inStream) throws IOException {
		return IOUtils.toString(inStream);
	}

}
