package com.daltafen.library.database;

/**
 * A connection of the program: a java.sql.Connection of one database that also tells the
 * database's vendor (the settings' datasource-dbtype: MSSQL, ORACLE or PGSQL).
 */
public interface CscConnection extends java.sql.Connection {
	String getVendor();

	/** Names the caller, for the log line written when the connection closes. */
	void setClassName(String className);

	/** Start of the timed work (milliseconds), for the log line written when the connection closes. */
	void setStarttime(long starttime);
}
