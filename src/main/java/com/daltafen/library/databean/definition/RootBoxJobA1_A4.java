/*
 * Picks the workflow actor for the current user. It finds the user's approval box and climbs the
 * chain of upper boxes until it reaches an active employee whose position is in a fixed set of
 * codes. getListActorDef drives the climb: findCurrentBox fills dbBoxDetail, findUpperBox fills
 * dbUpperBox, and findEmpinBox fills dbEmpInBox. These fields carry results between calls, and
 * each is overwritten only when its lookup succeeds. When the user holds several boxes,
 * isMatchOnRout chooses between them using vLine, the initiator's routing line, which
 * findRoutingLine builds once. The result has the form "employeeid:emp_position", or is "" when no
 * one qualifies.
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

public class RootBoxJobA1_A4 extends MyWFActor{
		Vector vBoxList;
		Vector vEmpList;
		/**
		 * Upper box found by the most recent findUpperBox call; it keeps its old value when none
		 * of the three upper ids resolves.
		 */
		DbRecord dbUpperBox;
		/**
		 * Active employee row found by findEmpinBox; it is set only when a row qualifies.
		 */
		DbRecord dbEmpInBox;
		/**
		 * MAPPROVE_BOX record of the user's current box, set by findCurrentBox; it stays null if
		 * that lookup fails.
		 */
		DbRecord dbBoxDetail;		

		/**
		 * Routing line of box records, built lazily by findRoutingLine; null means it has not been
		 * built yet.
		 */
		Vector vLine = null;

	    /**
	     * param must carry the profile under the key "UProfile". def_name and parameter are stored
	     * in the parameter map as initiator_source and starter.
	     */
	    public String getListActorDef(HashMap param, String def_name,String parameter,String wf_name) {
	        int MAXLOOP = 10;
	        setParam(param);
	        setParam("initiator_source",def_name);
	        setParam("starter",parameter);
	        
	        // The profile must be set before any lookup, because every query below is built from
	        // getUProfile().
	        setUProfile((com.daltafen.library.utilities.UProfile)getParam("UProfile"));        
	        
	        String actor=null;
	        String position = "";
	        DbRecord db = null;
	        try{

	        	// If the employee has no MEMPL_BOX row, boxs.get(0) throws inside findCurrentBox.
	        	// The exception is logged there, dbBoxDetail stays null, and the else branch logs
	        	// a debug message.
	        	findCurrentBox(this.getUProfile().getEmployee());
	        	if(dbBoxDetail != null){
	        		DbRecord findingBox = dbBoxDetail;
	        		int count = 0;
	        		// climb the upper boxes until an employee with a matching position is found
	        		while(true){
	        			findUpperBox(findingBox, "0");
	        			findEmpinBox(dbUpperBox);
	        			if(dbEmpInBox != null){
	        				actor = dbEmpInBox.getString("employeeid");
	        				// Reads the MEMPLOYEE row of the box employee. If exactly one row
	        				// matches, actor becomes, for example, "E1:P00003"; otherwise the
	        				// position part is empty, giving "E1:".
	        				db = new InitialRecord(getUProfile()).getDbRecord("MEMPLOYEE");
	    					db.setColumn("*");
	    					db.setParam("rsc_skip", "true");
	    					db.set("employeeid", actor);
	    					if(db.search() ==1){
	    						actor += ":" + db.getString("emp_position");
	    					}else{
	    						actor += ":";
	    					}
	        			}
						// Returning needs a box employee with an accepted position code. The climb
						// gives up once count is above MAXLOOP; otherwise it continues from dbUpperBox.
						if(db != null && dbEmpInBox != null && (db.getString("emp_position").equalsIgnoreCase("P00002") || 
								db.getString("emp_position").equalsIgnoreCase("P00003") || 
								db.getString("emp_position").equalsIgnoreCase("P00004") || 
								db.getString("emp_position").equalsIgnoreCase("P00005") || 
								db.getString("emp_position").equalsIgnoreCase("P00006") ||
								db.getString("emp_position").equalsIgnoreCase("P00007") )){
	        				return actor;
	        			}
	        			// count is checked before it is incremented, so passes run for count 0
	        			// through 11. That is up to 12 climbs before the loop breaks and the
	        			// method returns "".
	        			if(count > MAXLOOP){
	        				break;
	        			}
	        			findingBox = dbUpperBox;
	        			count++;
	        		}      		
	        	}else{
	        		MyLog.debug("!! Can not find box from employeeid : " + this.getUProfile().getEmployee());
	        	}
	            
	        }catch(Exception ex){
	            MyLog.error(this,ex);
	        }
	        // Reached after the loop breaks, when no current box was found, or after any logged
	        // exception.
	        return "";
	    	
	    }
		
		private String getInitiatorCode() {
			return this.getUProfile().getEmployee();
		}
		
		/**
		 * Returns the first record in vBoxList whose box_type is "0", or null. Any exception, such
		 * as a null vBoxList, is logged and also gives null.
		 */
		private DbRecord getActivBox() {
			try {
				for (int i = 0; i < vBoxList.size(); i++) {
					DbRecord box = (DbRecord) vBoxList.get(i);
					if (box.getString("box_type").equals("0")) {
						return box;
					}
				}
			} catch (Exception ex) {
				MyLog.error(this, ex);
			}
			return null;
		}

		// doubles single quotes so a value can be embedded in a quoted filter literal
		private static String escapeSql(String value) {
			return String.valueOf(value).replace("'", "''");
		}

		/**
		 * Loads every MEMPL_BOX row for emp, ordered by box_type. A single box is used directly.
		 * With several, the first one on the routing line wins; if none is on it, actualbox stays
		 * "", and dbBoxDetail changes only if the search for "" finds exactly one row.
		 */
		protected void findCurrentBox(String emp) {
			try {
				DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPL_BOX");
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
				// Example: the rows are B1 and B2 and only B2 is on vLine, so actualbox becomes
				// "B2".
				if (boxs.size() > 1) {
					for (int i = 0; i < boxs.size(); i++) {
						DbRecord boxtemp = (DbRecord) boxs.get(i);
						if (this.isMatchOnRout(boxtemp.getString("boxid"))) {
							actualbox = boxtemp.getString("boxid");
							break;
						}
					}
				} else {
					DbRecord boxtmp = (DbRecord) boxs.get(0);
					actualbox = boxtmp.getString("boxid");
				}
				DbRecord db = new InitialRecord(getUProfile()).getDbRecord("MAPPROVE_BOX");
				db.setColumn("*");
				db.set("boxid", actualbox);
				if (db.search() == 1) {
					dbBoxDetail = db.cloneRecord(false);
				}
			} catch (Exception ex) {
				MyLog.error(this, ex);
			}
		}		
		
		/**
		 * vLine is built only on the first call, so later calls test against the same line.
		 * Exceptions are logged and give false.
		 */
		protected boolean isMatchOnRout(String boxid){
			try{
				if(this.vLine == null)
					this.findRoutingLine();
				for (int i = 0; i < vLine.size(); i++) {
					DbRecord box = (DbRecord) vLine.get(i);
 					if (boxid.equals(box.getString("boxid"))) {
						return true;
					}
				}
			}catch(Exception ex){
				MyLog.error(this,ex);
			}
			return false;
		}
		
		/**
		 * The start actor is taken from __wf__employeeid in this actor's params (first step), else
		 * from the document's params, else from the profile's employeeid (first step). If a
		 * document exists but lacks the key, initActor stays "". On a first step the first box by
		 * box_type is taken; otherwise the first box whose approve_status is "1" is taken.
		 */
		protected void findRoutingLine() {
			boolean isFirstStep = false;
			try {
				vLine = new Vector();
				String initActor = "";
				this.setWorkflowData();
				if(this.getParam().containsKey("__wf__employeeid")){
					initActor = (String)this.getParam("__wf__employeeid");
					isFirstStep = true;
				}else if(document!=null){
					if(document.getParam().containsKey("__wf__employeeid")){
						initActor = (String)document.getParam("__wf__employeeid");
					}
				}else{
					initActor = this.getUProfile().get("employeeid");
					isFirstStep = true;
				}

				DbInquiry inq = new InitialInquiry(this.getUProfile()).getDbInquiry("MEMPL_BOX");
				inq.setColumn("*");
				inq.setFilter("employeeid = '" + escapeSql(initActor) + "'");
				inq.setOrderBy("box_type");
				inq.refresh();
				DbRecord stBox=null;
				while(inq.next()){
					stBox = findBoxById(inq.getCurrentDbRecord().getString("boxid"));
					// Box ids that have no MAPPROVE_BOX row are skipped.
					if(stBox == null) continue;
					if(isFirstStep){
						vLine.add(stBox);
						break;
					}else{
						if(stBox.getString("approve_status").equals("1")){
							vLine.add(stBox);
							break;
						}	
					}
										
				}
				inq.closeConnection();

				// The climb starts from stBox: the added start box after a break, otherwise the
				// last box looked up. Up to five upper boxes are added, so vLine holds at most six
				// records. The climb stops early on an empty id or a missing box.
				String loop = choseUpperBox(stBox);
				for (int i = 0; i < 5; i++) {
					DbRecord next = new InitialRecord(getUProfile()).getDbRecord("MAPPROVE_BOX");
					if (loop.equals("")) {
						break;
					}
					next = findBoxById(loop);
					if (next != null) {
						vLine.add(next.cloneRecord(false));
						loop = choseUpperBox(next);
					} else {
						break;
					}
				}
			} catch (Exception ex) {
				MyLog.error(this, ex);
			}
		}
		
		/**
		 * Returns the first non-blank value of upper_boxid0 and upper_boxid1; otherwise it returns
		 * upper_boxid2 as it is, even if blank. An exception, for example from a null box, is
		 * logged and gives "".
		 */
		protected String choseUpperBox(DbRecord box){
			try{
				if(box.getString("upper_boxid0").trim().length()> 0){
					return box.getString("upper_boxid0");
				}else{
					if(box.getString("upper_boxid1").trim().length() > 0){
						return box.getString("upper_boxid1");
					}else{
						return box.getString("upper_boxid2");
					}
				}
			}catch(Exception ex){
				MyLog.error(this,ex);
				return "";
			}
		}
		
		/**
		 * Returns the MAPPROVE_BOX record only when exactly one row matches boxid, otherwise null.
		 * After a logged exception it returns whatever record was created.
		 */
		protected DbRecord findBoxById(String boxid){
			DbRecord box = null;
			try{
				box = new InitialRecord(getUProfile()).getDbRecord("MAPPROVE_BOX");
				box.setColumn("*");
				box.set("boxid",boxid);
				if(box.search() != 1){
					return null;
				}
				return box;
			}catch(Exception ex){
				MyLog.error(this,ex);
			}
			return box;
		}
		
		/**
		 * Tries upper_boxid0, then upper_boxid1, then upper_boxid2, and keeps the first id that
		 * finds exactly one MAPPROVE_BOX row.
		 */
		protected void findUpperBox(DbRecord curbox, String type) {
			try {
				
				DbRecord db = new InitialRecord(getUProfile()).getDbRecord("MAPPROVE_BOX");
				db.setColumn("*");
				db.set("boxid",curbox.getString("upper_boxid0"));
				if(db.search()==1){
					dbUpperBox = db.cloneRecord(false);
				}else{
					db.set("boxid",curbox.getString("upper_boxid1"));
					if(db.search()==1){
						dbUpperBox = db.cloneRecord(false);
					}else{
						db.set("boxid",curbox.getString("upper_boxid2"));
						if(db.search()==1){
							dbUpperBox = db.cloneRecord(false);
						}
					}
				}				
			} catch (Exception ex) {
				MyLog.error(this, ex);
			}
		}		
		
		/**
		 * Each row with a non-blank employeeid that passes chkEmpActive overwrites dbEmpInBox, so
		 * the last qualifying row in query order wins.
		 */
		protected void findEmpinBox(DbRecord box) {
			try {
				DbInquiry inq = new InitialInquiry(this.getUProfile()).getDbInquiry("MEMPL_BOX");
				inq.setColumn("*");
				inq.setFilter("boxid = '" + escapeSql(box.getString("boxid")) + "'");
				inq.refresh();
				while (inq.next()) {
					if (!inq.getString("employeeid").equals("")) {
						if(this.chkEmpActive(inq.getCurrentDbRecord()) ){
							dbEmpInBox = inq.getCurrentDbRecord().cloneRecord(false);
						}
					}
				}
				inq.closeConnection();
			} catch (Exception ex) {
				MyLog.error(this, ex);
			}
		}

		/**
		 * Looks up by box id directly; the last row with a non-blank employeeid is kept in
		 * dbEmpInBox.
		 */
		protected void findEmpinBox(String boxname) {
			try {
				DbInquiry inq = new InitialInquiry(this.getUProfile()).getDbInquiry("MEMPL_BOX");
				inq.setColumn("*");
				inq.setFilter("boxid = '" + escapeSql(boxname) + "'");
				inq.refresh();
				while (inq.next()) {
					if (!inq.getString("employeeid").equals("")) {
						this.chkEmpActive((inq.getCurrentDbRecord()));
						dbEmpInBox = inq.getCurrentDbRecord().cloneRecord(false);
				
					}
				}
			} catch (Exception ex) {
				MyLog.error(this, ex);
			}
		}		
}
