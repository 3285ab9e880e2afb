/*
 * Chooses the next approver by climbing approval boxes from the profile employee's box to the
 * first upper box that holds an active employee and has an approve_status other than "0".
 * findCurrentBox sets dbBoxDetail as the starting point, consulting the routing line in vLine when
 * the employee has several boxes. Each pass calls findUpperBox then findEmpinBox, which share
 * results through dbUpperBox and dbEmpInBox. getNextActor turns the chosen employee into
 * "employeeid:position". The state sits in instance fields, so later calls see what earlier calls
 * left there.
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

public class RootingBox_GPF extends MyWFActor 
{
	Vector vBoxList = null;
	Vector vEmpList = null;
	/**
	 * Upper box from the latest successful findUpperBox search.
	 */
	DbRecord dbUpperBox = null;	
	/**
	 * Employee row picked by findEmpinBox, read by getNextActor.
	 */
	DbRecord dbEmpInBox = null;
	/**
	 * Starting box detail; null when the initiator's box is not found.
	 */
	DbRecord dbBoxDetail = null;
	/**
	 * Routing line, built once on the first isMatchOnRout call.
	 */
	Vector vLine = null;

	/**
	 * Returns "employeeid:position" for the selected upper box, or "" when no starting box exists
	 * or an exception escapes.
	 */
	public String getListActorDef(HashMap params, String initiatorSource, String starter, String extra) {
		// The exit test is count > MAXLOOP, so there are at most nine passes, with count running
		// from 0 to 8.
		int MAXLOOP = 7;
		setParam(params);
		setParam("initiator_source", initiatorSource);
		setParam("starter", starter);
		setUProfile((UProfile)getParam("UProfile"));
		String actor = null;

		try {
			// The walk starts from the profile's employee.
			findCurrentBox(getUProfile().getEmployee());
			if(dbBoxDetail != null){
				DbRecord findingBox = dbBoxDetail;
				int count = 0;

				while(true){
					// findUpperBox never clears dbUpperBox, so a pass that finds no upper box
					// keeps the previous pass's record. dbEmpInBox is cleared for each pass.
					findUpperBox(findingBox,"0");
					dbEmpInBox = null;
					findEmpinBox(dbUpperBox);
					// The status is read only when dbEmpInBox is set, which means findEmpinBox
					// received a non-null dbUpperBox. "0".equals keeps a null status from
					// throwing. There is no bound on the box id.
					if(((dbEmpInBox!=null) && (!"0".equals(dbUpperBox.getString("approve_status")))) || (count > MAXLOOP)){
						return getNextActor();
					}
					findingBox = dbUpperBox;					
					count++;
				}
			} else {
				MyLog.debug("!! Can not find box from employeeid : " + getUProfile().getEmployee());	
			}
			
		}catch (Exception e) {
			MyLog.error(this, e);
		}	
		return "";
	}	
	
	
	private String getInitiatorCode() {
		return getUProfile().getEmployee();
	}	
	
	/**
	 * Returns, for example, "E01:MGR", or "E01:" when MEMPLOYEE has no single match. It returns ""
	 * when dbEmpInBox is null, because that read throws first.
	 */
	protected String getNextActor()
	{
		String actor = "";

		try
		{
			actor = dbEmpInBox.getString("employeeid");
			
			DbRecord db = new InitialRecord(getUProfile())
				.getDbRecord("MEMPLOYEE");
			// Only these five columns are loaded; emp_position is the one used.
			db.setColumn("employeeid,companyid,emp_position,job,workarea");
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
	 * Returns the first box in vBoxList with box_type "0", otherwise null.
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
	 * Takes the employee's first box that lies on the routing line, or the only box when there is
	 * just one, and loads its MAPPROVE_BOX detail.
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
			
			String actualbox = "";	
			if(boxs.size() > 1){
				for(int i=0; i<boxs.size(); i++){
					DbRecord boxtemp = (DbRecord)boxs.get(i);
					if(isMatchOnRout(boxtemp.getString("boxid"))) {
						actualbox = boxtemp.getString("boxid");
						break;
					}
				}
			} else {
				// With no rows, this throws; the error is logged and dbBoxDetail is not set.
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
	 * Builds vLine lazily and reports whether boxid appears in it.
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
	 * Selects the start employee from this actor's parameters, the document, or the profile, in
	 * that order. It adds that employee's starting box, then follows up to five upper links.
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
			// A first step takes the first box found; later steps need approve_status "1".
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
			// A null stBox makes choseUpperBox log and return "", so the loop adds nothing.
			String loop = choseUpperBox(stBox);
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
	 * Returns the first non-blank of upper_boxid0 and upper_boxid1, otherwise upper_boxid2 as
	 * stored.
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
	 * The record is returned even when the search does not match exactly one row.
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
	 * Copies the first upper box, from slots 0 to 2, that matches one MAPPROVE_BOX row. When no
	 * slot matches, dbUpperBox keeps its old value.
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
	 * Keeps the last row for the box that has a non-empty employeeid and passes chkEmpActive.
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
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}
	}	
	
	/**
	 * Keeps the last MEMPL_BOX row for boxname whose employeeid is non-empty.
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
					chkEmpActive(inq.getCurrentDbRecord());
					dbEmpInBox = inq.getCurrentDbRecord().cloneRecord(false);
				}
			}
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
