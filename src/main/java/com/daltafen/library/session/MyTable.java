package com.daltafen.library.session;

import com.daltafen.library.database.ChildManager;
import com.daltafen.library.database.RSecurityManager;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The DbTable of InitialTable: the rows of a table that belong to one parent record, each a
 * record of the table's bean. refreshChild of the parent reads them (ordered by the key); the
 * parent's save writes them (after taking the parent's linking values) and the parent's delete
 * deletes them; rows removed with deleteRecord/clearRecord are deleted when they are saved.
 */
public class MyTable implements DbTable {

	private final UProfile up;
	private final String name;
	private RecordBase template;
	private final List<DbRecord> rows = new ArrayList<DbRecord>();
	private final List<DbRecord> removed = new ArrayList<DbRecord>();
	private int cursor;
	private String filter = "";
	private String columns = "*";
	private DbRecord parent;

	public MyTable(UProfile up, String name) {
		this.up = up;
		this.name = name;
	}

	/** The record describing the table (the bean, never a row). */
	public RecordBase getTemplate() {
		if (template == null) {
			template = (RecordBase) new InitialRecord(up).getDbRecord(name);
		}
		return template;
	}

	void setParent(DbRecord parent) {
		this.parent = parent;
		for (DbRecord r : rows) {
			setRowParent(r);
		}
	}

	private void setRowParent(DbRecord r) {
		if (r instanceof RecordBase && parent != null) {
			((RecordBase) r).setParent(parent);
		}
	}

	/** A copy holding copies of the rows (with their children), for a copy of the parent. */
	MyTable copy(DbRecord parent) {
		MyTable t = new MyTable(up, name);
		t.template = template;
		t.filter = filter;
		t.columns = columns;
		t.cursor = cursor;
		for (DbRecord r : rows) {
			t.rows.add(((RecordBase) r).cloneRecord(true));
		}
		for (DbRecord r : removed) {
			t.removed.add(((RecordBase) r).cloneRecord(true));
		}
		t.setParent(parent);
		return t;
	}

	/** Reads the rows meeting the conditions (column -> value) and the filter; the first is current. */
	void load(Map<String, String> conditions) throws RemoteException {
		rows.clear();
		removed.clear();
		cursor = 0;
		RecordBase t = getTemplate();
		t.setColumn(columns);
		try {
			for (Map<String, String> row : t.selectRows(t.where(conditions).raw(filter), t.keyOrder())) {
				RecordBase r = (RecordBase) t.cloneRecord(false);
				r.clearField();
				r.assignField(new ResultRow(row));
				setRowParent(r);
				rows.add(r);
			}
		} catch (SQLException e) {
			MyLog.error(this, e);
			rows.clear();
			throw new RemoteException("rows of " + name + " not read", e);
		}
	}

	/**
	 * Writes the rows: removed rows are deleted, the others saved after taking the parent's
	 * linking values (column -> value; blank values are not taken).
	 */
	void saveRows(Map<String, String> link) throws RemoteException {
		RSecurityManager rm = getTemplate().getSecurity();
		if (rm != null && !rm.saveTable(this)) {
			return;
		}
		for (DbRecord r : removed) {
			r.delete();
		}
		removed.clear();
		for (DbRecord r : rows) {
			for (Map.Entry<String, String> e : link.entrySet()) {
				if (e.getValue().length() > 0) {
					r.set(e.getKey(), e.getValue());
				}
			}
			if (r.save() < 0) {
				MyLog.error(this, "row of " + name + " not saved");
			}
		}
	}

	public String getTableName() throws RemoteException {
		return getTemplate().getTableName();
	}

	public void setFilter(String filter) {
		this.filter = filter == null ? "" : filter;
	}

	public void setColumn(String columns) {
		this.columns = columns == null || columns.trim().length() == 0 ? "*" : columns;
	}

	public int recCount() {
		return rows.size();
	}

	public void first() {
		cursor = 0;
	}

	public void last() {
		cursor = Math.max(0, rows.size() - 1);
	}

	public void next() {
		if (cursor < rows.size()) {
			cursor++;
		}
	}

	public boolean eof() {
		return cursor >= rows.size();
	}

	/** The current row, null past the last. */
	public DbRecord getCurrentRecordManager() {
		return eof() ? null : rows.get(cursor);
	}

	public String getString(String field) throws RemoteException {
		DbRecord r = getCurrentRecordManager();
		return r == null ? "" : r.getString(field);
	}

	public int getInt(String field) throws RemoteException {
		DbRecord r = getCurrentRecordManager();
		return r == null ? 0 : r.getInt(field);
	}

	public float getFloat(String field) throws RemoteException {
		DbRecord r = getCurrentRecordManager();
		return r == null ? 0 : r.getFloat(field);
	}

	public void set(String field, String value) throws RemoteException {
		DbRecord r = getCurrentRecordManager();
		if (r != null) {
			r.set(field, value);
		}
	}

	public void set(String field, float value) throws RemoteException {
		DbRecord r = getCurrentRecordManager();
		if (r != null) {
			r.set(field, value);
		}
	}

	public void set(String field, double value) throws RemoteException {
		DbRecord r = getCurrentRecordManager();
		if (r != null) {
			r.set(field, value);
		}
	}

	/** A child of the current row. */
	public ChildManager getChild(String child) throws RemoteException {
		DbRecord r = getCurrentRecordManager();
		return r == null ? null : r.getChild(child);
	}

	/** An empty record of the table (put it with putNewRecord). */
	public DbRecord getNewRecord() throws RemoteException {
		DbRecord r = getTemplate().cloneRecord(false);
		r.clearField();
		r.setColumn(columns);
		setRowParent(r);
		return r;
	}

	public void putNewRecord(DbRecord record) {
		setRowParent(record);
		rows.add(record);
		cursor = rows.size() - 1;
	}

	/**
	 * The key column that numbers the rows within the parent: the last key column the parent
	 * does not link.
	 */
	public String getMinorKey() throws RemoteException {
		DbRecord t = getTemplate();
		List<String> keys = new ArrayList<String>();
		for (Object k : t.getAllKey()) {
			keys.add(k.toString());
		}
		if (parent != null) {
			keys.removeAll(Relations.link(parent, t).keySet());
		}
		return keys.isEmpty() ? "" : keys.get(keys.size() - 1);
	}

	public void deleteRecord(String minorKey) throws RemoteException {
		String column = getMinorKey();
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getString(column).equals(minorKey)) {
				remove(i);
				return;
			}
		}
	}

	private void remove(int i) {
		DbRecord r = rows.remove(i);
		if (!(r instanceof RecordBase) || ((RecordBase) r).isFound()) {
			removed.add(r);
		}
		if (cursor > i) {
			cursor--;
		}
	}

	public void clearRecord() {
		while (!rows.isEmpty()) {
			remove(rows.size() - 1);
		}
		cursor = 0;
	}

	public void clear() {
		rows.clear();
		removed.clear();
		cursor = 0;
	}

	/** Deletes every row (read or added) from the database now; the table is then empty. */
	public void delete() throws RemoteException {
		RSecurityManager rm = getTemplate().getSecurity();
		if (rm != null && !rm.deleteTable(this)) {
			return;
		}
		for (DbRecord r : removed) {
			r.delete();
		}
		for (DbRecord r : rows) {
			r.delete();
		}
		clear();
	}
}
