/*
 * STAND-IN for the macOS host (see README.md, "Running here"). The tests run on Linux with the JVM
 * property os.name set to "Mac OS X". The JDK reads os.name once, when its socket layer first
 * loads, to pick its platform socket options, and has none for macOS on Linux. Registered as a
 * JUnit listener (surefire's "listener" property), this class loads the socket layer under the
 * real name before any test runs and then puts the macOS name back.
 */
package stubs.host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;

import org.junit.runner.notification.RunListener;

public class MacOSHost extends RunListener {

	public MacOSHost() {
		String osName = System.getProperty("os.name");
		System.setProperty("os.name", "Linux");
		try {
			new ServerSocket(0).close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			System.setProperty("os.name", osName);
		}
	}
}
