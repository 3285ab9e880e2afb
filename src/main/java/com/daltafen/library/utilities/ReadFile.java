package com.daltafen.library.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads a UTF-8 text file line by line: hasMoreData() tells whether readLine() has a line to
 * give. A file that cannot be opened is logged and reads as empty.
 */
public class ReadFile {

	private BufferedReader reader;
	private String next;

	public ReadFile(String path) {
		try {
			reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8);
			advance();
		} catch (IOException e) {
			MyLog.error(this, e);
		}
	}

	private void advance() {
		try {
			next = reader.readLine();
		} catch (IOException e) {
			MyLog.error(this, e);
			next = null;
		}
		if (next == null) {
			closeFile();
		}
	}

	public boolean hasMoreData() {
		return next != null;
	}

	/** The next line (without its line end), or null at the end of the file. */
	public String readLine() {
		String line = next;
		if (line != null) {
			advance();
		}
		return line;
	}

	public void closeFile() {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				MyLog.error(this, e);
			}
			reader = null;
		}
		next = null;
	}
}
