/*
 * Finds completed, transferred documents of workflows 302 and 315 that have no wf_ref_doc yet. For
 * each one it compares the item rows its stored screen data expects with the approved mcomplain
 * rows that carry its doc_no. When fewer approved rows exist, the screen data is saved again as a
 * Weltransferworkflow record and the older approved rows are set to unapproved. Otherwise the
 * document's own doc_no is written into wf_ref_doc. setDbName must be called before
 * fixWelfare302_15, because each connection reads its settings from the environment of that name.
 * All updates are batched and committed once.
 */
package com.daltafen.fix;

import com.daltafen.library.databean.Weltransferworkflow;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.util.ManageDocument;
import com.daltafen.library.utilities.UProfile;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class FixWorkflowWelfare_NSTDA {
	
	
	/**
	 * Filled by initEnv from the InitialEnvironment named dbName each time initConnection runs,
	 * and empty strings until then.
	 */
	protected InitialEnvironment    inv;
   	protected String                dbURL = "";
   	protected String                userName = "";
   	protected String                password = "";
   	protected String                databaseName = "";	
   	protected String                schema = "";
   	protected String                driverName = ""; 
   	protected String                dbVendor = "";
   	protected boolean 				isJdbc = false;
   	protected StringBuilder			sb = new StringBuilder();
   	
   	protected String				dbName = "";
	/**
	 * Starts as an empty profile and is replaced through setUProfile. Every DbRecord built here is
	 * created from it.
	 */
	protected UProfile          	up = new UProfile(); // UserProfile from Caller
   	
   	

	
	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	
	public void setUProfile(UProfile up) {
		this.up = up;
	}
	
	public UProfile getUProfile() {
		return up;
	}
	
    /**
     * Reads each datasource setting by key from the environment named dbName. isJdbc becomes false
     * only when the URL contains jdbc:odbc:.
     */
    private void initEnv(String dbName){
       
		inv = new InitialEnvironment(dbName);

		dbURL = inv.getValue("datasource-url");
		userName = inv.getValue("datasource-username");
		password = inv.getValue("datasource-password");
		databaseName = inv.getValue("datasource-dbname");
		dbVendor = inv.getValue("datasource-dbtype");
		schema = inv.getValue("schema-name");
		driverName = inv.getValue("datasource-driver");
		
		//check dbURL
		if(dbURL.indexOf("jdbc:odbc:") > -1){
			isJdbc = false;
		}else{
			isJdbc = true;
		}
	
   }   
    
    /**
     * Loads the driver class by name, then opens a DriverManager connection with the settings just
     * read. Any failure, such as an unknown driver or a refused login, is printed and rethrown as
     * IllegalStateException, so this method does not return null.
     */
    public Connection initConnection(){
    	
    	Connection conn = null;
    	
    	try{
    		
    		initEnv(getDbName());

    	   	Class.forName(driverName);
    	   	conn = DriverManager.getConnection(dbURL , userName , password );	
    	 
        
    	}catch(Exception e){
    		
    		e.printStackTrace();
    		throw new IllegalStateException("Cannot open database connection: " + e, e);
    	}
    	
    	return conn;
    }

	/**
	 * filter is appended after "and" as a raw SQL condition. An empty string adds nothing, and
	 * null throws at length(). Returns the re-sent doc_no values, each quoted and followed by a
	 * comma, then a completion line. On any exception it returns "[Error]" plus the message
	 * instead.
	 */
	public String fixWelfare302_15(String filter){
		
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Statement pstmt = null;
		Statement pstmt2 = null;
		Statement pstmt3 = null;
		String query2 = "";
		String query = "select * from workflow_data where completion_time>0 and wf_status='4' and transfer='1' and wf_id in ('302','315') "
				+" and wf_ref_doc is null";

		if(filter.length() > 0){
			query += " and "+filter;
		}
		
		String screen_value = "";
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		Blob blob = null;
		ManageDocument document = new ManageDocument();
		String complainid = "";
	    
		try{
			DbRecord rec = new InitialRecord(up).getDbRecord("Weltransferworkflow");
			rec.setColumn("*");
							
			conn = initConnection();
			
			// Auto-commit is off so that the queued updates from the loop take effect together at
			// the single commit after it.
			conn.setAutoCommit(false);
			// Separate statements keep rs open: pstmt holds the outer result, pstmt2 runs the
			// count for each document, and pstmt3 only collects updates.
			pstmt = conn.createStatement();
			pstmt2 = conn.createStatement();
			pstmt3 = conn.createStatement();
			
			rs = pstmt.executeQuery(query);
	
			int transferCount = 0;
			while(rs.next()){
				
				// On Oracle, screen_value is a BLOB read whole into a String, and a null BLOB
				// becomes empty. Other vendors read the column as text.
				if(dbVendor.toLowerCase().equals("oracle")){

					blob = rs.getBlob("screen_value");
					if(blob != null){
						screen_value = new String(blob.getBytes(1, (int) blob.length()));
					}else{
						screen_value = "";
					}
				}else{
					screen_value = rs.getString("screen_value");
				}
		        
		        // A new parameter map is set before each document's screen data is loaded, and the
		        // __wf__addval and __wf__at lookups below read from it.
		        document.setParam(new java.util.HashMap());
		        document.setWFDataValue(screen_value);
		        query2 = "select count(1) from mcomplain where refdoc='"+rs.getString("doc_no")
				+"' and status='1' and approvestatus='1'";
				
				rs2 = pstmt2.executeQuery(query2);
				
				//Expected rows: one per item plus each extra attachment row (none without __wf__addval)
				int recAll = 0;
				Object addval = document.getParam("__wf__addval");
				// Worked example: with __wf__addval "2", __wf__at1 "1" and __wf__at2 "3", item 1
				// adds 1 and item 2 adds 1 plus 2 more (for j=2 and 3), so recAll is 4. A missing
				// __wf__atN makes parseInt throw, which ends the whole run through the catch.
				for(int i=1; addval != null && i <= Integer.parseInt((String)addval);i++){
					recAll++;
					for(int j=1; j <= Integer.parseInt((String)document.getParam("__wf__at"+i)); j++){
						if(j > 1){
							recAll++;
						}
					}
				}
				//Compare with approved complaint count
				while(rs2.next()){
			        
			        // Fewer approved complaint rows than expected items means the document is
			        // re-sent. An equal or larger count only links it.
			        if(recAll > rs2.getInt(1)){
						transferCount++;
			        	//Transfer
						complainid = transferWelfare(document,rs.getString("doc_no"));
						
						//Reject First
						if(complainid != null && complainid.length() > 0){
							// Runs only when the new save returned a complainid. It sets
							// approvestatus to '0' on the other approved rows for this doc_no,
							// keeping the new complaint out. The update is only queued until
							// executeBatch.
							pstmt3.addBatch("update mcomplain set status='1',approvestatus='0'" 
									+ ",remark='ยกเลิกเนื่องจากtransfer มาไม่ครบ' where refdoc='"+rs.getString("doc_no") + "'"
									+ " and status='1' and approvestatus='1' and complainid!='"+complainid+"'");
						}

						sb.append("'"+rs.getString("doc_no")+"',");
					}else{
						// The main query requires wf_ref_doc to be null, so linking the document
						// to itself keeps later runs from picking it up again.
						pstmt3.addBatch("update workflow_data set wf_ref_doc='"+rs.getString("doc_no")+"'" +
								" where doc_no='"+rs.getString("doc_no")+"'");
						
					}
				}
				
			}
			System.out.println("Total = "+transferCount);
			// Queued updates run only after every document has been read, and become visible at
			// the commit.
			pstmt3.executeBatch();
			conn.commit();
			
			System.out.println(sb.toString());
			System.out.println(sb2.toString());
			sb.append("\n").append(sb2.toString());
			sb.append("\n Finding.... COMPLETE.......");
			return sb.toString();
			
		}catch(Exception e){
			e.printStackTrace();
			return "[Error]"+e.getMessage();
		}finally{
			// Close errors are swallowed so that the result string or the error message is still
			// returned.
			try{
				if(rs != null){
					rs.close();
					rs = null;
				}
				
				if(pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				
				if(rs2 != null){
					rs2.close();
					rs2 = null;
				}
				
				if(pstmt2 != null){
					pstmt2.close();
					pstmt2 = null;
				}
				
				if(pstmt3 != null){
					pstmt3.close();
					pstmt3 = null;
				}
				
				if(conn != null){
					conn.close();
					conn = null;
				}
				
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Builds one Weltransferworkflow record from the document's screen values and saves it with
	 * mail turned off. Returns the complainid the record holds after the save. If any step throws,
	 * the exception is printed and the empty string is returned, which makes the caller skip the
	 * unapprove update.
	 */
	private String transferWelfare(ManageDocument document,String doc_no){
		 
		String complainid = "";
		
		try{
			DbRecord rec = new InitialRecord(up).getDbRecord("Weltransferworkflow");
			rec.setColumn("*");
			Weltransferworkflow wel = (Weltransferworkflow) rec;
			wel.clearRecRow();
			
			//Header values
			wel.set("complainid","0");
			wel.set("employeeid",document
							.getWFDataValue("__wf__employeeid"));
			wel.set("startdate",document
							.getWFDataValue("__wf__send_date"));
			
			// Fills 25 detail rows. n picks the item (1..5) for the item-level fields, m picks its
			// sub-line (1..5), and i equals (n-1)*5+m. For example, n=2 and m=3 give row 8, read
			// from __wf__detail23 and __wf__cost23. Item-level values repeat on all five rows of
			// an item.
			int i = 0;
			for(int n=1;n<=5;n++){
				for(int m=1;m<=5;m++){
					i++;
					wel.set("refdocrows"+(i),doc_no);
					wel.set("wf_ref_docrows"+(i),doc_no);
					wel.set("attachrows"+(i),document
									.getWFDataValue("__wf__attach"+n));
					wel.set("welidrows"+(i),document
									.getWFDataValue("__wf__welfare"+n));
					
							wel.set("weldescrows"+(i),document
									.getWFDataValue("__wf__welfaredesc"+n));
					wel.set("disidrows"+(i),document
									.getWFDataValue("__wf__disease"+n));
					wel.set("gaineridrows"+(i),document
									.getWFDataValue("__wf__family"+n));
					wel.set("refnorows"+(i),document
									.getWFDataValue("__wf__receipt_number"+n));
					
					wel.set("occurdaterows"+(i),document
									.getWFDataValue("__wf__receipt_date"+n));
					wel.set("sitewelidrows"+(i),document
									.getWFDataValue("__wf__sitewelid"+n));
					wel.set("othersiterows"+(i),document
									.getWFDataValue("__wf__other_sitewel"+n));
					
					wel.set("requisidrows"+(i),document
							.getWFDataValue("__wf__detail"+n+m));
					wel.set("reqcostrows"+(i),document
							.getWFDataValue("__wf__cost"+n+m));
					wel.set("costrows"+(i),document
							.getWFDataValue("__wf__open"+n+m));
					wel.set("reqtyperows"+(i),document
							.getWFDataValue("__wf__reqtype"+n+m));
				}	
	        }
		
			wel.setSendmail(false);
			wel.save();
			complainid = wel.getString("complainid");
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return complainid;
	}

}
