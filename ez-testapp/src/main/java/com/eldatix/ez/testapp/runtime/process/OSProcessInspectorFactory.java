package com.eldatix.ez.testapp.runtime.process;

import com.eldatix.ez.testapp.environment.OSTypeHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This factory gets a {@link ProcessInspector} based on the current OS.
 * 
 */
public class OSProcessInspectorFactory {

	private final OSTypeHelper osHelper;
	PortAvailabilityCheckProcessFactory portAvailabilityCheckProcessFactory;
	private final Logger logger;

	public OSProcessInspectorFactory(OSTypeHelper osHelper,
			PortAvailabilityCheckProcessFactory portAvailabilityCheckProcessFactory, Logger logger) {
		this.osHelper = osHelper;
		this.portAvailabilityCheckProcessFactory = portAvailabilityCheckProcessFactory;
		this.logger = logger;
	}

	/**
	 * Provides a {@link ProcessInspector} according with the current OS.
	 * 
	 * @return A {@link ProcessInspector} or <code>null</code>.
	 */
	public ProcessInspector getOSProcessInspector() {
		// macOS is checked before Windows. If both checks were true, the Mac inspector would be
		// returned.
		if (osHelper.isMacOS()) {
			return new MacOSProcessInspector(portAvailabilityCheckProcessFactory);
		}

		if (osHelper.isWinOS()) {
			return new WinOSProcessInspector(portAvailabilityCheckProcessFactory);
		}

		// If not == windows or macos.
		logger.log(Level.SEVERE, "The OS (" + osHelper.getOSName() + ") isn't supported.");
		// Callers must handle null. Unlike OSProcessKiller, an unsupported OS only logs at SEVERE
		// and does not throw.
		return null;
	}

}
