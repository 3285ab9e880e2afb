/*
 * Picks the next approver for a workflow step by climbing a hierarchy of approval boxes from the
 * initiator's own box. getListActorDef loads the call parameters and profile. findCurrentBox picks
 * the starting box, using the routing line from findRoutingLine when the employee sits in several
 * boxes. It then alternates findUpperBox and findEmpinBox, which pass results through the fields
 * dbUpperBox and dbEmpInBox. getNextActor formats the chosen employee as "employeeid:position".
 * These fields and vLine live on the instance, so later calls see what earlier calls left there.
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

public class RootingBoxWorkgroup extends MyWFActor {
	
	Vector vBoxList = null;
	Vector vEmpList = null;
	/**
	 * Upper box copied by the latest successful findUpperBox search.
	 */
	DbRecord dbUpperBox = null;	
	/**
	 * Last active employee row found by findEmpinBox, read by getNextActor.
	 */
	DbRecord dbEmpInBox = null;
	/**
	 * Detail of the initiator's box, set by findCurrentBox; stays null when no single MAPPROVE_BOX
	 * row matches.
	 */
	DbRecord dbBoxDetail = null;
	/**
	 * Boxes on the routing line, built on the first isMatchOnRout call and reused afterwards.
	 */
	Vector vLine = null;

	/**
	 * Walks up the approval boxes from the initiator's box and returns the next actor.
	 * 
	 * @param params : HashMap contains initiator data.
	 * @param initiatorSource : initiator source.
	 * @param starter : starter of the workflow.
	 * 
	 * @return employeeid with employee's position, or an empty string when no box is found.
	 */
	public String getListActorDef(HashMap params, String initiatorSource, String starter, String extra) {
		// The loop exits once count > MAXLOOP, so it makes at most seven passes, with count
		// running from 0 to 6.
		int MAXLOOP = 5;
		setParam(params);
		setParam("initiator_source", initiatorSource);
		setParam("starter", starter);
		// The profile must be set before findCurrentBox, because every query below is built from
		// it.
		setUProfile((UProfile)getParam("UProfile"));
		String actor = null;
		String app_status = "";
		String bid = "";
		int bid_int = 0;

		try {
			findCurrentBox(getInitiator());
			if(dbBoxDetail != null){
				DbRecord findingBox = dbBoxDetail;
				int count = 0;
				while(true){
					// findUpperBox never clears dbUpperBox, so a pass that finds no upper box
					// keeps the previous pass's record. dbEmpInBox is cleared for each pass.
					findUpperBox(findingBox,"0");
					dbEmpInBox = null;
					// Before any upper box is found, dbUpperBox is null; findEmpinBox then throws
					// internally, logs the error and leaves dbEmpInBox null.
					findEmpinBox(dbUpperBox);
				
					if(dbUpperBox!=null){
						app_status = dbUpperBox.getString("approve_status");	
						bid = dbUpperBox.getString("boxid");
						// A non-numeric boxid throws NumberFormatException, which the outer catch
						// logs before the method returns "".
						bid_int = Integer.parseInt(bid);
					}
				
					// Stops at the first box with an active employee, an approve_status other than
					// "0" and a numeric id of at most 2. At the cap, the employee found in that
					// pass, if any, is returned.
					if(((dbEmpInBox!=null) && (!app_status.equals("0")) && (bid_int <= 2)) || (count > MAXLOOP)){
						return getNextActor();
					}
				
					// The next pass climbs from the box just examined.
					findingBox = dbUpperBox;					
					count++;
				}
			} else {
				MyLog.debug("!! Can not find box from employeeid : " + getUProfile().getEmployee());	
			}
			
		}catch (Exception e) {
			MyLog.error(this, e);
		}	
		// Reached when the initiator has no box or when an exception escapes the walk.
		return "";
	}	
	
	
	private String getInitiatorCode() {
		return getUProfile().getEmployee();
	}	
	
	/**
	 * Looks up dbEmpInBox's employee in MEMPLOYEE and returns, for example, "E01:MGR", or "E01:"
	 * when the search does not find exactly one row. If dbEmpInBox is null, the first read throws
	 * before actor is assigned, so "" is returned.
	 */
	protected String getNextActor()
	{
		String actor = "";

		try
		{
			actor = dbEmpInBox.getString("employeeid");
			
			DbRecord db = new InitialRecord(getUProfile())
				.getDbRecord("MEMPLOYEE");
			db.setColumn("*");
			db.setParam("rsc_skip", "true");
			db.set("employeeid", actor);
			if (db.search() == 1) {
				actor += ":" + db.getString("emp_position");
			}
			else
				actor += ":";
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return actor;		
	}
	
	/**
	 * Returns the first box in vBoxList whose box_type is "0", or null when there is none or when
	 * the list access throws.
	 */
	private DbRecord getActivBox() {
		try{
			for(int i=0; i<vBoxList.size(); i++){
				DbRecord box = (DbRecord)vBoxList.get(i);
				if (box.getString("box_type").equals("0")) {
					return box;		
				}	
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return null;
	}
	
	/**
	 * Reads the employee's MEMPL_BOX rows in box_type order. With several rows it takes the first
	 * whose boxid is on the routing line; with one row it takes that row. It then loads the
	 * MAPPROVE_BOX detail into dbBoxDetail.
	 */
	protected void findCurrentBox(String emp)
	{
		try {
			DbInquiry inq = new InitialInquiry(getUProfile())
				.getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter("employeeid = '" + escapeSql(emp) + "'");
			inq.setOrderBy("box_type");
			inq.refresh();
			Vector boxs = new Vector();
			while (inq.next()) {
				boxs.add(inq.getCurrentDbRecord().cloneRecord(false));
			}
			inq.closeConnection();
			
			String actualbox = "";	
			// If none of several boxes is on the line, actualbox stays "" and the detail search
			// runs with that empty id.
			if(boxs.size() > 1){
				for(int i=0; i<boxs.size(); i++){
					DbRecord boxtemp = (DbRecord)boxs.get(i);
					if(isMatchOnRout(boxtemp.getString("boxid"))) {
						actualbox = boxtemp.getString("boxid");
						break;
					}
				}
			} else {
				// With no rows, get(0) throws; the catch logs it and dbBoxDetail keeps its
				// previous value.
				DbRecord boxtmp = (DbRecord)boxs.get(0);
				actualbox = boxtmp.getString("boxid");
			}

			DbRecord db = new InitialRecord(getUProfile())
				.getDbRecord("MAPPROVE_BOX");
			db.setColumn("*");
			db.set("boxid", actualbox);
			if (db.search() == 1) {
				dbBoxDetail = db.cloneRecord(false);
			}
			
		}catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * True when boxid equals the boxid of any record in vLine.
	 */
	protected boolean isMatchOnRout(String boxid) {
		try {
			if(vLine == null) {
				findRoutingLine();
			}
			for(int i=0; i<vLine.size(); i++){
				DbRecord box = (DbRecord)vLine.get(i);
				if (boxid.equals(box.getString("boxid"))) {
					return true;
				}
			}			
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}	
	
	/**
	 * Builds vLine from the start employee's box plus up to five upper links. The start employee
	 * comes from this actor's __wf__employeeid (first step), else from the document's
	 * __wf__employeeid, else from the profile. When a document exists without that key, initActor
	 * stays "".
	 */
	protected void findRoutingLine() {		
		boolean isFirstStep = false;
		
		try {
			vLine = new Vector();
			String initActor = "";

			setWorkflowData();
			if(getParam().containsKey("__wf__employeeid" )){
				initActor = ((String)getParam("__wf__employeeid"));
				isFirstStep = true;
			} else if (document != null){
				if(document.getParam().containsKey("__wf__employeeid" )){
					initActor = ((String)document.getParam("__wf__employeeid"));	
				} 					
			} else {
				initActor = getUProfile().get("employeeid");
				isFirstStep = true;
			}
			
			
			DbInquiry inq = new InitialInquiry(getUProfile())
			.getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter("employeeid = '" + escapeSql(initActor) + "'");
			inq.setOrderBy("box_type");
			inq.refresh();
			DbRecord stBox = null;
			// On a first step, the first box in box_type order is taken. Otherwise the first box
			// whose approve_status is "1" is taken.
			while (inq.next()) {
				stBox = findBoxById(inq.getCurrentDbRecord().getString("boxid"));
				if(isFirstStep){
					vLine.add(stBox);
					break;
				} else {
					if(stBox.getString("approve_status").equals("1")) {
						vLine.add(stBox);
						break;	
					}
				}
			}	
			inq.closeConnection();
			
			if(vLine.isEmpty()) {
				stBox = null;
			}
			int i=0;
			// With no start box stBox is null, so choseUpperBox returns "" and the walk stops.
			String loop = choseUpperBox(stBox);
			// At most five upper links are followed, so vLine holds at most six boxes.
			while( (i<5) ){
				DbRecord next = new InitialRecord(getUProfile()).getDbRecord("MAPPROVE_BOX");
				
				if(loop.equals("")){
					break;
				}
				
				next = findBoxById(loop);
				if(next == null) {
					break;
				}
				vLine.add(next.cloneRecord(false));
				loop = choseUpperBox(next);
				i++;
			}			

		}catch (Exception e) {
			MyLog.error(this, e);
		}	
	}
	
	/**
	 * Returns the first non-blank of upper_boxid0 and upper_boxid1, else upper_boxid2 even when
	 * that is blank. A null box or column error is logged and yields "".
	 */
	protected String choseUpperBox(DbRecord box) {
		try {
			if( box.getString("upper_boxid0").trim().length() > 0) {
				return box.getString("upper_boxid0");
			} else if(box.getString("upper_boxid1").trim().length() > 0) {
				return box.getString("upper_boxid1");
			} else {	
				return box.getString("upper_boxid2");
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return "";
	}	
	
	/**
	 * Returns the MAPPROVE_BOX record whether or not the search matched exactly one row. The
	 * result is null only if creating the record throws.
	 */
	protected DbRecord findBoxById(String boxid) {
		DbRecord box = null;
		try {
			
			box = new InitialRecord(getUProfile()).getDbRecord("MAPPROVE_BOX");
			box.setColumn("*");
			box.set("boxid",boxid);
			if (box.search() == 1) {
				return box;
			}			
		}catch (Exception e) {
			MyLog.error(this, e);
		}	
		return box;
	}
	
	/**
	 * Tries upper_boxid0, then upper_boxid1, then upper_boxid2, and copies the first that matches
	 * exactly one MAPPROVE_BOX row into dbUpperBox. When none match, dbUpperBox is left unchanged.
	 */
	protected void findUpperBox(DbRecord curbox, String type)
	{
		try {
			DbRecord db = new InitialRecord(getUProfile())
			.getDbRecord("MAPPROVE_BOX");
			db.setColumn("*");
			
			db.set("boxid",curbox.getString("upper_boxid0"));
			if (db.search() == 1) {
				dbUpperBox = db.cloneRecord(false);				
			}else{
				
				db.set("boxid",curbox.getString("upper_boxid1"));
				if (db.search() == 1) {
					dbUpperBox = db.cloneRecord(false);
				}else{
					
					db.set("boxid",curbox.getString("upper_boxid2"));
					if (db.search() == 1) {
						dbUpperBox = db.cloneRecord(false);					
					}
				}			
			}
			
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}		
	
	/**
	 * Scans every MEMPL_BOX row of the box and keeps the last one with a non-empty employeeid that
	 * passes chkEmpActive. With several active employees, the last row read wins.
	 */
	protected void findEmpinBox(DbRecord box)
	{
		try
		{
			DbInquiry inq = new InitialInquiry(getUProfile())
				.getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter("boxid = '" + escapeSql(box.getString("boxid")) + "'");
			inq.refresh();
			while (inq.next()) {
				if ((!inq.getString("employeeid").equals(""))&&(chkEmpActive(inq.getCurrentDbRecord())))
					dbEmpInBox = inq.getCurrentDbRecord().cloneRecord(false);			
			}
			inq.closeConnection();
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}
	}	
	
	/**
	 * Same scan as the record overload, keyed by a box id string.
	 */
	protected void findEmpinBox(String boxname)
	{
		try
		{
			DbInquiry inq = new InitialInquiry(getUProfile())
			.getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter("boxid = '" + escapeSql(boxname) + "'");
			inq.refresh();
			while (inq.next()) {
				if (!inq.getString("employeeid").equals("")) {
					if (chkEmpActive(inq.getCurrentDbRecord()))
						dbEmpInBox = inq.getCurrentDbRecord().cloneRecord(false);
				}
			}
			inq.closeConnection();
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}

	}
	
	// Doubles single quotes so a value can be placed inside a quoted filter literal.
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
}
