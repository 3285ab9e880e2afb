/*
 * Gives MyImport's linelist records: each readRecord call returns the next line holding more than
 * whitespace, or null at the end.
 */
package com.daltafen.library.cscimport;

import java.io.BufferedReader;
import java.io.IOException;

/** One record a line; blank lines are skipped. */
public class ProcessLineList extends RecordSet {

	public ProcessLineList(String fileName) {
		super(fileName);
	}

	@Override
	protected String readRecord(BufferedReader in) throws IOException {
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.trim().equals("")) {
				return line;
			}
		}
		return null;
	}
}
