/*
 * Cuts linestrip records for MyImport with line breaks dropped, so one record may span lines.
 * readRecord keeps cutting until a piece is not blank or the file ends.
 */
package com.daltafen.library.cscimport;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Records cut from the text with its line ends left out: processtype fixspace cuts records of
 * recordsize characters, freespace cuts at each worddelimeter. Blank records are skipped.
 */
public class ProcessLineStrip extends RecordSet {

	public ProcessLineStrip(String fileName) {
		super(fileName);
	}

	@Override
	protected String readRecord(BufferedReader in) throws IOException {
		String record;
		do {
			record = cut(in);
		} while (record != null && record.trim().equals(""));
		return record;
	}

	private String cut(BufferedReader in) throws IOException {
		boolean fixed = getString("processtype").equals("fixspace");
		int size = get("recordsize") instanceof Integer ? ((Integer) get("recordsize")).intValue() : 0;
		String delim = getString("worddelimeter");
		// Without a positive recordsize (fixspace) or a delimiter (freespace) this IOException
		// reaches RecordSet, which logs it and treats it as the end of the records.
		if (fixed ? size <= 0 : delim.equals("")) {
			throw new IOException("no record size or word delimiter");
		}
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\r' || c == '\n') {
				continue;
			}
			sb.append((char) c);
			if (fixed ? sb.length() == size : endsWith(sb, delim)) {
				// Delimiter "||" on "A1||B2" gives "A1", then "B2" from the leftover at the end; a
				// short last fixspace record is returned as it is.
				return fixed ? sb.toString() : sb.substring(0, sb.length() - delim.length());
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	private static boolean endsWith(StringBuilder sb, String s) {
		return sb.length() >= s.length() && sb.substring(sb.length() - s.length()).equals(s);
	}
}
