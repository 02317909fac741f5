/*
 * Reads a whole file into one byte array sized from its channel length, and closes the stream in a
 * finally block even when reading fails.
 */
package com.eldatix.ez.testapp.licensing;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Utility class for binary messages.
 */
public class BinaryMessage {

	public static byte[] readData(String inputFile) throws IOException, FileNotFoundException {
		byte[] responseData = null;
		FileInputStream idfile = null;
		try {
			idfile = new FileInputStream(inputFile);
			responseData = new byte[(int) idfile.getChannel().size()];
			idfile.read(responseData);
		} finally {
			// Null when the FileInputStream constructor threw.
			if (idfile != null) {
				idfile.close();
			}
		}
		return responseData;
	}
}
