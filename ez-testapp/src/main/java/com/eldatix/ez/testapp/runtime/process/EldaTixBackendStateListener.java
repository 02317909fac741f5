/*
 * Callbacks for when the backend process starts and when it stops, with its exit value.
 */
package com.eldatix.ez.testapp.runtime.process;

public interface EldaTixBackendStateListener {
	void backendStarted();

	void backendStoppped(int exitValue);
}
