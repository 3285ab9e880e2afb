package com.daltafen.library.session;

import com.daltafen.entity.DataBMPBean;
import com.daltafen.library.database.ChildManager;
import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.MyInquiry;
import com.daltafen.library.database.RSecurityManager;
import com.daltafen.library.report.ReportUDF;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utilities.UProfile;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The ORM's record: one row of a table. RecordCmp (the base of the databeans and the plain
 * record of a table that has no bean) and RecordCmp0 (the older base) are built on it.
 * <ul>
 * <li>Layout: the columns and the key (PRIMARY KEY) come from the database's metadata the first
 * time the record is used with a profile; the bean's setProperties() hook runs then. A bean of a
 * table the database does not have keeps only the fields it declares with initField. With
 * setActualName(name) the record reads that table or view when the database has it; writes go
 * to it too unless it is a view, then to the bean's own table.</li>
 * <li>Fields are named in any case and kept as text; getString of an absent or unset field is "",
 * the number getters give 0 for "" or text that is no number.</li>
 * <li>search() counts the rows matching the fields set since clearField() (only the key columns
 * when all of them are set, or when none is set on a record loaded from a row) and the filter, and
 * loads the first through the assignField(DataSet) hook. save() inserts the row of the key (1) or
 * updates it (2) inside the pre/post triggers, a pre trigger returning false refuses it (-1);
 * pRemote holds the stored row during an update; a key column still blank after the insert
 * trigger (keyOK()) refuses it too, and a new record whose insert trigger gave it the key of a
 * stored row updates that row (2). delete() likewise (rows deleted, -1 refused). A failure gives
 * -2 and is logged. A table without PRIMARY KEY updates and deletes the row the record was loaded
 * from (matching every column), and inserts otherwise (a row it inserted is not one it was loaded
 * from).</li>
 * <li>Children (putChild) are records, inquiries or tables of other tables, keyed by table name.
 * refreshChild() reads each for this row: the child's columns named like this record's key
 * columns (a key "xid" also matches a child column "x") take this row's values; when the child
 * lacks one, the child's key columns found here (or as "x" for "xid") are used instead. A search
 * that finds the row reads the children; a table child's rows are saved and deleted with it.</li>
 * </ul>
 */
public abstract class RecordBase implements DbRecord, keepLog, Cloneable {

	/** The database of the profile. */
	protected String databaseName;
	/** Request parameters and flags (rsc_skip, __wfcmd, ...); shared with whoever set them. */
	protected HashMap param = new HashMap();
	/** The row as stored: as last loaded, and before the update during an update. */
	protected DataBMPBean pRemote = new DataBMPBean();

	private String tableName;
	/** The schema given by setSchemaName ("" = the profile's). */
	private String schema = "";
	private String actualName;
	/** Layout of the table or view read; null when the database has no such table. */
	private TableInfo table;
	/** Layout of the table written: the bean's own table when the one read is a view. */
	private TableInfo store;
	private boolean laidOut;
	private boolean propertiesDone;
	/** Fields a bean declared with initField after setProperties() (in getField, postInqNext): its row's own, see clearRow(). */
	private Set<String> rowFields = new HashSet<String>();
	/** Field name (lower case) -> field, table columns first. */
	private Map<String, FieldManager> fields = new LinkedHashMap<String, FieldManager>();
	/** Names of setColumn (lower case), null = every column. */
	private List<String> columnSet;
	private String filter = "";
	private String groupField = "";
	/** Table name (lower case) -> child. */
	private LinkedHashMap<String, ChildManager> children = new LinkedHashMap<String, ChildManager>();
	/** Child table (lower case) -> (child column -> column used instead), from resetRelation. */
	private HashMap<String, HashMap<String, String>> relationChanges = new HashMap<String, HashMap<String, String>>();
	private DbRecord parent;
	/** A child table of this row could not be read (MyTable.load failed). */
	private boolean childUnread;
	private boolean found;
	private int foundCount;
	private boolean allRequiredFound;
	private String requireFoundTable = "";
	private boolean saveOn = true;
	/** Rows the last deleteRecord() removed. */
	private int lastDeleted;
	/** Set while search() runs the load hook: a search from inside the hook loads the row without it. */
	private boolean inLoadHook;
	/** Whether a field was read since MyInquiry last cleared it (a child record of its row). */
	public boolean fieldRead;

	/** A record of the table (the class's simple name when null). */
	RecordBase(String tableName) {
		this.tableName = tableName == null ? getClass().getSimpleName() : tableName;
	}

	// ================================================================== what the subclasses keep

	/** The profile the record works for. */
	abstract UProfile profile();

	abstract void storeProfile(UProfile up);

	/** Runs the bean's update hook. */
	abstract void runUpdate() throws Exception;

	/** Runs the bean's delete hook. */
	abstract void runDelete() throws Exception;

	/** Called at the start of each save. */
	void beforeSave() {
	}

	/** Field name -> field; table columns are kept under their lower-case name. */
	Map<String, FieldManager> fieldMap() {
		return fields;
	}

	void setFieldMap(Map<String, FieldManager> map) {
		fields = map;
	}

	/** The field of a name in any case, null when there is none. */
	FieldManager lookup(String name) {
		return fieldMap().get(key(name));
	}

	/** The bean's table name. */
	String baseTableName() {
		return tableName;
	}

	boolean isFound() {
		return found;
	}

	void setFound(boolean found) {
		this.found = found;
	}

	/** Whether prepare() runs the setProperties() hook. */
	boolean runsProperties() {
		return true;
	}

	// ================================================================== layout

