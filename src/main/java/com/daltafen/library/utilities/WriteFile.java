package com.daltafen.library.utilities;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Writes a UTF-8 text file (created or replaced); failures are logged. */
public class WriteFile {

	private Writer writer;

	public WriteFile(String path) {
		try {
			writer = Files.newBufferedWriter(Paths.get(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			MyLog.error(this, e);
		}
	}

	/** Writes text as given (the caller adds line ends). */
	public void writeString(String text) {
		if (writer == null) {
			return;
		}
		try {
			writer.write(text);
		} catch (IOException e) {
			MyLog.error(this, e);
		}
	}

	public void closeFile() {
		if (writer == null) {
			return;
		}
		try {
			writer.close();
		} catch (IOException e) {
			MyLog.error(this, e);
		}
		writer = null;
	}
}
