/*
 * Finds the approver for a workflow step by climbing an approval-box hierarchy from the box of the
 * employee in the __wf__employeeid parameter. findCurrentBox picks the starting box; when that
 * employee has several boxes, it keeps the first one on the routing line that findRoutingLine
 * builds from the initiator's box. getListActorDef then calls findUpperBox and findEmpinBox in
 * turn, and they share their results through the dbUpperBox and dbEmpInBox fields. The climb stops
 * at a box whose level fits the initiatorSource level, and getNextActor turns the employee found
 * there into an "employee:position" string.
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

public class ActorByBoxLevelGPF extends MyWFActor {
	Vector vBoxList;
	Vector vEmpList;
	DbRecord dbUpperBox;
	DbRecord dbEmpInBox;
	DbRecord dbBoxDetail;
	Vector vLine = null;
	
	/**
	 * Here initiatorSource must parse as an integer box level; for example, with "3" a box whose
	 * box_level is "2" qualifies and one at "4" does not. When the employee has no box, the method
	 * logs this and returns an empty string.
	 */
	public String getListActorDef(HashMap params, String initiatorSource, String starter, String extra) {
		String actor = null;
		final int MAXLOOP = 7;
		setParam(params);
		setParam("initiator_source", initiatorSource);
		setParam("starter", starter);
		setUProfile((UProfile) getParam("UProfile"));
		try {
			findCurrentBox((String) getParam("__wf__employeeid"));
			if (dbBoxDetail != null) {
				DbRecord findingBox = dbBoxDetail;
				int count = 0;
				while (true) {
					findUpperBox(findingBox, "0");
					// Cleared on each pass so that an employee found in a lower box cannot satisfy
					// the stop test for this box.
					dbEmpInBox = null;
					findEmpinBox(dbUpperBox);
					// stop at an upper box with an active employee whose level is not above the given one
					if (dbEmpInBox != null && Integer.parseInt(dbUpperBox.getString("box_level")) <= Integer
							.parseInt(initiatorSource) && !"0".equals(dbUpperBox.getString("approve_status"))
							|| count > MAXLOOP) {
						// Since count is tested before it is incremented, count values 0 to 7 fail
						// the MAXLOOP test, so the limit forces a return on the ninth pass
						// whatever the box holds.
						return getNextActor();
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
	   private String getInitiatorCode()
	   {
	       return getUProfile().getEmployee();
	   }

	/**
	 * Returns the employee id, a colon and the emp_position from MEMPLOYEE, for example "E1:P1".
	 * When the lookup does not match exactly one row, the result keeps its trailing colon, as in
	 * "E1:".
	 */
	protected String getNextActor() {
		String actor = "";
		try {

			actor = dbEmpInBox.getString("employeeid");

			DbRecord db = new InitialRecord(getUProfile()).getDbRecord("MEMPLOYEE");
			db.setColumn("*");
			db.setParam("rsc_skip", "true");
			db.set("employeeid", actor);
			if (db.search() == 1) {
				actor = new StringBuilder(String.valueOf(actor)).append(":").append(db.getString("emp_position"))
						.toString();
			} else{
				actor = new StringBuilder(String.valueOf(actor)).append(":").toString();
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
		return actor;
	}

	/**
	 * Returns the first box in vBoxList whose box_type is "0", or null if there is none.
	 */
	private DbRecord getActivBox() {
		try {
			for (int i = 0; i < vBoxList.size(); i++) {
				DbRecord box = (DbRecord) vBoxList.get(i);
				if (box.getString("box_type").equals("0"))
					return box;
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return null;
	}

	/**
	 * With no MEMPL_BOX rows, boxs.get(0) throws, the catch logs it and dbBoxDetail stays null.
	 * With several rows and none on the routing line, actualbox stays empty and the MAPPROVE_BOX
	 * lookup runs with that empty id.
	 */
	protected void findCurrentBox(String emp) {
		try {
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter(new StringBuilder("employeeid = '").append(escapeLiteral(emp)).append("'").toString());
			inq.setOrderBy("box_type");
			inq.refresh();
			Vector boxs = new Vector();
			while (inq.next()) {
				boxs.add(inq.getCurrentDbRecord().cloneRecord(false));
			}
			inq.closeConnection();
			String actualbox = "";
			if (boxs.size() > 1) {
				for (int i = 0; i < boxs.size(); i++) {
					DbRecord boxtemp = (DbRecord) boxs.get(i);
					if (isMatchOnRout(boxtemp.getString("boxid"))) {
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
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Doubles single quotes so the value can sit inside the quoted SQL literals built for the
	 * filters; for example, O'Neil becomes O''Neil. A null value is returned as null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	protected boolean isMatchOnRout(String boxid) {
		try {
			// The routing line is built once, on the first call, and later calls reuse it.
			if (vLine == null)
				findRoutingLine();
			for (int i = 0; i < vLine.size(); i++) {
				DbRecord box = (DbRecord) vLine.get(i);
				if (boxid.equals(box.getString("boxid")))
					return true;
			}
			return false;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}

	protected void findRoutingLine() {
		boolean isFirstStep = false;
		try {
			vLine = new Vector();
			DbRecord db;
			String initActor = "";
			setWorkflowData();
			// An explicit __wf__employeeid, or falling back to the profile, counts as a first
			// step. An id taken from the document does not, so the starting box must then have
			// approve_status "1".
			if (getParam().containsKey("__wf__employeeid")) {
				initActor = (String) getParam("__wf__employeeid");
				isFirstStep = true;
			} else if (document != null) {
				if (document.getParam().containsKey("__wf__employeeid")) {
					initActor = (String) document.getParam("__wf__employeeid");
				}
			} else {
				initActor = getUProfile().get("employeeid");
				isFirstStep = true;
			}

			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter(new StringBuilder("employeeid = '").append(escapeLiteral(initActor)).append("'").toString());
			inq.setOrderBy("box_type");
			inq.refresh();
			DbRecord stBox = null;
			while (inq.next()) {
				stBox = findBoxById(inq.getCurrentDbRecord().getString("boxid"));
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

			// After the starting box, at most five upper boxes are followed, so vLine holds up to
			// six boxes.
			String loop = choseUpperBox(stBox);
			for (int i = 0; i < 5; i++) {
				db = new InitialRecord(getUProfile()).getDbRecord("MAPPROVE_BOX");
				if (loop.equals(""))
					break;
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

	/**
	 * Returns the first non-blank of upper_boxid0 and upper_boxid1; otherwise it returns
	 * upper_boxid2 as it stands, which may itself be blank.
	 */
	protected String choseUpperBox(DbRecord box) {
		try {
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
	 * Returns the record even when the search finds no row, so a null result only comes from an
	 * exception.
	 */
	protected DbRecord findBoxById(String boxid) {
		DbRecord box = null;
		try {
			box = new InitialRecord(getUProfile()).getDbRecord("MAPPROVE_BOX");
			box.setColumn("*");
			box.set("boxid", boxid);
			box.search();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return box;
	}

	/**
	 * Each upper id is tried in order, and a candidate is accepted only when it matches exactly
	 * one row. dbUpperBox is not cleared here, so when nothing matches it keeps its previous
	 * value.
	 */
	protected void findUpperBox(DbRecord curbox, String type) {
		try {
			DbRecord db = new InitialRecord(getUProfile()).getDbRecord("MAPPROVE_BOX");
			db.setColumn("*");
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

	protected void findEmpinBox(DbRecord box) {
		try {
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter(new StringBuilder("boxid = '").append(escapeLiteral(box.getString("boxid"))).append("'").toString());
			inq.refresh();
			while (inq.next()) {
				if (!inq.getString("employeeid").equals("")) {
					// The last active employee in row order wins. dbEmpInBox is not reset here,
					// which is why the caller clears it first.
					if (chkEmpActive(inq.getCurrentDbRecord())) {
						dbEmpInBox = inq.getCurrentDbRecord().cloneRecord(false);
					}
				}
			}
			inq.closeConnection();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	protected void findEmpinBox(String boxname) {
		try {
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter(new StringBuilder("boxid = '").append(escapeLiteral(boxname)).append("'").toString());
			inq.refresh();
			while (inq.next()) {
				if (!inq.getString("employeeid").equals("")) {
					// The result of chkEmpActive is ignored, so dbEmpInBox ends up as the last row
					// with a non-blank employee id, active or not.
					chkEmpActive(inq.getCurrentDbRecord());
					dbEmpInBox = inq.getCurrentDbRecord().cloneRecord(false);
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
}