	/**
	 * Reads the table's layout (once a profile is known) and runs setProperties() the first
	 * time; every entry point calls it.
	 */
	void prepare() {
		UProfile up = profile();
		if (laidOut || up == null) {
			return;
		}
		laidOut = true;
		table = null;
		store = null;
		String inSchema = schema.length() > 0 ? schema : up.getSchemaName();
		try {
			if (actualName != null && actualName.length() > 0) {
				table = TableInfo.get(up, inSchema, actualName);
			}
			if (table == null) {
				table = TableInfo.get(up, inSchema, baseTableName());
			}
			store = table;
			if (table != null && table.view && !table.name.equalsIgnoreCase(baseTableName())) {
				TableInfo own = TableInfo.get(up, inSchema, baseTableName());
				if (own != null && !own.view) {
					store = own;
				}
			}
		} catch (IllegalStateException e) {
			MyLog.error(this, e);
			table = null;
			store = null;
		}
		if (table != null) {
			LinkedHashMap<String, FieldManager> all = new LinkedHashMap<String, FieldManager>();
			Map<String, Integer> columns = new LinkedHashMap<String, Integer>(table.columns);
			for (Map.Entry<String, Integer> c : store.columns.entrySet()) {
				if (!columns.containsKey(c.getKey())) {
					columns.put(c.getKey(), c.getValue());
				}
			}
			for (Map.Entry<String, Integer> c : columns.entrySet()) {
				FieldManager f = lookup(c.getKey());
				if (f == null) {
					f = new FieldManager(typeName(c.getValue()), c.getKey(), c.getKey());
				}
				all.put(c.getKey(), f);
			}
			for (Map.Entry<String, FieldManager> e : fieldMap().entrySet()) {
				if (!all.containsKey(key(e.getKey()))) {
					all.put(e.getKey(), e.getValue());
				}
			}
			setFieldMap(all);
		}
		laidOutHook();
		if (!propertiesDone && runsProperties()) {
			propertiesDone = true;
			setProperties();
			rowFields.clear();
		}
	}

	/** Called when the layout was read. */
	void laidOutHook() {
	}

