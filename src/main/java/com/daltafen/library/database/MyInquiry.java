package com.daltafen.library.database;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordBase;
import com.daltafen.library.session.ResultRow;
import com.daltafen.library.session.SqlWhere;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The DbInquiry of InitialInquiry: a read cursor over a table through its databean.
 * <ul>
 * <li>refresh() reads every row meeting the filter (setFilter(String), as given), the conditions
 * (setFilter(field, ...), values as parameters), the parent's linking values (when it is a child)
 * and the row security of the bean (inquiryBefor, unless rsc_skip is "true"), in the order given;
 * nothing stays open afterwards.</li>
 * <li>next() loads the following row into a record of the bean through its assignField hook
 * (preInqNext/postInqNext around it), reads the row's children for it, and skips rows the
 * row security (inquiryAffter) or the required children refuse. Three records take turns: mf is
 * current, br the previous one, tr the spare; getCurrentDbRecord() is mf, so keep a row with
 * cloneRecord.</li>
 * <li>As a child, refreshChild of the parent reads it for the parent's row and makes the first
 * row current: the next next() moves on when that row or a child record of it was read (do {
 * read } while (next())), and gives it again when neither was (while (next()) { read }).</li>
 * </ul>
 */
public class MyInquiry implements DbInquiry, Cloneable {

	/** The table columns read, comma separated. */
	protected String aField;
	/** The record of the previous row. */
	protected DbRecord br;
	/** The row the next fetch() reads (0 = the first). */
	protected int currentRecord;
	/** The fields in use, comma separated. */
	protected String field;
	/** Whether the first row, made current by refreshAsChild, is still waiting for next(). */
	private boolean childFirst;
	/** Whether that first row was read before next(). */
	private boolean firstRead;
	/** Whether the last fetch() found a row. */
	protected boolean foundData;
	protected String groupField;
	/** The record of the current row. */
	protected DbRecord mf;
	/** The record describing the table (the first record made). */
	protected DbRecord mr;
	protected HashMap param;
	/** Rows read by the last refresh. */
	protected int recAmount;
	/** Rows shown need data in every child. */
	protected boolean requiredFound;
	/** The row security of the current record (null = none). */
	protected RSecurityManager rm;
	/** Columns of the table bound with setTableDB (0 = no such table). */
	protected int stmtType;
	/** Totals kept over the rows fetched; null (nothing sets it) keeps none. */
	protected MyInquiry.InquirySum sum;
	/** The spare record the next row is loaded into. */
	protected DbRecord tr;
	protected UProfile userPro;

	private String tableName = "";
	private String columns = "*";
	private String filter = "";
	private String orderBy = "";
	private String schemaName = "";
	private String requireFoundTable = "";
	/** Conditions of setFilter(field, ...): SQL with '?' and the values. */
	private List<Object[]> conditions = new ArrayList<Object[]>();
	/** The parent's linking values (child column -> value) while this is a child. */
	private Map<String, String> relation = new LinkedHashMap<String, String>();
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private LinkedHashMap<String, ChildManager> children = new LinkedHashMap<String, ChildManager>();
	private DbRecord parentRecord;
	/** The filter or the conditions changed since the last refresh(). */
	private boolean stale = true;

	public MyInquiry() {
	}

	/** Sets the profile and the parameters (InitialInquiry does it). */
	public void init(UProfile up, HashMap param) {
		this.userPro = up;
		this.param = param == null ? new HashMap() : param;
		this.schemaName = up == null ? "" : up.getSchemaName();
	}

	public UProfile getUProfile() {
		return userPro;
	}

	// ------------------------------------------------------------------ binding

	/** Binds the inquiry to a table through its bean, with a filter and an order. */
	public void initMyTable(String table, String filter, String orderBy) {
		this.tableName = table == null ? "" : table;
		startUp(this.tableName);
		setFilter(filter);
		setOrderBy(orderBy);
	}

	/** Makes the records of the table's bean: mr (= mf first), br and tr. */
	protected void startUp(String className) {
		mr = mf = getRecordManagement(className);
		br = getRecordManagement(className);
		tr = getRecordManagement(className);
		setColumn(columns);
		setSchemaName(schemaName);
		try {
			groupField = mr.getGroupField();
			stmtType = setTableDB(mr.getTableName());
		} catch (RemoteException e) {
			MyLog.error(this, e);
		}
	}

