/*
 * Checks that AvailablePortFinder asks the OS process inspector, not only a socket bind, whether a
 * port is free. The finder gets an OSProcessInspectorFactory wired to a port-check process run
 * through ProcessExecutor, plus a socket factory that never fails. So any port the finder skips
 * must have been rejected by the inspector.
 */
package com.eldatix.ez.testapp.cfg.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.logging.Logger;

import javax.net.ServerSocketFactory;

import org.junit.Test;

import com.eldatix.ez.testapp.environment.OSTypeHelper;
import com.eldatix.ez.testapp.runtime.process.OSProcessInspectorFactory;
import com.eldatix.ez.testapp.runtime.process.PortAvailabilityCheckProcessFactory;
import com.eldatix.ez.testapp.runtime.process.ProcessExecutor;

public class AvailablePortFinderTest {

	/** Binds every port it is asked for, so that only lsof can tell a port is busy. */
	private static final ServerSocketFactory ANY_PORT_BINDS = new ServerSocketFactory() {
		@Override
		public ServerSocket createServerSocket(int port) throws IOException {
			// Port 0 lets the OS pick any free port, so the bind succeeds whatever port was asked
			// for.
			return new ServerSocket(0);
		}

		@Override
		public ServerSocket createServerSocket(int port, int backlog) throws IOException {
			return new ServerSocket(0);
		}

		@Override
		public ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException {
			return new ServerSocket(0);
		}
	};

	@Test
	public void portsThatLsofReportsListeningAreSkipped() throws Exception {
		AvailablePortFinder finder = new AvailablePortFinder(new OSProcessInspectorFactory(OSTypeHelper.instance(),
				new PortAvailabilityCheckProcessFactory(OSTypeHelper.instance(), new ProcessExecutor()), Logger.getAnonymousLogger()),
				ANY_PORT_BINDS);
		// A finder with default parts gives a port that is free right now, and the
		// inspector-backed finder must choose the same one while nothing listens on it.
		int port = new AvailablePortFinder().findAvailablePort();
		assertEquals(port, finder.findAvailablePort());
		// A real listener on the port is what the inspector reports; the factory would still bind,
		// so only the inspector can make the finder move on.
		ServerSocket busy = new ServerSocket(port);
		try {
			assertNotEquals(port, finder.findAvailablePort());
			assertNotEquals(port, (int) finder.findAvailablePorts(1, port + 1).get(0));
		} finally {
			// Closed in finally so that a failed assertion does not leave the port held for later
			// tests.
			busy.close();
		}
	}
}
