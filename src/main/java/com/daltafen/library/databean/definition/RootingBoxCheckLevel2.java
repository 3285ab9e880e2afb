/*
 * Picks the next approver for a workflow step by climbing from the current employee's approval box
 * through upper boxes that sit above the level given in initiatorSource. It stops at the first box
 * at or below that level that holds an active employee and returns "employeeid:emp_position". It
 * returns an empty string when the chain has no upper box or no employee is found. The lookup
 * methods store results in dbBoxDetail, dbUpperBox and dbEmpInBox, which getListActorDef reads
 * after each call. The starter argument, stored as a parameter, decides whose boxes form the
 * routing line used to choose among several boxes of the employee.
 */
package com.daltafen.library.databean.definition;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;
import java.util.Vector;

public class RootingBoxCheckLevel2 extends MyWFActor{
	Vector vBoxList,vEmpList;
	DbRecord dbUpperBox,dbEmpInBox,dbBoxDetail;
	int lv;
	Vector vLine = null;

	public String getListActorDef(HashMap paramMap, String initiatorSource, String starter, String extra) {
		final int MAXLOOP = 5;

		this.setParam(paramMap);
		this.setParam("initiator_source", initiatorSource);
		this.setParam("starter", starter);
		this.setUProfile((UProfile) getParam("UProfile"));		
		// This parse is outside the try, so a non-numeric initiatorSource throws
		// NumberFormatException to the caller.
		lv = Integer.parseInt(initiatorSource);
		String actor = null;
		try{
			findCurrentBox(this.getUProfile().getEmployee());
			if(dbBoxDetail!=null){
				DbRecord findingBox = dbBoxDetail;
				int count = 0;

				// walk up while the upper box is above the required level
				while(true){

					dbUpperBox = null;
					findUpperBox(findingBox,"0");
					dbEmpInBox = null;
					findEmpinBox(dbUpperBox);
					// A box at or below lv ends the walk when it has an active employee. Without
					// one, findingBox is not advanced, so the same box is checked again each pass
					// until count exceeds MAXLOOP; the count is tested only here. For example, lv
					// 2 over boxes of levels 4, 3 and 2 climbs twice and stops at the level-2 box.
					if(dbUpperBox!=null&&dbUpperBox.getInt("box_level")<=lv){ 
						if(dbEmpInBox!=null||count>MAXLOOP){
							break;
						}
					}else{
						// dbUpperBox is cleared before each findUpperBox, so this is null when no
						// upper box is found for the current box.
						if(dbUpperBox==null){							
							MyLog.debug("!! Can not find box from employeeid : " + this.getUProfile().getEmployee());
							return "";
						}else{
							// Boxes above lv are climbed past even if they hold employees.
							findingBox = dbUpperBox;
						}
					}						
					count++;
				}
				// After a break on the count, dbEmpInBox is null and getNextActor catches the
				// exception and returns an empty string.
				actor = getNextActor();

			}else{
				MyLog.debug("!! Can not find box from employeeid : " + this.getUProfile().getEmployee());
			}

		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return actor!=null?actor:"";

	}
	private String getInitiatorCode() {
		return getUProfile().getEmployee();
	}
	// doubles single quotes so a value can be embedded in a quoted filter literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Takes the employee id from dbEmpInBox and appends ":" plus emp_position when exactly one
	 * MEMPLOYEE row matches, or ":" alone otherwise.
	 */
	protected String getNextActor(){

		String actor = "";
		try{
			actor = dbEmpInBox.getString("employeeid");
			DbRecord db					= new InitialRecord( getUProfile() ).getDbRecord("MEMPLOYEE");
			db.setColumn			( "*"		);
			db.setParam				("rsc_skip","true");
			db.set					("employeeid", actor );
			if( db.search()== 1 ){
				actor += ":" + db.getString("emp_position");
			}else{
				actor += ":";
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return actor;

	}
	private DbRecord getActivBox(){

		try{
			for(int i=0;i<vBoxList.size();i++){

				DbRecord box = (DbRecord)vBoxList.get(i);
				if(box.getString("box_type").equals("0")){
					return box;
				}

			}
			return null;
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return null;
	}
	/**
	 * Takes the single MEMPL_BOX row of the employee, or, if there are several, the first row
	 * ordered by box_type that lies on the routing line. It stores the matching MAPPROVE_BOX
	 * record in dbBoxDetail only when exactly one row is found.
	 */
	protected void findCurrentBox(String emp){

		try{
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter("employeeid = '" +escapeSql(emp)+"'");
			inq.setOrderBy("box_type");
			inq.refresh();
			Vector boxs = new Vector();
			while(inq.next()){
				boxs.add(inq.getCurrentDbRecord().cloneRecord(false));
			}
			inq.closeConnection();
			String actualbox = "";
			if(boxs.size()>1){

				for(int i=0;i<boxs.size();i++){
					DbRecord boxtemp = (DbRecord)boxs.get(i);
					if(isMatchOnRout(boxtemp.getString("boxid"))){
						actualbox = boxtemp.getString("boxid");
						break;
					}
				}
			}else{

				// With no rows, get(0) throws; the exception is logged and dbBoxDetail keeps its
				// earlier value.
				DbRecord boxtmp = (DbRecord)boxs.get(0);
				actualbox = boxtmp.getString("boxid");

			}


			DbRecord db		= new InitialRecord( getUProfile() ).getDbRecord("MAPPROVE_BOX");
			db.setColumn	( "*"				 	);
			db.set			( "boxid", actualbox);
			if( db.search()== 1 ){
				dbBoxDetail = db.cloneRecord(false);
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}

	}
	/**
	 * Builds vLine on first use and reuses it afterwards; it returns false when no box on it has
	 * this boxid or the check throws.
	 */
	protected boolean isMatchOnRout(String boxid){
		try{

			if(vLine==null){
				findRoutingLine();
			}
			for(int i=0;i<vLine.size();i++){
				DbRecord box = (DbRecord)vLine.get(i);
				if(boxid.equals(box.getString("boxid"))) return true;
			}

		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;

	}
	protected void findRoutingLine(){
		boolean isFirstStep = false;
		try{
			vLine = new Vector();
			String initActor = "";
			setWorkflowData();
			// A non-empty starter of "self" with a document takes the profile's employeeid, and
			// "__wf__employeeid" with that key on the document takes the document's value; neither
			// counts as the first step. Any other starter uses the parameter, then the profile, as
			// the first step.
			if(!this.getParam("starter").toString().equals("")){
				if(this.getParam("starter").toString().equalsIgnoreCase("self")&&this.document != null){
					initActor = getUProfile().get("employeeid");
				}else if(this.getParam("starter").toString().equalsIgnoreCase("__wf__employeeid")&&this.document != null&&this.document.getParam().containsKey("__wf__employeeid")){
					initActor = (String)this.document.getParam("__wf__employeeid");
				}else if(this.getParam().containsKey("__wf__employeeid")){
					initActor = (String)this.getParam("__wf__employeeid");
					isFirstStep = true;
				}else{
					initActor = getUProfile().get("employeeid");
					isFirstStep = true;
				}
				
			}else if(this.getParam().containsKey("__wf__employeeid")){
				initActor = (String)this.getParam("__wf__employeeid");
				isFirstStep = true;
			}else if (this.document != null) {
				if (this.document.getParam().containsKey("__wf__employeeid")) {
					initActor = (String) this.document.getParam("__wf__employeeid");
				}
			}else{
				initActor = getUProfile().get("employeeid");
				isFirstStep = true;
			}

			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter("employeeid = '" +escapeSql(initActor)+"'");
			inq.setOrderBy("box_type");
			inq.refresh();
			DbRecord stBox = null;
			while(inq.next()){
				stBox = this.findBoxById(inq.getCurrentDbRecord().getString("boxid"));
				// On the first step the first box by box_type is taken; otherwise the first box
				// with approve_status "1" is taken.
				if(isFirstStep){
					vLine.add(stBox);
					break;
				}else if(stBox.getString("approve_status").equals("1")){
					vLine.add(stBox);
					break;
				}
			}
			inq.closeConnection();
			String loop = this.choseUpperBox(stBox);
			// Adds at most five upper boxes, stopping early at an empty upper id.
			for(int i=0;i<5;i++){
				DbRecord next	= new InitialRecord( getUProfile() ).getDbRecord("MAPPROVE_BOX");
				if(loop.equals("")) break;
				next = this.findBoxById(loop);
				if(next!=null){
					vLine.add(next.cloneRecord(false));
					loop = this.choseUpperBox(next);
				}else{
					break;
				}
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Returns the first non-blank of upper_boxid0 and upper_boxid1, else upper_boxid2, or an empty
	 * string if reading fails.
	 */
	protected String choseUpperBox(DbRecord box){
		try{
			if(box.getString("upper_boxid0").trim().length()>0)return box.getString("upper_boxid0");
			else if(box.getString("upper_boxid1").trim().length()>0)return box.getString("upper_boxid1");
			else return box.getString("upper_boxid2");
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return "";
	}
	/**
	 * Returns the record even when the search does not find exactly one row.
	 */
	protected DbRecord findBoxById(String boxid){
		DbRecord box = null;
		try{
			box = new InitialRecord( getUProfile() ).getDbRecord("MAPPROVE_BOX");
			box.setColumn	( "*"				 	);
			box.set			( "boxid", boxid );
			if( box.search()== 1 ){
				return box;
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return box;
	}
	/**
	 * Tries upper_boxid0, upper_boxid1 and upper_boxid2 in order and clones the first exact match
	 * into dbUpperBox. If all miss, dbUpperBox is left unchanged, which is why the caller clears
	 * it first.
	 */
	protected void findUpperBox(DbRecord curbox,String type){

		try{

			DbRecord db		= new InitialRecord( getUProfile() ).getDbRecord("MAPPROVE_BOX");
			db.setColumn	( "*"				 	);
			db.set			( "boxid", curbox.getString("upper_boxid0") );
			if( db.search()== 1 ){
				dbUpperBox = db.cloneRecord(false);
			}else{
				db.set			( "boxid", curbox.getString("upper_boxid1") );
				if( db.search()== 1 ){
					dbUpperBox = db.cloneRecord(false);
				}else{
					db.set			( "boxid", curbox.getString("upper_boxid2") );
					if( db.search()== 1 ){
						dbUpperBox = db.cloneRecord(false);
					}
				}
			}

		}catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	/**
	 * Keeps the last active row with a non-blank employee id, whatever the box's level. A null box
	 * makes the box_level read throw; the exception is logged and dbEmpInBox stays null.
	 */
	protected void findEmpinBox(DbRecord box){
		try{
			
			int boxlevel = Integer.parseInt(box.getString("box_level"));
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter("boxid = '" +escapeSql(box.getString("boxid"))+"'");
			inq.refresh();
			while(inq.next()){
				if(inq.getString("employeeid").equals("")) continue;
				if(chkEmpActive(inq.getCurrentDbRecord())){
					dbEmpInBox = inq.getCurrentDbRecord().cloneRecord(false);
				}
			}
			inq.closeConnection();

		}catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	/**
	 * Keeps the last row with a non-blank employee id; the chkEmpActive result does not filter it.
	 */
	protected void findEmpinBox(String boxname){
		try{
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter("boxid = '" +escapeSql(boxname)+"'");
			inq.refresh();
			while(inq.next()){
				if(inq.getString("employeeid").equals("")) continue;
				chkEmpActive(inq.getCurrentDbRecord());
				dbEmpInBox = inq.getCurrentDbRecord().cloneRecord(false);
			}

		}catch (Exception e) {
			MyLog.error(this, e);
		}
	}

}
