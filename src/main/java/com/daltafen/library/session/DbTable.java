package com.daltafen.library.session;

import com.daltafen.library.database.ChildManager;

import java.rmi.RemoteException;

/**
 * The rows of a table that belong to a parent record (lines of a document), kept in memory:
 * first/next/eof walk them, getNewRecord/putNewRecord add one, and the parent's save writes
 * them. Like the remote interface it stands for, its methods declare RemoteException.
 */
public interface DbTable extends ChildManager {

	/** Forgets every row (nothing is deleted in the database). */
	void clear() throws RemoteException;

	/** Removes every row; rows read from the database are deleted when the table is saved. */
	void clearRecord() throws RemoteException;

	/** Deletes every row from the database now. */
	void delete() throws RemoteException;

	/** Removes the row whose minor key has this value (deleted from the database at save). */
	void deleteRecord(String minorKey) throws RemoteException;

	boolean eof() throws RemoteException;

	void first() throws RemoteException;

	DbRecord getCurrentRecordManager() throws RemoteException;

	float getFloat(String field) throws RemoteException;

	int getInt(String field) throws RemoteException;

	/** The key column that numbers the rows within the parent (e.g. line_no). */
	String getMinorKey() throws RemoteException;

	/** An empty record of the table (not yet added). */
	DbRecord getNewRecord() throws RemoteException;

	void last() throws RemoteException;

	void next() throws RemoteException;

	/** Adds the record as the last row and makes it current. */
	void putNewRecord(DbRecord record) throws RemoteException;

	void set(String field, double value) throws RemoteException;

	void set(String field, float value) throws RemoteException;

	void set(String field, String value) throws RemoteException;

	void setColumn(String fields) throws RemoteException;
}
