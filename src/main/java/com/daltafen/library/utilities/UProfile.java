package com.daltafen.library.utilities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.daltafen.library.session.InitialEnvironment;

/**
 * The signed-in user's profile: text values by key, keys ignoring case ("companyid" and
 * "COMPANYID" are one key). It travels in the HTTP session ("userprofile") and inside queued
 * process conditions, so it is Serializable. An absent key reads as "".
 * <p>
 * Keys: dbname, schemaname, dbtype, companyid, employeeid, actor, username, fullname,
 * lang ("THA"/"ENG"), appname, and any other the program sets.
 */
public class UProfile implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> values = new HashMap<String, String>();

	public UProfile() {
	}

	/** The value of key, or "" when it is not set. */
	public String get(String key) {
		String value = values.get(norm(key));
		return value == null ? "" : value;
	}

	/** Sets key to value; a null value removes the key. */
	public void set(String key, String value) {
		if (value == null) {
			values.remove(norm(key));
		} else {
			values.put(norm(key), value);
		}
	}

	private static String norm(String key) {
		return key == null ? "" : key.trim().toLowerCase();
	}

	public String getDbName() {
		return get("dbname");
	}

	public void setDbName(String dbName) {
		set("dbname", dbName);
	}

	public String getSchemaName() {
		return get("schemaname");
	}

	public void setSchemaName(String schemaName) {
		set("schemaname", schemaName);
	}

	/** "MSSQL", "ORACLE", "PGSQL": the key dbtype, else the database's datasource-dbtype setting. */
	public String getDbType() {
		String type = get("dbtype");
		if (type.length() == 0 && getDbName().length() > 0) {
			type = new InitialEnvironment(getDbName()).getValue("datasource-dbtype");
		}
		return type;
	}

	public String getCompanyid() {
		return get("companyid");
	}

	/** The company code, which is the company id. */
	public String getComCode() {
		return getCompanyid();
	}

	public String getEmployee() {
		return get("employeeid");
	}

	public String getActor() {
		return get("actor");
	}

	public String getUserName() {
		return get("username");
	}

	public void setUserName(String userName) {
		set("username", userName);
	}

	public String getFullName() {
		return get("fullname");
	}

	@Override
	public String toString() {
		return new java.util.TreeMap<String, String>(values).toString();
	}
}