	private static String typeName(int sqlType) {
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return "Integer";
		case Types.BIGINT:
			return "Long";
		case Types.REAL:
		case Types.FLOAT:
			return "Float";
		case Types.DOUBLE:
			return "Double";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "BigDecimal";
		default:
			return "String";
		}
	}

	/**
	 * Hook where a bean declares its own fields (initField) and children (putChild); runs once,
	 * when the record is first used with a profile.
	 */
	public void setProperties() {
	}

	/**
	 * Reads the rows of the record's table that meet the conditions: the columns of the column
	 * set and the key columns, in the given order ("" for none). An unknown table gives no row.
	 */
	public List<Map<String, String>> selectRows(SqlWhere where, String orderBy) throws SQLException {
		prepare();
		if (table == null) {
			return new ArrayList<Map<String, String>>();
		}
		return select(where, orderBy);
	}

	private static final Pattern DEFINES = Pattern.compile("(?i)\\b(?:from|join)\\s+([\\w.]+)(?:\\s+(?:as\\s+)?(\\w+))?");
	private static final Pattern QUALIFIER = Pattern.compile("\\b([A-Za-z_]\\w*)\\.[A-Za-z_]");
	private static final List<String> KEYWORDS = Arrays.asList("where", "on", "inner", "left", "right", "join",
			"group", "order", "union", "and", "or", "having", "cross", "full", "outer", "with");

	/**
	 * Runs the select of the columns read. When the conditions or the order name columns of
	 * another table ("memployee.status" in a filter of ttimetemp) that they do not bring in
	 * themselves, that table is joined by its key columns found in this table (or this table's
	 * key columns found in it), and this table's columns are read through its name.
	 */
	private List<Map<String, String>> select(SqlWhere w, String orderBy) throws SQLException {
		String text = w.clause() + " " + (orderBy == null ? "" : orderBy);
		StringBuilder joins = new StringBuilder();
		if (text.indexOf('.') >= 0) {
			Set<String> known = new HashSet<String>();
			known.add(table.name.toLowerCase());
			known.add(key(baseTableName()));
			known.add(key(getActualName()));
			Matcher d = DEFINES.matcher(text);
			while (d.find()) {
				String t = d.group(1).toLowerCase();
				String alias = d.group(2) == null ? null : d.group(2).toLowerCase();
				known.add(alias != null && !KEYWORDS.contains(alias) ? alias : t.substring(t.lastIndexOf('.') + 1));
			}
			Matcher q = QUALIFIER.matcher(text);
			while (q.find()) {
				String other = q.group(1).toLowerCase();
				if (known.add(other)) {
					String on = joinCondition(other);
					if (on.length() > 0) {
						TableInfo f = TableInfo.get(profile(), table.schema, other);
						joins.append(" left join ").append(f.qualifiedName()).append(' ').append(other)
								.append(" on (").append(on).append(')');
					}
				}
			}
		}
		if (joins.length() == 0) {
			return w.select(profile(), join(readColumns()), table.qualifiedName(), orderBy);
		}
		StringBuilder cols = new StringBuilder();
		for (String c : readColumns()) {
			cols.append(cols.length() == 0 ? "" : ", ").append(table.name).append('.').append(c);
		}
		return w.select(profile(), cols.toString(), table.qualifiedName() + " " + table.name + joins, orderBy);
	}

	/** How another table's rows join this table's ("" when it is no table or nothing links them). */
	private String joinCondition(String other) {
		TableInfo f;
		try {
			f = TableInfo.get(profile(), table.schema, other);
		} catch (IllegalStateException e) {
			return "";
		}
		if (f == null) {
			return "";
		}
		StringBuilder on = new StringBuilder();
		for (String k : f.keys) {
			String c = Relations.match(table::hasColumn, k);
			if (c != null) {
				on.append(on.length() == 0 ? "" : " and ").append(other).append('.').append(k).append(" = ")
						.append(table.name).append('.').append(c);
			}
		}
		if (on.length() == 0) {
			for (String k : store.keys) {
				if (f.hasColumn(k)) {
					on.append(on.length() == 0 ? "" : " and ").append(other).append('.').append(k).append(" = ")
							.append(table.name).append('.').append(k);
				}
			}
		}
		return on.toString();
	}

	/** The table's columns (lower case, table order); empty when the database has no such table. */
	public List<String> getTableColumns() {
		prepare();
		return table == null ? new ArrayList<String>() : new ArrayList<String>(table.columns.keySet());
	}

	/**
	 * Reads the table in this schema instead of the profile's (the table is looked up again).
	 */
	public void setSchemaName(String schema) {
		String s = schema == null ? "" : schema.trim();
		UProfile up = profile();
		if (s.equals(this.schema) || (this.schema.length() == 0 && up != null && s.equalsIgnoreCase(up.getSchemaName()))) {
			return;
		}
		this.schema = s;
		if (laidOut) {
			laidOut = false;
			prepare();
		}
	}

	/** The SQL type of a table column (VARCHAR when the column is not known). */
	public int columnType(String column) {
		prepare();
		Integer t = table == null ? null : table.columns.get(key(column));
		if (t == null && store != null) {
			t = store.columns.get(key(column));
		}
		return t == null ? Types.VARCHAR : t;
	}

	/** The table's key columns in key order, comma separated, for an ORDER BY. */
	String keyOrder() {
		prepare();
		List<String> keys = new ArrayList<String>();
		if (table != null) {
			for (String k : store.keys) {
				if (table.hasColumn(k)) {
					keys.add(k);
				}
			}
		}
		return join(keys);
	}

	/** Whether the table has this column (not a field the bean declared). */
	public boolean isTableColumn(String name) {
		prepare();
		return table != null && (table.hasColumn(name) || store.hasColumn(name));
	}

	static String key(String name) {
		return name == null ? "" : name.trim().toLowerCase();
	}

	/** The field of a table column or a declared field, null when there is none. */
	FieldManager field(String name) {
		prepare();
		return lookup(name);
	}

	/** A field's value without the bean's getString/getField overrides (null when unset). */
	String getStoredValue(String name) {
		FieldManager f = field(name);
		return f == null ? null : f.getRaw();
	}

	private FieldManager newField(String type, String name, String desc) {
		FieldManager f = new FieldManager(type, name, desc);
		fieldMap().put(key(name), f);
		return f;
	}

	/**
	 * Declares a field (or gives the one of that name the type and description): a field that is
	 * no table column is kept in the record but never written. Width and decimals are the
	 * screens' and not kept.
	 */
	public FieldManager initField(String type, String name, int width, int decimals, String description) {
		FieldManager f = field(name);
		if (f == null) {
			if (propertiesDone) {
				rowFields.add(key(name));
			}
			return newField(type, name, description);
		}
		f.setType(type);
		f.setDescription(description);
		return f;
	}

	/** The field of this name, declared as a String field when there is none. */
	public FieldManager initField(String name) {
		FieldManager f = field(name);
		return f != null ? f : initField("String", name, 0, 0, name);
	}

	public FieldManager getField(String name) {
		return field(name);
	}

	public String getTableName() {
		return baseTableName();
	}

	/** Reads this table or view instead of the bean's table, when the database has it (see the class comment). */
	public void setActualName(String name) {
		this.actualName = name;
		if (laidOut) {
			laidOut = false;
			prepare();
		}
	}

	public String getActualName() {
		return actualName != null && actualName.length() > 0 ? actualName : baseTableName();
	}

	/** The key columns of the table (lower case, key order); empty for a table without key. */
	public Vector getAllKey() {
		prepare();
		return table == null ? new Vector() : new Vector(store.keys);
	}

	public String getListKey() {
		return join(getAllKey());
	}

	static String join(List names) {
		StringBuilder sb = new StringBuilder();
		for (Object n : names) {
			sb.append(sb.length() == 0 ? "" : ",").append(n);
		}
		return sb.toString();
	}

	/** The table columns read and written: those of setColumn, or all ("*"). */
	List<String> workColumns() {
		List<String> cols = new ArrayList<String>();
		if (table == null) {
			return cols;
		}
		if (columnSet == null) {
			cols.addAll(table.columns.keySet());
		} else {
			for (String c : columnSet) {
				if (table.hasColumn(c) && !cols.contains(c)) {
					cols.add(c);
				}
			}
		}
		return cols;
	}

	/** The columns a query reads: the work columns and the key columns. */
	private List<String> readColumns() {
		List<String> cols = workColumns();
		for (String k : store.keys) {
			if (table.hasColumn(k) && !cols.contains(k)) {
				cols.add(k);
			}
		}
		return cols;
	}

	/**
	 * The columns to read and write, comma separated ("*" or blank = every column). Names that
	 * are no table column become declared fields.
	 */
	public void setColumn(String names) {
		prepare();
		applyColumns(names == null ? null : java.util.Arrays.asList(names.split(",")));
	}

	/** Sets the column set from names (null, blank or "*" = every column). */
	void applyColumns(List<String> names) {
		prepare();
		List<String> list = new ArrayList<String>();
		if (names != null) {
			for (String raw : names) {
				String n = key(raw);
				if (n.equals("*")) {
					list = null;
					break;
				}
				if (n.length() > 0 && !list.contains(n)) {
					list.add(n);
					if (field(n) == null) {
						newField("String", n, n);
					}
				}
			}
		}
		columnSet = list == null || list.isEmpty() ? null : list;
	}

	/** The fields in use: the columns of the column set, then the declared fields set working. */
	public String getFieldList() {
		prepare();
		List<String> names = new ArrayList<String>(workColumns());
		if (columnSet != null) {
			for (String c : columnSet) {
				if (!names.contains(c)) {
					names.add(c);
				}
			}
		}
		for (Map.Entry<String, FieldManager> e : fieldMap().entrySet()) {
			String n = key(e.getKey());
			if (e.getValue().isWorking() && n.length() > 0 && !names.contains(n)) {
				names.add(n);
			}
		}
		return join(names);
	}

	/** The table columns the record reads and writes, comma separated. */
	public String getArrayFieldList() {
		prepare();
		return join(workColumns());
	}

	/** A group of fields named by the screen definitions ("defaultsave", ...); kept as given. */
	public void setGroupfield(String group) {
		this.groupField = group == null ? "" : group;
	}

	public String getGroupField() {
		return groupField;
	}

	// ================================================================== values

	public String getString(String name) {
		fieldRead = true;
		FieldManager f = getField(name);
		return f == null ? "" : f.getString();
	}

	public int getInt(String name) {
		return (int) getDouble(name);
	}

	public long getLong(String name) {
		String v = getString(name).trim();
		try {
			return Long.parseLong(v);
		} catch (NumberFormatException e) {
			return (long) getDouble(name);
		}
	}

	public float getFloat(String name) {
		return (float) getDouble(name);
	}

	public double getDouble(String name) {
		return FieldManager.toNumber(getString(name));
	}

	/** The field's date (and time) as a calendar; null when the field is blank. */
	public CscCalendar getCscCalendar(String name) {
		String value = getString(name);
		return value.trim().length() == 0 ? null : new CscCalendar(value);
	}

	public String getCompanyId() {
		String c = getString("companyid");
		return c.length() > 0 || profile() == null ? c : profile().getCompanyid();
	}

	/** Sets a field; a name that is no field yet becomes a declared String field. */
	public boolean set(String name, String value) {
		FieldManager f = field(name);
		if (f == null) {
			f = newField("String", key(name), name);
		}
		f.set(value);
		return true;
	}

	public boolean set(String name, float value) {
		return set(name, FieldManager.numberText(Float.toString(value)));
	}

	public boolean set(String name, double value) {
		return set(name, FieldManager.numberText(Double.toString(value)));
	}

	public boolean set(String name, int value) {
		return set(name, Integer.toString(value));
	}

	public boolean set(String name, long value) {
		return set(name, Long.toString(value));
	}

	/** Sets the date as "yyyy-MM-dd". */
	public boolean set(String name, CscCalendar value) {
		return set(name, value == null ? null : value.getYYYYMMDD());
	}

	/** Empties every field and forgets the last search and the stored row. */
	public void clearField() {
		prepare();
		for (FieldManager f : fieldMap().values()) {
			f.clear();
		}
		setFoundData(false);
		foundCount = 0;
		pRemote.clear();
	}

	/**
	 * Empties the record for another row of an inquiry: clearField(), and the fields the bean
	 * declared for the row it held (rowFields) go, to be declared again for the new one.
	 */
	public void clearRow() {
		fieldMap().keySet().removeAll(rowFields);
		rowFields.clear();
		clearField();
	}

	/** Copies the other record's values of this record's columns (and declared fields it has). */
	public void setData(DbRecord other) {
		prepare();
		if (other == null) {
			return;
		}
		for (String name : new ArrayList<String>(fieldMap().keySet())) {
			if (name.length() == 0) {
				continue;
			}
			try {
				if (other.getField(name) != null) {
					set(name, other.getString(name));
				}
			} catch (RemoteException e) {
				MyLog.error(this, e);
			}
		}
	}

	public void setTransferRecord(DbRecord record) {
		setData(record);
	}

	/**
	 * The description of the field's code: from the system codes of its valid code (the field
	 * name when none is set), in the profile's language.
	 */
	public String getSystemCode(String name) {
		FieldManager f = getField(name);
		String type = f != null && f.getValidCode().length() > 0 ? f.getValidCode() : key(name);
		return new ReportUDF().getSystemCode(type, profile() == null ? "" : profile().get("lang"), getString(name));
	}

	// ================================================================== profile and parameters

	public UProfile getUProfile() {
		return profile();
	}

	public void setUProfile(UProfile up) {
		storeProfile(up);
		this.databaseName = up == null ? null : up.getDbName();
		prepare();
	}

	public HashMap getParam() {
		return param;
	}

	/** A parameter as text (the first of an array), null when absent. */
	public String getParam(String key) {
		Object v = param.get(key);
		if (v instanceof String[]) {
			String[] a = (String[]) v;
			return a.length == 0 ? "" : a[0];
		}
		return v == null ? null : v.toString();
	}

	/** Takes the caller's parameter map (shared, not copied). */
	public void setParam(HashMap param) {
		this.param = param == null ? new HashMap() : param;
	}

	public void setParam(String key, String value) {
		param.put(key, value);
	}

	boolean securityOff() {
		return "true".equalsIgnoreCase(getParam("rsc_skip"));
	}

	/** The row security of the record (beans override it); null = none. */
	public RSecurityManager getSecurity() {
		return null;
	}

	/**
	 * Asks for the descriptions of reference codes. They are looked up when asked
	 * (getSystemCode), so there is nothing to switch on.
	 */
	public void setReferOn(boolean on) {
	}

	/** false: save and delete write nothing and return 0. */
	public void isSave(boolean save) {
		this.saveOn = save;
	}

	/** A save starts no workflow step, so there is nothing to switch off. */
	public void setWFOff() {
	}

	/** A save starts no workflow step, so there is nothing to switch on. */
	public void setWFOn() {
	}

	/** Takes the workflow step's status (parameter __wf_status) into the wf_status field. */
	public void preProcessWf() {
		String status = getParam("__wf_status");
		if (status != null && status.trim().length() > 0 && field("wf_status") != null) {
			set("wf_status", status.trim());
		}
	}

	// ================================================================== search

	public boolean foundData() {
		return isFound() && requiredChildrenFound();
	}

	/** The found state; every change of it (search, load, clear, write) goes through here. */
	public void setFoundData(boolean found) {
		setFound(found);
	}

	public void setAllRequiredFound(boolean required) {
		this.allRequiredFound = required;
	}

	public void setRequireFoundTable(String tables) {
		this.requireFoundTable = tables == null ? "" : tables;
	}

	boolean requiredChildrenFound() {
		if (allRequiredFound) {
			for (ChildManager c : children.values()) {
				if (!childFound(c)) {
					return false;
				}
			}
		}
		StringTokenizer st = new StringTokenizer(requireFoundTable, ",");
		while (st.hasMoreTokens()) {
			ChildManager c = children.get(key(st.nextToken()));
			if (c == null || !childFound(c)) {
				return false;
			}
		}
		return true;
	}

	private static boolean childFound(ChildManager c) {
		try {
			if (c instanceof DbRecord) {
				return ((DbRecord) c).foundData();
			}
			return c.recCount() > 0;
		} catch (RemoteException e) {
			return false;
		}
	}

	/** Rows found by the last search. */
	public int recCount() {
		return foundCount;
	}

	/** An SQL condition (as given) the rows of search() must also meet. */
	public void setFilter(String filter) {
		this.filter = filter == null ? "" : filter;
	}

	/** The condition of the record's row security, "" when none applies. */
	String securityFilter() {
		if (securityOff()) {
			return "";
		}
		RSecurityManager rm = getSecurity();
		if (rm == null) {
			return "";
		}
		String f = rm.inquiryBefor(this);
		return f == null ? "" : f;
	}

	/**
	 * Rows matching the fields set since clearField() (and the filter); the first is loaded. When
	 * every key column is among them, the row is looked up by the key columns only (a record
	 * reused for several rows keeps the other values set for the previous row); so is it when
	 * none is set on a record loaded or cloned from a row.
	 */
	public int search() {
		prepare();
		if (table == null) {
			return notFound();
		}
		List<String> given = givenColumns();
		if (!store.keys.isEmpty() && (given.containsAll(store.keys) || given.isEmpty() && !pRemote.getRow().isEmpty())) {
			given = store.keys;
		}
		return find(whereFields(given));
	}

	/** Rows matching the given fields (comma list) and the filter; the first is loaded. */
	public int search(String names) {
		prepare();
		if (table == null) {
			return notFound();
		}
		List<String> cols = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(names == null ? "" : names, ",");
		while (st.hasMoreTokens()) {
			String c = key(st.nextToken());
			if (table.hasColumn(c)) {
				cols.add(c);
			}
		}
		return find(whereFields(cols));
	}

	/**
	 * Loads the row of this record as a child of another: the values (column -> value) and the
	 * record's filter choose it; no row leaves the record empty.
	 */
	private void searchChild(Map<String, String> values) {
		prepare();
		clearField();
		if (table != null) {
			find(where(values));
		}
	}

	private int notFound() {
		setFoundData(false);
		foundCount = 0;
		return 0;
	}

	/** The table columns whose fields were set since clearField(). */
	private List<String> givenColumns() {
		List<String> given = new ArrayList<String>();
		for (String c : table.columns.keySet()) {
			if (lookup(c).isGiven()) {
				given.add(c);
			}
		}
		return given;
	}

	/** column = the field's value, for each of the columns (named through the table read). */
	private SqlWhere whereFields(List<String> cols) {
		SqlWhere w = new SqlWhere();
		for (String c : cols) {
			String v = lookup(c).getRaw();
			w.equal(table.name + "." + c, v == null ? "" : v, table.columns.get(c));
		}
		return w;
	}

	/**
	 * column = value for each of the values (column -> value) whose column the table read has:
	 * the rows of a child for its parent's row.
	 */
	public SqlWhere where(Map<String, String> values) {
		prepare();
		SqlWhere w = new SqlWhere();
		for (Map.Entry<String, String> e : values.entrySet()) {
			String c = key(e.getKey());
			if (table != null && table.hasColumn(c)) {
				w.equal(c, e.getValue(), table.columns.get(c));
			}
		}
		return w;
	}

	/**
	 * Loads the first row meeting the conditions, the filter and the row security through the
	 * load hook, then reads the children; returns the rows meeting them, 0 when a child table
	 * cannot be read.
	 */
	private int find(SqlWhere w) {
		w.raw(filter).raw(securityFilter());
		try {
			List<Map<String, String>> rows = select(w, null);
			foundCount = rows.size();
			setFoundData(false);
			if (!rows.isEmpty()) {
				if (inLoadHook) {
					load(rows.get(0));
				} else {
					inLoadHook = true;
					try {
						assignField(new ResultRow(rows.get(0)));
					} finally {
						inLoadHook = false;
					}
				}
				setFoundData(true);
				childUnread = false;
				refreshChild();
				if (childUnread) {
					return notFound();
				}
			}
			return foundCount;
		} catch (SQLException e) {
			MyLog.error(this, e);
			return notFound();
		}
	}

	/**
	 * Reloads the row matching the fields set since clearField() (or, with none set, the filter),
	 * without the load hook; nothing found leaves the record as it is.
	 */
	public void refresh() {
		prepare();
		if (table == null) {
			return;
		}
		SqlWhere w = whereFields(givenColumns()).raw(filter).raw(securityFilter());
		try {
			List<Map<String, String>> rows = select(w, null);
			foundCount = rows.size();
			if (!rows.isEmpty()) {
				load(rows.get(0));
				setFoundData(true);
			}
		} catch (SQLException e) {
			MyLog.error(this, e);
		}
	}

	/** Takes a row read from the table: its columns become the stored values. */
	void load(Map<String, String> row) {
		for (Map.Entry<String, String> e : row.entrySet()) {
			FieldManager f = lookup(e.getKey());
			if (f == null) {
				f = newField("String", e.getKey(), e.getKey());
			}
			f.setOriginal(e.getValue());
		}
		pRemote.setRow(row);
	}

	/**
	 * Hook that loads a row read from the table (a ResultRow) into the fields: a search and each
	 * row of an inquiry or table pass through it; beans add computed values after
	 * super.assignField. Returns 1 when a column was loaded, else 0.
	 */
	public int assignField(DataSet rs) {
		prepare();
		Map<String, String> row = ((ResultRow) rs).row();
		load(row);
		setFoundData(true);
		return row.isEmpty() ? 0 : 1;
	}

	/** Hook run before an inquiry loads a row into this record. */
	public void preInqNext() {
	}

	/** Hook run after an inquiry loaded a row into this record. */
	public void postInqNext() {
	}

	// ================================================================== save and delete

	/**
	 * The stored row of the current key (column -> text), null when there is none. A table
	 * without key has the row the record was loaded from (pRemote), if it was.
	 */
	private Map<String, String> storedRow() throws SQLException {
		if (store.keys.isEmpty()) {
			return isFound() && !pRemote.getRow().isEmpty() ? pRemote.getRow() : null;
		}
		List<Map<String, String>> rows = keyWhere().select(profile(), join(new ArrayList<String>(store.columns.keySet())),
				store.qualifiedName(), null);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * key column = value for every key column ('' when unset); for a table without key, every
	 * column = its value in the row loaded (pRemote).
	 */
	private SqlWhere keyWhere() {
		SqlWhere w = new SqlWhere();
		if (store.keys.isEmpty()) {
			Map<String, String> old = pRemote.getRow();
			for (String c : store.columns.keySet()) {
				if (old.containsKey(c)) {
					w.equal(c, old.get(c), store.columns.get(c));
				}
			}
			return w;
		}
		for (String k : store.keys) {
			String v = lookup(k).getRaw();
			w.equal(k, v == null ? "" : v, store.columns.get(k));
		}
		return w;
	}

	/** The values of the key columns as the record now has them. */
	private List<String> keyValues() {
		List<String> values = new ArrayList<String>();
		for (String k : store.keys) {
			values.add(lookup(k).getRaw());
		}
		return values;
	}

	/** The values of the written table's columns as the record now has them. */
	private Map<String, String> currentRow() {
		Map<String, String> row = new HashMap<String, String>();
		for (String c : store.columns.keySet()) {
			row.put(c, lookup(c).getRaw());
		}
		return row;
	}

	/** A record of the same bean holding the stored row (for the security check). */
	private DbRecord storedRecord(Map<String, String> row) {
		RecordBase old = (RecordBase) cloneRecord(false);
		old.load(row);
		return old;
	}

	/**
	 * Inserts the row of the key (returns 1) or updates it (2), inside the pre/post triggers; a
	 * pre trigger or the row security returning false refuses it (-1). A child table's rows are
	 * saved with it. -2 when it failed (logged); 0 when isSave(false) or the table is unknown.
	 */
	public int save() {
		if (!saveOn) {
			return 0;
		}
		prepare();
		beforeSave();
		if (table == null) {
			MyLog.error(this, "no table " + getActualName() + " in database " + databaseName + ": nothing saved");
			return 0;
		}
		try {
			RSecurityManager rm = securityOff() ? null : getSecurity();
			Map<String, String> stored = keyOK() ? storedRow() : null;
			if (stored != null) {
				pRemote.setRow(stored);
				if (rm != null && !rm.update(this, storedRecord(stored))) {
					return -1;
				}
				if (!preUpdateTrigger()) {
					return -1;
				}
				stampEdit();
				runUpdate();
				saveChildren();
				postUpdateTrigger();
				setFoundData(true);
				pRemote.setRow(currentRow());
				return 2;
			}
			pRemote.clear();
			if (rm != null && !rm.insert(this)) {
				return -1;
			}
			List<String> key = keyValues();
			if (!preInsertTrigger()) {
				return -1;
			}
			if (!keyOK()) {
				MyLog.error(this, "key " + store.keys + " of " + store.name + " not set: nothing saved");
				return -1;
			}
			if (!key.equals(keyValues()) && storedRow() != null) {
				return save(); // the insert trigger gave the key of a stored row: saved over it
			}
			stampEdit();
			saveRecord();
			saveChildren();
			postInsertTrigger();
			setFoundData(true);
			if (store.keys.isEmpty()) {
				pRemote.clear(); // not loaded from that row: saved again, it inserts another
			} else {
				pRemote.setRow(currentRow());
			}
			return 1;
		} catch (Exception e) {
			MyLog.error(this, e);
			return -2;
		}
	}

	/** The audit columns edit_date / edit_time, where the table has them, take the time of the save. */
	private void stampEdit() {
		CscCalendar now = new CscCalendar();
		if (store.hasColumn("edit_date")) {
			set("edit_date", now.getYYYYMMDD());
		}
		if (store.hasColumn("edit_time")) {
			set("edit_time", now.getHHMMSS());
		}
	}

	/**
	 * Hook that inserts the row: every column with a value (unset columns get "" or 0, except
	 * those the database fills itself; a key column with a default is filled, like an identity
	 * one, when blank too); the values the database numbers or defaults come back into the fields.
	 */
	protected void saveRecord() throws Exception {
		List<String> cols = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		List<Integer> types = new ArrayList<Integer>();
		List<String> generated = new ArrayList<String>();
		for (Map.Entry<String, Integer> c : store.columns.entrySet()) {
			FieldManager f = lookup(c.getKey());
			String v = f.getRaw();
			if (store.autoIncrement.contains(c.getKey()) || store.keys.contains(c.getKey()) && store.withDefault.contains(c.getKey())) {
				if (v == null || v.trim().length() == 0 || isZero(v)) {
					generated.add(c.getKey());
					continue;
				}
			} else if (v == null && store.withDefault.contains(c.getKey())) {
				generated.add(c.getKey());
				continue;
			}
			cols.add(c.getKey());
			values.add(v != null ? v : store.emptyValue(c.getKey()));
			types.add(c.getValue());
		}
		Map<String, String> keys = SqlWhere.insert(profile(), store.qualifiedName(), cols, values, types, generated);
		for (Map.Entry<String, String> k : keys.entrySet()) {
			lookup(k.getKey()).setOriginal(k.getValue());
		}
		markStored();
	}

	/**
	 * Whether the key may be written: every key column the database does not number or default
	 * itself has a value. save() refuses a record whose key is not OK.
	 */
	public boolean keyOK() {
		prepare();
		if (table == null) {
			return true;
		}
		for (String k : store.keys) {
			String v = lookup(k).getRaw();
			if (!store.autoIncrement.contains(k) && !store.withDefault.contains(k) && (v == null || v.trim().length() == 0)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isZero(String v) {
		try {
			return Double.parseDouble(v.trim()) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Updates the row of the key: the fields of the column set changed since the row was loaded
	 * (key columns excepted).
	 */
	void updateRow() throws SQLException {
		List<String> cols = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		List<Integer> types = new ArrayList<Integer>();
		for (String c : workColumns()) {
			FieldManager f = lookup(c);
			if (f.isChanged() && store.hasColumn(c) && !store.keys.contains(c)) {
				cols.add(c);
				values.add(f.getRaw());
				types.add(store.columns.get(c));
			}
		}
		keyWhere().update(profile(), store.qualifiedName(), cols, values, types);
		markStored();
	}

	private void markStored() {
		for (FieldManager f : fieldMap().values()) {
			f.setChanged(false);
		}
	}

	private void saveChildren() throws RemoteException {
		for (ChildManager c : new ArrayList<ChildManager>(children.values())) {
			if (c instanceof MyTable) {
				((MyTable) c).saveRows(Relations.values(this, c, relationChanges.get(childName(c))));
			}
		}
	}

	/**
	 * Deletes the row of the key (the key columns set; with none set, the fields set since
	 * clearField()) inside the pre/post delete triggers; the rows of a child table go with it.
	 * Returns the rows deleted, -1 when refused, -2 when it failed, 0 when isSave(false).
	 */
	public int delete() {
		if (!saveOn) {
			return 0;
		}
		prepare();
		if (table == null) {
			return 0;
		}
		try {
			RSecurityManager rm = securityOff() ? null : getSecurity();
			if (rm != null && !rm.delete(this)) {
				return -1;
			}
			for (ChildManager c : new ArrayList<ChildManager>(children.values())) {
				if (c instanceof MyTable) {
					refreshOne(c);
				}
			}
			if (!preDeleteTrigger()) {
				return -1;
			}
			runDelete();
			for (ChildManager c : new ArrayList<ChildManager>(children.values())) {
				if (c instanceof MyTable) {
					((MyTable) c).delete();
				}
			}
			postDeleteTrigger();
			setFoundData(false);
			return lastDeleted;
		} catch (Exception e) {
			MyLog.error(this, e);
			return -2;
		}
	}

	/** Deletes the row (see delete()). */
	void deleteRow() throws SQLException {
		SqlWhere w = new SqlWhere();
		if (store.keys.isEmpty() && isFound() && !pRemote.getRow().isEmpty()) {
			w = keyWhere();
		} else {
			for (String k : store.keys) {
				String v = lookup(k).getRaw();
				if (v != null) {
					w.equal(k, v, store.columns.get(k));
				}
			}
		}
		if (w.isEmpty()) {
			for (String c : store.columns.keySet()) {
				FieldManager f = lookup(c);
				if (f.isGiven()) {
					w.equal(c, f.getRaw(), store.columns.get(c));
				}
			}
		}
		lastDeleted = w.delete(profile(), store.qualifiedName());
	}

	/** Before an insert; false refuses it. */
	protected boolean preInsertTrigger() throws Exception {
		return true;
	}

	/** After an insert (the row and the child table are written). */
	protected void postInsertTrigger() throws Exception {
	}

	/** Before an update (pRemote holds the stored row); false refuses it. */
	protected boolean preUpdateTrigger() throws Exception {
		return true;
	}

	/** After an update. */
	protected void postUpdateTrigger() throws Exception {
	}

	/** Before a delete; false refuses it. */
	protected boolean preDeleteTrigger() throws Exception {
		return true;
	}

	/** After a delete. */
	protected void postDeleteTrigger() throws Exception {
	}

	/**
	 * Saves rows kept in a map (any key; each value a map of column -> value) into a table, one
	 * record of the table's bean per row, so the bean's triggers run.
	 */
	public void saveHashMapData(String tableName, MyTreeMap rows) {
		saveRows(tableName, rows);
	}

	public void saveHashMapData(String tableName, MyHashMap rows) {
		saveRows(tableName, rows);
	}

	private void saveRows(String name, Map rows) {
		if (rows == null || rows.isEmpty()) {
			return;
		}
		try {
			DbRecord rec = new InitialRecord(profile(), param).getDbRecord(name);
			for (Object row : rows.values()) {
				rec.clearField();
				for (Object o : ((Map) row).entrySet()) {
					Map.Entry e = (Map.Entry) o;
					Object v = e.getValue();
					String text = v == null ? null
							: v instanceof Number ? FieldManager.numberText(v.toString()) : v.toString();
					rec.set(String.valueOf(e.getKey()), text);
				}
				if (rec.save() < 0) {
					MyLog.error(this, "row not saved into " + name + ": " + row);
				}
			}
		} catch (RemoteException e) {
			MyLog.error(this, e);
		}
	}

	// ================================================================== children

	private static String childName(ChildManager child) {
		try {
			return key(child.getTableName());
		} catch (RemoteException e) {
			return "";
		}
	}

	/** Adds a child (a child of the same table name is replaced); returns its position. */
	public int putChild(ChildManager child) {
		prepare();
		if (child == null) {
			return -1;
		}
		String name = childName(child);
		children.put(name, child);
		if (child instanceof MyTable) {
			((MyTable) child).setParent(this);
		} else if (child instanceof RecordBase && child != this) {
			((RecordBase) child).parent = this;
		} else if (child instanceof MyInquiry) {
			((MyInquiry) child).setParentRecord(this);
		}
		return new ArrayList<String>(children.keySet()).indexOf(name);
	}

	/** The child of this table name (any case), null when there is none. */
	public ChildManager getChild(String name) {
		prepare();
		return children.get(key(name));
	}

	public void removeChild(String name) {
		children.remove(key(name));
	}

	/** The record this one is a row or child of; an empty record when it has none. */
	public DbRecord getParent() {
		return parent != null ? parent : new RecordCmp("", "");
	}

	/** Makes this record a row or child of another. */
	public void setParent(DbRecord parent) {
		this.parent = parent;
	}

	/** Reads every child for this row (see the class comment). */
	public void refreshChild() {
		for (ChildManager c : new ArrayList<ChildManager>(children.values())) {
			refreshOne(c);
		}
	}

	/** Reads the child of this table name for this row. */
	public void refreshChild(String name) {
		ChildManager c = getChild(name);
		if (c != null) {
			refreshOne(c);
		}
	}

	private void refreshOne(ChildManager c) {
		try {
			Map<String, String> cond = Relations.values(this, c, relationChanges.get(childName(c)));
			if (c instanceof MyInquiry) {
				((MyInquiry) c).refreshAsChild(this, cond);
			} else if (c instanceof MyTable) {
				((MyTable) c).load(cond);
			} else if (c instanceof RecordBase) {
				((RecordBase) c).searchChild(cond);
			}
		} catch (RemoteException e) {
			MyLog.error(this, e);
			childUnread = true;
		}
	}

	/**
	 * Links a child table by another of its columns: where the relation to table uses the
	 * child column from, the column to is used.
	 */
	public void resetRelation(String table, String from, String to) {
		HashMap<String, String> m = relationChanges.get(key(table));
		if (m == null) {
			m = new HashMap<String, String>();
			relationChanges.put(key(table), m);
		}
		m.put(key(from), key(to));
	}

	// ================================================================== copies

	/**
	 * A copy of the record: the same bean class with its own fields, parameters (a copy of the
	 * map) and stored row; withChildren gives it copies of the children holding their own rows,
	 * else it has none.
	 */
	public DbRecord cloneRecord(boolean withChildren) {
		prepare();
		try {
			RecordBase c = (RecordBase) super.clone();
			Map<String, FieldManager> copy = new LinkedHashMap<String, FieldManager>();
			for (Map.Entry<String, FieldManager> e : fieldMap().entrySet()) {
				copy.put(e.getKey(), e.getValue().copy());
			}
			c.setFieldMap(copy);
			c.rowFields = new HashSet<String>(rowFields);
			c.columnSet = columnSet == null ? null : new ArrayList<String>(columnSet);
			c.param = param == null ? new HashMap() : (HashMap) param.clone();
			c.pRemote = new DataBMPBean();
			c.pRemote.setRow(pRemote.getRow());
			c.children = new LinkedHashMap<String, ChildManager>();
			for (Map.Entry<String, ChildManager> e : withChildren ? children.entrySet() : c.children.entrySet()) {
				ChildManager k = e.getValue();
				if (k instanceof MyTable) {
					k = ((MyTable) k).copy(c);
				} else if (k instanceof RecordBase && k != this) {
					k = ((RecordBase) k).cloneRecord(true);
					((RecordBase) k).parent = c;
				} else if (k instanceof MyInquiry) {
					k = ((MyInquiry) k).copy(c);
				}
				c.children.put(e.getKey(), k);
			}
			c.relationChanges = new HashMap<String, HashMap<String, String>>(relationChanges);
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return getActualName() + fieldMap().values();
	}
}
