/*
 * Holds the command words for listing port use: lsof -i on MacOS, and cmd /c netstat -aon on
 * Windows. The private constructor keeps the class from being instantiated.
 */
package com.eldatix.ez.testapp.runtime.process;

/**
 * Constants with commands used to do the low level process control.
 */
public final class OSProcessConstants {

	private OSProcessConstants() {
	}

	public static final class MacOS {

		public static final String LIST_OPEN_FILES_COMMAND = "lsof";
		public static final String LISTING_OF_FILES_OPTION_COMMAND = "-i";
	}

	public static final class WinOS {

		public static final String COMMAND_INTERPRETER = "cmd";
		public static final String COMMAND_CARRIER_AND_TERMINATOR = "/c";
		public static final String LISTING_OF_NETWORK_CONNECTIONS_COMMAND = "netstat";
		public static final String LISTING_OPTION_COMMAND = "-aon";
	}
}
