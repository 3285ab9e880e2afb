package com.daltafen.library.utilities;

import java.util.HashMap;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;

/**
 * Database look-ups for the scripts of import layouts, which get it as "dbdata": the value of a
 * column in the first row of a table that meets a condition (the layout's own SQL condition), and
 * the parameters of the running process. With the cache on, a look-up already made is answered
 * from memory until clearCacheData().
 */
public class DbData {

	private final UProfile up;
	private HashMap param = new HashMap();
	private boolean cache;
	private final HashMap<String, String> cached = new HashMap<String, String>();

	public DbData(UProfile up) {
		this.up = up;
	}

	public void setParam(HashMap param) {
		this.param = param == null ? new HashMap() : param;
	}

	/** A parameter of the running process as text ("" when absent). */
	public String getParam(String key) {
		Object value = param.get(key);
		return value == null ? "" : value.toString();
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	public void clearCacheData() {
		cached.clear();
	}

	/** column of the first row of table meeting condition, or "" when no row meets it. */
	public String getData(String table, String column, String condition) {
		String key = table + "\u0000" + column + "\u0000" + condition;
		if (cache && cached.containsKey(key)) {
			return cached.get(key);
		}
		String value = "";
		DbInquiry inq = null;
		try {
			inq = new InitialInquiry(up).getDbInquiry();
			inq.setSchemaName(up.getSchemaName());
			inq.initMyTable(table, condition, "");
			inq.setColumn(column);
			inq.refresh();
			if (inq.next()) {
				value = new CheckNull().chkNullString(inq.getString(column));
			}
		} catch (Exception e) {
			MyLog.error(this, up, e);
		} finally {
			if (inq != null) {
				inq.closeConnection();
			}
		}
		if (cache) {
			cached.put(key, value);
		}
		return value;
	}
}
