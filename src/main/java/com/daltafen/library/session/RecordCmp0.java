package com.daltafen.library.session;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.PropertyRec;
import com.daltafen.library.utilities.UProfile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The older base of some databeans: the same record as RecordCmp (see RecordBase), with its
 * working state open to the beans: mf (field name -> FieldManager), aField and fieldCount (the
 * fields of the column set), AllFieldName (every column), key (the key fields), tableName,
 * foundData. The profile (userPro) is static: the last one set is every RecordCmp0's; it starts
 * as an empty profile.
 * setColumn(String) hands the names to setColumn(Vector), which a bean may override to build
 * its own fields (as Mynoterecord does from its parameters).
 */
public class RecordCmp0 extends RecordBase {

	/** The profile of the records (static: shared by every RecordCmp0; empty until one is set). */
	public static UProfile userPro = new UProfile();

	/** Field name -> FieldManager. */
	protected HashMap mf = new HashMap();
	/** The names of the fields of the column set. */
	protected Vector aField = new Vector();
	/** The number of fields of the column set. */
	protected int fieldCount;
	/** Every column name of the table. */
	protected Vector AllFieldName = new Vector();
	/** Names of the fields the program fills itself. */
	protected Vector SystemField = new Vector();
	/** The key fields (name -> FieldManager). */
	protected PropertyRec key = new PropertyRec();
	/** Table (lower case) -> fields whose codes it describes ("name$column", comma separated). */
	protected HashMap referField = new HashMap();
	protected String tableName;
	protected boolean foundData;

	/** The names added with addFieldList, comma separated. */
	private StringBuilder fieldList = new StringBuilder();

	/** A record of the table named like the class. */
	public RecordCmp0() {
		super(null);
		tableName = getClass().getSimpleName();
	}

	public RecordCmp0(String tableName, String description) {
		super(tableName);
		this.tableName = tableName;
	}

	@Override
	UProfile profile() {
		return userPro;
	}

	@Override
	void storeProfile(UProfile up) {
		userPro = up;
	}

	@Override
	Map<String, FieldManager> fieldMap() {
		return mf;
	}

	@Override
	void setFieldMap(Map<String, FieldManager> map) {
		mf = map instanceof HashMap ? (HashMap) map : new HashMap(map);
	}

	/** A field by its name as kept, or in any case. */
	@Override
	FieldManager lookup(String name) {
		if (name == null) {
			return null;
		}
		Object f = mf.get(name);
		if (f == null) {
			f = mf.get(key(name));
		}
		if (f == null) {
			for (Object k : mf.keySet()) {
				if (k != null && k.toString().equalsIgnoreCase(name.trim())) {
					return (FieldManager) mf.get(k);
				}
			}
		}
		return (FieldManager) f;
	}

	@Override
	String baseTableName() {
		return tableName;
	}

	@Override
	boolean isFound() {
		return foundData;
	}

	@Override
	void setFound(boolean found) {
		foundData = found;
	}

	/** The beans of this base build their fields themselves; setProperties() is theirs to call. */
	@Override
	boolean runsProperties() {
		return false;
	}

	@Override
	void laidOutHook() {
		List<String> columns = getTableColumns();
		if (!columns.isEmpty()) {
			AllFieldName = new Vector(columns);
			takeColumns();
			setPKObject();
		}
	}

	/** aField, fieldCount and the field list follow the column set. */
	private void takeColumns() {
		aField = new Vector(workColumns());
		fieldCount = aField.size();
		fieldList = new StringBuilder();
		for (Object n : aField) {
			addFieldList(charCase(n.toString()));
		}
	}

	public void setDatabaseName(String name) {
		this.databaseName = name;
	}

	/** The key fields into key. */
	public void setPKObject() {
		key = new PropertyRec();
		for (Object k : getAllKey()) {
			FieldManager f = lookup(k.toString());
			if (f != null) {
				key.put(k.toString(), f);
			}
		}
	}

	/** The columns ("*" = every column of AllFieldName), handed to setColumn(Vector). */
	@Override
	public void setColumn(String names) {
		prepare();
		Vector v = new Vector();
		if (names == null || names.trim().length() == 0 || names.trim().equals("*")) {
			v.addAll(AllFieldName);
		} else {
			for (String n : names.split(",")) {
				if (n.trim().length() > 0) {
					v.add(n.trim());
				}
			}
		}
		fieldList = new StringBuilder();
		setColumn(v);
	}

	/** Takes the column set; aField, fieldCount and the field list follow it. */
	public boolean setColumn(Vector names) {
		List<String> list = new ArrayList<String>();
		for (Object n : names) {
			list.add(n.toString());
		}
		applyColumns(list.isEmpty() ? Arrays.asList("*") : list);
		takeColumns();
		return true;
	}

	/** Adds a name to the field list (once). */
	public void addFieldList(String name) {
		if (name == null || name.length() == 0) {
			return;
		}
		for (String n : fieldList.toString().split(",")) {
			if (n.equals(name)) {
				return;
			}
		}
		fieldList.append(fieldList.length() == 0 ? "" : ",").append(name);
	}

	/** The field list: the names added with addFieldList, or else the fields in use. */
	@Override
	public String getFieldList() {
		prepare();
		return fieldList.length() > 0 ? fieldList.toString() : super.getFieldList();
	}

	/** A field name in the case the records keep: lower case. */
	public String charCase(String name) {
		return name == null ? null : name.toLowerCase();
	}

	/**
	 * A value in the character coding of a mode ("point4", ...). The database and the program
	 * both keep Unicode text, so the value is returned as it is.
	 */
	public String charCode(String mode, String value) {
		return value;
	}

	@Override
	void runUpdate() throws Exception {
		updateRecord();
	}

	@Override
	void runDelete() throws Exception {
		deleteRow();
	}

	/**
	 * Hook that updates the row of the key: the fields of the column set changed since the row
	 * was loaded (key columns excepted).
	 */
	protected void updateRecord() throws SQLException {
		updateRow();
	}

	@Override
	public DbRecord cloneRecord(boolean withChildren) {
		RecordCmp0 c = (RecordCmp0) super.cloneRecord(withChildren);
		c.aField = new Vector(aField);
		c.AllFieldName = new Vector(AllFieldName);
		c.SystemField = new Vector(SystemField);
		c.referField = new HashMap(referField);
		c.fieldList = new StringBuilder(fieldList);
		c.setPKObject();
		return c;
	}
}
