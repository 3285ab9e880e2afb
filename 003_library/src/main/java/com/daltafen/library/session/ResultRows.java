package com.daltafen.library.session;

import com.daltafen.library.database.DataSet;

import java.util.List;
import java.util.Map;

/**
 * Rows the ORM has read, offered as a DataSet so a record's assignField(DataSet) hook loads the
 * current one: next() moves on, getString(column) reads it (any case; null for SQL NULL or a
 * column not read). Nothing is left open.
 */
public class ResultRows extends DataSet {

	private final List<Map<String, String>> rows;
	private int index = -1;

	public ResultRows(List<Map<String, String>> rows) {
		this.rows = rows;
	}

	/** A DataSet positioned on one row. */
	public static ResultRows of(List<Map<String, String>> rows, int index) {
		ResultRows r = new ResultRows(rows);
		r.index = index;
		return r;
	}

	@Override
	public boolean next() {
		if (index + 1 < rows.size()) {
			index++;
			return true;
		}
		index = rows.size();
		return false;
	}

	@Override
	public String getString(String column) {
		Map<String, String> row = current();
		return row == null || column == null ? null : row.get(column.toLowerCase());
	}

	/** The current row (column -> text), or null when there is none. */
	public Map<String, String> current() {
		return index >= 0 && index < rows.size() ? rows.get(index) : null;
	}

	/** Whether the current row read this column. */
	public boolean has(String column) {
		Map<String, String> row = current();
		return row != null && column != null && row.containsKey(column.toLowerCase());
	}

	@Override
	public void closeConnection() {
		// the rows are in memory; nothing is open
	}
}