	/** A record of the table's bean with the inquiry's profile and parameters. */
	public DbRecord getRecordManagement(String table) {
		return new InitialRecord(userPro, param).getDbRecord(table);
	}

	/** The record describing the table (null until the inquiry is bound). */
	public DbRecord getTemplateRecord() {
		return mr;
	}

	/** The number of columns the database has for the table (0 when it has no such table). */
	public int setTableDB(String table) {
		DbRecord r = mr != null && String.valueOf(table).equalsIgnoreCase(getTableName()) ? mr : getRecordManagement(table);
		return ((RecordBase) r).getTableColumns().size();
	}

	public String getTableName() {
		try {
			return mr == null ? tableName : mr.getTableName();
		} catch (RemoteException e) {
			return tableName;
		}
	}

	private List<DbRecord> records() {
		List<DbRecord> l = new ArrayList<DbRecord>();
		for (DbRecord r : new DbRecord[] { mr, mf, br, tr }) {
			if (r != null && !l.contains(r)) {
				l.add(r);
			}
		}
		return l;
	}

	/** The columns to read ("*" = all), for every record of the inquiry. */
	public void setColumn(String columns) {
		this.columns = columns == null || columns.trim().length() == 0 ? "*" : columns;
		try {
			for (DbRecord r : records()) {
				r.setColumn(this.columns);
			}
			if (mr != null) {
				field = mr.getFieldList();
				aField = mr.getArrayFieldList();
			}
		} catch (RemoteException e) {
			MyLog.error(this, e);
		}
	}

	/** The schema the table is read in. */
	public void setSchemaName(String schema) {
		this.schemaName = schema == null ? "" : schema;
		for (DbRecord r : records()) {
			((RecordBase) r).setSchemaName(this.schemaName);
		}
	}

	/**
	 * The JNDI name of the data source of the inquiry's records: an inquiry not bound to a table
	 * yet (one that builds its own records, e.g. MynoteInquiry) makes them here with
	 * startUp(name). The rows of a table come from the profile's database (the settings give its
	 * connection), so the name is not needed for them.
	 */
	public void setDataSource(String name) {
		if (mr == null) {
			startUp(name);
		}
	}

