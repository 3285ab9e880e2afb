/*
 * Record bean for swipe rows in Ttimetemp, with the SwipeRecord getters that read its columns.
 * After each insert or update, chkEmpConfig first copies missing organisation columns from
 * Memployee into the stored row with a parameterized UPDATE. AutoGenShift then runs
 * CreateChangeShift only when all of these hold: the company setting AUTOGENFLAG is true,
 * swipetype is "0", the screen is not TAU177 or TAU177_HR, and runno is not "0". moveTimeHistory
 * moves a row into Ttimetemp_history. getField adds a formatted swipe time and a
 * language-dependent label for runno.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.CreateChangeShift;
import com.daltafen.library.timeinterface.SwipeRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.StrReplace;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.DecimalFormat;
import java.util.Vector;

public class Ttimetemp extends RecordCmp implements SwipeRecord {
	private long record = 0;
	/**
	 * Set again from company configuration at the start of every AutoGenShift call, so it never
	 * carries over a stale value between saves.
	 */
	private boolean AUTO_GEN_FLAG;
	public Ttimetemp() {
		super("Ttimetemp", "Ttimetemp Table");
	}

	public Ttimetemp(String table, String title) {
		super(table, title);
	}
	public CscCalendar getDate() {		
		CscCalendar cs = new CscCalendar(getCscCalendar("swipedate").getTimeInMillis());
		try{
			// If the time cannot be applied, the error is only logged and the calendar keeps just
			// the swipedate part.
			cs.setCSCTime(getFloat("swipetime")) ;		
		}catch (Exception e ){
			MyLog.error(this, e);
		}
		return cs ;
	}

	public float getTime() {	
		return getFloat("swipetime");
	}
	
	public Vector getReserveCode() {	
		// Returns a new empty Vector on every call, so isReserved on this class gives false.
		return new Vector();
	}
	
	public boolean isReserved() {
		boolean result = true ;
		if (getReserveCode().size() == 0) {
			result = false;
		}		
		return result;
	}
	
	public String getSwipeType() {
		return getString("swipetype");
	}

	public String getSource() {
		return getString("source");
	}
	
	public String getMachineName() {
		return getString("machinno");
	}	
	public String getJobCode() {
		return getString("jobcode");
	}
	public String getTimeCode() {
		return getString("time0id");
	}
	public long getRecordNo() {
		return getLong("runno");
	}
	public String getStringRecordNo() {
		return getString("runno");	
	}
	
	public String toString() {
		// Gives the run number, a tab, " : ", the swipe date and time as day-month-year
		// hours-minutes-seconds, then a newline.
		return getStringRecordNo() + "\t : " + getDate().getDDMMYYYYHHMMSS() + "\n";
	}
	

	private void setEmployeeDetail(){
		try{
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setParam(param);
			inq.setSchemaName(userPro.getSchemaName());
			// Single quotes in employeeid are doubled so the value stays one SQL string literal.
			inq.initMyTable("Memployee" , " employeeid='" + getString("employeeid").replace("'", "''") + "'" , "");
			inq.setColumn("employeeid, runno, branch, job, bossid, bu1, bu2, " +
				"bu3, bu4, bu5, costcenter, salatype, workarea,  " +
				"time0, emp_position, emp_group, companyid");
			inq.refresh();
			while(inq.next()) {
				set("time0id", inq.getString("time0"));
				set("costcenter", inq.getString("costcenter"));
				set("bu1", inq.getString("bu1"));
				set("bu2", inq.getString("bu2"));
				set("bu3", inq.getString("bu3"));
				set("bu4", inq.getString("bu4"));
				set("bu5", inq.getString("bu5"));
				set("jobcode", inq.getString("job"));
				set("emp_group", inq.getString("emp_group"));
				set("emp_position", inq.getString("emp_position"));
				set("branch", inq.getString("branch"));
				set("bossid", inq.getString("bossid"));
				set("salatype", inq.getString("salatype"));
				// workarea is overwritten from Memployee only when this record already holds a
				// non-empty workarea; an empty one stays empty.
				if (!getString("workarea").equals("")){
					set("workarea", inq.getString("workarea"));
				}			
			}
		}catch(Exception e){
			MyLog.error(this , e);
		}
	}
	
	/**
	 * เคลื่อนย้าย record นี้ไปเก็บเอาไว้ใน Ttimetemp_history
	 */
	public void moveTimeHistory(){
		try {
			// The clone is taken before the data is copied. The original is deleted only after the
			// history save succeeds; if the save fails, the row stays in Ttimetemp and the error is raised.
			DbRecord rec = cloneRecord(true);			
			DbRecord recHis = new InitialRecord (userPro).getDbRecord("Ttimetemp_history");
			recHis.setColumn("*");
			recHis.setData(this);
			if (recHis.save() < 0)
				throw new Exception("can't save Ttimetemp_history");
			rec.delete();
		}catch(Exception e){			
			MyLog.error(this , e);
			throw new RuntimeException(e);
		}		
	}
	
	public FieldManager getField(String fieldName) {
		FieldManager fm = super.getField(fieldName);
		if (fieldName.equalsIgnoreCase("swipetime_format")) {
			fm = initField("String","swipetime_format",8,0,
				"swipetime_format");						
			fm.setWorking(true);
			fm.setUProfile(userPro);
			// Same formatting as the reserve time. For example, swipetime 7.3 formats to "07.30",
			// giving "073000".
			double value = getDouble("swipetime");
			DecimalFormat df =  new DecimalFormat("00.00");
			String t=df.format(value);
			StrReplace str = new StrReplace();
			fm.set(str.replace(t,".","")+"00");	
		}else if(fieldName.equalsIgnoreCase("runno")){
			// The runno label is Thai when the user profile's lang is "tha", and English for any
			// other value.
			if (userPro.get("lang").equalsIgnoreCase("tha"))
				fm.setDescription("การลงเวลา");
			else
				fm.setDescription("Swipe Record");		
		}
		
		return fm;
		
	}
	
	protected void postInsertTrigger() throws Exception {
		super.postInsertTrigger();						
		// Runs before AutoGenShift. Its failures are logged and swallowed, so the insert still
		// completes and shift generation still runs.
		chkEmpConfig();
		
		AutoGenShift(getString("runno"));
		
	}
	
	protected void postUpdateTrigger() throws Exception {
		super.postUpdateTrigger();
		chkEmpConfig();
		
		// On update the run number comes from pRemote rather than from this record's own runno
		// field.
		AutoGenShift(pRemote.getString("runno"));		
	}
	
	public void  AutoGenShift(String runno){
		
		setAutoGenFlag();
		
		if(AUTO_GEN_FLAG){			
			// Both conditions must hold: only swipe type "0" from screens other than the permit
			// screens reaches shift generation.
			if(getString("swipetype").equals("0") && !isFromPermitPage()){
				System.out.print("!!! swipetype is 0 !!!!");
				/*  เช็คข้อมูลที่ fix doc  ถ้า runno ไม่สมบูรณ์จะไม่เข้า function CreateChangeShift
				* */			
				if(isValidRunno(runno)){
					CreateChangeShift genShift = new CreateChangeShift(this);
					genShift.setFixDoc(runno);
					genShift.createChangeShift();		
				}
			} else {
				System.out.print("!!! swipetype is not 0 ,process changeshift will not be activate !!!!");
			}
		}
	}
	
	/*	ข้อมูลที่มาจากหน้าจอ TAU177 หรือ TAU177_HR จะไม่สร้าง change shift อัตโนมัติ
  	 * */
	private boolean isFromPermitPage() {
		try{
			// Missing __screen counts as not from the permit screens. A lookup error is logged and
			// also gives false.
			if(getParam().containsKey("__screen") && 
					(getParam().get("__screen").equals("TAU177") || getParam().get("__screen").equals("TAU177_HR"))){
				MyLog.error("!! Data input from TAU177 or TAU177_HR can not be created change shift auto !!");
				return true;
			}			
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return false;
	}
	
	protected boolean preInsertTrigger()throws Exception {   		
		return super.preInsertTrigger();
	} 
	
	protected boolean preUpdateTrigger() throws Exception {   		
		return super.preUpdateTrigger();
	} 
	
	private boolean isValidRunno(String runno){
		try{
			// Runno "0" blocks shift creation. A null runno throws here, is caught, and also
			// returns false.
			if (runno.equals("0")) {		
				MyLog.error(" !! Error insert ttimetemp with runno is 0 !! [" + getString("employeeid") + ":" + getString("swipedate") + ":" + getString("swipetime")+"]");
				return false;													
			}
			return true;
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return false;
	}
	
	
	private void setAutoGenFlag(){
		try {	
			// Boolean.valueOf yields true only for the text "true" in any case; null or any other
			// text gives false.
			AUTO_GEN_FLAG = Boolean.valueOf(StaticConfig.getConfigCompany(getUProfile(), "AUTOGENFLAG"));			
		} catch (Exception e) {						
			MyLog.error("!! AUTOGENFLAG is not found from MConfig or is null", e);
			AUTO_GEN_FLAG = false;
		}
		System.out.print("!! auto gen flage is " + AUTO_GEN_FLAG);
	}
	
	private void chkEmpConfig(){
		
		// This single list fixes both the SET column order and the parameter positions used below.
		// It must stay in step with the Memployee columns selected.
		String empconfig = "bu1,bu2,bu3,bu4,bu5,emp_position,emp_group,branch,bossid,salatype,workarea";
		
		try {
			// The back-fill runs only when bu1 is empty, which is taken as the sign that the
			// employee columns are missing, and only when the row has a real run number.
			if(getString("bu1").equals("") && !getString("runno").equals("0")){
				DbRecord db = new InitialRecord(userPro).getDbRecord("Memployee");
				db.setParam("rsc_skip","true");
				db.setColumn("employeeid,companyid," + empconfig);
				db.set("companyid", getString("companyid"));
				db.set("employeeid", getString("employeeid"));
				db.set("swipedate", getString("swipedate"));
				db.set("swipetime", getString("swipetime"));
				db.set("swipetype", getString("swipetype"));
				
				// The UPDATE runs only when exactly one Memployee row matches. Otherwise it is
				// logged as employee not found.
				if(db.search() == 1){
	    			CscConnection conn = null;
	    			PreparedStatement stmt = null ;
	    			boolean autoCommit = true;
					
	    			try{   				
	    				StringBuffer filter = new StringBuffer();
	    				
	    				filter.append(" update ttimetemp set " );
	    				
	    				String[] fld = empconfig.split(",");
	    				
	    				for(int i=0;i<fld.length;i++){
	    					if(i > 0)
	    						filter.append(",");
	    					filter.append(fld[i]).append(" = ?");
	    				}
	    				
	    				// The result has the form "update ttimetemp set bu1 = ?,bu2 =
	    				// ?,...,workarea = ? where runno = ?": eleven SET parameters, then runno.
	    				filter.append(" where runno = ?");    				
	    				MyLog.debug("sql : " + filter    				);
	    				
			            	conn = (CscConnection)StaticProperties.myConnection.getConnection(userPro.get("dbname"));
					    // The connection's original auto-commit mode is saved so the finally block
					    // can restore it before closing.
					    autoCommit = conn.getAutoCommit();
			            	conn.setAutoCommit(false);
			            	conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
					    stmt = conn.prepareStatement(filter.toString());
					    // ค่าของพนักงานส่งเป็น parameter แทนการต่อ string
					    for(int i=0;i<fld.length;i++){
					    	stmt.setString(i + 1, db.getString(fld[i]));
					    }
					    // With eleven columns, runno binds to parameter 12.
					    stmt.setString(fld.length + 1, getString("runno"));
					    stmt.executeUpdate();
		               	conn.commit();  
	    				
	    			} catch (Exception ex) {
	                	// Errors are logged and not rethrown, so the calling trigger carries on.
	                	MyLog.error("!! Error in Tabsent_nstda.delDataTleave_summary !!", ex);
	    			} finally {
	    				try {
			                if (stmt != null)stmt.close();
			                if(conn != null){
			            		conn.setAutoCommit(autoCommit);
			            		conn.close();
			            	}
				        } catch(Exception ex) {
				        	MyLog.error("!! Error : can't close statement or connection in Tabsent_nstda.deleteDataTleave!!", ex);
				        }
	    			}
				} else {
					MyLog.error("!! emp not found " + getString("employeeid"));
				}
			}
		} catch (Exception e) {
            MyLog.error(this,userPro , e);
		}
	}

    @Override
    public String getEditDate() {    	
    	return getString("edit_date");
    }

    @Override
    public String getEditTime() {    	
    	return getString("edit_time");
    }


}
