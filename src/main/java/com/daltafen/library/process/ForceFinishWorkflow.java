/*
 * Force-closes every open run of workflow 8002: getProcessList reads the runno of each
 * workflow_data row with wf_status '1', and process walks that list, wrapping each runno in a
 * transaction begun and ended through StaticProperties.myConnection. For one runno, updateActor,
 * updateStep, updateWFIncident and updateWF move the actor, step, incident and data rows to a
 * finished state, copying start_time into completion_time. Every helper fetches a connection for
 * upf's dbname into the shared conn, stmt, stmt1 and rs fields and closes them in its finally
 * block. The shared isToSave flag carries the outcome between helpers, and success and fail
 * collect runnos for the summary printed at the end.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.utilities.MyLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class ForceFinishWorkflow extends MyProcess {
	private CscConnection conn = null;
	private Statement stmt = null;
	private Statement stmt1 = null;
	private ResultSet rs = null;
	/**
	 * Workflow id used by every query and update; each statement embeds it as a quoted string.
	 */
	private String WF_ID = "8002";
	/**
	 * updateActor resets this to false at the start of each runno; the other helpers only clear
	 * it, and only on an exception.
	 */
	private boolean isToSave = true;
	/**
	 * success and fail are never cleared, so a second process call on the same instance prints the
	 * runnos of both runs.
	 */
	Vector success = new Vector(); 
	Vector fail = new Vector();

	public Vector getProcessList() {
		Vector temp = new Vector();
		
		try {
			conn = (CscConnection) StaticProperties.myConnection
					.getConnection(upf.get("dbname"));
			stmt = conn.createStatement();
			// Only runno is collected. updateWF sets wf_status to '4', so a runno finished here is
			// not picked up by a later run.
			rs = stmt.executeQuery("select doc_no,runno from workflow_data where wf_status = '1' and wf_id = '"+WF_ID+"'");
			while (rs.next()) {
				temp.add(rs.getString("runno"));
			}

		} catch (Exception e) {
			// A failure while reading is only logged; the runnos read before it are still returned
			// and processed.
			MyLog.error(this, e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return temp;

	}

	public void process() throws Exception {
		// The profile must be in place before getProcessList, which reads dbname from it.
		if (upf == null)
			upf = getUProfile();
		// updateActor runs first and sets isToSave. The step, incident and workflow_data updates
		// run only when it is true. The updates of one runno share a transaction; a failed update
		// clears isToSave, and the runno's updates are rolled back.
		Vector item = getProcessList();
		for (int i = 0; i < item.size(); i++) {
			String runno = (String)item.get(i);
			StaticProperties.myConnection.beginTransaction(upf, null);
			//update actor_incident
			updateActor(runno);		
			//update step_incident
			if (isToSave) {
			
				// Once updateActor allows it, these three updates run whatever each other's
				// result; any exception among them clears isToSave, so a single failure sends the
				// whole runno to fail.
				updateStep(runno);
				
				//update workflow_incident
				updateWFIncident(runno);
				//update workflow_data
				updateWF(runno);
				
				if (isToSave) {
					success.add(runno);
				} else {
					StaticProperties.myConnection.getConnection(upf.get("dbname")).rollback();
					fail.add(runno);
				}
			} else {
				// On this path updateActor either wrote nothing or its update threw, so no
				// rollback is issued.
				fail.add(runno);
			}
			StaticProperties.myConnection.endTransaction(upf, null);
			
			// The index is zero-based, so five runnos print [0/5] through [4/5].
			System.out.println("Process progress ["+i+"/"+item.size()+"]");
		}
		System.out.println("!! success !!");
		// print adds no newline, so with runnos A and B the line reads A:B:!! fail !! and the
		// failed runnos follow on that same line.
		for (int j = 0; j < success.size(); j++) {
			System.out.print(success.get(j)+":");
		}
		System.out.println("!! fail !!");
		for (int j = 0; j < fail.size(); j++) {
			System.out.print(fail.get(j)+":");
		}
		
	}
	private void updateActor(String runno){
		isToSave = false;
		try {
			conn = (CscConnection) StaticProperties.myConnection
					.getConnection(upf.get("dbname"));
			stmt = conn.createStatement();
			stmt1 = conn.createStatement();
			// Only the actor row with the highest STEP_ID is examined. Status '3' sends the runno
			// to the fail list and leaves every table as it is. If no row matches, isToSave stays
			// false and the runno goes to the fail list.
			rs = stmt.executeQuery("select top 1 * from ACTOR_INCIDENT where WF_ID = '"+WF_ID+"' and WF_SEQ_NO = '"+runno+"' order by STEP_ID desc;");
			while (rs.next()) {
				// A null status makes equals throw; the catch then leaves isToSave false.
				if(!rs.getString("status").equals("3")){
					isToSave = true;
					// The WHERE clause uses the step_id read from rs, so only that one actor row
					// moves to step '6' with status '2'.
					stmt1.executeUpdate("update actor_incident set step_id = '6',completion_time = start_time,status = '2' "+
											"where step_id = '"+rs.getString("step_id")+"' and step_seq_no = '"+rs.getString("step_seq_no")+"' and wf_id = '"+WF_ID+"' and wf_seq_no = '"+runno+"'");
				}else {
					isToSave = false;
					System.out.println("!!!!This workflow status is not in approve state!!!!!"+rs.getString("runno"));
				}
			} 
		
		} catch (Exception e) {
			MyLog.error(this, e);
			isToSave = false;
		} finally {
			try {
				rs.close();
				if (stmt != null)
					stmt.close();
				if (stmt1 != null)
					stmt1.close();
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	private void updateWFIncident(String runno){
		try {
			conn = (CscConnection) StaticProperties.myConnection
					.getConnection(upf.get("dbname"));
			stmt = conn.createStatement();
			stmt1 = conn.createStatement();
			// With no ORDER BY the select only tests that an incident exists; the loop then
			// updates every workflow_incident row of this runno. No row means no update, and
			// isToSave is left as it was.
			rs = stmt.executeQuery("select top 1 * from WORKFLOW_INCIDENT where WF_ID = '"+WF_ID+"' and WF_SEQ_NO = '"+runno+"'");
			while (rs.next()) {
				stmt1.executeUpdate("update workflow_incident set completion_time = start_time,status = '1' "+
										"where"+" wf_id = '"+WF_ID+"' and wf_seq_no = '"+runno+"'");
			} 
		
		} catch (Exception e) {
			MyLog.error(this, e);
			isToSave = false;
		} finally {
			try {
				rs.close();
				if (stmt != null)
					stmt.close();
				if (stmt1 != null)
					stmt1.close();
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	private void updateStep(String runno){
		try {
			conn = (CscConnection) StaticProperties.myConnection
					.getConnection(upf.get("dbname"));
			stmt = conn.createStatement();
			stmt1 = conn.createStatement();
			rs = stmt.executeQuery("select top 1 * from STEP_INCIDENT where WF_ID = '"+WF_ID+"' and WF_SEQ_NO = '"+runno+"' order by STEP_ID desc;");
			while (rs.next()) {
				// Unlike updateActor, the status is not checked; the highest step row becomes step
				// '6' with status '1' whatever it held.
				stmt1.executeUpdate("update step_incident set step_id = '6',completion_time = start_time,status = '1' "+
										"where step_id = '"+rs.getString("step_id")+"' and step_seq_no = '"+rs.getString("step_seq_no")+"' and wf_id = '"+WF_ID+"' and wf_seq_no = '"+runno+"'");
			} 
		
		} catch (Exception e) {
			MyLog.error(this, e);
			isToSave = false;
		} finally {
			try {
				rs.close();
				if (stmt != null)
					stmt.close();
				if (stmt1 != null)
					stmt1.close();
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	private void updateWF(String runno){
		try {
			conn = (CscConnection) StaticProperties.myConnection
					.getConnection(upf.get("dbname"));
			stmt1 = conn.createStatement();
			
				// No select comes first: an update matching zero rows is not treated as a failure,
				// so isToSave stays true.
				stmt1.executeUpdate("update workflow_data set completion_time = start_time,wf_status = '4',TRANSFER='0' "+
										"where wf_id = '"+WF_ID+"' and runno = '"+runno+"'");
		
		} catch (Exception e) {
			MyLog.error(this, e);
			isToSave = false;
		} finally {
			try {
				rs.close();
				if (stmt != null)
					stmt.close();
				if (stmt1 != null)
					stmt1.close();
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	
}
