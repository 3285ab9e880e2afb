/*
 * Restores annual leave for a reference id by calling the RESTORE_VACATION stored procedure on the
 * user's database. restore loads the profile, and initSQL chooses the call syntax from the
 * configured database type and keeps the id in sqlRef. restoreVacation then runs the statement
 * with the id as its single bound parameter. A separate public execSQL runs any plain statement
 * and only logs failures.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.MyLog;

import java.sql.PreparedStatement;
import java.sql.Statement;

public class RestoreAnnualLeave extends DWR_base{
	
	String sql;
	
	private String sqlRef;
	
	public boolean restore(String ref){
		try{
			setUProfile();
			// Clearing sql first means a failed initSQL leaves it null, so restore returns false
			// instead of running a statement left over from an earlier call.
			sql = null;
			initSQL(ref);
			if(sql == null) return false;
			restoreVacation();		
			return true;
		}catch (Exception e) {
			MyLog.error(this,e);
		}
		return false;
	}
	
	public void initSQL(String refid){
		String RESTORE_PROD = "RESTORE_VACATION";
		try {
			InitialEnvironment inv = new InitialEnvironment(this.up.getDbName());
			String dbType = inv.getValue("datasource-dbtype");
			MyLog.debug( "!! restore vacation with referenceid : "+refid);
			sqlRef = refid;
			// "ORACLE" gets CALL syntax and every other type gets EXEC. A missing type throws
			// inside the try, which leaves sql null.
			if(dbType.equals("ORACLE")){
				sql = "CALL " + RESTORE_PROD + "(?)";
			}else{
				sql = "EXEC " + RESTORE_PROD + " ?";
			}
		} catch(Exception e) {
			MyLog.error(this,e);
		}
	}

	public void restoreVacation(){
		MyLog.debug( "!! restore command : "+sql+" ["+sqlRef+"]");
		execSQL(sql, sqlRef);
	}
	
	private void execSQL(String _SQL, String param){
		CscConnection conn = null;
		PreparedStatement stmt = null;
		
		try{
			if(_SQL != null && !_SQL.equals("")){
				conn = (CscConnection)StaticProperties.myConnection.getConnection(this.up.get("dbname"));
				stmt = conn.prepareStatement(_SQL);
				stmt.setString(1, param);
				
				MyLog.debug("!! execute sql restore vacation !! : "+_SQL);
				
				stmt.executeUpdate();
			}else{
				MyLog.debug("!! SQL is null or empty !!");
			}
		}catch(Exception e){
			MyLog.error("!! Error : can't exec this SQL ["+_SQL+"] !!",e);
			// Rethrowing lets restore catch the failure and return false rather than true.
			throw new RuntimeException(e);
		}finally {
			try {
				if(stmt != null) stmt.close();
				if(conn != null) conn.close();
			} catch(Exception e) {
				MyLog.error("!! Error : Can't close statement or connection !!",e);
			}
		}
	}
	
	/**
	 * Executes the given SQL statement on the user's database.
	 * 
	 * @param _SQL the statement to execute; nothing is run when null or empty.
	 */
	public void execSQL(String _SQL){
		CscConnection conn = null;
		Statement stmt = null;
		
		try{
			if(_SQL != null && !_SQL.equals("")){
				conn = (CscConnection)StaticProperties.myConnection.getConnection(this.up.get("dbname"));
				stmt = conn.createStatement();
				
				MyLog.debug("!! execute sql restore vacation !! : "+_SQL);
				
				stmt.executeUpdate(_SQL);
			}else{
				MyLog.debug("!! SQL is null or empty !!");
			}
		}catch(Exception e){
			MyLog.error("!! Error : can't exec this SQL ["+_SQL+"] !!",e);
		}finally {
			try {
				if(stmt != null) stmt.close();
				if(conn != null) conn.close();
			} catch(Exception e) {
				MyLog.error("!! Error : Can't close statement or connection !!",e);
			}
		}
	}
	
}
