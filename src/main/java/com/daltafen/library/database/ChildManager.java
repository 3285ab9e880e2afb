package com.daltafen.library.database;

import java.rmi.RemoteException;

/**
 * What a record can hold as a child and what getChild(name) returns: a DbRecord, DbInquiry or
 * DbTable of another table. Children are keyed by their table name, whatever its case.
 */
public interface ChildManager {

	/** The child of this name (table name, any case), or null. */
	ChildManager getChild(String name) throws RemoteException;

	/** A column of the current row; "" when absent or null. */
	String getString(String field) throws RemoteException;

	String getTableName() throws RemoteException;

	/** Rows: of the last refresh (inquiry, table) or found by the last search (record). */
	int recCount() throws RemoteException;

	/** An SQL condition, as given, for the next refresh or search. */
	void setFilter(String filter) throws RemoteException;
}
