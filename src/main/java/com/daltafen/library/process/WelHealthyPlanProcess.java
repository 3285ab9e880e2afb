/*
 * Assigns healthy plans to selected employees of emp_type '1'. getProcessList picks their IDs, and
 * process reloads each memployee record and sets its effective plan date. checkCondition then
 * saves the first mhealthyplan whose eight criterion lists all accept the employee.
 * loadHealthyPlan turns each plan row into a map of those lists keyed by planid. The counters
 * success and error are updated inside checkCondition and reported at the end of process.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.WelfareUtilities;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class WelHealthyPlanProcess extends WelfareProcess{
	/**
	 * Instance counters that process never resets, so repeated runs on the same object add to
	 * earlier totals.
	 */
	private int success = 0;
	private int error = 0;
	public WelHealthyPlanProcess() {
		super();
	}

	private static String sqlText(String value){
		return value.replace("'", "''");
	}
	@Override
	public Vector getProcessList() {
		Vector v = new Vector();
		try {
			String filter="";
			// When both IDs are given the filter is a between range; employeeid1 alone gives an
			// equality test; employeeid2 alone adds no ID filter. In every case emp_type='1' is
			// required.
			if (data.get("employeeid1").toString().length() > 0
					&& data.get("employeeid2").toString().length() > 0) {
				filter = "employeeid between '"+	sqlText(data.get("employeeid1").toString())+"' and '"+sqlText(data.get("employeeid2").toString())+"'";
			}else if(data.get("employeeid1").toString().length() > 0){
				filter = "employeeid ='"+	sqlText(data.get("employeeid1").toString())+"'";
			}
			if(filter.length()>0){
				filter =filter+" and emp_type='1'";
			}else{
				filter = "emp_type='1'";
			}
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.setParam(data);
			inq.setSchemaName(upf.getSchemaName());
			inq.initMyTable("memployee", "", "employeeid");
			inq.setGroupfield("requisition");
			inq.setFilter(filter);
			inq.setFilter("status", "'X','Y','Z'", "", "not in");
			inq.refresh();
			while (inq.next()) {
				v.addElement(inq.getString("employeeid"));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return v;
	}
	@Override
	public void process() throws Exception {
		Vector vt = processList;
		String employeeid = "";
		HashMap hg =loadHealthyPlan();
		DbRecord rec = new InitialRecord(getUProfile()).getDbRecord("memployee");
		rec.setGroupfield("requisition");
		WelfareUtilities wf =new WelfareUtilities(getUProfile());
		String years=wf.getYearString(new CscCalendar());
		years=years+"-06-01";
		// last_plandate is 31 December of the year that WelfareUtilities gives for the current
		// date.
		String lastdate=wf.getYearString(new CscCalendar())+"-12-31";
		// Captured once before the loop, so every employee is compared against the same moment.
		CscCalendar cs=new CscCalendar();
		for (int i = 0; i < vt.size() && !isCancle(); i++) {
			employeeid = (String) vt.get(i);
			rec.set("employeeid", employeeid);
			// companyid comes from the user profile, and together with employeeid it drives search
			// on the reused record.
			rec.set("companyid", getUProfile().get("companyid"));
			rec.search();
			//ตรวจสอบวันที่เริ่มทำงานกับปี ค.ศ.ปัจจุบันด้วย
			if(cs.before(rec.getCscCalendar("APPROVE_DATE"))){
				years = rec.getCscCalendar("APPROVE_DATE").getYYYYMMDD(); //อัพเดตปัจจุบัน
			}else{
				years =cs.getYear()+"-01-01";
			}
			checkCondition(employeeid, hg, rec,years,lastdate);
			alive("Process EmployeeID : " + employeeid + " [" + i + " of "
					+ vt.size() + "]");
		}
		setMessage("Successful of Compareison Employee : " + vt.size());
		setFullMessage("Successful of Compareison Employee : " + vt.size()
				+ "\n" + "Success : " + success + "\n" + "Error : " + error
				+ "\n");
	}
	/**
	 * Maps each planid to eight lists keyed position, bu1 to bu5, cost and job. Each stored list
	 * is split on commas and its first element is dropped, so ",P1,P2" gives [P1, P2] and an empty
	 * string gives an empty list. On an error it logs and returns the plans loaded so far.
	 */
	@SuppressWarnings("static-access")
	private HashMap loadHealthyPlan() {
		HashMap hp = new HashMap();
		try {
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
			inq.initMyTable("mhealthyplan", "", "planid");
			inq.setColumn("*");
			inq.refresh();
			HashMap grouplist=null;
			Vector vc=null;
			while (inq.next()) {
				grouplist= new HashMap();
				//position
				vc = new Vector(Arrays.asList(inq.getString("grouplist")
						.split(",")));
				if(vc.size()> 0){
					vc.remove(0);
				}
				grouplist.put("position",vc);
				//bu1
				vc = new Vector(Arrays.asList(inq.getString("bu1list")
						.split(",")));
				if(vc.size()> 0){
					vc.remove(0);
				}
				grouplist.put("bu1",vc);
//				bu2
				vc = new Vector(Arrays.asList(inq.getString("bu2list")
						.split(",")));
				if(vc.size()> 0){
					vc.remove(0);
				}
				grouplist.put("bu2",vc);
//				bu3
				vc = new Vector(Arrays.asList(inq.getString("bu3list")
						.split(",")));
				if(vc.size()> 0){
					vc.remove(0);
				}
				grouplist.put("bu3",vc);
//				bu4
				vc = new Vector(Arrays.asList(inq.getString("bu4list")
						.split(",")));
				if(vc.size()> 0){
					vc.remove(0);
				}				
				grouplist.put("bu4",vc);
//				bu5
				vc = new Vector(Arrays.asList(inq.getString("bu5list")
						.split(",")));
				if(vc.size()> 0){
					vc.remove(0);
				}
				grouplist.put("bu5",vc);
//				costcenter
				vc = new Vector(Arrays.asList(inq.getString("costcenterlist")
						.split(",")));
				if(vc.size()> 0){
					vc.remove(0);
				}
				grouplist.put("cost",vc);
//				job
				vc = new Vector(Arrays.asList(inq.getString("joblist")
						.split(",")));
				if(vc.size()> 0){
					vc.remove(0);
				}
				grouplist.put("job",vc);
				// A repeated planid replaces the earlier entry.
				hp.put(inq.getString("planid"), grouplist);
			}
			return hp;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return hp;
	}

	/**
	 * For each plan, a criterion passes when its list is empty or contains the employee's matching
	 * field, and eight passes mean a match. A plan that lists only position P1 scores 8 for an
	 * employee in P1 and 7 for one in P2. Plans are tried in HashMap order, which is unspecified,
	 * so when several plans match, the one chosen is not fixed.
	 */
	public void checkCondition(String employeeid, HashMap hp, DbRecord rec,String years,String last){
		try {
			Iterator it = hp.keySet().iterator();
			String key = "";
			String condition = "";
			@SuppressWarnings("unused")
			boolean chk = false;
			HashMap hm=null;
			int count =0;
			while (it.hasNext()) {
				count=0;
				key = (String) it.next(); //planid
				hm=(HashMap) hp.get(key);
				Vector vvalue=null;
				vvalue= (Vector) hm.get("position");
				if(vvalue.size()>0){
					if(vvalue.contains(rec.getString("emp_position"))){
						count=count+1;
					}
				}else{
					count=count+1;
				}
				
				vvalue= (Vector) hm.get("bu1");
				if(vvalue.size()>0){
					if(vvalue.contains(rec.getString("bu1"))){
						count=count+1;
					}
				}else{
					count=count+1;
				}
				
				vvalue= (Vector) hm.get("bu2");
				if(vvalue.size()>0){
					if(vvalue.contains(rec.getString("bu2"))){
						count=count+1;
					}
				}else{
					count=count+1;
				}
				vvalue= (Vector) hm.get("bu3");
				if(vvalue.size()>0){
					if(vvalue.contains(rec.getString("bu3"))){
						count=count+1;
					}
				}else{
					count=count+1;
				}
				vvalue= (Vector) hm.get("bu4");
				if(vvalue.size()>0){
					if(vvalue.contains(rec.getString("bu4"))){
						count=count+1;
					}
				}else{
					count=count+1;
				}
				vvalue= (Vector) hm.get("bu5");
				if(vvalue.size()>0){
					if(vvalue.contains(rec.getString("bu5"))){
						count=count+1;
					}
				}else{
					count=count+1;
				}
				vvalue= (Vector) hm.get("cost");
				if(vvalue.size()>0){
					if(vvalue.contains(rec.getString("costcenter"))){
						count=count+1;
					}
				}else{
					count=count+1;
				}
				vvalue= (Vector) hm.get("job");
				if(vvalue.size()>0){
					if(vvalue.contains(rec.getString("job"))){
						count=count+1;
					}
				}else{
					count=count+1;
				}
				if(count==8){ //update
					// Leaves key pointing at the matching plan, which the save below uses.
					break; //หลุดจาก while
				}
			}
			// no plan matched all conditions
			if(count!=8){
				return;
			}
			//ทำการ update employee entity
			rec.set("emp_plan",key);
			// emp_plan and emp_plan_role both receive the planid. success grows only when this
			// save succeeds.
			rec.set("eff_plandate",years);
			rec.set("emp_plan_role",key);
			rec.set("last_plandate",last); //welfare utility
			rec.save();
			success++;
		} catch (Exception ex) {
			// An exception during matching or saving is logged with the profile and counted;
			// processing continues with the next employee.
			error++;
			MyLog.error(this, getUProfile(), " Cannot checkCondition "
					+ ex);
		}		
	}
}
