package std.library;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An in-memory table. Rows are numbered from 1 (1..rowCount()); columns are found by name,
 * ignoring case. insertRow(n) appends n empty rows, so a new row is filled through
 * setItem(rowCount(), ...). A cell never set, or a row that does not exist, reads as null.
 */
public class DataTable {

	private final String[] columns;
	private final List<Object[]> rows = new ArrayList<Object[]>();

	/** An empty table with these columns; cells hold whatever is set, so the types are not kept. */
	public DataTable(String[] columnNames, String[] columnTypes) {
		columns = columnNames.clone();
	}

	/**
	 * A table with the result set's columns and, when loadRows is true, all its remaining rows.
	 * The result set is read, not closed.
	 */
	public DataTable(ResultSet rs, boolean loadRows) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		columns = new String[n];
		for (int i = 0; i < n; i++) {
			columns[i] = md.getColumnLabel(i + 1);
		}
		while (loadRows && rs.next()) {
			Object[] row = new Object[n];
			for (int i = 0; i < n; i++) {
				row[i] = rs.getObject(i + 1);
			}
			rows.add(row);
		}
	}

	public int rowCount() {
		return rows.size();
	}

	/** Appends count empty rows. */
	public void insertRow(int count) {
		for (int i = 0; i < count; i++) {
			rows.add(new Object[columns.length]);
		}
	}

	/** Removes row (1-based); the rows after it move up. */
	public void deleteRow(int row) {
		rows.remove(row - 1);
	}

	public void setItem(int row, String column, Object value) {
		rows.get(row - 1)[index(column)] = value;
	}

	public void setItem(int row, String column, String value) {
		setItem(row, column, (Object) value);
	}

	public void setItem(int row, String column, float value) {
		setItem(row, column, Float.valueOf(value));
	}

	public void setItem(int row, String column, int value) {
		setItem(row, column, Integer.valueOf(value));
	}

	public Object getItem(int row, String column) {
		int col = index(column);
		if (row < 1 || row > rows.size()) {
			return null;
		}
		return rows.get(row - 1)[col];
	}

	public String getItemString(int row, String column) {
		Object value = getItem(row, column);
		return value == null ? null : value.toString();
	}

	/** The cell as a number; 0 for an empty cell. */
	public double getItemDouble(int row, String column) {
		Object value = getItem(row, column);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return value == null || value.toString().trim().length() == 0 ? 0 : Double.parseDouble(value.toString().trim());
	}

	private int index(String column) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equalsIgnoreCase(column)) {
				return i;
			}
		}
		throw new IllegalArgumentException("No column " + column + " in the table");
	}
}