	public void setGroupfield(String group) {
		groupField = group;
		try {
			for (DbRecord r : records()) {
				r.setGroupfield(group);
			}
		} catch (RemoteException e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Asks for the descriptions of reference codes in the user's language. Records look them up
	 * when asked (getSystemCode), so there is nothing to switch on.
	 */
	public void referLangOn() {
	}

	public HashMap getParam() {
		return param;
	}

	public Object getParam(String key) {
		return param == null ? null : param.get(key);
	}

	/** Takes the caller's parameter map (shared) for the inquiry and its records. */
	public void setParam(HashMap param) {
		this.param = param == null ? new HashMap() : param;
		try {
			for (DbRecord r : records()) {
				r.setParam(this.param);
			}
		} catch (RemoteException e) {
			MyLog.error(this, e);
		}
	}

	public void setParam(String key, String value) {
		if (param == null) {
			setParam((HashMap) null);
		}
		param.put(key, value);
		try {
			for (DbRecord r : records()) {
				if (r.getParam() != param) {
					r.setParam(key, value);
				}
			}
		} catch (RemoteException e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Rows are always read whole at refresh() and the connection closed, so both settings give
	 * the same rows.
	 */
	public void setFetchAll(boolean all) {
	}

	/** The same as setFetchAll. */
	public void setFatchAll(boolean all) {
		setFetchAll(all);
	}

	public void setRequiredFound(boolean required) {
		requiredFound = required;
	}

	public void setRequireFoundTable(String tables) {
		requireFoundTable = tables == null ? "" : tables;
	}

	public String getRequireFoundTable() {
		return requireFoundTable;
	}

	// ------------------------------------------------------------------ conditions

	/** The filter: an SQL condition used as given. */
	public void setFilter(String filter) {
		this.filter = filter == null ? "" : filter;
		stale = true;
	}

	public String getFilter() {
		return filter;
	}

	/** Adds the condition field = value. */
	public void setFilter(String field, String value) {
		conditions.add(new Object[] { field + " = ?", new String[] { value }, field });
		stale = true;
	}

	/**
	 * Adds a condition on a field: "between" value1 and value2; "in"/"not in" value1 as the SQL
	 * list given ("'X','Y'"); "like"/"not like" or a comparison ("=", "<>", "<", ...) with value1.
	 */
	public void setFilter(String field, String value1, String value2, String operator) {
		String op = operator == null ? "=" : operator.trim().toLowerCase();
		if (op.equals("between") || op.equals("not between")) {
			conditions.add(new Object[] { field + " " + op + " ? and ?", new String[] { value1, value2 }, field });
		} else if (op.equals("in") || op.equals("not in")) {
			conditions.add(new Object[] { field + " " + op + " (" + value1 + ")", new String[0], field });
		} else {
			conditions.add(new Object[] { field + " " + op + " ?", new String[] { value1 }, field });
		}
		stale = true;
	}

	/** Forgets the filter, the conditions and the parent's linking values. */
	public void clearOldCondition() {
		filter = "";
		conditions.clear();
		relation = new LinkedHashMap<String, String>();
		stale = true;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy == null ? "" : orderBy;
	}

	public String getOrderBy() {
		return orderBy;
	}

	private boolean securityOff() {
		return param != null && "true".equalsIgnoreCase(String.valueOf(param.get("rsc_skip")));
	}

	// ------------------------------------------------------------------ reading

	/** Reads the rows (see the class comment); no row is current until next(). */
	public void refresh() {
		rows = new ArrayList<Map<String, String>>();
		stale = false;
		childFirst = false;
		currentRecord = 0;
		recAmount = 0;
		foundData = false;
		if (mr == null) {
			return;
		}
		RecordBase base = (RecordBase) mr;
		try {
			mf.clearField();
			SqlWhere w = base.where(relation).raw(filter);
			for (Object[] c : conditions) {
				w.condition((String) c[0], base.columnType((String) c[2]), (String[]) c[1]);
			}
			RSecurityManager security = securityOff() ? null : mr.getSecurity();
			if (security != null) {
				w.raw(security.inquiryBefor(mr));
			}
			rows = base.selectRows(w, orderBy);
			recAmount = rows.size();
		} catch (SQLException | RemoteException e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Reads the rows for the parent's row (linking values: child column -> value) and makes the
	 * first current without moving on; when it finds none, its child records are left empty.
	 */
	public void refreshAsChild(DbRecord parent, Map<String, String> link) {
		this.parentRecord = parent;
		this.relation = new LinkedHashMap<String, String>(link);
		refresh();
		try {
			childFirst = fetch();
			firstRead = false;
			for (ChildManager c : children.values()) {
				if (c instanceof RecordBase) {
					if (!childFirst) {
						((RecordBase) c).clearField();
					}
					((RecordBase) c).fieldRead = false;
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * A copy for a copy of the parent: the same rows and position, the current row in a copy of
	 * its record (with its children) and records of its own for the rows it reads next.
	 */
	public MyInquiry copy(DbRecord parent) {
		try {
			MyInquiry c = (MyInquiry) super.clone();
			c.mf = mf == null ? null : mf.cloneRecord(true);
			c.br = br == null ? null : br.cloneRecord(false);
			c.tr = tr == null ? null : tr.cloneRecord(false);
			c.parentRecord = parent;
			c.conditions = new ArrayList<Object[]>(conditions);
			c.children = new LinkedHashMap<String, ChildManager>();
			for (Map.Entry<String, ChildManager> e : children.entrySet()) {
				ChildManager n = e.getValue();
				if (n instanceof MyInquiry) {
					n = ((MyInquiry) n).copy(c.mf);
				} else if (n instanceof DbRecord) {
					n = (ChildManager) ((DbRecord) n).cloneRecord(true);
				}
				c.children.put(e.getKey(), n);
			}
			return c;
		} catch (CloneNotSupportedException | RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The record this inquiry is a child of. */
	public void setParentRecord(DbRecord parent) {
		this.parentRecord = parent;
	}

	/** Back before the first row: the next next() gives the first row again. */
	public void first() {
		childFirst = false;
		currentRecord = 0;
	}

	/**
	 * Loads the row at currentRecord (or the first after it that may be shown) into tr, then
	 * turns the records so it becomes mf. currentRecord is left on the row loaded.
	 */
	protected boolean fetch() throws Exception {
		boolean flag = false;
		while (!flag && currentRecord < rows.size()) {
			for (ChildManager c : children.values()) {
				tr.putChild(c);
			}
			tr.preInqNext();
			((RecordBase) tr).clearRow();
			((RecordBase) tr).assignField(new ResultRow(rows.get(currentRecord)));
			tr.setFoundData(true);
			tr.setAllRequiredFound(requiredFound);
			tr.setRequireFoundTable(requireFoundTable);
			if (parentRecord != null) {
				((RecordBase) tr).setParent(parentRecord);
			}
			tr.refreshChild();
			RSecurityManager security = securityOff() ? null : tr.getSecurity();
			if (tr.foundData() && (security == null || security.inquiryAffter(tr))) {
				DbRecord r = br;
				br = mf;
				mf = tr;
				tr = r;
				rm = security;
				flag = true;
				mf.postInqNext();
			} else {
				currentRecord++;
			}
		}
		foundData = flag;
		return flag;
	}

	/** Moves to the next row; false when there is none. */
	public boolean next() {
		if (childFirst) {
			childFirst = false;
			for (ChildManager c : children.values()) {
				firstRead |= c instanceof RecordBase && ((RecordBase) c).fieldRead;
			}
			if (firstRead) {
				currentRecord++;
			}
		}
		try {
			if (fetch()) {
				currentRecord++;
				return true;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	/**
	 * Rows read by the last refresh; when the filter or the conditions changed since, the rows
	 * meeting them now (read again: the next next() gives the first).
	 */
	public int recCount() {
		if (stale) {
			refresh();
		}
		return rows.size();
	}

	/** Whether there is a current row. */
	public boolean foundData() {
		try {
			return mf != null && mf.foundData();
		} catch (RemoteException e) {
			return false;
		}
	}

	/** The record of the current row (reused by the next rows: clone it to keep it). */
	public DbRecord getCurrentDbRecord() {
		firstRead = true;
		return mf;
	}

	/** A field of the current row; "" when there is none. */
	public String getString(String field) {
		firstRead = true;
		try {
			return mf == null ? "" : mf.getString(field);
		} catch (RemoteException e) {
			return "";
		}
	}

	/** A field of a child's current row; the child may also be a child of a child inquiry. */
	public String getString(String child, String field) {
		ChildManager c = findChild(child);
		try {
			return c == null ? "" : c.getString(field);
		} catch (RemoteException e) {
			return "";
		}
	}

	private ChildManager findChild(String name) {
		ChildManager c = getChild(name);
		for (java.util.Iterator<ChildManager> it = children.values().iterator(); c == null && it.hasNext();) {
			ChildManager n = it.next();
			if (n instanceof MyInquiry) {
				c = ((MyInquiry) n).findChild(name);
			}
		}
		return c;
	}

	/** Rows are read whole at refresh(); nothing stays open. */
	public void closeConnection() {
	}

	// ------------------------------------------------------------------ children

	/** Adds a child, read for every row (a child of the same table name is replaced). */
	public int putChild(ChildManager child) {
		String name;
		try {
			name = child.getTableName().toLowerCase();
		} catch (RemoteException e) {
			name = "";
		}
		children.put(name, child);
		return new ArrayList<String>(children.keySet()).indexOf(name);
	}

	public ChildManager getChild(String name) {
		return children.get(name == null ? "" : name.trim().toLowerCase());
	}

	public void clearChild() {
		children.clear();
	}

	/**
	 * Totals an inquiry keeps over the rows it fetches: calculate(inquiry) after each row shown,
	 * clearAll() when it is read again (MynoteInquiry calls them when sum is set).
	 */
	public interface InquirySum {

		void calculate(MyInquiry inquiry);

		void clearAll();
	}
}
