package com.daltafen.library.session;

import com.daltafen.library.database.ChildManager;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.RSecurityManager;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.UProfile;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

/**
 * One row of a table (a databean, or a plain record of a table with no bean), from
 * InitialRecord.getDbRecord(name). Fields are named in any case. Like the remote interface it
 * stands for, its methods declare RemoteException (the set overloads and getUProfile() do not).
 */
public interface DbRecord extends ChildManager {

	/** Empties every field and forgets the last search. */
	void clearField() throws RemoteException;

	/** A copy of the record (same class, own fields); withChildren copies the children too. */
	DbRecord cloneRecord(boolean withChildren) throws RemoteException;

	/** Deletes the row of the key (triggers and security apply); rows deleted, -1 refused, -2 failed. */
	int delete() throws RemoteException;

	boolean foundData() throws RemoteException;

	/** The table or view the record reads (setActualName), else its table name. */
	String getActualName() throws RemoteException;

	/** The key columns of the table (lower case). */
	Vector getAllKey() throws RemoteException;

	/** The table columns of the current column set, comma separated. */
	String getArrayFieldList() throws RemoteException;

	CscCalendar getCscCalendar(String field) throws RemoteException;

	double getDouble(String field) throws RemoteException;

	FieldManager getField(String field) throws RemoteException;

	/** The fields in use (columns of the column set and working fields), comma separated. */
	String getFieldList() throws RemoteException;

	float getFloat(String field) throws RemoteException;

	String getGroupField() throws RemoteException;

	int getInt(String field) throws RemoteException;

	/** The key columns, comma separated. */
	String getListKey() throws RemoteException;

	HashMap getParam() throws RemoteException;

	String getParam(String key) throws RemoteException;

	RSecurityManager getSecurity() throws RemoteException;

	/** The description of the field's code in the user's language. */
	String getSystemCode(String field) throws RemoteException;

	UProfile getUProfile();

	/** false: save and delete write nothing. */
	void isSave(boolean save) throws RemoteException;

	/** Hook run after an inquiry loaded a row into the record. */
	void postInqNext() throws RemoteException;

	/** Hook run before an inquiry loads a row into the record. */
	void preInqNext() throws RemoteException;

	int putChild(ChildManager child) throws RemoteException;

	/** Reloads the row matching the fields set (or the filter), without the load hooks. */
	void refresh() throws RemoteException;

	void refreshChild() throws RemoteException;

	void refreshChild(String name) throws RemoteException;

	/** Inserts (1) or updates (2) the row of the key; -1 refused, -2 failed, 0 not saved. */
	int save() throws RemoteException;

	/** Rows matching the fields set (and the filter); the first is loaded. */
	int search() throws RemoteException;

	/** Rows matching the given fields (comma list); the first is loaded. */
	int search(String fields) throws RemoteException;

	boolean set(String field, String value);

	boolean set(String field, float value);

	boolean set(String field, int value);

	boolean set(String field, double value);

	boolean set(String field, long value);

	/** Sets the date, "yyyy-MM-dd". */
	boolean set(String field, CscCalendar value);

	/** Shown rows need data in every child. */
	void setAllRequiredFound(boolean required) throws RemoteException;

	/** The columns to read and write ("*" = all). */
	void setColumn(String fields) throws RemoteException;

	/** Copies the other record's values of this record's columns. */
	void setData(DbRecord other) throws RemoteException;

	void setFoundData(boolean found) throws RemoteException;

	void setGroupfield(String group) throws RemoteException;

	void setParam(HashMap param) throws RemoteException;

	void setParam(String key, String value) throws RemoteException;

	void setReferOn(boolean on) throws RemoteException;

	/** Shown rows need data in these children (comma list of table names). */
	void setRequireFoundTable(String tables) throws RemoteException;

	/** Takes the values of the record being moved here (as setData). */
	void setTransferRecord(DbRecord record) throws RemoteException;

	void setUProfile(UProfile up) throws RemoteException;

	void setWFOff() throws RemoteException;
}
