/*
 * Writes byte arrays as files into a named directory that sits in the parent of the class-path
 * root directory. When number prefixing is on, getFilename scans that directory for names ending
 * with the requested name and prepends the next free number, so repeated stores of one name keep
 * the earlier files. getFile resolves a name in the same directory without checking that it
 * exists.
 */
package com.eldatix.ez.testapp.runtime.impl;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.io.FileUtils;

/**
 * A storage of files so that they are being considered as test artifacts.
 * 
 *
 */
public class TestArtifactFileStorage {

	private final String directoryName;
	
	private final boolean prependFilenameNumber;
	
	public TestArtifactFileStorage(String directoryName) {
		this(directoryName, false);
	}
	
	public TestArtifactFileStorage(String directoryName, boolean prependFilenameNumber) {
		this.directoryName = directoryName;
		this.prependFilenameNumber = prependFilenameNumber;
	}
	
	public File store(String fileName, byte[] content) throws IOException {
		File artifactFile = new File(getArtifactDirectory(), getFilename(fileName));
		// FileUtils creates missing parent directories and overwrites an existing file of the same
		// name.
		FileUtils.writeByteArrayToFile(artifactFile, content);
		return artifactFile;
	}

	protected String getFilename(String filename) {
		if(prependFilenameNumber) {
			// list() returns null when the directory does not exist yet, which yields 0.
			int fileNameNumber = getCurrentNumberPrefix(filename, getArtifactDirectory().list());
			// Zero means no matching file exists, so the first store keeps the plain name and the
			// second becomes "1_name".
			return fileNameNumber > 0 ? String.format("%d_%s", fileNameNumber, filename) : filename;
		}
		
		return filename;
	}

	/**
	 * Example for "a.png" with existing "a.png", "1_a.png" and "3_a.png": "a.png" has no
	 * underscore, so it gives 1; "1_a.png" gives 2; "3_a.png" gives 4; the result is 4.
	 */
	protected int getCurrentNumberPrefix(String filename, String[] existingFileNames) {
		int newFileNameNumber = 0;
		// the artifact directory may not exist yet
		if(existingFileNames == null) {
			return newFileNameNumber;
		}
		for(String existingFileName : existingFileNames) {
			if(existingFileName.endsWith(filename)) {
				//look for the number
				int existingFileNameNumber;
				try {
					existingFileNameNumber = Integer.parseInt(
							existingFileName.substring(0, existingFileName.indexOf("_")));
					if(existingFileNameNumber + 1 > newFileNameNumber) {
						newFileNameNumber = existingFileNameNumber + 1;
					}
				} catch(RuntimeException e) {
					// A matching name without a numeric prefix counts as number 0, so the next
					// number is at least 1.
					newFileNameNumber = newFileNameNumber == 0 ? 1 : newFileNameNumber;
				}
			}
		}
		return newFileNameNumber;
	}
	
	private File getArtifactDirectory() {
		File parentDir = getContainerDirectory();
		return new File(parentDir, directoryName);
	}
	
	private File getContainerDirectory() {
		// If the class-path root is build/classes, artifacts go under build/<directoryName>.
		return getBuildOutputDir().getParentFile();
	}
	
	private File getBuildOutputDir() {
		try {
			return new File(getBuildOutputDirURI());
		} catch(URISyntaxException e) {
			// A root URI that cannot be parsed is rethrown unchecked, so store and getFile fail at
			// once.
			throw new IllegalStateException(e);
		}
	}
	
	protected URI getBuildOutputDirURI() throws URISyntaxException {
		return getClass().getResource("/").toURI();
	}

	public File getFile(String filename) {
		return new File(getArtifactDirectory(), filename);
	}
}
