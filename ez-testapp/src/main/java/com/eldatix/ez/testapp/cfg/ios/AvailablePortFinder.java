/*
 * Scans ports upward from 10000 to 49151 and collects those that both bind with a freshly created
 * server socket and have no owning process reported by an OS-specific ProcessInspector. The
 * inspector comes from OSProcessInspectorFactory for the host OS, and both it and the socket
 * factory can be injected. Unwanted ports are skipped before any check. The scan returns as soon
 * as the requested count is reached, or throws NoPortsAvailableException once the range is
 * exhausted.
 */
package com.eldatix.ez.testapp.cfg.ios;

import com.eldatix.ez.testapp.environment.OSTypeHelper;
import com.eldatix.ez.testapp.runtime.process.OSProcessInspectorFactory;
import com.eldatix.ez.testapp.runtime.process.PortAvailabilityCheckProcessFactory;
import com.eldatix.ez.testapp.runtime.process.ProcessExecutor;
import com.eldatix.ez.testapp.runtime.process.ProcessInspector;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.net.ServerSocketFactory;

/**
 * Finds available port in range 'user ports'. Available port is the port which is not opened by any other process waiting for connection.
 */
public class AvailablePortFinder {

	protected static final int MIN_PORT_NUMBER = 10000;

	protected static final int MAX_PORT_NUMBER = 49151;

	private final ProcessInspector processInspector;

	private final ServerSocketFactory serverSocketFactory;

	AvailablePortFinder(OSProcessInspectorFactory processInspectorFactory, ServerSocketFactory serverSocketFactory) {
		this.processInspector = processInspectorFactory.getOSProcessInspector();
		this.serverSocketFactory = serverSocketFactory;
	}

	public AvailablePortFinder() {
		this(new OSProcessInspectorFactory(OSTypeHelper.instance(), new PortAvailabilityCheckProcessFactory(OSTypeHelper.instance(),
				new ProcessExecutor()), Logger.getLogger(OSProcessInspectorFactory.class.getName())), ServerSocketFactory.getDefault());
	}

	public int findAvailablePort() {
		// Takes the single port of a one-element result; when none is free, the exception from the
		// scan propagates.
		return findAvailablePorts(1).iterator().next();
	}

	public List<Integer> findAvailablePorts(int requiredPortsCount) {
		return findAvailablePorts(requiredPortsCount, new Integer[0]);
	}

	public List<Integer> findAvailablePorts(int requiredPortsCount, Integer... unwantedPorts) {
		// Starts one below the minimum because the loop increments first, so 10000 is the first
		// port tried and 49151 the last.
		int currentPort = MIN_PORT_NUMBER - 1;

		Set<Integer> unwantedPortsSet = new HashSet<Integer>(Arrays.asList(unwantedPorts));
		List<Integer> result = new LinkedList<Integer>();

		while (currentPort < MAX_PORT_NUMBER) {
			currentPort++;
			if (unwantedPortsSet.contains(currentPort)) {
				continue;
			}
			if (isPortAvailable(currentPort)) {
				result.add(currentPort);
			}
			// The count is checked after each non-skipped port. For example, findAvailablePorts(2,
			// 10001) with 10000 free, 10002 busy and 10003 free returns [10000, 10003]. With a
			// count of 0, an empty list comes back only if the first checked port is unavailable;
			// a negative count always ends in the exception.
			if (result.size() == requiredPortsCount) {
				return result;
			}
		}

		throw new NoPortsAvailableException(String.format("Insufficient user ports count: requested: %s, found: %s", requiredPortsCount,
				result.size()));
	}

	private boolean isPortAvailable(int port) {
		try {
			// -1 means no process works on the port
			return canStartServerOnPort(port) && processInspector.getPidOfProcessWorkingOnPort(port) == -1;
		} catch (IOException e) {
			return false;
		}
	}

	private boolean canStartServerOnPort(int port) {
		try {
			// The socket is closed at once, so the port is not held; a port reported as free can
			// still be taken before the caller uses it.
			ServerSocket socket = serverSocketFactory.createServerSocket(port);
			socket.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
