/*
 * Reconciles the transfer flag of completed 8003 workflow documents in workflow_data with overtime
 * records in tot0/tot1. Each scan decodes a document's screen_value into a ManageDocument and
 * counts matching OT lines through prepareFindTransfer. It queues one update per document on a
 * shared batch statement, which runs only after the scan ends. findTransfer8004 marks
 * untransferred documents that already have OT as transferred and 'fixed', while
 * returnTransfer8004 resets transferred documents that have none. Connection setup and dbVendor
 * come from FixWorkflowData, and the 8006 variants here do nothing.
 */
package com.daltafen.fix;

public class FixWorkflowDataSYS extends com.daltafen.fix.FixWorkflowData {

	/**
	 * Marks untransferred 8003 documents as transferred when a matching OT
	 * already exists in tot0/tot1.
	 */
	@Override
	public String findTransfer8004() {
		java.sql.Connection conn = null;
		java.sql.ResultSet rs = null;
		java.sql.ResultSet rs2 = null;
		java.sql.Statement pstmt = null;
		java.sql.Statement pstmt2 = null;
		java.sql.Statement pstmt3 = null;

		// Because approve must be null or empty, a document this method has marked 'fixed' is not
		// picked up again by either scan.
		String query = "select * from workflow_data where completion_time>0 "
				+ "and wf_status='4' "
				+ "and transfer='0' "
				+ "and wf_id in ('8003') and (approve is null or approve ='')";

		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();

		java.sql.Blob blob = null;

		com.daltafen.library.util.ManageDocument document = new com.daltafen.library.util.ManageDocument();

		try {
			conn = initConnection();
			pstmt = conn.createStatement();
			pstmt2 = conn.createStatement();
			// pstmt3 only collects update statements; nothing is written until executeBatch after
			// the loop, so an error in the outer scan leaves workflow_data unchanged.
			pstmt3 = conn.createStatement();
			rs = pstmt.executeQuery(query);
			int a = 0;

			int tmp = 1;
			while (rs.next()) {

				// set screen_value to document
				if (dbVendor.toLowerCase().equals("oracle")) {
					// On Oracle the column is read as a Blob, whose getBytes position is 1-based,
					// and the bytes are decoded with the platform default charset; other vendors
					// return the text directly.
					blob = rs.getBlob("screen_value");
					if (blob != null)
						screen_value = new String(blob.getBytes(1L, (int) blob.length()));
					else
						screen_value = "";
				} else
					screen_value = rs.getString("screen_value");

				// The document supplies the employee, dates and times that prepareFindTransfer
				// binds.
				document.setWFDataValue(screen_value);

				// find tmp
				for (int i = 0; i < 10; i++) {
					if (document.getParam("__wf__tot1$start_date$" + i) != null) {
						tmp = i;
						break;
					}
				}

				// findTransfer
				try {
					// Closing the previous statement also closes its result set, so only one
					// lookup is open at a time; on the first row this closes the plain statement
					// created before the loop.
					if (pstmt2 != null)
						pstmt2.close();
					java.sql.PreparedStatement ps2 = prepareFindTransfer(conn, document, rs.getString("doc_no"));
					pstmt2 = ps2;
					rs2 = ps2.executeQuery();

					// count(1) without grouping yields a single row, so this loop body runs once
					// per document.
					while (rs2.next()) {

						// Any matching OT line marks the document: a count of 2 queues the update,
						// while a count of 0 leaves it untouched.
						if (rs2.getInt(1) > 0) {
							a++;
							pstmt3.addBatch("update workflow_data set transfer='1',approve='fixed' where doc_no='" + rs.getString("doc_no")
									+ "'");
							
							// Doc numbers are collected as a quoted list, such as 'D1','D2', which
							// begins the returned text.
							sb.append("'" + rs.getString("doc_no") + "',");
						}
					}

				} catch (Exception ex) {
					// A failure for one document, such as an unparsable date or an SQL error, is
					// logged, and the scan moves on to the next row.
					System.out.println("Error on doc_no" + rs.getString("doc_no"));
					ex.printStackTrace();
				}
			} // end while

			System.out.println("Total = " + a);
			// All queued updates run together here, after the outer result set has been fully
			// read.
			pstmt3.executeBatch();
			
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
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

				if (rs2 != null) {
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
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Resets transferred 8003 documents to untransferred when no matching OT
	 * exists in tot0/tot1.
	 */
	@Override
	public String returnTransfer8004(String filter) {
		java.sql.Connection conn = null;
		java.sql.ResultSet rs = null;
		java.sql.ResultSet rs2 = null;
		java.sql.Statement pstmt = null;
		java.sql.Statement pstmt2 = null;
		java.sql.Statement pstmt3 = null;

		String query = "select * from workflow_data where completion_time>0 "
				+ "and wf_status='4' "
				+ "and transfer='1' "
				+"and wf_id in ('8003') and (approve is null or approve ='')";
		
		// The filter is appended verbatim after AND, so it must be a valid SQL condition over
		// workflow_data columns, for example "doc_no like 'OT%'".
		if (filter!=null && filter.length()>0) {
			query += " and " + filter;
		}
		
		String screen_value = null;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();

		java.sql.Blob blob = null;

		com.daltafen.library.util.ManageDocument document = new com.daltafen.library.util.ManageDocument();

		try {
			conn = initConnection();
			pstmt = conn.createStatement();
			pstmt2 = conn.createStatement();
			pstmt3 = conn.createStatement();
			rs = pstmt.executeQuery(query);
			int a = 0;

			while (rs.next()) {

				// set screen_value to document
				if (dbVendor.toLowerCase().equals("oracle")) {
					blob = rs.getBlob("screen_value");
					if (blob != null)
						screen_value = new String(blob.getBytes(1L, (int) blob.length()));
					else
						screen_value = "";
				} else
					screen_value = rs.getString("screen_value");

				document.setWFDataValue(screen_value);

				int tmp = 1;
				// find tmp
				for (int i = 0; i < 10; i++) {
					if (document.getParam("__wf__tot1$start_date$" + i) != null) {
						tmp = i;
						break;
					}
				}

				// findTransfer
				try {
					if (pstmt2 != null)
						pstmt2.close();
					java.sql.PreparedStatement ps2 = prepareFindTransfer(conn, document, rs.getString("doc_no"));
					pstmt2 = ps2;
					rs2 = ps2.executeQuery();

					while (rs2.next()) {

						// This is the reverse of the find case: only a count of 0, meaning no
						// matching time slot and no wf_ref_doc reference, resets transfer to '0'.
						// approve stays empty, so findTransfer8004 may later flip the document
						// back.
						if (rs2.getInt(1) == 0) {
							a++;
							pstmt3.addBatch("update workflow_data set transfer='0' where doc_no='" + rs.getString("doc_no")
									+ "'");
							
							sb.append("'" + rs.getString("doc_no") + "',");
							System.out.print("'" + rs.getString("doc_no") + "',");
						}
					}

				} catch (Exception ex) {
					System.out.println("Error on doc_no" + rs.getString("doc_no"));
					ex.printStackTrace();
				}
			} // end while

			System.out.println("Total = " + a);
			pstmt3.executeBatch();
			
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
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

				if (rs2 != null) {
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
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Counts the OT lines (tot0/tot1) of the document's employee and times, or those that refer
	 * to the document.
	 */
	private java.sql.PreparedStatement prepareFindTransfer(java.sql.Connection conn,
			com.daltafen.library.util.ManageDocument document, String docNo) throws java.sql.SQLException {
		// Joins each tot0 header to its tot1 lines, so employeeid and wf_ref_doc come from the
		// header while the dates and times come from the line.
		String query2 = "select count(1) from (  select ot1.otid,ot1.employeeid,ot2.line_no,ot2.START_DATE,ot2.START_TIME,ot2.END_DATE,ot2.end_time,ot1.wf_ref_doc from tot0 ot1  inner join tot1 ot2 on ot1.otid=ot2.otid  "
				+ ") ot ";

		query2 += " where (employeeid=? and start_date=? and ";
		query2 += "start_time=? and ";
		query2 += "end_date=? and ";
		// A line counts either when employee, start date/time and end date/time all match exactly,
		// or on its own when its header's wf_ref_doc equals this doc_no.
		query2 += "end_time=?) or wf_ref_doc=?  ";

		java.sql.PreparedStatement ps2 = conn.prepareStatement(query2);
		ps2.setString(1, (String) document.getParam("__wf__employeeid"));
		// Dates from the document are converted through CscCalendar.getYYYYMMDD, while the times
		// are bound unchanged and must already match the stored format.
		ps2.setString(2, new com.daltafen.library.utilities.CscCalendar((String) document.getParam("__wf__start_date"))
				.getYYYYMMDD());
		ps2.setString(3, (String) document.getParam("__wf__start_time"));
		ps2.setString(4, new com.daltafen.library.utilities.CscCalendar((String) document.getParam("__wf__end_date"))
				.getYYYYMMDD());
		ps2.setString(5, (String) document.getParam("__wf__end_time"));
		ps2.setString(6, docNo);
		// The caller owns the returned statement and must close it.
		return ps2;
	}

	@Override
	public String findTransfer8006() {
		// Returns an empty string without touching the database.
		return "";
	}

	@Override
	public String returnTransfer8006(String filter) {
		return "";
	}

}
