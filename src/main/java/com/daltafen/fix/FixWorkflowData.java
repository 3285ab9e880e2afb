/*
 * Repairs and reconciles rows of the WORKFLOW_DATA table through JDBC. Every public method opens
 * its own connection with initConnection, which reloads settings through initEnv from an
 * InitialEnvironment keyed by dbName, so setDbName must run first. findSer, findSer3002,
 * getSer2Blob and getSer2Blob302 join rows to csc_quque by a title built from doc_no, pass the
 * queue condition to ViewSerializeFile and store its screen value through insertBlob, one
 * transaction per row. The findTransfer, returnTransfer and findWelfare methods count matching
 * records in other tables and batch transfer/approve updates under one commit; transferFail
 * batches such updates for a given list, and findBlobError only reports.
 */
package com.daltafen.fix;

import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.util.ManageDocument;
import com.daltafen.library.utilities.CscCalendar;

import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

/**
 * No connection is kept between calls; only the configuration fields and the sb report buffer
 * persist, so calls on one instance share those fields.
 */
public class FixWorkflowData {

	/**
	 * Environment loaded by the latest initEnv call; it is replaced each time initConnection runs.
	 */
	protected InitialEnvironment inv;

	/**
	 * Connection settings copied from inv by initEnv; they stay empty strings until the first
	 * initConnection call. dbVendor is lower-cased and compared with "oracle" to choose between
	 * reading SCREEN_VALUE as a Blob or as a String.
	 */
	protected String dbURL = "";
	protected String userName = "";
	protected String password = "";
	protected String databaseName = "";
	protected String schema = "";
	protected String driverName = "";
	protected String dbVendor = "";
	protected boolean isJdbc = false;
	/**
	 * Report buffer shared by findSer, findSer3002, getSer2Blob and getSer2Blob302, each of which
	 * replaces it at the start; getResult reads it. The other report methods declare a local sb
	 * that shadows this field, so they leave it untouched.
	 */
	protected StringBuilder sb = new StringBuilder();
	/**
	 * Key handed to InitialEnvironment on every initConnection; while it is the default empty
	 * string the environment is built from that empty key.
	 */
	protected String dbName = "";
	
	/**
	 * @return the dbName
	 */
	public String getDbName() {
		return dbName;
	}

	/**
	 * @param dbName the dbName to set
	 */
	public void setDbName(String dbName) {
		// Read again on every initConnection, so a change here takes effect on the next method
		// call without creating a new instance.
		this.dbName = dbName;
	}

	/**
	 * Reads the seven connection keys from a new InitialEnvironment; each call overwrites all the
	 * values from the previous call.
	 */
	private void initEnv(String dbName) {
		inv = new InitialEnvironment(dbName);
		dbURL = inv.getValue("datasource-url");
		userName = inv.getValue("datasource-username");
		password = inv.getValue("datasource-password");
		databaseName = inv.getValue("datasource-dbname");
		dbVendor = inv.getValue("datasource-dbtype");
		schema = inv.getValue("schema-name");
		driverName = inv.getValue("datasource-driver");

		// A URL such as "jdbc:odbc:X" sets isJdbc to false; "jdbc:oracle:thin:..." or any other
		// URL without that substring sets it to true.
		if (dbURL.indexOf("jdbc:odbc:") > -1) {
			this.isJdbc = false;
		} else {
			this.isJdbc = true;
		}
	}

	/**
	 * Returns an open connection or throws; the caller owns it and must close it. Every failure
	 * (environment, driver class, login) is wrapped in IllegalStateException, so callers that
	 * catch Exception turn it into their own error result.
	 */
	public Connection initConnection( ) {
		Connection conn = null;
		try {
			initEnv(getDbName());
			// Loads the driver class named in the environment so that DriverManager can find it
			// for dbURL.
			Class.forName(driverName);
			conn = DriverManager.getConnection(dbURL, userName, password);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Cannot open database connection: " + e, e);
		}
		return conn;
	}

