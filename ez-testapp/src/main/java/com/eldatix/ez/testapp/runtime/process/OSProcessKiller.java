package com.eldatix.ez.testapp.runtime.process;

import com.eldatix.ez.testapp.environment.OSTypeHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Responsible to ask the OS to kill a process. The low operations to kill a
 * process are handled by this class.
 * 
 * 
 */
public class OSProcessKiller {
	private final OSTypeHelper osHelper;
	private final ProcessExecutor processExecutor;

	public OSProcessKiller(OSTypeHelper osHelper, ProcessExecutor processExecutor) {
		this.osHelper = osHelper;
		this.processExecutor = processExecutor;
	}

	/**
	 * Kills every process named node, not only ones this application started. Waits for the
	 * command to finish. On any other OS it throws IllegalArgumentException and runs nothing.
	 */
	public void terminateAllNodeProcesses() throws IOException {
		if (osHelper.isMacOS()) {
			processExecutor.syncExecOsProcess(getMacOSProcessStopAllNodeCommand());
			return;
		}

		if (osHelper.isWinOS()) {
			processExecutor.syncExecOsProcess(getWinOsProcessStopAllNodeCommand());
			return;
		}

		throw new IllegalArgumentException("The OS (" + osHelper.getOSName() + ") isn't supported.");
	}

	private List<String> getWinOsProcessStopAllNodeCommand() {
		List<String> commandList = new ArrayList<String>();
		commandList.add("cmd.exe");
		commandList.add("/c");
		commandList.add("taskkill");
		// /F forces termination and /IM matches by image name, so every node.exe is killed.
		commandList.add("/F");
		commandList.add("/IM");
		commandList.add("node.exe");
		return commandList;
	}

	private List<String> getMacOSProcessStopAllNodeCommand() {
		List<String> commandList = new ArrayList<String>();
		// killall with no signal option sends SIGTERM to each process named node.
		commandList.add("killall");
		commandList.add("node");
		return commandList;
	}
	

	/**
	 * Stops an OS process.
	 * 
	 * @param pid
	 *            An integer with the process id.
	 * @throws IOException
	 *             If we something wrong as we're executing commands in the OS
	 *             to stop the process.
	 */
	public void stopOSProcess(int pid) throws IOException {
		// Runs the OS command and waits for it. The pid is passed as text with no range check. On
		// any other OS it throws IllegalArgumentException.
		if (osHelper.isMacOS()) {
			processExecutor.syncExecOsProcess(getMacOSProcessStopCommand(pid));
			return;
		}

		if (osHelper.isWinOS()) {
			processExecutor.syncExecOsProcess(getWinOSProcessStopCommand(pid));
			return;
		}

		throw new IllegalArgumentException("The OS (" + osHelper.getOSName() + ") isn't supported.");
	}

	/**
	 * Creates shutdown process command for Windows.
	 * 
	 * @param pid
	 * @return A list with the command.
	 */
	private List<String> getWinOSProcessStopCommand(int pid) {
		List<String> commandList = new ArrayList<String>();
		commandList.add("cmd.exe");
		commandList.add("/c");
		commandList.add("taskkill");
		commandList.add("/F");
		// Example: pid 4321 gives "cmd.exe /c taskkill /F /PID 4321".
		commandList.add("/PID");
		commandList.add(Integer.toString(pid));

		return commandList;
	}

	/**
	 * Creates process shutdown command for MacOS.
	 * 
	 * @param pid
	 * @return A list with the command.
	 */
	private List<String> getMacOSProcessStopCommand(int pid) {
		List<String> commandList = new ArrayList<String>();
		// kill with no signal sends SIGTERM, which the process may handle or ignore. This differs
		// from the forced /F used on Windows.
		commandList.add("kill");
		commandList.add(Integer.toString(pid));
		
		return commandList;
	}

}
