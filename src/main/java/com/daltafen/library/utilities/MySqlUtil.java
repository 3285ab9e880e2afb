/*
 * Runs SQL writes on a connection looked up through StaticProperties.myConnection by the profile's
 * database name. executeUpdate runs a raw SQL string, while excuteInsert builds a parameterized
 * insert from a field list and fills it from a DataSet. Both methods hold any failure until the
 * finally block has closed the statement and connection, so the connection is released before the
 * wrapped exception reaches the caller. Each one stamps the connection's start time only after its
 * write succeeds.
 */
package com.daltafen.library.utilities;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.StaticProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class MySqlUtil {

	/**
	 * Runs one statement and returns its update count; a failure is rethrown as a plain Exception
	 * with its message and cause, after statement and connection are closed.
	 */
	public int executeUpdate(UProfile upf, String sql) throws Exception{
		int record = 0;
		Exception failure = null;

		CscConnection con = (CscConnection) StaticProperties.myConnection.getConnection(upf.get("dbname"), upf);
		Statement stm = null;
		try
		{
			// The isolation level is set on every call before the statement is created, so it
			// applies to this update.
			con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			stm = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			MyLog.info(this, upf, "REFRESH  " + sql);
			record = stm.executeUpdate(sql);
			// This line is skipped when the update throws, so only successful writes refresh the
			// connection's start time.
			con.setStarttime(new CscCalendar().getTimeInMillis());
		}
		catch(Exception e){
			failure = e;
		}
		finally{
			if (stm != null)
				stm.close();
			con.close();
		}

		if (failure != null){
			throw new Exception(failure.getMessage(), failure);
		}
		return record;
	}

	public int excuteInsert(UProfile upf,String tableName,String[] fieldList,DataSet ds) throws Exception {
		Exception failure = null;
		CscConnection connection = null;
		PreparedStatement statement = null;
		StringBuilder field = new StringBuilder();
		StringBuilder value = new StringBuilder();

		for (int i = 0; i < fieldList.length; i++) {
			field.append("," + fieldList[i]);
			value.append(",?");
		}
		// Each name was prefixed with a comma, so the first character is dropped; fields {"a","b"}
		// give "a,b" and "?,?".
		field.replace(0, 1, ""); // for replace first ,
		value.replace(0, 1, "");

		String sql = "insert into " + tableName + " (" + field.toString() + ") values (" + value.toString() + ")";

		try {
			connection = (CscConnection) StaticProperties.myConnection.getConnection(upf.getDbName(), upf);
			statement = connection.prepareStatement(sql);
			String data = "";
			for (int i = 0; i < fieldList.length; i++) {
				try {
					// Values are bound as strings in field-list order at index i + 1. If reading
					// one field fails, the error is printed and the loop moves on to the next
					// field.
					statement.setString(i + 1, ds.getString(fieldList[i]));
					data = data +  fieldList[i].toString() + ":" + ds.getString(fieldList[i]) + "\t";
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("error for get Field :" + fieldList[i]);
				}
			}
			System.out.println(tableName + "-----" + data);
			statement.executeUpdate();
			connection.setStarttime(new CscCalendar().getTime());
		} catch (Exception e) {
			failure = e;
		} finally {
			if (statement != null)
				statement.close();
			if (connection != null)
				connection.close();
		}

		if (failure != null) {
			throw new Exception(failure.getMessage(), failure);
		}
		// Returns 0 on success whatever the row count, unlike executeUpdate.
		return 0;
	}

}
