/*
 * Gives the file system path of the adb executable.
 */
package com.eldatix.ez.testapp.perf.paths;

public interface IAndroidToolPathProvider {

	public String getAdbPath();
}
