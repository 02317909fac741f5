/*
 * Thin instance wrappers over java.nio path and file calls. Each method forwards to Paths, Files
 * or File with no added logic. The only choices made here are the charset and the link option.
 */
package com.eldatix.ez.testapp.perf.paths;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class OSPathProvider {

	public String getPathAsString(String first, String... more) {
		return getPath(first, more).toString();
	}

	public Path getPath(String first, String... more) {
		// Segments are joined with the platform separator; the path is not checked against the
		// file system.
		return Paths.get(first, more);
	}

	public Path getDirectories(Path path) throws IOException {
		// Creates any missing parent directories and returns the path. It succeeds if the
		// directory already exists.
		return Files.createDirectories(path);
	}

	public DirectoryStream<Path> getDirectoryStream(Path dir) throws IOException {
		// The caller must close the returned stream to release the directory handle.
		return Files.newDirectoryStream(dir);
	}

	public boolean isFile(Path filename) {
		// File.isFile follows symbolic links, unlike exists below.
		return filename.toFile().isFile();
	}

	public boolean exists(Path keystorePath) {
		// Links are not followed, so a symbolic link counts as existing even if its target is
		// missing.
		return Files.exists(keystorePath, LinkOption.NOFOLLOW_LINKS);
	}

	public List<String> readFile(Path file) throws IOException {
		// Decodes with the JVM default charset and loads the whole file into memory.
		return Files.readAllLines(file, Charset.defaultCharset());
	}

	public long size(Path keystorePath) throws IOException {
		return Files.size(keystorePath);
	}

}