	/**
	 * Writes screen_value into the SCREEN_VALUE column with the Oracle locator pattern: reset the
	 * column to EMPTY_BLOB(), lock the row and fetch its locator with SELECT ... FOR UPDATE,
	 * stream the bytes through the locator, then commit. It opens its own connection, separate
	 * from the caller's, so each row that succeeds stays committed even if the caller later fails.
	 */
	private void insertBlob(String wf_id, String wf_ver, String doc_no, String screen_value) {

		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		PreparedStatement updateStmt = null;
		try {
			BLOB oracleBlob = null;
			int row = 0;
			int length = 0;
			
			conn = initConnection();
			// Auto-commit is off so the reset, the lock and the write form one transaction; the
			// locator taken under FOR UPDATE has to stay locked until the commit below.
			conn.setAutoCommit(false);
			updateStmt = conn.prepareStatement("UPDATE WORKFLOW_DATA SET SCREEN_VALUE=EMPTY_BLOB() WHERE WF_ID=? AND WF_VER=? AND DOC_NO=?");
			updateStmt.setString(1, wf_id);
			updateStmt.setString(2, wf_ver);
			updateStmt.setString(3, doc_no);
			// row counts the rows reset; when no row matches the three keys it is 0, the SELECT
			// below returns no row, and getBLOB fails on the unpositioned cursor, which leads to
			// rollback and a RuntimeException.
			row = updateStmt.executeUpdate();
			System.out.println("------------------------------------------------->" + row);
			// NOWAIT makes the lock request fail at once if another session holds the row, which
			// goes to the catch block and is rethrown instead of blocking.
			stmt = conn.prepareStatement("SELECT SCREEN_VALUE FROM WORKFLOW_DATA WHERE WF_ID=? AND WF_VER=? AND DOC_NO=? FOR UPDATE NOWAIT");
			stmt.setString(1, wf_id);
			stmt.setString(2, wf_ver);
			stmt.setString(3, doc_no);
			rs = stmt.executeQuery();
			// The rs.next() inside this print is the call that moves the cursor onto the row;
			// removing the print without keeping the call leaves getBLOB with no current row.
			System.out.println("---------Found Record for Insert----------------->" + rs.next());
			// The cast requires the Oracle driver's result set; any other driver's result set
			// raises ClassCastException here.
			oracleBlob = ((OracleResultSet) rs).getBLOB(1);
			OutputStream out = oracleBlob.getBinaryOutputStream();
			// String.getBytes() with no argument encodes with the platform default charset, so the
			// stored bytes depend on the JVM's settings.
			byte[] buffer = screen_value.getBytes();
			out.write(buffer, 0, buffer.length);
			out.close();
			conn.commit();


		} catch (Exception e) {
			e.printStackTrace();
			// Rollback is attempted on a best-effort basis and its own failure is ignored, so the
			// original exception is the one wrapped and rethrown to the caller's per-row handler.
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (Exception e1) {
			}
			throw new RuntimeException(e);
		} finally {
			// Closes the connection first and then the statements and result set; each close error
			// is swallowed so the exception from the try block, if any, is the one that
			// propagates.
			try {
				if (conn != null) {
					conn.close();
				}

				if (stmt != null) {
					stmt.close();
				}
				if (updateStmt != null) {
					updateStmt.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e2) {
			}
		}

	}

	/**
	 * Fills sb with a header line plus one "[wf_id,wf_ver,doc_no,runno]<br>" line per repaired
	 * row; the report is read afterwards with getResult because nothing is returned.
	 */
	public void findSer(String filter) {
		Connection conn = null;
		
		sb = new StringBuilder();
		ResultSet rs = null;
		Statement stmt = null;
		//update table for show create document only
		String query = "select * from (  select w.wf_id,w.wf_ver,w.doc_no,w.initiator ,start_time,completion_time,w.runno,q.condition,q.ququeid,  row_Number() over(partition by q.tname order by q.ququeid,q.tname) as seq,w.create_date,w.screen_value from workflow_data w  inner join (select ququeid,tname,condition from csc_quque order by ququeid) q on q.tname='สร้างเอกสาร ['||w.doc_no||']' ) cscqueue  where (screen_value is null or length(screen_value)=0) and seq=1";
		
		// The base query joins each workflow row to csc_quque rows whose tname is a fixed title
		// literal followed by '[' doc_no ']', numbers those rows per tname by ascending ququeid
		// and keeps seq=1, and only rows whose screen_value is null or empty. For example, queue
		// ids 5, 9 and 12 under one title give seq 1 to id 5, so its condition is used. A
		// non-blank filter is appended verbatim as an extra AND clause over the outer columns.
		if (filter != null && filter.trim().length() > 0) {
			query += " and " + filter;
		}
		String screen_value = null;
		try {
			conn = initConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			// One ViewSerializeFile is reused across rows; setSerFile is called before each
			// getScreenValue so each row works on its own condition value.
			ViewSerializeFile vs = new ViewSerializeFile();

			sb.append("[wf_id,wf_ver,doc_no,runno]<br>");
			while (rs.next()) {
				// Each row has its own try, so a failure in ViewSerializeFile or insertBlob is
				// logged and the loop continues; rows already written stay committed because
				// insertBlob commits per row.
				try {
					vs.setSerFile(rs.getString("condition"));
					screen_value = vs.getScreenValue();
					insertBlob(rs.getString("wf_id"), rs.getString("wf_ver"), rs.getString("doc_no"), screen_value);

					// The report line is appended only after insertBlob returns, so sb lists just
					// the rows whose write succeeded.
					sb.append("[").append(rs.getString("wf_id")).append(",").append(rs.getString("wf_ver")).append(",").append(rs.getString("doc_no")).append(",").append(rs.getString("runno")).append("]<br>");
				} catch (Exception ex) {
					System.out.println("\tERROR ON findSer =" + ex.getMessage() + " ser=" + vs.getSerFile() + " screen_value=" + screen_value);
					ex.printStackTrace();
				}
			}
		} 
		catch (Exception e) {
			// A failure of the main query or the connection is only printed; sb then holds
			// whatever was appended before the failure, possibly just the header.
			e.printStackTrace();
		} finally {
			try { 
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}

	}

	/**
	 * Same flow as findSer with a different title literal, wf_id limited to '3002' or '302', and
	 * row_number ordered by ququeid descending, so seq=1 picks the highest queue id: for ids 5, 9
	 * and 12 the condition of 12 is used.
	 */
	public void findSer3002(String filter) {
		Connection conn = null;
		
		sb = new StringBuilder();
		ResultSet rs = null;
		Statement stmt = null;
		String query = "select * from (  select w.wf_id,w.wf_ver,w.doc_no,w.initiator ,start_time,completion_time,w.runno,q.condition,q.ququeid,  row_Number() over(partition by q.tname order by q.ququeid desc,q.tname) as seq,w.create_date,w.screen_value from workflow_data w  inner join (select ququeid,tname,condition from csc_quque order by ququeid) q on q.tname='อนุมัติเอกสาร ['||w.doc_no||']' ) cscqueue  where (screen_value is null or length(screen_value)=0) and seq=1 and (wf_id='3002' or wf_id='302')";

		// A non-blank filter is appended verbatim after the fixed wf_id clause as another AND
		// condition.
		if (filter != null && filter.trim().length() > 0) {
			query += " and " + filter;
		}
		String screen_value = null;
		try {
			conn = initConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			ViewSerializeFile vs = new ViewSerializeFile();

			sb.append("[wf_id,wf_ver,doc_no,runno]<br>");
			while (rs.next()) {
				try {
					vs.setSerFile(rs.getString("condition"));
					// screen_value keeps the last value fetched, so the error message below can
					// show a value from an earlier row when this row fails before reassigning it.
					screen_value = vs.getScreenValue();
					insertBlob(rs.getString("wf_id"), rs.getString("wf_ver"), rs.getString("doc_no"), screen_value);

					sb.append("[").append(rs.getString("wf_id")).append(",").append(rs.getString("wf_ver")).append(",").append(rs.getString("doc_no")).append(",").append(rs.getString("runno")).append("]<br>");
				} catch (Exception ex) {
					System.out.println("\tERROR ON findSer =" + ex.getMessage() + " ser=" + vs.getSerFile() + " screen_value=" + screen_value);
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}

	}
	
	/**
	 * Returns the report left by the latest findSer, findSer3002, getSer2Blob or getSer2Blob302
	 * call; the field starts as an empty builder, so before any such call this yields an empty
	 * string.
	 */
	public String getResult() {
		if (sb != null)
			return sb.toString();
		else
			return "";
	}

	/**
	 * Scans WORKFLOW_DATA without changing it and returns a report of rows whose screen value is
	 * blank or whose "__wf__employeeid" entry is empty, followed by a quoted list of their doc_no
	 * values. Errors come back as a string starting with "[Error]" rather than as an exception.
	 */
	public String findBlobError(String filter) {
		Connection conn = null;		
		ResultSet rs = null;
		Statement pstmt = null;
		String query = "SELECT WF_ID, WF_VER, DOC_NO, SCREEN_VALUE,RUNNO,CREATE_DATE,CREATE_TIME,EDIT_DATE,EDIT_TIME FROM WORKFLOW_DATA";

		// filter is dereferenced here, outside the try, so a null filter throws
		// NullPointerException to the caller instead of producing an "[Error]" result; an empty
		// filter scans the whole table.
		if(filter.length()>0) {
			query += " where "+filter;
		}
		String screen_value = null;
		String new_screen_value = null;
		// These local builders shadow the sb field, so getResult does not see this report.
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();
		int format_leave=0;
		int row=0;
		try {
			conn = this.initConnection();			
			pstmt = conn.createStatement();
			rs = pstmt.executeQuery(query);

			while(rs.next()) {
				// dbVendor was just reloaded by initConnection. For Oracle the Blob is read in
				// full with getBytes(1, length), since JDBC Blob positions start at 1; the int
				// cast limits a value to Integer.MAX_VALUE bytes. Other vendors read the column as
				// a String, and null becomes "" in both branches.
				if (dbVendor.toLowerCase().equals("oracle")){
					blob = rs.getBlob("screen_value");
					if(blob!=null)
						screen_value = new String(blob.getBytes(1,(int)blob.length()));
					else
						screen_value = "";
				} else {
					screen_value = rs.getString("screen_value");						
					if (screen_value == null) screen_value = "";
				}			
				
				// The shared document gets a new empty parameter map before each row's value is
				// loaded; the other methods reuse their ManageDocument without this step.
				document.setParam(new java.util.HashMap());
				document.setWFDataValue(screen_value);
				// A row is left out of the report only when its text is non-blank and the document
				// yields a non-empty "__wf__employeeid"; every other row, including one with a
				// null or empty column, is listed.
				if(screen_value.trim().length()!=0 && !document.getWFDataValue("__wf__employeeid").equals("") ) {
					//nothing
				} else{
					// Produces lines like "[8002,1,D1,3,cdate,ctime,edate,etime,{text)}]", with
					// the raw screen value embedded between "{" and ")}".
					sb.append("[").append(rs.getString("wf_id")).append(",").append(rs.getString("wf_ver")).append(",").append(rs.getString("doc_no")).append(",")
					.append(rs.getString("runno")).append(",").append(rs.getString("create_date")).append(",").append(rs.getString("create_time")).append(",").append(rs.getString("edit_date")).append(",")
					.append(rs.getString("edit_time")).append(",{")
					.append(screen_value).append(")}]\n");

					// Collects the same rows as a quoted, comma-terminated list, e.g.
					// "'D1','D2',", which is appended after the detailed lines.
					sb2.append("'").append(rs.getString("doc_no")).append("',");
				}
			}
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n").append(sb2.toString());
			sb.append("\n Finding.... COMPLETE.......");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]"+e.getMessage();
		} finally {
			try {
				
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}	
	}

	/**
	 * Unlike findSer, the SQL does not filter on screen_value; the check happens in Java, so rows
	 * whose stored text already has a non-empty "__wf__employeeid" are skipped and every other row
	 * with seq=1 is rebuilt. Returns the report followed by a completion line, and also leaves it
	 * in sb.
	 */
	public String getSer2Blob(String filter) {
		Connection conn = null;
		
		sb = new StringBuilder();
		ResultSet rs = null;
		Statement pstmt = null;
		String query = "select * from (  select w.wf_id,w.wf_ver,w.doc_no,w.initiator ,start_time,completion_time,w.runno,q.condition,q.ququeid,  row_Number() over(partition by q.tname order by q.ququeid,q.tname) as seq,w.create_date,w.edit_date,w.screen_value from workflow_data w  inner join (select ququeid,tname,condition from csc_quque order by ququeid) q on q.tname='สร้างเอกสาร ['||w.doc_no||']' ) cscqueue  where seq=1";
		// A non-blank filter is appended verbatim as an extra AND clause over the outer query's
		// columns.
		if (filter != null && filter.trim().length() > 0) {
			query += " and " + filter;
		}
		String screen_value = null;
		Blob blob = null;
		try {
			conn = initConnection();
			pstmt = conn.createStatement();
			rs = pstmt.executeQuery(query);
			ViewSerializeFile vs = new ViewSerializeFile();
			ManageDocument document = new ManageDocument();
			
			while (rs.next()) {
				try {
					blob = rs.getBlob("SCREEN_VALUE");
					// The column is read as a Blob whatever dbVendor says; a null Blob becomes "".
					screen_value = blob != null ? new String(blob.getBytes(1,(int)blob.length())) : "";
					document.setWFDataValue(screen_value);
					// The null check before equals lets a document with no "__wf__employeeid"
					// entry fall through to the rebuild branch instead of throwing.
					if(screen_value.trim().length()!=0 && document.getParam("__wf__employeeid") != null && !document.getParam("__wf__employeeid").equals("") ) {
						//nothing
						
					} else{
						// The serialized source is addressed as create_date, a slash and the queue
						// condition: create_date X and condition Y give "X/Y".
						vs.setSerFile(rs.getString("create_date")+"/"+rs.getString("condition"));
						screen_value = vs.getScreenValue();
						insertBlob(rs.getString("wf_id"), rs.getString("wf_ver"), rs.getString("doc_no"), screen_value);
						// Each rebuilt row adds
						// "[wf_id,wf_ver,doc_no,runno,create_date,edit_date]" and a newline, but
						// only after insertBlob has committed it.
						sb.append("[").append(rs.getString("wf_id")).append(",").append(rs.getString("wf_ver")).append(",").append(rs.getString("doc_no")).append(",").append(rs.getString("runno")).append(",").append(rs.getString("create_date")).append(",").append(rs.getString("edit_date")).append("]"+'\n');
					} 
					
				} catch (Exception ex) {
					System.out.println("\tERROR ON findSer =" + ex.getMessage() + " ser=" + vs.getSerFile() + " screen_value=" + screen_value);
					ex.printStackTrace();
				}
			}
			System.out.println(sb.toString());
			sb.append("\n Restore data workflow.... COMPLETE.......");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error] " + e.getMessage();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * Rebuilds screen values for approval rows (wf_id '3002' or '302') whose SCREEN_VALUE is null
	 * or empty, using the queue entry with the lowest ququeid under the approval title literal.
	 * The queue row's own create_date, selected as approvedate, replaces the workflow create_date
	 * in the source path and in the report.
	 */
	public String getSer2Blob302(String filter) {
		Connection conn = null;
		
		sb = new StringBuilder();
		ResultSet rs = null;
		Statement pstmt = null;
		String query = "select * from (  select w.wf_id,w.wf_ver,w.doc_no,w.initiator ,start_time,completion_time,w.runno,q.condition,q.ququeid,q.create_date as approvedate,  row_Number() over(partition by q.tname order by q.ququeid,q.tname) as seq,w.create_date,w.edit_date,w.screen_value from workflow_data w  inner join (select ququeid,tname,condition,create_date from csc_quque order by ququeid) q on q.tname='อนุมัติเอกสาร ['||w.doc_no||']' ) cscqueue  where  (screen_value is null or length(screen_value)=0) and seq=1 and (wf_id='3002' or wf_id='302')";
		if (filter != null && filter.trim().length() > 0) {
			query += " and " + filter;
		}
		String screen_value = null;
		Blob blob = null;
		try {
			conn = initConnection();
			pstmt = conn.createStatement();
			rs = pstmt.executeQuery(query);
			ViewSerializeFile vs = new ViewSerializeFile();
			ManageDocument document = new ManageDocument();
			
			while (rs.next()) {
				try {
					blob = rs.getBlob("SCREEN_VALUE");
					screen_value = blob != null ? new String(blob.getBytes(1,(int)blob.length())) : "";
					document.setWFDataValue(screen_value);
					// The SQL keeps only null or empty SCREEN_VALUE, so screen_value is "" here,
					// the first test fails, the && skips getParam, and the else branch runs for
					// each fetched row.
					if(screen_value.trim().length()!=0 && !document.getParam("__wf__employeeid").equals("") ) {
						//nothing
						
					} else{
						// Builds the path from approvedate rather than create_date, e.g.
						// approvedate X and condition Y give "X/Y".
						vs.setSerFile(rs.getString("approvedate")+"/"+rs.getString("condition"));
						screen_value = vs.getScreenValue();
						insertBlob(rs.getString("wf_id"), rs.getString("wf_ver"), rs.getString("doc_no"), screen_value);
						sb.append("[").append(rs.getString("wf_id")).append(",").append(rs.getString("wf_ver")).append(",").append(rs.getString("doc_no")).append(",").append(rs.getString("runno")).append(",").append(rs.getString("approvedate")).append(",").append(rs.getString("edit_date")).append("]"+'\n');
					} 
					
				} catch (Exception ex) {
					System.out.println("\tERROR ON findSer =" + ex.getMessage() + " ser=" + vs.getSerFile() + " screen_value=" + screen_value);
					ex.printStackTrace();
				}
			}
			System.out.println(sb.toString());
			sb.append("\n Restore data workflow.... COMPLETE.......");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error] " + e.getMessage();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * Marks completed 8002 rows (completion_time > 0, wf_status '4', transfer '0', approve empty)
	 * as transfer '1', approve 'fixed' when a matching record already exists in the joined
	 * tot_m_date0/tot_m_date1 tables. Matches are batched and committed together after the loop;
	 * the return value is the quoted doc_no list plus a completion line.
	 */
	public String findTransfer8002() {
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;
		String query2 = "";
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='0' and wf_id in ('8002') and (approve is null or approve ='')";

		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();
		try {
			//update data
			int tmp=1;
			conn = this.initConnection();
			// Auto-commit is off so that the batched updates below take effect only at the single
			// commit after the loop.
			conn.setAutoCommit(false);

			pstmt = conn.createStatement();
			pstmt3 = conn.prepareStatement("update workflow_data set transfer='1',approve='fixed' where doc_no=?");
			rs = pstmt.executeQuery(query);
			int count = 0;
			while (rs.next()) {

				// Oracle rows are read as a Blob (null becomes ""); other vendors use getString,
				// which can leave screen_value null.
				if(this.dbVendor.toLowerCase().equals("oracle")){
					blob = rs.getBlob("screen_value");
					if(blob!=null)
						screen_value = new String(blob.getBytes(1,(int)blob.length()));
					else
						screen_value = "";					
				}else{
					screen_value = rs.getString("screen_value");						
				}

				document.setWFDataValue(screen_value);
				// Finds the first line index from 0 to 9 whose start_time key is present; the date
				// and end values below are read at that same index.
				for(int i=0;i<10;i++) {
					if(document.getParam("__wf__tot_m_date1$start_time$"+i)!=null) {
						tmp=i;
						break;
					}
				}
				try{
				// Counts records where the employee and all four start/end values match, or where
				// wf_ref_doc equals this doc_no; either condition alone gives a count above 0.
				query2 = "select count(1) from (  select t1.otid,t1.employeeid,t2.line_no,T2.START_DATE,T2.START_TIME,T2.END_DATE,t2.end_time,t1.wf_ref_doc from tot_m_date0 t1  inner join tot_m_date1 t2 on t1.otid=t2.otid  ) ot ";  
				query2 +=" where (employeeid=? and start_date=? and ";
				query2 += "start_time=? and ";
				query2+="end_date=? and ";
				query2+="end_time=?) or wf_ref_doc=? ";
				// The previous row's statement is closed before a new one is prepared, which also
				// closes the previous rs2.
				if (pstmt2 != null) {
					pstmt2.close();
				}
				pstmt2 = conn.prepareStatement(query2);
				pstmt2.setString(1, (String) document.getParam("__wf__employeeid"));
				// The document's date strings go through CscCalendar.getYYYYMMDD and
				// String.valueOf before binding; a missing key passes null into CscCalendar, and
				// any failure there lands in the catch below.
				pstmt2.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__tot_m_date1$start_date$"+tmp)).getYYYYMMDD()));
				pstmt2.setString(3, (String) document.getParam("__wf__tot_m_date1$start_time$"+tmp));
				pstmt2.setString(4, String.valueOf(new CscCalendar((String) document.getParam("__wf__tot_m_date1$end_date$"+tmp)).getYYYYMMDD()));
				pstmt2.setString(5, (String) document.getParam("__wf__tot_m_date1$end_time$"+tmp));
				pstmt2.setString(6, rs.getString("doc_no"));
				rs2 = pstmt2.executeQuery();
				// count(1) returns exactly one row, so this loop body runs once per workflow row.
				while (rs2.next()) {
					if (rs2.getInt(1)>0) {
						count++;
						pstmt3.setString(1, rs.getString("doc_no"));
						pstmt3.addBatch();
						sb.append("'").append(rs.getString("doc_no")).append("',");
					}
				}				
				
				}catch (Exception ex) {
					// A failing row is logged and skipped, and the loop goes on; the batch still
					// runs for the rows already added.
					System.out.println("Error on doc_no"+rs.getString("doc_no"));
					ex.printStackTrace();
				}
			}
			System.out.println("Total = "+count);
			// All collected updates run in one batch and the commit follows; if either throws, the
			// method returns an "[Error]" string instead of the report.
			pstmt3.executeBatch();

			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n").append(sb2.toString());
			sb.append("\n Finding.... COMPLETE.......");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]"+e.getMessage();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(rs2 != null){
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null) {
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null) {
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Reverses findTransfer8002 for rows still marked transfer '1' with an empty approve: when no
	 * matching record exists in tot_m_date0/tot_m_date1, transfer is set back to '0'. A non-empty
	 * filter is appended verbatim as an extra AND clause.
	 */
	public String returnTransfer8002(String filter) {
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;
		String query2 = "";
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='1' and wf_id in ('8002') and (approve is null or approve ='')";

		if (filter!=null &&filter.length()>0) {
			query += " and "+filter;
		}
		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		// tmp lives outside the row loop, so a row lacking every start_date key keeps the previous
		// row's index.
		int tmp=1;
		ManageDocument document = new ManageDocument();
		try {
			//update data
			conn = this.initConnection();
			conn.setAutoCommit(false);

			pstmt = conn.createStatement();
			// Only transfer is reset; approve is not changed by this update.
			pstmt3 = conn.prepareStatement("update workflow_data set transfer='0' where doc_no=?");
			rs = pstmt.executeQuery(query);
			int count = 0;
			while (rs.next()) {

				if(this.dbVendor.toLowerCase().equals("oracle")){
					blob = rs.getBlob("screen_value");
					if(blob!=null)
						screen_value = new String(blob.getBytes(1,(int)blob.length()));
					else
						screen_value = "";					
				}else{
					screen_value = rs.getString("screen_value");						
				}

				document.setWFDataValue(screen_value);
				// Unlike findTransfer8002, the index is found by probing the start_date key rather
				// than start_time.
				for(int i=0;i<10;i++) {
					if(document.getParam("__wf__tot_m_date1$start_date$"+i)!=null) {
						tmp=i;
						break;
					}
				}
				try{
				query2 = "select count(1) from (  select t1.otid,t1.employeeid,t2.line_no,T2.START_DATE,T2.START_TIME,T2.END_DATE,t2.end_time,t1.wf_ref_doc from tot_m_date0 t1  inner join tot_m_date1 t2 on t1.otid=t2.otid  ) ot ";  
				query2 +=" where (employeeid=? and start_date=? and ";
				query2 += "start_time=? and ";
				query2 +="end_date=? and ";
				query2 +="end_time=?) or wf_ref_doc=?  ";
				if (pstmt2 != null) {
					pstmt2.close();
				}
				pstmt2 = conn.prepareStatement(query2);
				pstmt2.setString(1, (String) document.getParam("__wf__employeeid"));
				pstmt2.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__tot_m_date1$start_date$"+tmp)).getYYYYMMDD()));
				pstmt2.setString(3, (String) document.getParam("__wf__tot_m_date1$start_time$"+tmp));
				pstmt2.setString(4, String.valueOf(new CscCalendar((String) document.getParam("__wf__tot_m_date1$end_date$"+tmp)).getYYYYMMDD()));
				pstmt2.setString(5, (String) document.getParam("__wf__tot_m_date1$end_time$"+tmp));
				pstmt2.setString(6, rs.getString("doc_no"));
				rs2 = pstmt2.executeQuery();
				while (rs2.next()) {
					// The test is inverted from findTransfer8002: a count of 0 means nothing
					// matched, so the row is queued for reset and also printed as it is found.
					if (rs2.getInt(1)==0) {
						count++;
						pstmt3.setString(1, rs.getString("doc_no"));
						pstmt3.addBatch();
						sb.append("'").append(rs.getString("doc_no")).append("',");
						System.out.print("'" + rs.getString("doc_no") + "',");
					}
				}				
				
				}catch (Exception ex) {
					System.out.println("Error on doc_no"+rs.getString("doc_no"));
					ex.printStackTrace();
				}
			}
			System.out.println("Total = "+count);
			pstmt3.executeBatch();

			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n").append(sb2.toString());
			sb.append("\n Finding.... COMPLETE.......");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]"+e.getMessage();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(rs2 != null){
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null) {
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null) {
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * Same reconciliation as findTransfer8002 for wf_id '8004', matched against the tot0/tot1
	 * tables and the "__wf__tot1$...$i" document keys.
	 */
	public String findTransfer8004() {
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;
		String query2 = "";
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='0' and wf_id in ('8004') and (approve is null or approve ='')";

		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();
		try {
			//update data
			conn = this.initConnection();
			conn.setAutoCommit(false);
			// tmp is set once before the loop and never reset, so a row without any start_date key
			// reuses the previous index.
			int tmp =1;
			pstmt = conn.createStatement();
			pstmt3 = conn.prepareStatement("update workflow_data set transfer='1',approve='fixed' where doc_no=?");
			rs = pstmt.executeQuery(query);
			int count = 0;
			while (rs.next()) {

				if(this.dbVendor.toLowerCase().equals("oracle")){
					blob = rs.getBlob("screen_value");
					if(blob!=null)
						screen_value = new String(blob.getBytes(1,(int)blob.length()));
					else
						screen_value = "";					
				}else{
					screen_value = rs.getString("screen_value");						
				}

				document.setWFDataValue(screen_value);
				for(int i=0;i<10;i++) {
					if(document.getParam("__wf__tot1$start_date$"+i)!=null) {
						tmp=i;
						break;
					}
				}
				
			try{
				// Counts tot0/tot1 records with the same employee and start/end values, or whose
				// wf_ref_doc equals this doc_no.
				query2 = "select count(1) from (  select ot1.otid,ot1.employeeid,ot2.line_no,ot2.START_DATE,ot2.START_TIME,ot2.END_DATE,ot2.end_time,ot1.wf_ref_doc from tot0 ot1  inner join tot1 ot2 on ot1.otid=ot2.otid  ) ot ";  
				query2 +=" where (employeeid=? and start_date=? and ";
				query2 += "start_time=? and ";
				query2 +="end_date=? and ";
				query2 +="end_time=?) or wf_ref_doc=?  ";
				if (pstmt2 != null) {
					pstmt2.close();
				}
				pstmt2 = conn.prepareStatement(query2);
				pstmt2.setString(1, (String) document.getParam("__wf__employeeid"));
				pstmt2.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__tot1$start_date$"+tmp)).getYYYYMMDD()));
				pstmt2.setString(3, (String) document.getParam("__wf__tot1$start_time$"+tmp));
				pstmt2.setString(4, String.valueOf(new CscCalendar((String) document.getParam("__wf__tot1$end_date$"+tmp)).getYYYYMMDD()));
				pstmt2.setString(5, (String) document.getParam("__wf__tot1$end_time$"+tmp));
				pstmt2.setString(6, rs.getString("doc_no"));
				rs2 = pstmt2.executeQuery();
				while (rs2.next()) {
					if (rs2.getInt(1)>0) {
						count++;
						pstmt3.setString(1, rs.getString("doc_no"));
						pstmt3.addBatch();
						sb.append("'").append(rs.getString("doc_no")).append("',");
					}
				}				
				
			}catch (Exception ex) {
				// A failing row is logged with its doc_no and skipped; the other rows are still
				// batched and committed.
				System.out.println("Error on doc_no"+rs.getString("doc_no"));
				ex.printStackTrace();
			}
			}
			System.out.println("Total = "+count);
			pstmt3.executeBatch();

			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n").append(sb2.toString());
			sb.append("\n Finding.... COMPLETE.......");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]"+e.getMessage();
		} finally {
			try {
				
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(rs2 != null){
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null) {
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null) {
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Reverses findTransfer8004: rows marked transfer '1' with no matching tot0/tot1 record go
	 * back to transfer '0'. A non-empty filter is appended verbatim as an extra AND clause.
	 */
	public String returnTransfer8004(String filter) {
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;
		String query2 = "";
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='1' and wf_id in ('8004') and (approve is null or approve ='')";

		if (filter!=null&&filter.length()>0) {
			query += " and "+filter;
		}
		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();
		try {
			//update data
			conn = this.initConnection();
			conn.setAutoCommit(false);

			pstmt = conn.createStatement();
			pstmt3 = conn.prepareStatement("update workflow_data set transfer='0' where doc_no=?");
			rs = pstmt.executeQuery(query);
			int count = 0;
			while (rs.next()) {

				if(this.dbVendor.toLowerCase().equals("oracle")){
					blob = rs.getBlob("screen_value");
					if(blob!=null)
						screen_value = new String(blob.getBytes(1,(int)blob.length()));
					else
						screen_value = "";					
				}else{
					screen_value = rs.getString("screen_value");						
				}

				document.setWFDataValue(screen_value);
				// Here tmp is reset to 1 for every row, so a row with no start_date key at indexes
				// 0 to 9 reads index 1, not the previous row's index.
				int tmp=1;
				for(int i=0;i<10;i++) {
					if(document.getParam("__wf__tot1$start_date$"+i)!=null) {
						tmp=i;
						break;
					}
				}
			try{
				query2 = "select count(1) from (  select ot1.otid,ot1.employeeid,ot2.line_no,ot2.START_DATE,ot2.START_TIME,ot2.END_DATE,ot2.end_time,ot1.wf_ref_doc from tot0 ot1  inner join tot1 ot2 on ot1.otid=ot2.otid  ) ot ";  
				query2 +=" where (employeeid=? and start_date=? and ";
				query2 += "start_time=? and ";
				query2 +="end_date=? and ";
				query2 +="end_time=?) or wf_ref_doc=?  ";
				if (pstmt2 != null) {
					pstmt2.close();
				}
				pstmt2 = conn.prepareStatement(query2);
				pstmt2.setString(1, (String) document.getParam("__wf__employeeid"));
				pstmt2.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__tot1$start_date$"+tmp)).getYYYYMMDD()));
				pstmt2.setString(3, (String) document.getParam("__wf__tot1$start_time$"+tmp));
				pstmt2.setString(4, String.valueOf(new CscCalendar((String) document.getParam("__wf__tot1$end_date$"+tmp)).getYYYYMMDD()));
				pstmt2.setString(5, (String) document.getParam("__wf__tot1$end_time$"+tmp));
				pstmt2.setString(6, rs.getString("doc_no"));
				rs2 = pstmt2.executeQuery();
				while (rs2.next()) {
					if (rs2.getInt(1)==0) {
						count++;
						pstmt3.setString(1, rs.getString("doc_no"));
						pstmt3.addBatch();
						sb.append("'").append(rs.getString("doc_no")).append("',");
						System.out.print("'" + rs.getString("doc_no") + "',");
					}
				}				
				
			}catch (Exception ex) {
				// Unlike the other per-row handlers, this one does not print the doc_no, only the
				// stack trace.
				ex.printStackTrace();
			}
			}
			System.out.println("Total = "+count);
			pstmt3.executeBatch();

			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n").append(sb2.toString());
			sb.append("\n Finding.... COMPLETE.......");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]"+e.getMessage();
		} finally {
			try {
				
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(rs2 != null){
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null) {
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null) {
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * Marks completed 8001 rows as transferred when tabsent_nstda already holds a matching record.
	 * The document keys have no line index, and there is no per-row try, so an exception on any
	 * row abandons the whole run: the batch is never executed, nothing is committed, and an
	 * "[Error]" string is returned.
	 */
	public String findTransfer8001() {
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;
		String query2 = "";
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='0' and wf_id in ('8001') and (approve is null or approve ='')";

		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();
		try {
			//update data
			conn = this.initConnection();
			// Auto-commit is off, so nothing queued in the batch reaches the database unless the
			// loop finishes and the commit below runs.
			conn.setAutoCommit(false);

			pstmt = conn.createStatement();
			pstmt3 = conn.prepareStatement("update workflow_data set transfer='1',approve='fixed' where doc_no=?");
			rs = pstmt.executeQuery(query);
			int count = 0;
			while (rs.next()) {

				if(this.dbVendor.toLowerCase().equals("oracle")){
					blob = rs.getBlob("screen_value");
					if(blob!=null)
						screen_value = new String(blob.getBytes(1,(int)blob.length()));
					else
						screen_value = "";					
				}else{
					screen_value = rs.getString("screen_value");						
				}

				document.setWFDataValue(screen_value);
				// Counts tabsent_nstda records with the same employee and start/end values, or
				// whose wf_ref_doc equals this doc_no.
				query2 = "select count(1) from tabsent_nstda ";  
				query2 +=" where (employeeid=? and start_date=? and ";
				query2 += "start_time=? and ";
				query2 +="end_date=? and ";
				query2 +="end_time=? ) or wf_ref_doc=? ";
				if (pstmt2 != null) {
					pstmt2.close();
				}
				pstmt2 = conn.prepareStatement(query2);
				pstmt2.setString(1, (String) document.getParam("__wf__employeeid"));
				pstmt2.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__start_date")).getYYYYMMDD()));
				pstmt2.setString(3, (String) document.getParam("__wf__start_time"));
				pstmt2.setString(4, String.valueOf(new CscCalendar((String) document.getParam("__wf__end_date")).getYYYYMMDD()));
				pstmt2.setString(5, (String) document.getParam("__wf__end_time"));
				pstmt2.setString(6, rs.getString("doc_no"));
				rs2 = pstmt2.executeQuery();
				while (rs2.next()) {
					if (rs2.getInt(1)>0) {
						count++;
						pstmt3.setString(1, rs.getString("doc_no"));
						pstmt3.addBatch();
						sb.append("'").append(rs.getString("doc_no")).append("',");
					}
				}				

			}
			System.out.println("Total = "+count);
			pstmt3.executeBatch();

			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n").append(sb2.toString());
			sb.append("\n Finding.... COMPLETE.......");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]"+e.getMessage();
		} finally {
			try {
				
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(rs2 != null){
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null) {
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null) {
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Reverses findTransfer8001: rows marked transfer '1' whose count is 0 go back to transfer
	 * '0'. A non-empty filter is appended verbatim; as there is no per-row try, one failing row
	 * abandons the batch and returns "[Error]".
	 */
	public String returnTransfer8001(String filter) {
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;
		String query2 = "";
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='1' and wf_id in ('8001') and (approve is null or approve ='')";

		if (filter!=null &&filter.length()>0) {
			query += " and "+filter;
		}
		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();
		try {
			//update data
			conn = this.initConnection();
			conn.setAutoCommit(false);

			pstmt = conn.createStatement();
			pstmt3 = conn.prepareStatement("update workflow_data set transfer='0' where doc_no=?");
			rs = pstmt.executeQuery(query);
			int count = 0;
			while (rs.next()) {

				if(this.dbVendor.toLowerCase().equals("oracle")){
					blob = rs.getBlob("screen_value");
					if(blob!=null)
						screen_value = new String(blob.getBytes(1,(int)blob.length()));
					else
						screen_value = "";					
				}else{
					screen_value = rs.getString("screen_value");						
				}

				document.setWFDataValue(screen_value);
				query2 = "select count(1) from tabsent_nstda ";  
				query2 +=" where (employeeid=? and start_date=? and ";
				query2 += "start_time=? and ";
				query2 +="end_date=? and ";
				query2 +="end_time=?  ) or wf_ref_doc=?";
				if (pstmt2 != null) {
					pstmt2.close();
				}
				pstmt2 = conn.prepareStatement(query2);
				pstmt2.setString(1, (String) document.getParam("__wf__employeeid"));
				pstmt2.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__start_date")).getYYYYMMDD()));
				pstmt2.setString(3, (String) document.getParam("__wf__start_time"));
				pstmt2.setString(4, String.valueOf(new CscCalendar((String) document.getParam("__wf__end_date")).getYYYYMMDD()));
				pstmt2.setString(5, (String) document.getParam("__wf__end_time"));
				pstmt2.setString(6, rs.getString("doc_no"));
				rs2 = pstmt2.executeQuery();
				while (rs2.next()) {
					// A count of 0 queues the row for reset and prints its doc_no at once.
					if (rs2.getInt(1)==0) {
						count++;
						pstmt3.setString(1, rs.getString("doc_no"));
						pstmt3.addBatch();
						sb.append("'").append(rs.getString("doc_no")).append("',");
						System.out.print("'" + rs.getString("doc_no") + "',");
					}
				}				

			}
			System.out.println("Total = "+count);
			pstmt3.executeBatch();

			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n").append(sb2.toString());
			sb.append("\n Finding.... COMPLETE.......");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]"+e.getMessage();
		} finally {
			try {
				
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(rs2 != null){
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null) {
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null) {
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * Marks completed 8005 rows as transferred when tforgetcard1, joined to tforgetcard0 on
	 * fscardid, holds a record with the same employee, forget date and time, or with wf_ref_doc
	 * equal to this doc_no.
	 */
	public String findTransfer8005() {
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;
		String query2 = "";
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='0' and wf_id in ('8005') and (approve is null or approve ='')";

		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();
		try {
			//update data
			conn = this.initConnection();
			// Auto-commit is off so all the updates batched in the loop commit together.
			conn.setAutoCommit(false);

			pstmt = conn.createStatement();
			pstmt3 = conn.prepareStatement("update workflow_data set transfer='1',approve='fixed' where doc_no=?");
			rs = pstmt.executeQuery(query);
			int count = 0;
			while (rs.next()) {

				if(this.dbVendor.toLowerCase().equals("oracle")){
					blob = rs.getBlob("screen_value");
					if(blob!=null)
						screen_value = new String(blob.getBytes(1,(int)blob.length()));
					else
						screen_value = "";					
				}else{
					screen_value = rs.getString("screen_value");						
				}

				document.setWFDataValue(screen_value);
				// tmp is reset for each row, so a row without a forget_date key at indexes 0 to 9
				// uses index 1.
				int tmp = 1;
				for(int i=0;i<10;i++) {
					if(document.getParam("__wf__tforgetcard1$forget_date$"+i)!=null) {
						tmp=i;
						break;
					}
				}
				try{
				query2 = "select count(1) from tforgetcard1 t1 ";  
				query2 += " inner join tforgetcard0 t0 on t1.fscardid=t0.fscardid ";
				// The query has four parameters: employee, forget_date, forget_time and the doc_no
				// compared with t1.wf_ref_doc.
				query2 +=" where (employeeid=? and forget_date=? and ";
				query2 +="forget_time=? ) or t1.wf_ref_doc=? ";
				if (pstmt2 != null) {
					pstmt2.close();
				}
				pstmt2 = conn.prepareStatement(query2);
				pstmt2.setString(1, (String) document.getParam("__wf__employeeid"));
				pstmt2.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__tforgetcard1$forget_date$"+tmp)).getYYYYMMDD()));
				pstmt2.setString(3, (String) document.getParam("__wf__tforgetcard1$forget_time$"+tmp));
				pstmt2.setString(4, rs.getString("doc_no"));
				rs2 = pstmt2.executeQuery();
				while (rs2.next()) {
					if (rs2.getInt(1)>0) {
						count++;
						pstmt3.setString(1, rs.getString("doc_no"));
						pstmt3.addBatch();
						sb.append("'").append(rs.getString("doc_no")).append("',");
					}
				}				
				
				}catch (Exception ex) {
					// A failing row is logged and skipped without stopping the batch for the other
					// rows.
					System.out.println("Error on doc_no"+rs.getString("doc_no"));
					ex.printStackTrace();
				}

			}
			System.out.println("Total = "+count);
			pstmt3.executeBatch();

			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n").append(sb2.toString());
			sb.append("\n Finding.... COMPLETE.......");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]"+e.getMessage();
		} finally {
			try {
				
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(rs2 != null){
					rs2.close();
					rs2 = null;
				}				
				if (pstmt2 != null) {
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null) {
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Reverses findTransfer8005: rows marked transfer '1' with no matching forget-card record go
	 * back to transfer '0'. A non-empty filter is appended verbatim as an extra AND clause.
	 */
	public String returnTransfer8005(String filter) {
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;
		String query2 = "";
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='1' and wf_id in ('8005') and (approve is null or approve ='')";

		if (filter!=null &&filter.length()>0) {
			query += " and "+filter;
		}
		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();
		try {
			//update data
			conn = this.initConnection();
			conn.setAutoCommit(false);

			pstmt = conn.createStatement();
			pstmt3 = conn.prepareStatement("update workflow_data set transfer='0' where doc_no=?");
			rs = pstmt.executeQuery(query);
			int count = 0;
			// tmp is declared outside the row loop, so a row without any forget_date key reuses
			// the previous row's index.
			int tmp=1;
			while (rs.next()) {

				if(this.dbVendor.toLowerCase().equals("oracle")){
					blob = rs.getBlob("screen_value");
					if(blob!=null)
						screen_value = new String(blob.getBytes(1,(int)blob.length()));
					else
						screen_value = "";					
				}else{
					screen_value = rs.getString("screen_value");						
				}

				document.setWFDataValue(screen_value);
				for(int i=0;i<10;i++) {
					if(document.getParam("__wf__tforgetcard1$forget_date$"+i)!=null) {
						tmp=i;
						break;
					}
				}
				try{
				query2 = "select count(1) from tforgetcard1 t1 ";  
				query2 += " inner join tforgetcard0 t0 on t1.fscardid=t0.fscardid ";
				query2 +=" where (employeeid=? and forget_date=? and ";
				query2 +="forget_time=? ) or t1.wf_ref_doc=? ";
				if (pstmt2 != null) {
					pstmt2.close();
				}
				pstmt2 = conn.prepareStatement(query2);
				pstmt2.setString(1, (String) document.getParam("__wf__employeeid"));
				pstmt2.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__tforgetcard1$forget_date$"+tmp)).getYYYYMMDD()));
				pstmt2.setString(3, (String) document.getParam("__wf__tforgetcard1$forget_time$"+tmp));
				pstmt2.setString(4, rs.getString("doc_no"));
				rs2 = pstmt2.executeQuery();
				while (rs2.next()) {
					// A count of 0 queues the reset and prints the doc_no as it is found.
					if (rs2.getInt(1)==0) {
						count++;
						pstmt3.setString(1, rs.getString("doc_no"));
						pstmt3.addBatch();
						sb.append("'").append(rs.getString("doc_no")).append("',");
						System.out.print("'" + rs.getString("doc_no") + "',");
					}
				}				
				
				}catch (Exception ex) {
					System.out.println("Error on doc_no"+rs.getString("doc_no"));
					ex.printStackTrace();
				}

			}
			System.out.println("Total = "+count);
			pstmt3.executeBatch();

			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n").append(sb2.toString());
			sb.append("\n Finding.... COMPLETE.......");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]"+e.getMessage();
		} finally {
			try {
				
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(rs2 != null){
					rs2.close();
					rs2 = null;
				}				
				if (pstmt2 != null) {
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null) {
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * Marks completed 8006 rows as transferred when tbossforgetcard1 holds a record with the same
	 * employee, forget date and time, or with wf_ref_doc equal to this doc_no.
	 */
	public String findTransfer8006() {
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;
		String query2 = "";
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='0' and wf_id in ('8006') and (approve is null or approve ='')";

		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();
		try {
			//update data
			conn = this.initConnection();
			// Auto-commit is off so every update batched in the loop commits in one step.
			conn.setAutoCommit(false);

			pstmt = conn.createStatement();
			pstmt3 = conn.prepareStatement("update workflow_data set transfer='1',approve='fixed' where doc_no=?");
			rs = pstmt.executeQuery(query);
			int count = 0;
			// tmp is set once before the loop, so a row with no forget_date key at indexes 0 to 9
			// reads the previous row's index.
			int tmp = 1;
			while (rs.next()) {

				if(this.dbVendor.toLowerCase().equals("oracle")){
					blob = rs.getBlob("screen_value");
					if(blob!=null)
						screen_value = new String(blob.getBytes(1,(int)blob.length()));
					else
						screen_value = "";					
				}else{
					screen_value = rs.getString("screen_value");						
				}

				document.setWFDataValue(screen_value);
				for(int i=0;i<10;i++) {
					if(document.getParam("__wf__tbossforgetcard1$forget_date$"+i)!=null) {
						tmp=i;
						break;
					}
				}
				
				// Per-row failures, such as a date CscCalendar cannot handle, are logged and the
				// row is skipped.
				try{				
				query2 = "select count(1) from tbossforgetcard1 ";
				query2 +=" where (employeeid=? and forget_date=? and ";
				query2 +="forget_time=?) or wf_ref_doc=? ";
				if (pstmt2 != null) {
					pstmt2.close();
				}
				pstmt2 = conn.prepareStatement(query2);
				pstmt2.setString(1, (String) document.getParam("__wf__employeeid"));
				pstmt2.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__tbossforgetcard1$forget_date$"+tmp)).getYYYYMMDD()));
				pstmt2.setString(3, (String) document.getParam("__wf__tbossforgetcard1$forget_time$"+tmp));
				pstmt2.setString(4, rs.getString("doc_no"));
				rs2 = pstmt2.executeQuery();
				while (rs2.next()) {
					if (rs2.getInt(1)>0) {
						count++;
						pstmt3.setString(1, rs.getString("doc_no"));
						pstmt3.addBatch();
						sb.append("'").append(rs.getString("doc_no")).append("',");
					}
				}				
				
				}catch (Exception ex) {
					System.out.println("Error on doc_no"+rs.getString("doc_no"));
					ex.printStackTrace();
				}

			}
			System.out.println("Total = "+count);
			pstmt3.executeBatch();

			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n").append(sb2.toString());
			sb.append("\n Finding.... COMPLETE.......");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]"+e.getMessage();
		} finally {
			try {
				
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(rs2 != null){
					rs2.close();
					rs2 = null;
				}				
				if (pstmt2 != null) {
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null) {
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Reverses findTransfer8006: rows marked transfer '1' with no matching tbossforgetcard1 record
	 * go back to transfer '0'. A non-empty filter is appended verbatim as an extra AND clause.
	 */
	public String returnTransfer8006(String filter) {
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;
		String query2 = "";
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='1' and wf_id in ('8006') and (approve is null or approve ='')";

		if (filter!=null &&filter.length()>0) {
			query += " and "+filter;
		}
		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();
		try {
			//update data
			conn = this.initConnection();
			conn.setAutoCommit(false);

			pstmt = conn.createStatement();
			pstmt3 = conn.prepareStatement("update workflow_data set transfer='0' where doc_no=?");
			rs = pstmt.executeQuery(query);
			int count = 0;
			// tmp is shared across rows, so a row lacking every forget_date key reads the previous
			// row's index.
			int tmp=1;
			while (rs.next()) {

				if(this.dbVendor.toLowerCase().equals("oracle")){
					blob = rs.getBlob("screen_value");
					if(blob!=null)
						screen_value = new String(blob.getBytes(1,(int)blob.length()));
					else
						screen_value = "";					
				}else{
					screen_value = rs.getString("screen_value");						
				}

				document.setWFDataValue(screen_value);
				for(int i=0;i<10;i++) {
					if(document.getParam("__wf__tbossforgetcard1$forget_date$"+i)!=null) {
						tmp=i;
						break;
					}
				}
				try{				
				query2 = "select count(1) from tbossforgetcard1 ";
				query2 +=" where (employeeid=? and forget_date=? and ";
				query2 +="forget_time=? ) or wf_ref_doc=?";
				if (pstmt2 != null) {
					pstmt2.close();
				}
				pstmt2 = conn.prepareStatement(query2);
				pstmt2.setString(1, (String) document.getParam("__wf__employeeid"));
				pstmt2.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__tbossforgetcard1$forget_date$"+tmp)).getYYYYMMDD()));
				pstmt2.setString(3, (String) document.getParam("__wf__tbossforgetcard1$forget_time$"+tmp));
				pstmt2.setString(4, rs.getString("doc_no"));
				rs2 = pstmt2.executeQuery();
				while (rs2.next()) {
					// A count of 0 queues the reset and prints the doc_no immediately.
					if (rs2.getInt(1)==0) {
						count++;
						pstmt3.setString(1, rs.getString("doc_no"));
						pstmt3.addBatch();
						sb.append("'").append(rs.getString("doc_no")).append("',");
						System.out.print("'" + rs.getString("doc_no") + "',");
					}
				}				
				
				}catch (Exception ex) {
					System.out.println("Error on doc_no"+rs.getString("doc_no"));
					ex.printStackTrace();
				}

			}
			System.out.println("Total = "+count);
			pstmt3.executeBatch();

			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n").append(sb2.toString());
			sb.append("\n Finding.... COMPLETE.......");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]"+e.getMessage();
		} finally {
			try {
				
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(rs2 != null){
					rs2.close();
					rs2 = null;
				}				
				if (pstmt2 != null) {
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null) {
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * Marks completed rows of wf_id 3000, 3001, 3002 and 3015 with transfer '0' as transfer '1',
	 * approve 'fixed' when mcomplain has a row whose refdoc equals the doc_no. Unlike the 800x
	 * methods, approve is not checked in the query, and there is no per-row try, so one failing
	 * row returns "[Error]" without committing.
	 */
	public String findWelfare() {
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;
		String query2 = "";
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='0' and wf_id in ('3000','3001','3002','3015')";

		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		try {
			//update data
			conn = this.initConnection();
			// Auto-commit is off, so the batched updates commit only after the whole loop
			// finishes.
			conn.setAutoCommit(false);

			pstmt = conn.createStatement();
			pstmt3 = conn.prepareStatement("update workflow_data set transfer='1',approve='fixed' where doc_no=?");
			rs = pstmt.executeQuery(query);
			int count = 0;
			while (rs.next()) {

				if(this.dbVendor.toLowerCase().equals("oracle")){
					blob = rs.getBlob("screen_value");
					if(blob!=null)
						screen_value = new String(blob.getBytes(1,(int)blob.length()));
					else
						screen_value = "";					
				}else{
					screen_value = rs.getString("screen_value");						
				}

				// The match uses doc_no alone, so no document parameters are needed.
				query2 = "select count(1) from mcomplain where refdoc=?";
				if (pstmt2 != null) {
					pstmt2.close();
				}
				pstmt2 = conn.prepareStatement(query2);
				pstmt2.setString(1, rs.getString("doc_no"));
				rs2 = pstmt2.executeQuery();
				while (rs2.next()) {
					if (rs2.getInt(1)>0) {
						count++;
						pstmt3.setString(1, rs.getString("doc_no"));
						pstmt3.addBatch();
						sb.append("'").append(rs.getString("doc_no")).append("',");
					}
				}			

			}
			System.out.println("Total = "+count);
			pstmt3.executeBatch();

			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n").append(sb2.toString());
			sb.append("\n Finding.... COMPLETE.......");
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]"+e.getMessage();
		} finally {
			try {
				
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(rs2 != null){
					rs2.close();
					rs2 = null;
				}				
				if (pstmt2 != null) {
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null) {
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Marks each listed doc_no as transfer '1', approve 'fixed', verified 'E', but only where the
	 * row is still wf_status '4' and transfer '0'. A null or empty list opens no connection and
	 * returns an empty string. The same doc_no listed twice is updated once: the second update
	 * runs in the same transaction after transfer is already '1' and matches nothing.
	 */
	public String transferFail(ArrayList<String> docNoList) {
		Connection conn = null;		
		Statement pstmt = null;		
		StringBuilder sb = new StringBuilder();
		try {
			if(docNoList!=null&&docNoList.size()>0) {
				//update data
				conn = this.initConnection();
				// Auto-commit is off so the whole list is applied by the single commit after
				// executeBatch.
				conn.setAutoCommit(false);

				PreparedStatement updateStmt = conn.prepareStatement("update workflow_data set transfer='1',approve='fixed',verified='E' where doc_no=? and wf_status='4' and transfer='0'");
				// pstmt refers to the same prepared statement, so the finally block closes it and
				// executeBatch below runs the batch built on updateStmt.
				pstmt = updateStmt;
				int count = 0;
				String doc_no = "";
				for(int i=0;i<docNoList.size();i++) {
					// count goes up before the length check, so "Total" includes empty entries
					// that are not sent; a null entry throws NullPointerException at the length
					// check, and the method returns "[Error]" without committing.
					count++;
					doc_no = docNoList.get(i);
					if(doc_no.length()>0) {
						updateStmt.setString(1, doc_no);
						updateStmt.addBatch();
						sb.append("'").append(doc_no).append("',");
					}			
				}
				
				// Runs every queued update in one batch; the commit follows only if the batch
				// succeeds.
				pstmt.executeBatch();

				conn.commit();
				System.out.println("Total = "+count);
				System.out.println(sb.toString());
				sb.append("\n Finding.... COMPLETE.......");
			}
			
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]"+e.getMessage();
		} finally {
			try {
				
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}			
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e2) {
			}
		}
	}
	
}
