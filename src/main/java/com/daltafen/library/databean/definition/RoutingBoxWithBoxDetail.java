/*
 * Works out the next approver in a workflow by climbing a chain of approval boxes, starting from
 * the box of the current employee. findCurrentBox loads that box into dbBoxDetail. getListActorDef
 * then calls findUpperBox and findEmpinBox in turn, which fill dbUpperBox and dbEmpInBox. It stops
 * at the first box whose employee is not the current user. getNextActor turns those two fields
 * into an "employeeid:position:boxid:level" string. When the employee holds several boxes,
 * findRoutingLine builds the routing line in vLine once, and isMatchOnRout picks the box that lies
 * on it.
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

public class RoutingBoxWithBoxDetail extends MyWFActor{
	Vector vBoxList;
	Vector vEmpList;
	/**
	 * Set by findUpperBox, and reset to null before each climb step so that a failed lookup shows
	 * up as null.
	 */
	DbRecord dbUpperBox;
	/**
	 * Set by findEmpinBox to the last matching employee row of a box; getNextActor reads it.
	 */
	DbRecord dbEmpInBox;
	/**
	 * MAPPROVE_BOX row for the initiator's current box; the climb starts here.
	 */
	DbRecord dbBoxDetail;
	
	/**
	 * Routing line of box records. It stays null until isMatchOnRout first needs it, then it is
	 * built once and reused.
	 */
	Vector vLine=null;
	
	public String getListActorDef(HashMap parameters,String initiatorSource,String starter,String extra){
		// count rises after each checked step, and the method returns "" once count exceeds 5, so
		// at most six upper boxes are examined.
		final int MAXLOOP=5;
				
		setParam (parameters);
		setParam("initiator_source",initiatorSource);
		setParam("starter",starter);

		// The profile comes from the parameters just stored, and every lookup below depends on it.
		setUProfile((UProfile)getParam("UProfile"));		
		String actor=null;
		try {
			findCurrentBox(getInitiatorCode());   // find box of initiator
			if(dbBoxDetail!=null) {
				DbRecord findingBox=dbBoxDetail;
				int count=0;
				do { 		
					// find his approve routing line
					dbUpperBox=null;
					findUpperBox(findingBox,"0"); 
					if(dbUpperBox==null) return ""; 
				
					findEmpinBox(dbUpperBox);
				
					// The climb ends only when the employee found is not the current user, so
					// nobody is routed to approve their own item.
					if((dbEmpInBox!=null || count > MAXLOOP)
							&& !dbEmpInBox.getString("employeeid").equals(getUProfile().getEmployee())) break;

					
					findingBox=dbUpperBox;
					count++;
					if(count > MAXLOOP) return "";
				} while(true);
				
				return super.sendActorReturn(getNextActor());
			}
			else {
				MyLog.debug("!! Can not find box from employeeid : "+getUProfile().getEmployee());
			}

				
		} catch(Exception ex) {
			MyLog.error(this,ex);
		}
		return "";
	}
	
	private String getInitiatorCode() {
		return getUProfile().getEmployee();
	}
	
	/**
	 * Doubles single quotes so a value can be placed inside a quoted filter literal.
	 */
	private static String escapeQuotes(String value) {
		return value==null ? null : value.replace("'","''");
	}
	
	/**
	 * With exactly one MEMPLOYEE match the result reads, for example, "E01:MGR:B10:2"; otherwise
	 * it is the employee id followed by ":".
	 */
	protected String getNextActor() {
		String actor="";
		try {
			actor=dbEmpInBox.getString("employeeid");
			DbRecord db=(new InitialRecord(getUProfile())).getDbRecord("MEMPLOYEE");
			db.setColumn("*");
			db.setParam("rsc_skip","true");
			db.set("employeeid",actor);
			if(db.search()==1) 
				actor+=":"+db.getString("emp_position")+":"+dbUpperBox.getString("boxid")+":"+dbUpperBox.getString("box_level");
			else actor+=":";
			
		}
		catch(Exception ex) {
			MyLog.error(this,ex);
		}
		return super.sendActorReturn(actor);
	}
	
	/**
	 * Returns the first record in vBoxList whose box_type is "0", or null.
	 */
	private DbRecord getActivBox() {
		try {
			for(int i=0;i<vBoxList.size();i++) {
				DbRecord box=(DbRecord)vBoxList.get(i);
				if(box.getString("box_type").equals("0")) {
					return box;
				}
			}
		} catch(Exception ex) {
			MyLog.error(this,ex);
		}
		return null;
	}
		
	/**
	 * find current box
	 */
	protected void findCurrentBox(String emp) {
		try {
			System.out.print("my uprofile : "+getUProfile());
			DbInquiry inq=(new InitialInquiry(getUProfile())).getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter("employeeid = '"+escapeQuotes(emp)+"'");
			inq.setOrderBy("box_type");
			inq.refresh();
			Vector boxs=new Vector();
			while(inq.next()) {
				boxs.add(inq.getCurrentDbRecord().cloneRecord(false));
			}
			String actualbox="";
			if(boxs.size()>1) {
				for(int i=0;i<boxs.size();i++) {
					DbRecord boxtemp=(DbRecord)boxs.get(i);
					if(isMatchOnRout(boxtemp.getString("boxid"))) {
						actualbox=boxtemp.getString("boxid");
						break;
					}
				}
			}
			else {
				// An employee with no box rows makes get(0) throw. The catch logs it and
				// dbBoxDetail keeps its previous value.
				DbRecord boxtmp=(DbRecord)boxs.get(0);
				actualbox=boxtmp.getString("boxid");
			}
			
			DbRecord db=(new InitialRecord(getUProfile())).getDbRecord("MAPPROVE_BOX");
			db.setColumn("*");
			db.set("boxid",actualbox);
			
			// dbBoxDetail is replaced only when exactly one MAPPROVE_BOX row matches.
			if(db.search()==1) {
				dbBoxDetail=db.cloneRecord(false); 
			}

		} catch(Exception ex) {
			MyLog.error(this,ex);								
		}

	}

	protected boolean isMatchOnRout(String boxid) {
		try {
			if(vLine==null)
				findRoutingLine();
			for(int i=0;i<vLine.size();i++) {
				//check boxid matching
				DbRecord box=(DbRecord)vLine.get(i);
				if(boxid.equals(box.getString("boxid"))) {
					return true;
				}
			}
		} catch(Exception ex) {
			MyLog.error(this,ex);
		}
		return false;
	} 






	/**
	 * The initial actor is the starter when __wf__employeeid is among this actor's own parameters
	 * or no document exists; otherwise it is the approver taken from the document's parameters. A
	 * starter takes the first box by box_type, while an approver takes the first box whose
	 * approve_status is "1".
	 */
	protected void findRoutingLine() {
		DbRecord stBox;
		boolean isFirstStep=false;
		try {
			// vLine is created before any lookup, so isMatchOnRout sees an empty line rather than
			// null if a later step throws.
			vLine=new Vector();
			String initActor="";  // Starter or approver
			setWorkflowData();

			if(getParam().containsKey("__wf__employeeid")) {
				initActor=(String)getParam("__wf__employeeid"); // starter
				isFirstStep=true;
			}
			else if(document!=null) {  // Approver
				if(document.getParam().containsKey("__wf__employeeid")) {
					initActor=(String)document.getParam("__wf__employeeid");
				}
			}
			else {
				initActor=getUProfile().get("employeeid");
				isFirstStep=true;
			}
			

			DbInquiry inq=(new InitialInquiry(getUProfile())).getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter("employeeid = '"+escapeQuotes(initActor)+"'");
			inq.setOrderBy("box_type");
			inq.refresh();

			stBox=null;
			while(inq.next()) {
				stBox=findBoxById(inq.getCurrentDbRecord().getString("boxid"));
				if(isFirstStep) { // by starter
					vLine.add(stBox);
					break;
				}
				else {	//by approver
					if(stBox.getString("approve_status").equals("1")) {
						vLine.add(stBox);
						break;
					}
				}
			}
			inq.closeConnection();

			
			// search up level
			DbRecord next;
			// If no box qualified, stBox is null; choseUpperBox then logs and returns "", and
			// nothing is added above it.
			String loop=choseUpperBox(stBox);
			int i=0;
			// Follows the upper links for at most five levels, so the line holds up to six boxes.
			while(i<5 ) {
				next=(new InitialRecord(getUProfile())).getDbRecord("MAPPROVE_BOX");
				if(loop.equals("")) break;
				
				next=findBoxById(loop);
				if(next==null) break;

				vLine.add(next.cloneRecord(false));
				loop=choseUpperBox(next);
				i++;
			}
			
		} catch(Exception ex) {
			MyLog.error(this,ex);
		}
	}

	/**
	 * Returns the first non-blank value of upper_boxid0 and upper_boxid1, otherwise upper_boxid2.
	 * For example, "  " and "B7" give "B7".
	 */
	protected String choseUpperBox(DbRecord box) {
		try {
			if(box.getString("upper_boxid0").trim().length()>0)
				return box.getString("upper_boxid0");
			else if(box.getString("upper_boxid1").trim().length()>0)
				return box.getString("upper_boxid1");
			else return box.getString("upper_boxid2");
		} catch(Exception ex) {
			MyLog.error(this,ex);
		}
		return "";
	}


	/**
	 * Returns the record object whether or not the search matched a row; the result is null only
	 * if creating the record throws.
	 */
	protected DbRecord findBoxById(String boxid) {
		DbRecord box=null;
		try {
			box=(new InitialRecord(getUProfile())).getDbRecord("MAPPROVE_BOX");
			box.setColumn("*");
			box.set("boxid",boxid);
			
			if(box.search()==1) {
				return box;
			}

		} catch(Exception ex) {
			MyLog.error(this,ex);
		}
		return box;
	}
	
	/**
	 * find upper box
	 * @param curbox
	 * @param type
	 */
	protected void findUpperBox(DbRecord curbox,String type) {
		// Tries upper_boxid0, then upper_boxid1, then upper_boxid2, keeping the first id that
		// matches exactly one MAPPROVE_BOX row. If none match, dbUpperBox is left as it was.
		try {
			DbRecord db=(new InitialRecord(getUProfile())).getDbRecord("MAPPROVE_BOX");
			db.setColumn("*");
			db.set("boxid",curbox.getString("upper_boxid0"));
			if(db.search()==1) {
				dbUpperBox=db.cloneRecord(false);
			}
			else {
				db.set("boxid",curbox.getString("upper_boxid1"));
				if(db.search()==1) {
					dbUpperBox=db.cloneRecord(false);
				}
				else {
					db.set("boxid",curbox.getString("upper_boxid2"));
					if(db.search()==1) {
						dbUpperBox=db.cloneRecord(false);
					}
				}
			}
		}
		catch(Exception ex) {
			MyLog.error(this,ex);
		}
		
	}	
	
	/**
	 * Scans every row of the box; the last row with a non-blank employee that chkEmpActive accepts
	 * wins. If there is none, dbEmpInBox is not touched.
	 */
	protected void findEmpinBox(DbRecord box) {
		try {
			
			DbInquiry inq=(new InitialInquiry(getUProfile())).getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter("boxid = '"+escapeQuotes(box.getString("boxid"))+"'");
			inq.refresh();
			while(inq.next()) {
				if(!inq.getString("employeeid").equals("")){
					if(chkEmpActive(inq.getCurrentDbRecord()))
					dbEmpInBox=inq.getCurrentDbRecord().cloneRecord(false);
				}
			}
		} catch(Exception ex) {
			MyLog.error(this,ex);
		}
		
	}
	
	/**
	 * Looks up the box by its id string and keeps the last row with a non-blank employeeid.
	 */
	protected void findEmpinBox(String boxname) {
		try {
			
			DbInquiry inq=(new InitialInquiry(getUProfile())).getDbInquiry("MEMPL_BOX");
			inq.setColumn("*");
			inq.setFilter("boxid = '"+escapeQuotes(boxname)+"'");
			inq.refresh();
			while(inq.next()) {
				if(!inq.getString("employeeid").equals("")){
					chkEmpActive(inq.getCurrentDbRecord());
					dbEmpInBox=inq.getCurrentDbRecord().cloneRecord(false);
				}
			}
		} catch(Exception ex) {
			MyLog.error(this,ex);
		}
		
	}
}
