package com.daltafen.library.session;

import com.daltafen.library.database.ChildManager;
import com.daltafen.library.utilities.UProfile;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * A read cursor over a table through its databean: set the columns, filter and order, refresh(),
 * then next() row by row. Children put on it are refreshed for each row. Like the remote
 * interface it stands for, its methods declare RemoteException (closeConnection() does not).
 */
public interface DbInquiry extends ChildManager {

	void clearChild() throws RemoteException;

	/** Forgets the filter, the conditions and the order. */
	void clearOldCondition() throws RemoteException;

	void closeConnection();

	/** Back before the first row (the next next() reads it again). */
	void first() throws RemoteException;

	boolean foundData() throws RemoteException;

	DbRecord getCurrentDbRecord() throws RemoteException;

	String getFilter() throws RemoteException;

	String getOrderBy() throws RemoteException;

	/** A column of a child's current row. */
	String getString(String child, String field) throws RemoteException;

	UProfile getUProfile() throws RemoteException;

	/** Binds the inquiry to a table (its databean) with a filter and an order ("" for none). */
	void initMyTable(String table, String filter, String orderBy) throws RemoteException;

	boolean next() throws RemoteException;

	int putChild(ChildManager child) throws RemoteException;

	void referLangOn() throws RemoteException;

	void refresh() throws RemoteException;

	void setColumn(String fields) throws RemoteException;

	void setFatchAll(boolean all) throws RemoteException;

	void setFetchAll(boolean all) throws RemoteException;

	/** Adds the condition field = value. */
	void setFilter(String field, String value) throws RemoteException;

	/** Adds a condition on field: operator "between" (value1, value2), "in"/"not in" (a list as given), or a comparison. */
	void setFilter(String field, String value1, String value2, String operator) throws RemoteException;

	void setGroupfield(String group) throws RemoteException;

	void setOrderBy(String orderBy) throws RemoteException;

	void setParam(HashMap param) throws RemoteException;

	void setParam(String key, String value) throws RemoteException;

	void setRequiredFound(boolean required) throws RemoteException;

	void setRequireFoundTable(String tables) throws RemoteException;

	void setSchemaName(String schema) throws RemoteException;
}
