package com.daltafen.entity;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Reports a failed SQL statement: the log gets the table, the statement, the database vendor
 * and the SQL state, error code and message of every exception in the chain.
 */
public class SQLExceptionManager {

	public SQLExceptionManager() {
	}

	/**
	 * Logs the problem of a statement on a table. Declares the exceptions of the remote call it
	 * stands for; it throws none itself.
	 */
	public void checkProplem(UProfile up, CscConnection connection, String table, SQLException error, String sql)
			throws RemoteException, SQLException {
		StringBuilder sb = new StringBuilder("SQL failed on table ").append(table);
		if (connection != null) {
			sb.append(" (").append(connection.getVendor()).append(')');
		}
		sb.append(": ").append(sql);
		for (SQLException e = error; e != null; e = e.getNextException()) {
			sb.append("\n  state ").append(e.getSQLState()).append(", code ").append(e.getErrorCode()).append(": ")
					.append(e.getMessage());
		}
		MyLog.error(this, up, sb.toString());
	}
}
