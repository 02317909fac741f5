/*
 * Checks that stopping an EldatixBackendProcess ends the server even when destroying the launched
 * process does not reach it. The launcher starts appium in the background of a shell, so only
 * something that finds and ends whatever listens on the server port can close it. The test needs
 * sh and appium on the path and polls the port with socket connects.
 */
package com.eldatix.ez.testapp.runtime.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.eldatix.ez.testapp.cfg.AppiumPortsConfiguration;
import com.eldatix.ez.testapp.cfg.ios.AvailablePortFinder;
import com.eldatix.ez.testapp.runtime.process.EldaTixBackendStateListener;

public class EldatixBackendProcessTest {

	/**
	 * A connect that succeeds means something accepts on the port. Any IOException, a refusal or
	 * otherwise, counts as not listening.
	 */
	private static boolean listening(int port) {
		try {
			new Socket("localhost", port).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	public void aBackendThatOutlivesDestroyIsFoundOnItsPortAndKilled() throws Exception {
		// A free port keeps the test from clashing with a server that is already running.
		final int port = new AvailablePortFinder().findAvailablePort();
		final File log = File.createTempFile("backend", ".log");
		AppiumPortsConfiguration ports = new AppiumPortsConfiguration();
		ports.setAppiumServerPort(port);
		// a launcher whose child server keeps running when the launcher itself is destroyed
		AppiumCommandArgumentsFactory launcher = new AppiumCommandArgumentsFactory(null, null, null, ports, null) {
			@Override
			public List<String> createStartAppiumCommandArguments() {
				// "& wait" leaves appium as a background child of sh, so destroying the sh process
				// does not by itself end the server.
				return Arrays.asList("sh", "-c", "appium --port " + port + " --log " + log + " & wait");
			}
		};
		EldatixBackendProcess backend = new EldatixBackendProcess(launcher, ports, new ArrayList<EldaTixBackendStateListener>());

		backend.start();
		// The test waits up to 100 × 100 ms, that is 10 s, for the server to accept connections.
		for (int i = 0; i < 100 && !listening(port); i++) {
			Thread.sleep(100);
		}
		assertTrue(listening(port));
		backend.stop();

		// After stop it waits up to 50 × 100 ms, that is 5 s, for the port to close.
		for (int i = 0; i < 50 && listening(port); i++) {
			Thread.sleep(100);
		}
		assertEquals(false, listening(port));
		// The log must end with the server's stop line, so it was stopped rather than left
		// running.
		assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).endsWith("stopped\n"));
		log.delete();
	}
}
