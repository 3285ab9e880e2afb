package com.daltafen.library.session;

import com.daltafen.library.database.DataSet;

import java.util.Map;

/**
 * A row the ORM has read (column, lower case -> text), handed as a DataSet to a record's
 * assignField(DataSet) hook, which loads it.
 */
public class ResultRow extends DataSet {

	private final Map<String, String> row;

	public ResultRow(Map<String, String> row) {
		this.row = row;
	}

	/** The row: column -> text (null for SQL NULL). */
	public Map<String, String> row() {
		return row;
	}
}
