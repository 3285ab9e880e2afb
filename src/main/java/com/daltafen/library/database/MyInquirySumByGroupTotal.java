package com.daltafen.library.database;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordBase;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An inquiry that totals its rows by groups, for reports.
 * <ul>
 * <li>setGroupBy("a,b") gives the group levels: level 1 groups by a, level 2 by a and b (the
 * rows should come ordered that way); level 0 is the grand total.</li>
 * <li>The total columns ("UDF") are the names of setColumn that are no column of the table.
 * Each row shown adds to the innermost level through calculate(name, total) (a subclass
 * computes its own; by default the row's column of that name is added).</li>
 * <li>When a group ends (the next row has other values, or the rows end) its totals are kept in
 * getGroupData() under the group's number ("0", "1", ...) as a MyHashMap with "level", "key",
 * "count" and "udf" (name -> total); then groupChange(level) and groupDataProcess() run, and the
 * totals go into the next outer level through calculateSumGroup(name, outer, inner).</li>
 * <li>getSimString("name:level") reads a level's running total ("name" alone the innermost).</li>
 * </ul>
 */
public class MyInquirySumByGroupTotal extends MyInquiry {

	private final List<String> groupBy = new ArrayList<String>();
	private final List<String> udf = new ArrayList<String>();
	/** Running totals per level 0..n (name -> total). */
	private final List<MyHashMap> totals = new ArrayList<MyHashMap>();
	private final List<Integer> counts = new ArrayList<Integer>();
	private String[] keys;
	private final HashMap groupData = new HashMap();
	/** The record of the group being closed (its last row), while the group hooks run. */
	private DbRecord groupRecord;

	public MyInquirySumByGroupTotal() {
		resetGroups();
	}

	/** The group levels, comma separated (outermost first). */
	public void setGroupBy(String columns) throws RemoteException {
		groupBy.clear();
		if (columns != null) {
			for (String c : columns.split(",")) {
				if (c.trim().length() > 0) {
					groupBy.add(c.trim().toLowerCase());
				}
			}
		}
		resetGroups();
	}

	/** The columns to read; names that are no table column become total columns. */
	public void setColumn(String columns) {
		super.setColumn(columns);
		udf.clear();
		if (columns != null && mr instanceof RecordBase) {
			for (String c : columns.split(",")) {
				String n = c.trim().toLowerCase();
				if (n.length() > 0 && !n.equals("*") && !((RecordBase) mr).isTableColumn(n) && !udf.contains(n)) {
					udf.add(n);
				}
			}
		}
	}

	public void refresh() {
		super.refresh();
		resetGroups();
	}

	private void resetGroups() {
		totals.clear();
		counts.clear();
		for (int i = 0; i <= groupBy.size(); i++) {
			totals.add(new MyHashMap());
			counts.add(0);
		}
		keys = null;
		groupData.clear();
		groupRecord = null;
	}

	/** Moves to the next row; closes the groups that end before it (or at the end of the rows). */
	public boolean next() {
		DbRecord previous = mf;
		boolean got = super.next();
		int n = groupBy.size();
		try {
			if (got) {
				String[] k = new String[n];
				for (int i = 0; i < n; i++) {
					k[i] = mf.getString(groupBy.get(i));
				}
				if (keys != null) {
					int changed = -1;
					for (int i = 0; i < n && changed < 0; i++) {
						if (!k[i].equals(keys[i])) {
							changed = i + 1;
						}
					}
					if (changed > 0) {
						closeLevels(n, changed, br);
					}
				}
				keys = k;
				MyHashMap inner = totals.get(n);
				for (String u : udf) {
					Object v = calculate(u, inner.get(u));
					inner.put(u, v);
				}
				counts.set(n, counts.get(n) + 1);
			} else if (keys != null) {
				closeLevels(n, 1, previous);
				keys = null;
			}
		} catch (RemoteException e) {
			MyLog.error(this, e);
		}
		return got;
	}

	/** Closes the levels n down to last (innermost first). */
	private void closeLevels(int n, int last, DbRecord record) throws RemoteException {
		groupRecord = record;
		try {
			for (int level = n; level >= last; level--) {
				MyHashMap entry = new MyHashMap();
				entry.put("level", Integer.valueOf(level));
				StringBuilder key = new StringBuilder();
				for (int i = 0; i < level && keys != null; i++) {
					key.append(i == 0 ? "" : ",").append(keys[i]);
				}
				entry.put("key", key.toString());
				entry.put("count", counts.get(level));
				entry.put("udf", totals.get(level).clone());
				groupData.put(String.valueOf(groupData.size()), entry);
				groupChange(level);
				groupDataProcess();
				MyHashMap outer = totals.get(level - 1);
				for (String u : udf) {
					outer.put(u, calculateSumGroup(u, outer.get(u), totals.get(level).get(u)));
				}
				counts.set(level - 1, counts.get(level - 1) + counts.get(level));
				totals.set(level, new MyHashMap());
				counts.set(level, 0);
			}
		} finally {
			groupRecord = null;
		}
	}

	/**
	 * Called when a group of a level ends, after its totals were kept as the last entry of
	 * getGroupData(): the entry's "udf" (a subclass may change it first) becomes the totals the
	 * outer level takes.
	 */
	protected void groupChange(int level) {
		MyHashMap entry = (MyHashMap) groupData.get(String.valueOf(groupData.size() - 1));
		if (entry != null && entry.get("udf") instanceof HashMap) {
			MyHashMap t = new MyHashMap();
			t.putAll((HashMap) entry.get("udf"));
			totals.set(level, t);
		}
	}

	/** Called after groupChange: the group's totals go into its record (getCurrentRecordManager()). */
	protected void groupDataProcess() throws RemoteException {
		DbRecord r = groupRecord;
		MyHashMap entry = (MyHashMap) groupData.get(String.valueOf(groupData.size() - 1));
		if (r == null || entry == null) {
			return;
		}
		HashMap t = (HashMap) entry.get("udf");
		for (String u : udf) {
			Object v = t.get(u);
			r.set(u, v == null ? "" : v.toString());
		}
	}

	/** The total of a column after this row: by default the row's value added to the total. */
	public Object calculate(String fieldName, Object total) {
		return FieldManager.numberText(Double.toString(MyHashMap.toDouble(total) + getDouble(fieldName)));
	}

	/** Two totals of a column together: by default their sum. */
	public Object calculateSumGroup(String fieldName, Object outer, Object inner) {
		return FieldManager.numberText(Double.toString(MyHashMap.toDouble(outer) + MyHashMap.toDouble(inner)));
	}

	/** The ended groups: number ("0", "1", ...) -> MyHashMap (level, key, count, udf). */
	public HashMap getGroupData() {
		return groupData;
	}

	public int getGroupSize() {
		return groupData.size();
	}

	/** The record of the group being closed while the group hooks run, else the current row's. */
	public Object getCurrentRecordManager() {
		return groupRecord != null ? groupRecord : mf;
	}

	/** "name:level": the level's running total of a total column; "name": the innermost level's. */
	public String getSimString(String name) {
		String n = name == null ? "" : name.trim().toLowerCase();
		int level = groupBy.size();
		int colon = n.indexOf(':');
		if (colon >= 0) {
			level = (int) MyHashMap.toDouble(n.substring(colon + 1));
			n = n.substring(0, colon);
		}
		if (level < 0 || level >= totals.size()) {
			return "";
		}
		Object v = totals.get(level).get(n);
		return v == null ? "" : v.toString();
	}

	public double getDouble(String field) {
		return FieldManager.toNumber(getString(field));
	}

	public float getFloat(String field) {
		return (float) getDouble(field);
	}
}
