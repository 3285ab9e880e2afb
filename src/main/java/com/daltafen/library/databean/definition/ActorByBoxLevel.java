package com.daltafen.library.databean.definition;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;
import java.util.Vector;

/**
 * Resolves the next workflow actor by walking up the approval boxes (MAPPROVE_BOX) from the
 * current employee's box until an upper box holds a usable employee.
 */
public class ActorByBoxLevel extends MyWFActor {
	Vector vBoxList;
	Vector vEmpList = new Vector();
	DbRecord dbUpperBox;
	DbRecord dbEmpInBox;
	DbRecord dbBoxDetail;
	Vector vLine = null;
	
	/**
	 * find box of the current employee and walk up the upper boxes until reach the condition <br><br>
	 * <b>condition to stop find actor</b><br>
	 * 1. at least one active employee in the upper box, or find actor over maximun loop (default 5) <br>
	 * 2. and the employee found is not the current user <br>
	 * no upper box found returns an empty string
	 * 
	 * @param params (HashMap)
	 * @param initiatorSource (String)
	 * @param starter (String)
	 * @param extra (String) - not used
	 * @return String - concat actor code with position code Ex. A0001:C0001
	 */
	public String getListActorDef(HashMap params, String initiatorSource, String starter, String extra) {
		// The count starts at 0, so the MAXLOOP part of the stop test can first hold on the
		// seventh upper box (count 6).
		final int MAXLOOP = 5;
		String actor = null;
		setParam(params);
		setParam("initiator_source", initiatorSource);
		setParam("starter", starter);
		setUProfile((UProfile) getParam("UProfile"));
		try {
			findCurrentBox(getUProfile().getEmployee());
			if (dbBoxDetail != null) {
				DbRecord findingBox = dbBoxDetail;
				int count = 0;
				while (true) {
					findUpperBox(findingBox, "0");
					if(null == dbUpperBox){
						return "";
					}
					findEmpinBox(dbUpperBox);
					if ((vEmpList.size() > 0 && dbEmpInBox != null || count > MAXLOOP)
							&& !dbEmpInBox.getString("employeeid").equals(getUProfile().getEmployee())) {
						return super.sendActorReturn(getNextActor());
					}
					findingBox = dbUpperBox;
					count++;
				}
			} else{
				MyLog.debug(new StringBuilder("!! Can not find box from employeeid : ").append(getUProfile().getEmployee()).toString());
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return "";

	}

	/**
	 * get actor code from empList (if more than one, the codes are joined with ",";
	 * main box employees are preferred over sub box employees)
	 * @return String - (actor code) + ":" + (position code) 
	 */
	protected String getNextActor() {
		StringBuffer actor = new StringBuffer();
		try {
			if (vEmpList.size() > 1) {
				StringBuffer tempactor = new StringBuffer();
				StringBuffer tempactor_main = new StringBuffer();
				StringBuffer tempactor_sub = new StringBuffer();
				int count_main = 0, count_sub = 0;
				for (int i = 0; i < vEmpList.size(); i++) {
					DbRecord db = (DbRecord) vEmpList.get(i);
					// box_type "0" marks a main box. If any main-box employee is found, the
					// sub-box employees are dropped and only the main ones are looked up.
					if (db.getString("box_type").equals("0")) {
						if (tempactor_main.length() > 0)
							tempactor_main.append(",");
						// Ids go into a quoted SQL IN list, so quotes are doubled: A'1 becomes
						// 'A''1'.
						tempactor_main.append("'").append(escapeLiteral(db.getString("employeeid"))).append("'");
						count_main++;
					} else {
						if (tempactor_sub.length() > 0)
							tempactor_sub.append(",");
						tempactor_sub.append("'").append(escapeLiteral(db.getString("employeeid"))).append("'");
						count_sub++;
					}
				}
				if (count_main > 0){
					tempactor = tempactor_main;
				}else{
					tempactor = tempactor_sub;
				}
				DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPLOYEE");
				inq.setColumn("employeeid,companyid,emp_position");
				inq.setParam("rsc_skip", "true");
				// Builds a filter such as employeeid in ('A0001','A0002').
				inq.setFilter(new StringBuilder("employeeid in (").append(tempactor).append(")").toString());
				inq.refresh();
				while (inq.next()) {
					if (actor.length() > 1)
						actor.append(",");
					actor.append(inq.getString("employeeid"));
				}
				// A position is appended only when the result has no comma. A comma-joined list of
				// several ids carries no position.
				if (actor.indexOf(",") < 0){
					actor.append(new StringBuilder(":").append(inq.getString("emp_position")).toString());
				}

			} else {
				// With one or no collected employees, the actor is dbEmpInBox, the last active
				// employee recorded by findEmpinBox.
				actor.append(dbEmpInBox.getString("employeeid"));
				DbRecord db = new InitialRecord(getUProfile()).getDbRecord("MEMPLOYEE");
				db.setColumn("employeeid,emp_position,companyid");
				db.setParam("rsc_skip", "true");
				db.set("employeeid", actor.toString());
				// The position is added only when exactly one MEMPLOYEE row matches. Otherwise the
				// trailing colon keeps the "id:" shape, e.g. "A0001:".
				if (db.search() == 1){
					actor.append(":").append(db.getString("emp_position"));
				}else{
					actor.append(":");
				}
			}
		}catch (Exception e) {
			MyLog.error(this, e);
		}
		return actor.toString();
	}

	/**
	 * get box that employee-approve active in the cycle
	 * @return DbRecord - box for employee-approve that active
	 */
	private DbRecord getActivBox() {
		try {
			for (int i = 0; i < vBoxList.size(); i++) {
				DbRecord box = (DbRecord) vBoxList.get(i);
				if (box.getString("box_type").equals("0")){
					return box;
				}
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
		return null;
	}
	
	/**
	 * find current box from table MEMPL_BOX<br>
	 * case1 - employee has 1 box just set box in this
	 * case2 - employee has more box but in the rout recheck with box that is in routing
	 * 
	 * @param emp (String = employeeId)
	 */
	protected void findCurrentBox(String emp) {
		try {
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter(new StringBuilder("employeeid = '").append(escapeLiteral(emp)).append("'").toString());
			// Rows are ordered by box_type, so the box list, and the routing match below, follow
			// that order.
			inq.setOrderBy("box_type");
			inq.refresh();
			Vector boxs = new Vector();
			while (inq.next()) {
				boxs.add(inq.getCurrentDbRecord().cloneRecord(false));
			}
			String actualbox = "";
			// With several boxes, the first one found on the routing line wins. If none match,
			// actualbox stays empty.
			if (boxs.size() > 1) {
				for (int i = 0; i < boxs.size(); i++) {
					DbRecord boxtemp = (DbRecord) boxs.get(i);
					if (isMatchOnRout(boxtemp.getString("boxid"))) {
						actualbox = boxtemp.getString("boxid");
						break;
					}
				}
			} else {
				// With no rows, get(0) throws. The catch logs it and dbBoxDetail is left as it
				// was.
				DbRecord boxtmp = (DbRecord) boxs.get(0);
				actualbox = boxtmp.getString("boxid");
			}
			DbRecord db = new InitialRecord(getUProfile()).getDbRecord("MAPPROVE_BOX");
			db.setColumn("*");
			db.set("boxid", actualbox);
			// dbBoxDetail is set only when exactly one MAPPROVE_BOX row matches.
			if (db.search() == 1) {
				dbBoxDetail = db.cloneRecord(false);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	private static String escapeLiteral(String value) {
		// Doubles single quotes so the value can sit inside a quoted SQL literal. null passes
		// through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * check current employee control in the rout line
	 * 
	 * @param boxid (String)
	 * @return true - employee has in rout line, false - not
	 */
	protected boolean isMatchOnRout(String boxid) {
		try {
			// The routing line is built once per instance. Later calls reuse vLine.
			if (vLine == null)
				findRoutingLine();
			for (int i = 0; i < vLine.size(); i++) {
				DbRecord box = (DbRecord) vLine.get(i);
				if (boxid.equals(box.getString("boxid"))){
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	/**
	 * find the boxes that stand in routing line, starting from the initiator's box
	 */
	protected void findRoutingLine() {
		boolean isFirstStep = false;
		try {
			vLine = new Vector();
			DbRecord db;
			String initActor = "";
			setWorkflowData();
			
			if(isFirstStep()){
				isFirstStep = true;
			}
			// After step 1, the chain starts from the actor recorded for step 1 of this workflow
			// instance.
			if(!isFirstStep()){
				// later step: actor of step 1
				initActor = getInitiatorCode();
			}else{
				// first time
				if (getParam().containsKey("__wf__employeeid")) {
					initActor = (String) getParam("__wf__employeeid");
				} else if (document != null) {
					if (document.getParam().containsKey("__wf__employeeid")) {
						initActor = (String) document.getParam("__wf__employeeid");
					}
				} else {
					initActor = getUProfile().get("employeeid");
				}
			}
			// Falls back to the profile's employee when no initiator could be determined.
			if(null==initActor || initActor.equals("")){
				MyLog.debug("!! first time on workflow page !!");
				initActor = getUProfile().get("employeeid");
			}
			

			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter(new StringBuilder("employeeid = '").append(escapeLiteral(initActor)).append("'").toString());
			inq.setOrderBy("box_type");
			inq.refresh();
			DbRecord stBox = null;
			while (inq.next()) {
				stBox = findBoxById(inq.getCurrentDbRecord().getString("boxid"));
				// On the first step, the first box by box_type is taken as is. On later steps,
				// only a box with approve_status "1" starts the line.
				if (isFirstStep) {
					vLine.add(stBox);
					break;
				} else {
					if (stBox.getString("approve_status").equals("1")) {
						vLine.add(stBox);
						break;
					}
				}
			}
			inq.closeConnection();

			String loop = choseUpperBox(stBox);
			// At most 5 upper boxes are added after the start box, so vLine holds at most 6
			// entries.
			for (int i = 0; i < 5; i++) {
				db = new InitialRecord(getUProfile()).getDbRecord("MAPPROVE_BOX");
				if (loop.equals("")){
					break;
				}
				db = findBoxById(loop);
				if (db == null)
					break;
				vLine.add(db.cloneRecord(false));
				loop = choseUpperBox(db);
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return;
	}
	   public String getInitiatorCode()
	   {
	       try {
	           String init = "";
	           String wfid = (String)getParam("wf_id");
	           String wf_seq_no = (String)getParam("wf_seq_no");
	           DbInquiry inq = (new InitialInquiry(getUProfile())).getDbInquiry("Actor_incident");
	           inq.setColumn("companyid,wf_id,wf_ver,wf_seq_no,step_id,step_seq_no,actor_id");
	           inq.setFilter((new StringBuilder()).append("wf_id = '").append(escapeLiteral(wfid)).append("' and wf_seq_no = '").append(escapeLiteral(wf_seq_no)).append("' and step_id = '1'").toString());
	           // Keeps the actor_id of the last matching row, or "" when no step-1 row exists.
	           for(inq.refresh(); inq.next(); init = inq.getString("actor_id"));
	           return init;
	       } catch (Exception e) {
	           MyLog.error(this, e);
	           return "";
	       }
	   }

	/**
	 * A missing last_step_id counts as the first step, as does "1".
	 */
	private boolean isFirstStep() {
		try {
			if (!getParam().containsKey("last_step_id"))
				return true;
			String stpid = (String) getParam("last_step_id");
			if (stpid.equals("1")) return true;
			else return false;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	/**
	 * Find upper box id from record box from MAPPROVE_BOX<br>
	 * order: upper_boxid0 -> upper_boxid1 -> upper_boxid2
	 * @param box (DbRecord)
	 * @return String = boxid
	 */
	protected String choseUpperBox(DbRecord box) {
		try {
			// Returns the first non-blank id from upper_boxid0, then upper_boxid1. upper_boxid2 is
			// returned as is, even when blank.
			if (box.getString("upper_boxid0").trim().length() > 0)
				return box.getString("upper_boxid0");
			else if (box.getString("upper_boxid1").trim().length() > 0) {
				return box.getString("upper_boxid1");
			}
			return box.getString("upper_boxid2");
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return "";
	}

	/**
	 *  find box detail from MAPPROVE_BOX<br>
	 * find by primary key
	 * @param boxid (String)
	 * @return DbRecord - box detail
	 */
	protected DbRecord findBoxById(String boxid) {
		DbRecord box = null;
		try {
			box = new InitialRecord(getUProfile()).getDbRecord("MAPPROVE_BOX");
			box.setColumn("*");
			box.set("boxid", boxid);
			// The search count is not checked, so the record is returned whether or not a row
			// matched.
			box.search();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return box;
	}

	/**
	 * find upper box from MAPPROVE_BOX and keep it in dbUpperBox<br>
	 * tries upper_boxid0, then upper_boxid1, then upper_boxid2 of the current box
	 * @param curbox (DbRecord) = record detail from MAPPROVE_BOX<br>
	 * @param type (String)
	 */
	protected void findUpperBox(DbRecord curbox, String type) {
		dbUpperBox = null;
		try {
			DbRecord db = new InitialRecord(getUProfile()).getDbRecord("MAPPROVE_BOX");
			db.setColumn("*");
			// Each upper id is tried in turn. If none matches exactly one row, dbUpperBox is left
			// null.
			db.set("boxid", curbox.getString("upper_boxid0"));
			if (db.search() == 1) {
				dbUpperBox = db.cloneRecord(false);
			} else {
				db.set("boxid", curbox.getString("upper_boxid1"));
				if (db.search() == 1) {
					dbUpperBox = db.cloneRecord(false);
				} else {
					db.set("boxid", curbox.getString("upper_boxid2"));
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
	 * find active employees in the searching box in table MEMPL_BOX<br>
	 * adds them to vEmpList and keeps the last one in dbEmpInBox
	 * @param box (DbRecord)
	 */
	protected void findEmpinBox(DbRecord box) {
		vEmpList.clear();
		try {
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter(new StringBuilder("boxid = '").append(escapeLiteral(box.getString("boxid"))).append("'").toString());
			inq.setOrderBy("box_type");
			inq.refresh();
			while (inq.next()) {
				// Rows with a blank employeeid are skipped. Active employees are appended to
				// vEmpList, which is cleared at the start of each call.
				if (!inq.getString("employeeid").equals("")) {
					if (chkEmpActive(inq.getCurrentDbRecord())) {
						vEmpList.add(inq.getCurrentDbRecord().cloneRecord(false));
						dbEmpInBox = inq.getCurrentDbRecord().cloneRecord(false);
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	/**
	 * 
	 * find employee in the box by box id and keep the last one in dbEmpInBox
	 * 
	 * @param boxname
	 */
	protected void findEmpinBox(String boxname) {
		try {
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter(new StringBuilder("boxid = '").append(escapeLiteral(boxname)).append("'").toString());
			inq.refresh();
			while (inq.next()) {
				if (!inq.getString("employeeid").equals("")) {
					chkEmpActive(inq.getCurrentDbRecord());
					dbEmpInBox = inq.getCurrentDbRecord().cloneRecord(false);
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
}
