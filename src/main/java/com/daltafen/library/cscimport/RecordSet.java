package com.daltafen.library.cscimport;

import com.daltafen.library.utilities.MyLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The records of an import file, read one by one (hasMoreElement/next), and the settings the
 * importer gives (processtype, source, blank, recordsize, worddelimeter, tokendelimeter). The
 * file is read byte for byte as characters (ISO-8859-1): the importer turns Thai text with
 * ThaiUtilities.ASCII2Unicode.
 */
public abstract class RecordSet {
	private final HashMap settings = new HashMap();
	private final String fileName;
	private BufferedReader reader;
	private String record;
	private boolean ahead;

	protected RecordSet(String fileName) {
		this.fileName = fileName;
	}

	public void set(String key, String value) {
		settings.put(key, value);
	}

	public void setInt(String key, int value) {
		settings.put(key, Integer.valueOf(value));
	}

	public void setObject(String key, Object value) {
		settings.put(key, value);
	}

	public Object get(String key) {
		return settings.get(key);
	}

	/** the setting as text, "" when not set */
	public String getString(String key) {
		Object v = settings.get(key);
		return v == null ? "" : v.toString();
	}

	public boolean hasMoreElement() {
		if (!ahead) {
			try {
				if (reader == null) {
					reader = new BufferedReader(
							new InputStreamReader(new FileInputStream(fileName), StandardCharsets.ISO_8859_1));
				}
				record = readRecord(reader);
			} catch (IOException e) {
				MyLog.error(this, e);
				record = null;
			}
			ahead = true;
		}
		return record != null;
	}

	/** the next record, null after the last */
	public String next() {
		hasMoreElement();
		ahead = false;
		return record;
	}

	public void close() {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			MyLog.error(this, e);
		}
	}

	/** reads the next record, null at the end of the file */
	protected abstract String readRecord(BufferedReader in) throws IOException;
}
