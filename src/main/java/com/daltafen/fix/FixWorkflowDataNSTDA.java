/*
 * Reconciles the transfer and approve flags of completed workflow_data rows against the records
 * they should have produced in other tables. Most wf_id values get a pair of methods. A find
 * method takes rows still marked transfer '0', reads their SCREEN_VALUE form data into a
 * ManageDocument and runs a count query for a matching target record; when one exists it queues an
 * update to transfer '1' with approve 'fixed'. A return method takes rows marked transfer '1' and
 * queues a reset to transfer '0' when no match exists. Each call runs its queued updates as one
 * batch after the full scan, then commits once on a connection with auto-commit off.
 */
package com.daltafen.fix;

import com.daltafen.library.util.ManageDocument;
import com.daltafen.library.utilities.CscCalendar;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Overrides of FixWorkflowData; the class declares no fields of its own, so each method opens,
 * uses and closes its own connection and statements within a single call and shares nothing with
 * the others except the inherited initConnection and dbVendor.
 */
public class FixWorkflowDataNSTDA extends FixWorkflowData{
	
	/**
	 * Flags wf_id '802' rows as transferred when a matching row already exists in the
	 * tot_m_date0/tot_m_date1 join. It returns the flagged doc_no list, or "[Error]" plus the
	 * message if the outer try fails.
	 */
	@Override
	public String findTransfer8002() {
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		Statement pstmt2 = null;
		Statement pstmt3 = null;
		String query2 = "";
		
		// The approve test matters for repeat runs: each row this method updates gets
		// approve='fixed', so it no longer meets this condition and is not selected again.
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='0' and wf_id in ('802') and (approve is null or approve ='')";

		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();

		try {


			conn = initConnection();
			// With auto-commit off, none of the batched updates is written until the single commit
			// after the loop, so one run's changes are committed together.
			conn.setAutoCommit(false);
			
			pstmt = conn.createStatement();
			pstmt2 = conn.createStatement();
			pstmt3 = conn.createStatement();
			
			rs = pstmt.executeQuery(query);
			int a = 0;

			while (rs.next()) {
					// The SCREEN_VALUE blob is read whole. Blob positions start at 1, its length
					// is cast to int, and the bytes are decoded with the platform default charset.
					// A null blob becomes an empty string.
					blob = rs.getBlob("SCREEN_VALUE");

					if (blob != null) {
						screen_value = new String(blob.getBytes(1, (int) blob
								.length()));
					} else {
						screen_value = "";
					}

				// One ManageDocument instance is reused for every row; it is reloaded here with
				// the current row's form data before any getParam call reads from it.
				document.setWFDataValue(screen_value);

				// first row index that has a start time
				int tmp = 1;
				for(int i =0;i<10;i ++){
					 if(document.getParam("__wf__tot_m_date1$start_time$"+i) != null){
						 tmp = i;
						 break;
					 }
				}
				
				// This try covers a single workflow row. A failure while matching it is printed
				// and the scan moves on to the next row, so one bad form does not stop the whole
				// run.
				try{
					// The inner join copies the header's employeeid and wf_ref_doc onto each line
					// row, so the outer WHERE can test header and line columns together.
					query2= "select count(1) from ( "+
							" select t1.otid,t1.employeeid,t2.line_no,T2.START_DATE,T2.START_TIME,T2.END_DATE,t2.end_time,t1.wf_ref_doc from tot_m_date0 t1 "+
							" inner join tot_m_date1 t2 on t1.otid=t2.otid "+
							" ) ot ";
					// The parentheses group the five field tests. A row counts if all five match,
					// or if its wf_ref_doc equals this workflow's doc_no, whatever its other
					// fields hold.
					query2+= " where (employeeid=? and start_date=? and ";
					query2+= "start_time=? and ";
					query2+= "end_date=? and ";
					query2+= "end_time=? ) ";
					query2+="or wf_ref_doc=?";
					// A new PreparedStatement is built for each workflow row and closed in the
					// finally below, whether the query succeeds or not.
					PreparedStatement ps = conn.prepareStatement(query2);
					try{
						// Because the value is cast to String before String.valueOf, a missing
						// parameter is bound as the four-letter text "null" rather than SQL NULL.
						ps.setString(1, String.valueOf((String) document.getParam("__wf__employeeid")));
						// Both dates go through CscCalendar.getYYYYMMDD before binding, so the
						// stored start_date and end_date are compared against that form of the
						// form's date.
						ps.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__tot_m_date1$start_date$"+tmp)).getYYYYMMDD()));
						ps.setString(3, String.valueOf((String) document.getParam("__wf__tot_m_date1$start_time$"+tmp)));
						ps.setString(4, String.valueOf(new CscCalendar((String) document.getParam("__wf__tot_m_date1$end_date$"+tmp)).getYYYYMMDD()));
						ps.setString(5, String.valueOf((String) document.getParam("__wf__tot_m_date1$end_time$"+tmp)));
						// The doc_no of the current workflow row feeds the wf_ref_doc alternative
						// in the WHERE clause.
						ps.setString(6, rs.getString("doc_no"));
						rs2=ps.executeQuery();
						
						// count(1) with no GROUP BY returns exactly one row, so this loop body
						// runs once per workflow row.
						while(rs2.next()){
							// Any match at all counts. A count of 1 or 5 flags the row; a count of
							// 0 leaves it at transfer '0', so a later run checks it again.
							if(rs2.getInt(1)>0){
								a++;	
								// The update is only queued here; the doc_no text is placed inside
								// the SQL string, and nothing reaches the database until
								// executeBatch after the loop.
								pstmt3.addBatch("update workflow_data set transfer='1',approve='fixed' where doc_no='"+rs.getString("doc_no")+"'");
								// Builds the result list as quoted, comma-separated doc_no values,
								// for example 'A1','A2', with the trailing comma kept.
								sb.append("'" + rs.getString("doc_no") + "',");
							}
						}
					}finally{
						ps.close();
					}
				}catch(Exception ex ){
					// A row whose matching fails gets nothing queued unless addBatch had already
					// run for it; its doc_no is printed to help find the bad form.
					System.out.println("Error on doc_no"+rs.getString("doc_no"));
					ex.printStackTrace();
				}
			}//loop while result.
			// a is the number of rows queued for update in this run.
			System.out.println("Total = " + a);
			// The batch must run before commit. If executeBatch throws, control jumps to the
			// catch, the commit is skipped, and the method returns an error text instead of the
			// list.
			pstmt3.executeBatch();
			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n" + sb2.toString());
	
			sb.append("\n Finding.... COMPLETE.......");

	
			// The returned text is the doc_no list, a newline, then the completion line.
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure outside the per-row try, such as connecting, running the main query, the
			// batch or the commit, ends the scan with this error text.
			return "[Error]" + e.getMessage();
		} finally {
			// Closing happens whether the method returned a list or an error. An exception while
			// closing is swallowed, so it never replaces the value already returned.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				
				if (rs2 != null) {
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null){
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null){
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}


				
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Reverses the flag for wf_id '802' rows that are marked transfer '1' but have no matching
	 * tot_m_date record, setting transfer back to '0'.
	 */
	@Override
	public String returnTransfer8002(String filter){
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		Statement pstmt2 = null;
		Statement pstmt3 = null;
		String query2 = "";
		
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='1' and wf_id in ('802') and (approve is null or approve ='')";
		// The filter is appended as raw SQL after " and ", so a filter of doc_no='X' limits the
		// scan to that document. A null or empty filter leaves the query unchanged.
		if(filter!=null && filter.length()>0){
			query = query+" and "+filter;
		}
		
		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();

		try {


			conn = initConnection();
			conn.setAutoCommit(false);
			
			pstmt = conn.createStatement();
			pstmt2 = conn.createStatement();
			pstmt3 = conn.createStatement();
			
			rs = pstmt.executeQuery(query);
			int a = 0;

			while (rs.next()) {
					blob = rs.getBlob("SCREEN_VALUE");

					if (blob != null) {
						screen_value = new String(blob.getBytes(1, (int) blob
								.length()));
					} else {
						screen_value = "";
					}

				document.setWFDataValue(screen_value);
				
				// Same index scan as in findTransfer8002: the first of indices 0 to 9 with a
				// start_time key, or 1 if none is found.
				int tmp = 1;
				for(int i =0;i<10;i ++){
					 if(document.getParam("__wf__tot_m_date1$start_time$"+i) != null){
						 tmp = i;
						 break;
					 }
				}
							
			
				
				try{
					query2= "select count(1) from ( "+
							" select t1.otid,t1.employeeid,t2.line_no,T2.START_DATE,T2.START_TIME,T2.END_DATE,t2.end_time,t1.wf_ref_doc from tot_m_date0 t1 "+
							" inner join tot_m_date1 t2 on t1.otid=t2.otid "+
							" ) ot ";
					query2+= " where (employeeid=? and start_date=? and ";
					query2+= "start_time=? and ";
					query2+= "end_date=? and ";
					query2+= "end_time=?) ";
					query2+="or wf_ref_doc=?  ";
					PreparedStatement ps = conn.prepareStatement(query2);
					try{
						ps.setString(1, String.valueOf((String) document.getParam("__wf__employeeid")));
						ps.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__tot_m_date1$start_date$"+tmp)).getYYYYMMDD()));
						ps.setString(3, String.valueOf((String) document.getParam("__wf__tot_m_date1$start_time$"+tmp)));
						ps.setString(4, String.valueOf(new CscCalendar((String) document.getParam("__wf__tot_m_date1$end_date$"+tmp)).getYYYYMMDD()));
						ps.setString(5, String.valueOf((String) document.getParam("__wf__tot_m_date1$end_time$"+tmp)));
						ps.setString(6, rs.getString("doc_no"));
						rs2=ps.executeQuery();
						
						while(rs2.next()){
							// The opposite test from the find method: only a count of exactly 0
							// resets the row. Approve is left untouched, and it is already empty
							// by the selection, so the row meets findTransfer8002's conditions
							// again.
							if(rs2.getInt(1)==0){
								a++;	
								pstmt3.addBatch("update workflow_data set transfer='0' where doc_no='"+rs.getString("doc_no")+"'");
								sb.append("'" + rs.getString("doc_no") + "',");
								// Each reset doc_no is printed as soon as it is queued, before the
								// batch has run.
								System.out.print("'" + rs.getString("doc_no") + "',");
							}
						}
					}finally{
						ps.close();
					}
				}catch(Exception ex ){
					System.out.println("Error on doc_no"+rs.getString("doc_no"));
					ex.printStackTrace();
				}
			}
			System.out.println("Total = " + a);
			pstmt3.executeBatch();
			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n" + sb2.toString());
	
			sb.append("\n Finding.... COMPLETE.......");

	
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]" + e.getMessage();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				
				if (rs2 != null) {
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null){
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null){
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}


				
			} catch (Exception e) {
			}
		}

	}
	
	
	/**
	 * Same flow as findTransfer8002 for wf_id '804', matched against the tot0/tot1 join and read
	 * from form keys starting with __wf__tot1.
	 */
	@Override
	public String findTransfer8004() {
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		Statement pstmt2 = null;
		Statement pstmt3 = null;
		String query2 = "";
		
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='0' and wf_id in ('804') and (approve is null or approve ='')";

		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();

		try {


			conn = initConnection();
			conn.setAutoCommit(false);
			
			pstmt = conn.createStatement();
			pstmt2 = conn.createStatement();
			pstmt3 = conn.createStatement();
			
			rs = pstmt.executeQuery(query);
			int a = 0;
			int tmp = 1;
			while (rs.next()) {
					blob = rs.getBlob("SCREEN_VALUE");

					if (blob != null) {
						screen_value = new String(blob.getBytes(1, (int) blob
								.length()));
					} else {
						screen_value = "";
					}

				document.setWFDataValue(screen_value);
				// Picks the first index from 0 to 9 whose tot1 start_time key is present in the
				// form.
				for(int i =0;i<10;i ++){
					 if(document.getParam("__wf__tot1$start_time$"+i) != null){
						 tmp = i;
						 break;
					 }
				}
				
				try{
					// tot0 supplies employeeid and wf_ref_doc, and tot1 supplies the line dates
					// and times; they are joined on otid.
					query2= "select count(1) from ( "+
							" select ot1.otid,ot1.employeeid,ot2.line_no,ot2.START_DATE,ot2.START_TIME,ot2.END_DATE,ot2.end_time,ot1.wf_ref_doc from tot0 ot1 "+
							" inner join tot1 ot2 on ot1.otid=ot2.otid "+
							" ) ot ";
					query2+= " where (employeeid=? and start_date=? and ";
					query2+= "start_time=? and ";
					query2+= "end_date=? and ";
					query2+= "end_time=?) ";
					query2+="or wf_ref_doc=? ";
					PreparedStatement ps = conn.prepareStatement(query2);
					try{
						// The bind order must follow the placeholders: employee, start date, start
						// time, end date, end time, then the doc_no for wf_ref_doc.
						ps.setString(1, String.valueOf((String) document.getParam("__wf__employeeid")));
						ps.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__tot1$start_date$"+tmp)).getYYYYMMDD()));
						ps.setString(3, String.valueOf((String) document.getParam("__wf__tot1$start_time$"+tmp)));
						ps.setString(4, String.valueOf(new CscCalendar((String) document.getParam("__wf__tot1$end_date$"+tmp)).getYYYYMMDD()));
						ps.setString(5, String.valueOf((String) document.getParam("__wf__tot1$end_time$"+tmp)));
						ps.setString(6, rs.getString("doc_no"));
						rs2=ps.executeQuery();
						
						while(rs2.next()){
							// A count above 0 flags the row as transferred and fixed; otherwise it
							// stays at transfer '0'.
							if(rs2.getInt(1)>0){
								a++;	
								pstmt3.addBatch("update workflow_data set transfer='1',approve='fixed' where doc_no='"+rs.getString("doc_no")+"'");
								sb.append("'" + rs.getString("doc_no") + "',");
							}
						}
					}finally{
						ps.close();
					}
				}catch(Exception ex ){
					System.out.println("Error on doc_no"+rs.getString("doc_no"));
					ex.printStackTrace();
				}
					
			}
			System.out.println("Total = " + a);
			pstmt3.executeBatch();
			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n" + sb2.toString());
	
			sb.append("\n Finding.... COMPLETE.......");

	
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]" + e.getMessage();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				
				if (rs2 != null) {
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null){
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null){
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}


				
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Resets transfer to '0' for wf_id '804' rows marked transfer '1' that have no match in
	 * tot0/tot1. An optional filter narrows the scan.
	 */
	@Override
	public String returnTransfer8004(String filter){
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		Statement pstmt2 = null;
		Statement pstmt3 = null;
		String query2 = "";
		
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='1' and wf_id in ('804') and (approve is null or approve ='')";
		
		if(filter!=null && filter.length()>0){
			query = query+" and "+filter;
		}
		
		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();

		try {


			conn = initConnection();
			conn.setAutoCommit(false);
			
			pstmt = conn.createStatement();
			pstmt2 = conn.createStatement();
			pstmt3 = conn.createStatement();
			
			rs = pstmt.executeQuery(query);
			int a = 0;

			while (rs.next()) {
					blob = rs.getBlob("SCREEN_VALUE");

					if (blob != null) {
						screen_value = new String(blob.getBytes(1, (int) blob
								.length()));
					} else {
						screen_value = "";
					}

				document.setWFDataValue(screen_value);
				
				int tmp = 1;
				// This scan tests the tot1 start_date key, not the start_time key, to choose the
				// line index; the first present index from 0 to 9 wins, and 1 is used when none is
				// found.
				for(int i =0;i<10;i ++){
					 if(document.getParam("__wf__tot1$start_date$"+i) != null){
						 tmp = i;
						 break;
					 }
				}
							
			
				
				try{
					query2= "select count(1) from ( "+
							" select ot1.otid,ot1.employeeid,ot2.line_no,ot2.START_DATE,ot2.START_TIME,ot2.END_DATE,ot2.end_time,ot1.wf_ref_doc from tot0 ot1 "+
							" inner join tot1 ot2 on ot1.otid=ot2.otid "+
							" ) ot ";
					query2+= " where (employeeid=? and start_date=? and ";
					query2+= "start_time=? and ";
					query2+= "end_date=? and ";
					query2+= "end_time=?) ";
					query2+="or wf_ref_doc=?";
					PreparedStatement ps = conn.prepareStatement(query2);
					try{
						ps.setString(1, String.valueOf((String) document.getParam("__wf__employeeid")));
						ps.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__tot1$start_date$"+tmp)).getYYYYMMDD()));
						ps.setString(3, String.valueOf((String) document.getParam("__wf__tot1$start_time$"+tmp)));
						ps.setString(4, String.valueOf(new CscCalendar((String) document.getParam("__wf__tot1$end_date$"+tmp)).getYYYYMMDD()));
						ps.setString(5, String.valueOf((String) document.getParam("__wf__tot1$end_time$"+tmp)));
						ps.setString(6, rs.getString("doc_no"));
						rs2=ps.executeQuery();
						
						while(rs2.next()){
							// Only rows whose count is exactly 0 are reset to transfer '0'.
							if(rs2.getInt(1)==0){
								a++;	
								pstmt3.addBatch("update workflow_data set transfer='0' where doc_no='"+rs.getString("doc_no")+"'");
								sb.append("'" + rs.getString("doc_no") + "',");
								System.out.print("'" + rs.getString("doc_no") + "',");
							}
						}
					}finally{
						ps.close();
					}
				}catch(Exception ex ){
					System.out.println("Error on doc_no"+rs.getString("doc_no"));
					ex.printStackTrace();
				}
			}//loop while rs
			System.out.println("Total = " + a);
			pstmt3.executeBatch();
			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n" + sb2.toString());
	
			sb.append("\n Finding.... COMPLETE.......");

	
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]" + e.getMessage();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				
				if (rs2 != null) {
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null){
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null){
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}


				
			} catch (Exception e) {
			}
		}

	}
	
	
	
	
	
	/**
	 * Flags wf_id '801' rows as transferred when tabsent_nstda already holds a matching record;
	 * this form keeps one date range, so no line index is scanned.
	 */
	@Override
	public String findTransfer8001() {
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		Statement pstmt2 = null;
		Statement pstmt3 = null;
		String query2 = "";
		
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='0' and wf_id in ('801') and (approve is null or approve ='')";

		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();

		try {


			conn = initConnection();
			conn.setAutoCommit(false);
			
			pstmt = conn.createStatement();
			pstmt2 = conn.createStatement();
			pstmt3 = conn.createStatement();
			
			rs = pstmt.executeQuery(query);
			int a = 0;

			while (rs.next()) {
					blob = rs.getBlob("SCREEN_VALUE");

					if (blob != null) {
						screen_value = new String(blob.getBytes(1, (int) blob
								.length()));
					} else {
						screen_value = "";
					}

				document.setWFDataValue(screen_value);
				
				try{
					// The query reads tabsent_nstda directly, with no join, so all six tested
					// columns come from that one table.
					query2= "select count(1) from tabsent_nstda ";
					query2+= " where (employeeid=? and start_date=? and ";
					query2+= "start_time=? and ";
					query2+= "end_date=? and ";
					query2+= "end_time=?) ";
					query2+="or wf_ref_doc=?";
					PreparedStatement ps = conn.prepareStatement(query2);
					try{
						// The parameter is passed to String.valueOf without a cast; a missing
						// value is still bound as the text "null".
						ps.setString(1, String.valueOf(document.getParam("__wf__employeeid")));
						// Unlike the indexed forms, the dates and times come from plain
						// __wf__start_date, __wf__start_time, __wf__end_date and __wf__end_time
						// keys.
						ps.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__start_date")).getYYYYMMDD()));
						ps.setString(3, String.valueOf((String) document.getParam("__wf__start_time")));
						ps.setString(4, String.valueOf(new CscCalendar((String) document.getParam("__wf__end_date")).getYYYYMMDD()));
						ps.setString(5, String.valueOf((String) document.getParam("__wf__end_time")));
						ps.setString(6, rs.getString("doc_no"));
						rs2=ps.executeQuery();
						
						while(rs2.next()){
							// Any count above 0 queues transfer '1' with approve 'fixed'.
							if(rs2.getInt(1)>0){
								a++;	
								pstmt3.addBatch("update workflow_data set transfer='1',approve='fixed' where doc_no='"+rs.getString("doc_no")+"'");
								sb.append("'" + rs.getString("doc_no") + "',");
							}
						}
					}finally{
						ps.close();
					}
				}catch(Exception ex ){
					System.out.println("Error on doc_no"+rs.getString("doc_no"));
					ex.printStackTrace();
				}
			}//loop while rs.
			System.out.println("Total = " + a);
			pstmt3.executeBatch();
			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n" + sb2.toString());
	
			sb.append("\n Finding.... COMPLETE.......");

	
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]" + e.getMessage();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				
				if (rs2 != null) {
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null){
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null){
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}


				
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Resets transfer to '0' for wf_id '801' rows that are marked transfer '1' but have no
	 * matching tabsent_nstda record; a non-empty filter is appended as extra SQL.
	 */
	@Override
	public String returnTransfer8001(String filter){
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		Statement pstmt2 = null;
		Statement pstmt3 = null;
		String query2 = "";
		
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='1' and wf_id in ('801') and (approve is null or approve ='')";
		if(filter!=null && filter.length()>0){
			query = query+" and "+filter;
		}
		
		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();

		try {


			conn = initConnection();
			conn.setAutoCommit(false);
			
			pstmt = conn.createStatement();
			pstmt2 = conn.createStatement();
			pstmt3 = conn.createStatement();
			
			rs = pstmt.executeQuery(query);
			int a = 0;

			while (rs.next()) {
					blob = rs.getBlob("SCREEN_VALUE");

					if (blob != null) {
						screen_value = new String(blob.getBytes(1, (int) blob
								.length()));
					} else {
						screen_value = "";
					}

				document.setWFDataValue(screen_value);
				
			
				
				try{
					query2= "select count(1) from tabsent_nstda ";
					query2+= " where (employeeid=? and start_date=? and ";
					query2+= "start_time=? and ";
					query2+= "end_date=? and ";
					query2+= "end_time=?) ";
					query2+="or wf_ref_doc=?";
					PreparedStatement ps = conn.prepareStatement(query2);
					try{
						ps.setString(1, String.valueOf(document.getParam("__wf__employeeid")));
						ps.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__start_date")).getYYYYMMDD()));
						ps.setString(3, String.valueOf((String) document.getParam("__wf__start_time")));
						ps.setString(4, String.valueOf(new CscCalendar((String) document.getParam("__wf__end_date")).getYYYYMMDD()));
						ps.setString(5, String.valueOf((String) document.getParam("__wf__end_time")));
						ps.setString(6, rs.getString("doc_no"));
						rs2=ps.executeQuery();
						
						while(rs2.next()){
							// A count of 0 resets the row; the approve column is not changed.
							if(rs2.getInt(1)==0){
								a++;	
								pstmt3.addBatch("update workflow_data set transfer='0' where doc_no='"+rs.getString("doc_no")+"'");
								sb.append("'" + rs.getString("doc_no") + "',");
								System.out.print("'" + rs.getString("doc_no") + "',");
							}
						}
					}finally{
						ps.close();
					}
				}catch(Exception ex ){
					System.out.println("Error on doc_no"+rs.getString("doc_no"));
					ex.printStackTrace();
				}
			}
			
			System.out.println("Total = " + a);
			pstmt3.executeBatch();
			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n" + sb2.toString());
	
			sb.append("\n Finding.... COMPLETE.......");

	
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]" + e.getMessage();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				
				if (rs2 != null) {
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null){
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null){
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}


				
			} catch (Exception e) {
			}
		}

	}
	
	
	
	

	/**
	 * Flags wf_id '805' rows as transferred when a matching tforgetcard record exists; matching
	 * uses employee, forget date and forget time, or wf_ref_doc.
	 */
	@Override
	public String findTransfer8005() {
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		Statement pstmt2 = null;
		Statement pstmt3 = null;
		String query2 = "";
		
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='0' and wf_id in ('805') and (approve is null or approve ='')";

		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();

		try {


			conn = initConnection();
			conn.setAutoCommit(false);
			
			pstmt = conn.createStatement();
			pstmt2 = conn.createStatement();
			pstmt3 = conn.createStatement();
			
			rs = pstmt.executeQuery(query);
			int a = 0;

			while (rs.next()) {
					blob = rs.getBlob("SCREEN_VALUE");

					if (blob != null) {
						screen_value = new String(blob.getBytes(1, (int) blob
								.length()));
					} else {
						screen_value = "";
					}

				document.setWFDataValue(screen_value);
				
				int tmp = 1;
				// Chooses the first index from 0 to 9 whose tforgetcard1 forget_date key is
				// present; the forget_time key with the same index is read below.
				for(int i =0;i<10;i ++){
					 if(document.getParam("__wf__tforgetcard1$forget_date$"+i) != null){
						 tmp = i;
						 break;
					 }
				}
				
				try{
					// tforgetcard1 is joined to tforgetcard0 on fscardid, and the wf_ref_doc test
					// is qualified to t1.
					query2= "select count(1) from tforgetcard1 t1 ";
					query2+= " inner join tforgetcard0 t0 on t1.fscardid=t0.fscardid ";
					query2+= " where (employeeid=? and forget_date=? and ";
					query2+= "forget_time=?) ";
					query2+="or t1.wf_ref_doc=?  ";
					PreparedStatement ps = conn.prepareStatement(query2);
					try{
						ps.setString(1, String.valueOf(document.getParam("__wf__employeeid")));
						ps.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__tforgetcard1$forget_date$"+tmp)).getYYYYMMDD()));
						ps.setString(3, String.valueOf((String) document.getParam("__wf__tforgetcard1$forget_time$"+tmp)));
						// This query has four placeholders, so the doc_no is parameter 4 here, not
						// 6.
						ps.setString(4, rs.getString("doc_no"));
						rs2=ps.executeQuery();
						
						while(rs2.next()){
							// Any count above 0 marks the row transfer '1' with approve 'fixed'.
							if(rs2.getInt(1)>0){
								a++;	
								pstmt3.addBatch("update workflow_data set transfer='1',approve='fixed' where doc_no='"+rs.getString("doc_no")+"'");
								sb.append("'" + rs.getString("doc_no") + "',");
							}
						}
					}finally{
						ps.close();
					}
				}catch(Exception ex ){
					System.out.println("Error on doc_no"+rs.getString("doc_no"));
					ex.printStackTrace();
				}
			}
			System.out.println("Total = " + a);
			pstmt3.executeBatch();
			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n" + sb2.toString());
	
			sb.append("\n Finding.... COMPLETE.......");

	
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]" + e.getMessage();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				
				if (rs2 != null) {
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null){
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null){
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}


				
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Resets transfer to '0' for wf_id '805' rows that are marked transfer '1' but have no
	 * tforgetcard match; the optional filter is appended as raw SQL.
	 */
	@Override
	public String returnTransfer8005(String filter){
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		Statement pstmt2 = null;
		Statement pstmt3 = null;
		String query2 = "";
		
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='1' and wf_id in ('805') and (approve is null or approve ='')";
		if(filter!=null && filter.length()>0){
			query = query+" and "+filter;
		}
		
		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();

		try {


			conn = initConnection();
			conn.setAutoCommit(false);
			
			pstmt = conn.createStatement();
			pstmt2 = conn.createStatement();
			pstmt3 = conn.createStatement();
			
			rs = pstmt.executeQuery(query);
			int a = 0;
			
			int tmp = 1;
			while (rs.next()) {
					blob = rs.getBlob("SCREEN_VALUE");

					if (blob != null) {
						screen_value = new String(blob.getBytes(1, (int) blob
								.length()));
					} else {
						screen_value = "";
					}

				document.setWFDataValue(screen_value);
				
			
				// Picks the first index from 0 to 9 with a forget_date key, matching the selection
				// used by findTransfer8005.
				for(int i =0;i<10;i ++){
					 if(document.getParam("__wf__tforgetcard1$forget_date$"+i) != null){
						 tmp = i;
						 break;
					 }
				}
				
				try{
					query2= "select count(1) from tforgetcard1 t1 ";
					query2+= " inner join tforgetcard0 t0 on t1.fscardid=t0.fscardid ";
					query2+= " where (employeeid=? and forget_date=? and ";
					query2+= "forget_time=?) ";
					query2+="or t1.wf_ref_doc=?  ";
					PreparedStatement ps = conn.prepareStatement(query2);
					try{
						ps.setString(1, String.valueOf(document.getParam("__wf__employeeid")));
						ps.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__tforgetcard1$forget_date$"+tmp)).getYYYYMMDD()));
						ps.setString(3, String.valueOf((String) document.getParam("__wf__tforgetcard1$forget_time$"+tmp)));
						ps.setString(4, rs.getString("doc_no"));
						rs2=ps.executeQuery();
						
						while(rs2.next()){
							// Only a zero count resets the row.
							if(rs2.getInt(1)==0){
								a++;	
								pstmt3.addBatch("update workflow_data set transfer='0' where doc_no='"+rs.getString("doc_no")+"'");
								sb.append("'" + rs.getString("doc_no") + "',");
								System.out.print("'" + rs.getString("doc_no") + "',");
							}
						}
					}finally{
						ps.close();
					}
				}catch(Exception ex ){
					System.out.println("Error on doc_no"+rs.getString("doc_no"));
					ex.printStackTrace();
				}
			}
			System.out.println("Total = " + a);
			pstmt3.executeBatch();
			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n" + sb2.toString());
	
			sb.append("\n Finding.... COMPLETE.......");

	
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]" + e.getMessage();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				
				if (rs2 != null) {
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null){
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null){
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}


				
			} catch (Exception e) {
			}
		}

	}
	
	
	
	
	//tbossforgetcard
	@Override
	public String findTransfer8006() {
		// Flags wf_id '806' rows as transferred when tbossforgetcard1 holds a match by employee,
		// forget date and forget time, or by wf_ref_doc.
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		Statement pstmt2 = null;
		Statement pstmt3 = null;
		String query2 = "";
		
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='0' and wf_id in ('806') and (approve is null or approve ='')";

		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();

		try {


			conn = initConnection();
			conn.setAutoCommit(false);
			
			pstmt = conn.createStatement();
			pstmt2 = conn.createStatement();
			pstmt3 = conn.createStatement();
			
			rs = pstmt.executeQuery(query);
			int a = 0;
			int tmp = 1;
			while (rs.next()) {
					blob = rs.getBlob("SCREEN_VALUE");

					if (blob != null) {
						screen_value = new String(blob.getBytes(1, (int) blob
								.length()));
					} else {
						screen_value = "";
					}

				document.setWFDataValue(screen_value);
				
				// The index comes from the first present tbossforgetcard1 forget_date key among
				// indices 0 to 9.
				for(int i =0;i<10;i ++){
					 if(document.getParam("__wf__tbossforgetcard1$forget_date$"+i) != null){
						 tmp = i;
						 break;
					 }
				}
				
				try{
					// This form is matched against the single table tbossforgetcard1, with no
					// join.
					query2= "select count(1) from tbossforgetcard1 ";
					query2+= " where (employeeid=? and forget_date=? and ";
					query2+= "forget_time=?) ";
					query2+="or wf_ref_doc=?  ";
					PreparedStatement ps = conn.prepareStatement(query2);
					try{
						ps.setString(1, String.valueOf(document.getParam("__wf__employeeid")));
						ps.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__tbossforgetcard1$forget_date$"+tmp)).getYYYYMMDD()));
						ps.setString(3, String.valueOf((String) document.getParam("__wf__tbossforgetcard1$forget_time$"+tmp)));
						ps.setString(4, rs.getString("doc_no"));
						rs2=ps.executeQuery();
						
						while(rs2.next()){
							// A count above 0 queues transfer '1' with approve 'fixed'.
							if(rs2.getInt(1)>0){
								a++;	
								pstmt3.addBatch("update workflow_data set transfer='1',approve='fixed' where doc_no='"+rs.getString("doc_no")+"'");
								sb.append("'" + rs.getString("doc_no") + "',");
							}
						}
					}finally{
						ps.close();
					}
				}catch(Exception ex ){
					System.out.println("Error on doc_no"+rs.getString("doc_no"));
					ex.printStackTrace();
				}
			}
			System.out.println("Total = " + a);
			pstmt3.executeBatch();
			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n" + sb2.toString());
	
			sb.append("\n Finding.... COMPLETE.......");

	
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]" + e.getMessage();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				
				if (rs2 != null) {
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null){
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null){
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}


				
			} catch (Exception e) {
			}
		}

	}
	
	@Override
	public String returnTransfer8006(String filter){
		// Resets transfer to '0' for wf_id '806' rows marked transfer '1' with no match in
		// tbossforgetcard1; a non-empty filter is appended after " and ".
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		Statement pstmt2 = null;
		Statement pstmt3 = null;
		String query2 = "";
		
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='1' and wf_id in ('806') and (approve is null or approve ='')";
		if(filter!=null && filter.length()>0){
			query = query+" and "+filter;
		}
		
		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();

		try {


			conn = initConnection();
			conn.setAutoCommit(false);
			
			pstmt = conn.createStatement();
			pstmt2 = conn.createStatement();
			pstmt3 = conn.createStatement();
			
			rs = pstmt.executeQuery(query);
			int a = 0;
			int tmp = 1;
			while (rs.next()) {
					blob = rs.getBlob("SCREEN_VALUE");

					if (blob != null) {
						screen_value = new String(blob.getBytes(1, (int) blob
								.length()));
					} else {
						screen_value = "";
					}

				document.setWFDataValue(screen_value);
				
			
				// Same index choice as findTransfer8006: the first forget_date key present among
				// indices 0 to 9.
				for(int i =0;i<10;i ++){
					 if(document.getParam("__wf__tbossforgetcard1$forget_date$"+i) != null){
						 tmp = i;
						 break;
					 }
				}
				
				try{
					query2= "select count(1) from tbossforgetcard1 ";
					query2+= " where (employeeid=? and forget_date=? and ";
					query2+= "forget_time=?) ";
					query2+="or wf_ref_doc=?  ";
					PreparedStatement ps = conn.prepareStatement(query2);
					try{
						ps.setString(1, String.valueOf(document.getParam("__wf__employeeid")));
						ps.setString(2, String.valueOf(new CscCalendar((String) document.getParam("__wf__tbossforgetcard1$forget_date$"+tmp)).getYYYYMMDD()));
						ps.setString(3, String.valueOf((String) document.getParam("__wf__tbossforgetcard1$forget_time$"+tmp)));
						ps.setString(4, rs.getString("doc_no"));
						rs2=ps.executeQuery();
						
						while(rs2.next()){
							// Only a count of exactly 0 resets the row.
							if(rs2.getInt(1)==0){
								a++;	
								pstmt3.addBatch("update workflow_data set transfer='0' where doc_no='"+rs.getString("doc_no")+"'");
								sb.append("'" + rs.getString("doc_no") + "',");
								System.out.print("'" + rs.getString("doc_no") + "',");
							}
						}
					}finally{
						ps.close();
					}
				}catch(Exception ex ){
					System.out.println("Error on doc_no"+rs.getString("doc_no"));
					ex.printStackTrace();
				}
			}
			System.out.println("Total = " + a);
			pstmt3.executeBatch();
			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n" + sb2.toString());
	
			sb.append("\n Finding.... COMPLETE.......");

	
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]" + e.getMessage();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				
				if (rs2 != null) {
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null){
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null){
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
				
			} catch (Exception e) {
			}
		}

	}
	
	
	/**
	 * Flags wf_id '300' and '301' rows as transferred when mcomplain has any row whose refdoc is
	 * the workflow's doc_no. The form data is not read, so no blob is decoded.
	 */
	@Override
	public String findWelfare() {
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		Statement pstmt2 = null;
		Statement pstmt3 = null;
		String query2 = "";
		
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='0' and wf_id in ('300','301')and (approve is null or approve ='')" ;

		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();

		try {


			conn = initConnection();
			conn.setAutoCommit(false);
			
			pstmt = conn.createStatement();
			pstmt2 = conn.createStatement();
			pstmt3 = conn.createStatement();
			
			rs = pstmt.executeQuery(query);
			int a = 0;

			while (rs.next()) {

				// The doc_no is placed into the query text. pstmt2 is executed again for each
				// workflow row, and under JDBC a new execute closes the previous rs2 from that
				// statement.
				query2= "select count(1) from mcomplain where refdoc='"+rs.getString("doc_no")+"'";
					rs2=pstmt2.executeQuery(query2);
					
					while(rs2.next()){
						// A count above 0 queues transfer '1' with approve 'fixed', and the doc_no
						// is added to the returned list.
						if(rs2.getInt(1)>0){
							a++;	
							pstmt3.addBatch("update workflow_data set transfer='1',approve='fixed' where doc_no='"+rs.getString("doc_no")+"'");
							sb.append("'" + rs.getString("doc_no") + "',");
						}
					}

			}
			// The updates reach the database only through this batch and the commit that follows
			// it.
			System.out.println("Total = " + a);
			pstmt3.executeBatch();
			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n" + sb2.toString());
	
			sb.append("\n Finding.... COMPLETE.......");

	
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]" + e.getMessage();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				
				if (rs2 != null) {
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null){
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null){
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
				
				
				
			} catch (Exception e) {
			}
		}

	}
	
	
	/**
	 * Checks wf_id '302' and '315' rows already marked transfer '1' against their approved
	 * mcomplain rows. When the form's __wf__addval exceeds the approved count, it reopens both
	 * sides; otherwise it stamps wf_ref_doc so the row is not selected again.
	 */
	public String fixWelfare302_15(String filter){
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		Statement pstmt2 = null;
		Statement pstmt3 = null;
		String query2 = "";
		
		// wf_ref_doc is null means the row has not yet been stamped by the else branch below, so
		// rows handled by earlier runs are excluded.
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='1' and wf_id in ('302','315') and wf_ref_doc is null";
		// Unlike the other methods, filter is used without a null check, so callers must pass a
		// string; an empty string adds no condition.
		if(filter.length()>0){
			query = query+" and "+filter;
		}
		
		String screen_value = "";
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();

		try {


			conn = initConnection();
			conn.setAutoCommit(false);
			
			pstmt = conn.createStatement();
			pstmt2 = conn.createStatement();
			pstmt3 = conn.createStatement();
			
			rs = pstmt.executeQuery(query);
			int a = 0;

			while (rs.next()) {
					// dbVendor is compared case-insensitively to "oracle". Only then is
					// screen_value read as a Blob; any other vendor reads it with getString.
					if(dbVendor.toLowerCase().equals("oracle")){
						blob = rs.getBlob("screen_value");
						if (blob != null) {
							screen_value = new String(blob.getBytes(1, (int) blob.length()));
						}else{
							screen_value = "";
						}
					}else{
						screen_value = rs.getString("screen_value");
					}
					

				// The document is reloaded per row, and only __wf__addval is read back from it
				// below.
				document.setWFDataValue(screen_value);

				// Counts only the mcomplain rows for this doc_no that have both status '1' and
				// approvestatus '1'.
				query2= "select count(1) from mcomplain where refdoc='"+rs.getString("doc_no")+"' and status='1' and approvestatus='1'";
					rs2=pstmt2.executeQuery(query2);
					
					while(rs2.next()){
						// An __wf__addval that does not parse as an integer throws outside any
						// per-row try, so the whole run ends with the error text and the batch
						// never runs. Example: addval 3 with 2 approved rows resets; addval 2 with
						// 2 rows stamps.
						if(Integer.parseInt((String) document.getParam("__wf__addval")) > rs2.getInt(1)){
							a++;	
							// Two entries are queued for the row: its approved mcomplain rows go
							// back to approvestatus '0', then the workflow row goes back to
							// transfer '0'.
							pstmt3.addBatch("update mcomplain set status='1',approvestatus='0' where refdoc='"+rs.getString("doc_no")+"' and status='1' and approvestatus='1'");
							pstmt3.addBatch("update workflow_data set transfer='0' where doc_no='"+rs.getString("doc_no")+"'");
							sb.append("'" + rs.getString("doc_no") + "',");
						}else {
							// When addval is not larger, the doc_no is written into its own
							// wf_ref_doc, which takes the row out of this method's selection on
							// later runs; such rows are not counted in a or the list.
							pstmt3.addBatch("update workflow_data set wf_ref_doc='"+rs.getString("doc_no")+"' where doc_no='"+rs.getString("doc_no")+"'");
						}
					}
			}//loop wf while
			System.out.println("Total = " + a);
			// Both the reset pairs and the stamping updates run in this one batch, then one
			// commit.
			pstmt3.executeBatch();
			conn.commit();
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n" + sb2.toString());
	
			sb.append("\n Finding.... COMPLETE.......");

	
			// The list holds only the doc_no values that were reset, followed by the completion
			// line.
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[Error]" + e.getMessage();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				
				if (rs2 != null) {
					rs2.close();
					rs2 = null;
				}
				
				if (pstmt2 != null){
					pstmt2.close();
					pstmt2 = null;
				}
				if (pstmt3 != null){
					pstmt3.close();
					pstmt3 = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
	
			} catch (Exception e) {
			}
		}

	}
	
	
}//end class
