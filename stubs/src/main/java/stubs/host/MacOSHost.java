/*
 * STAND-IN for the macOS host (see README.md, "Running here"). The tests run on Linux with the JVM
 * property os.name set to "Mac OS X". Native parts pick their platform by os.name once, when they
 * first load: the JDK's socket options, and SQLite's native library (when it is on the class
 * path). Registered as a JUnit listener (surefire's "listener" property), this class loads both
 * under the real name before any test runs and then puts the macOS name back.
 */
package stubs.host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;

import org.junit.runner.notification.RunListener;

/**
 * The constructor does both loads, and its finally block restores the saved os.name even when a
 * load throws.
 */
public class MacOSHost extends RunListener {

	public MacOSHost() {
		String osName = System.getProperty("os.name");
		System.setProperty("os.name", "Linux");
		try {
			new ServerSocket(0).close();
			Class.forName("org.sqlite.SQLiteJDBCLoader").getMethod("initialize").invoke(null);
		} catch (ClassNotFoundException e) {
			// no SQLite on this class path
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			System.setProperty("os.name", osName);
		}
	}
}
