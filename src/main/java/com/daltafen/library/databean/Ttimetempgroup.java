/*
 * Header bean for a group of ttimetemp lines that share a docid. setEmployeeList fills a ttimetemp
 * child table with 30 prepared lines. Before an update or a delete, every ttimetemp row with this
 * docid is removed by direct SQL on a connection for the profile's dbname. As a result, the stored
 * lines are whatever gets saved after the trigger.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.ChildManager;
import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;

import java.sql.Statement;

public class Ttimetempgroup extends RecordCmp implements DbRecord {

	public Ttimetempgroup()  {
		super("Ttimetempgroup", "Ttimetemp Group Table");
	}
	
	public int putChild(ChildManager oChild) {
		return super.putChild(oChild);
	}
	
	public void setEmployeeList(ChildManager oChild) {
		try {
			// Only a DbTable child whose table name is ttimetemp, in any case, receives lines;
			// other children are ignored.
			if (oChild instanceof DbTable && 
				oChild.getTableName().equalsIgnoreCase("ttimetemp")) {
				DbTable dbTable = (DbTable) oChild;
				// Adds lines numbered 1 to 30. Each carries the company and docid from the user
				// profile and source 3.
				for(int i=1;i<=30; i++) {
					DbRecord rec = dbTable.getNewRecord();
					rec.set("line_no",  i);
					rec.set("companyid",  getUProfile().get("companyid"));
					rec.set("docid",  getUProfile().get("docid"));
					rec.set("source",  3);
					dbTable.putNewRecord(rec);
				}
			}
		} catch(Exception ex) {
			MyLog.error(this,ex);
		}
	}
	
	protected boolean preDeleteTrigger() throws Exception {
		boolean result = super.preDeleteTrigger();
		// If the delete fails, a RuntimeException is thrown out of the trigger.
		delTimeTemp(getString("docid"));
		return result;
	}
	
	protected boolean preUpdateTrigger() throws Exception {
		boolean result = super.preUpdateTrigger();
		// An update wipes the group's lines the same way a delete does.
		delTimeTemp(getString("docid"));
		return result;
	}
	
	private void delTimeTemp(String filter) {
		CscConnection conn = null;
		Statement stmt = null;
		StringBuffer sql = new StringBuffer();
		
		try {
			// quotes are doubled so the docid stays a literal
			sql.append("delete from ttimetemp where docid = '").append(String.valueOf(filter).replace("'", "''")).append("'");
			conn = (CscConnection)StaticProperties.myConnection.getConnection(this.userPro.get("dbname"));
			stmt = conn.createStatement();
			stmt.executeUpdate(sql.toString());
		}
		catch (Exception e) {
      MyLog.error("!! Error : can't remove ttimetemp !!");
      MyLog.error(this, e);
      // Wraps the error so callers see an unchecked exception after it has been logged.
      throw new RuntimeException(e);
    }
    finally { 
      try {
    		// Errors while closing, including a null connection or statement after a failed setup,
    		// are only logged.
    		conn.close();
        stmt.close();
      } 
      catch (Exception e) {
        MyLog.error("!! Error :  can't close connection or statement in Ttimetempgroup.ttimetemp !!");
      }
    }
	}
	
}
