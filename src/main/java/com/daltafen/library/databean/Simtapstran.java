/*
 * Extends the appraisal header bean with per-level approval handling for assessor (level 0) and up
 * to five approvers. search loads the header, optionally copies answers from another form, then
 * fills the shared mydatalist map with detail, employee and current-period lists that getField,
 * getMyDataList and saveTastran read. Before an update, preUpdateTrigger writes edited detail rows
 * back to tastran at the level named by the "ass_level" parameter and rolls their scores up into
 * header fields. saveApproveList applies a status to many headers at once through direct SQL.
 * search must run first because it creates the map.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MySqlUtil;

import java.rmi.RemoteException;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
public class Simtapstran extends Tapstran {

	/**
	 * Keyed "mytastran", "mytastran_emp", "mytastran_kc", plus "mytastran_assessor" added on
	 * demand; it stays null until search runs, so asking for an approver description before that
	 * throws NullPointerException.
	 */
	protected HashMap<String,MyDataList> mydatalist = null;
	
	@Override
	public FieldManager getField(String fieldname) {
		FieldManager fm;
		fieldname = fieldname.toLowerCase();
		// The five apsapproveN_desc names are computed display fields, each built from the
		// employee id held in the matching apsapproveN field; every other name goes to the parent.
		// The name is lowercased first, so matching ignores case.
		if(fieldname.equals("apsapprove1_desc")) {fm = getInitMyField(fieldname,getAssessorName(fieldname));
		} else if(fieldname.equals("apsapprove2_desc")) {fm = getInitMyField(fieldname,getAssessorName(fieldname));
		} else if(fieldname.equals("apsapprove3_desc")) {fm = getInitMyField(fieldname,getAssessorName(fieldname));
		} else if(fieldname.equals("apsapprove4_desc")) {fm = getInitMyField(fieldname,getAssessorName(fieldname));
		} else if(fieldname.equals("apsapprove5_desc")) {fm = getInitMyField(fieldname,getAssessorName(fieldname));
		} else fm = super.getField(fieldname);
		return fm;
	}
	
	private FieldManager getInitMyField(String fieldname,String data) {
		// Builds a 500-character String field named after itself, flagged as working, holding the
		// computed text.
		FieldManager fm = initField("String",fieldname,500,0,fieldname);
		fm.setWorking(true);
		fm.set(data);
		return fm;
	}
	
	private String getAssessorName(String fieldname) {
		MyDataList mytastran_assessor = null;
		// The assessor list is built once and cached in the map; later calls reuse it, replacing
		// the filter and re-running init.
		if(!mydatalist.containsKey("mytastran_assessor")) {
			mytastran_assessor = new MyDataList(getUProfile());
			mytastran_assessor.setDbXmlName("EMPVIEW/APP_EMV707_3");
			mydatalist.put("mytastran_assessor",mytastran_assessor);
		} else mytastran_assessor = getMyDataList("mytastran_assessor");
		// Splitting "apsapprove3_desc" on "_" gives "apsapprove3", whose value is the approver's
		// employee id.
		mytastran_assessor.setFilter("memployee.employeeid = '"+StringEscapeUtils.escapeSql(getString(fieldname.split("_")[0]))+"'");
		mytastran_assessor.init();
		// The result is the prefix description joined straight to the first name, then a space,
		// the last name and the position description in parentheses. It is empty when no employee
		// matches.
		if(mytastran_assessor.next()) return mytastran_assessor.getString("mprefix","tdesc")+mytastran_assessor.getString("fname")
											+" "+mytastran_assessor.getString("lname")+" ("+mytastran_assessor.getString("mposition","tdesc")+")";
		else return "";
	}
	
	@Override
	protected boolean preUpdateTrigger() throws Exception {
		try{ 
			// Runs only when the request carries ass_level and search has loaded the detail list.
			// A failure is rethrown, so the parent trigger is skipped.
			if(getParam("ass_level")!=null && mydatalist.get("mytastran")!=null) saveTastran();
		} catch(Exception e) {throw e;}
		return super.preUpdateTrigger();
	}
	
	@SuppressWarnings("unused")
	protected void saveTastran() {
		try{
			float apsscore = 0;
			float apssumscore = 0;
			// lv 0 is the assessor and 1 to 5 are the approvers; it indexes status and approve, so
			// a value outside 0..5 throws.
			int lv = Integer.parseInt(getParam("ass_level"));
			String[] status = {"apsstatus","apsappstatus1","apsappstatus2","apsappstatus3","apsappstatus4","apsappstatus5"};
			String[] approve = {"apsassessy","apsapprove1","apsapprove2","apsapprove3","apsapprove4","apsapprove5"};
			// Level 0 targets asranswer, asrscore and asrsumscore; level 2 targets asranswer2,
			// asrscore2 and asrsumscore2.
			String[] saveField = {"asranswer"+(lv!=0?lv+"":""),"asrscore"+(lv!=0?lv+"":""),"asrsumscore"+(lv!=0?lv+"":"")};
			
			// last level when there is no next approver
			boolean isLast = lv==5 || getString(approve[lv+1]).equals("");
			
			// One record is reused for every detail row: the header key and company stay fixed,
			// while asfid and asid change per row before each search.
			DbRecord tastran = new InitialRecord(getUProfile()).getDbRecord("tastran");
			tastran.setColumn("apsid,apsassessor,apsassessy,companyid,asfid,asid"
					+ ",asranswer,asranswer1,asranswer2,asranswer3,asranswer4,asranswer5,asranswer_last"
					+ ",asrscore,asrscore1,asrscore2,asrscore3,asrscore4,asrscore5,asrscore_last"
					+ ",asrsumscore,asrsumscore1,asrsumscore2,asrsumscore3,asrsumscore4,asrsumscore5,asrsumscore_last"); 
			tastran.set("apsid",getString("apsid"));
			tastran.set("apsassessy",getString("apsassessy"));
			tastran.set("apsassessor",getString("apsassessor"));
			tastran.set("companyid",getString("companyid"));
			
			MyDataList mytastran = mydatalist.get("mytastran");
			mytastran.goFirst();
			while(mytastran.next()) {	
				tastran.set("asfid",mytastran.getString("asfid"));
				tastran.set("asid",mytastran.getString("asid"));
				// Only rows that already exist are written; rows the search does not find are
				// skipped and left out of the totals.
				if(tastran.search() == 1) {
					tastran.set(saveField[0],mytastran.getString(saveField[0]));
					tastran.set(saveField[1],mytastran.getString(saveField[1]));
					tastran.set(saveField[2],mytastran.getString(saveField[2]));
					// When this level is approved ("A"), the final level copies its values into
					// the _last columns. Otherwise, if the next level has no status yet, the
					// values seed that level's columns. isLast is true for lv 5 before
					// approve[lv+1] is read, so status[lv+1] is never read past index 5.
					if(getString(status[lv]).equals("A")) {
						if(isLast) { 
							tastran.set("asranswer_last",mytastran.getString(saveField[0]));
							tastran.set("asrscore_last",mytastran.getString(saveField[1]));
							tastran.set("asrsumscore_last",mytastran.getString(saveField[2]));
						} else if(getString(status[lv+1]).equals("")){	
							tastran.set("asranswer"+(lv+1),mytastran.getString(saveField[0]));
							tastran.set("asrscore"+(lv+1),mytastran.getString(saveField[1]));
							tastran.set("asrsumscore"+(lv+1),mytastran.getString(saveField[2]));
						}
					}					
					tastran.save();
					// Totals cover saved rows only: scores 3 and 4.5 give 7.5 at this level.
					apsscore += mytastran.getFloat(saveField[1]);
					apssumscore += mytastran.getFloat(saveField[2]);
				}
			}
			
			set("apsscore"+(lv==0?"":lv),apsscore);
			set("apssumscore"+(lv==0?"":lv),apssumscore);
			// Mirrors the row branching on the header and clears the next level's status so that
			// approver starts fresh.
			if(getString(status[lv]).equals("A")) {
				if(isLast) {
					set("apsstatus_last","A");
					set("apsscore_last",apsscore);
					set("apssumscore_last",apssumscore);
				} else if(getString(status[lv+1]).equals("")) {
					set("apsscore"+(lv+1),apsscore);
					set("apssumscore"+(lv+1),apssumscore);
					set("apsappstatus"+(lv+1),"");
				}
			}
			
		}
		catch(RemoteException e) {e.printStackTrace(); throw new RuntimeException(e);}
	}

	@Override
	public int search() {
		// The map is replaced on every search, whatever the result, which also drops the cached
		// assessor list.
		int status = super.search();
		mydatalist = new HashMap<String, MyDataList>();
		if(status == 1) {
			// The copy runs before the lists load, so the lists show the copied rows.
			if(getParam().containsKey("__copy_apsid") && !getParam().get("__copy_apsid").equals("")) {
				copyForm(getParam("__copy_apsid"),getParam("__copy_apsassessy"),getString("apsid"),getString("apsassessy"),getString("apsassessor"));
			}
			initMyDataList();
		}
		return status;
	}
	
	protected void initMyDataList() {
		// Detail rows are limited to the current header's apsid, assessee and assessor.
		MyDataList mytastran = new MyTastran(getUProfile());
		mytastran.setDbXmlName("EMPVIEW/APP_EMV707HELP");
		mytastran.setFilter("tastran.apsid = '"+StringEscapeUtils.escapeSql(getString("apsid"))+"'"
				+" and tastran.apsassessy = '"+StringEscapeUtils.escapeSql(getString("apsassessy"))+"'"
				+" and tastran.apsassessor = '"+StringEscapeUtils.escapeSql(getString("apsassessor"))+"'");
		mytastran.init();
		
		MyDataList mytastran_emp = new MyDataList(getUProfile());
		mytastran_emp.setDbXmlName("EMPVIEW/APP_EMV707_1");
		mytastran_emp.setFilter("memployee.employeeid = '"+StringEscapeUtils.escapeSql(getString("apsassessy"))+"'");
		mytastran_emp.init();
		
		MyDataList mytastran_kc = new MyDataList(getUProfile());
		mytastran_kc.setDbXmlName("EMPVIEW/APP_EMV707_2");
		// Today's date in YYYYMMDD form bounds both ends, keeping self-assessment rows of type
		// AP10 whose period contains today.
		mytastran_kc.setFilter("tapstran0.apsstartdate <= '"+new CscCalendar().getYYYYMMDD()+"'"
						+" and tapstran0.apsenddate >= '"+new CscCalendar().getYYYYMMDD()+"' "
						+"	and tapstran.apsassessor = tapstran.apsassessy "
						+"	and tapstran.apsassessy = '"+StringEscapeUtils.escapeSql(getString("apsassessy"))+"' "
						+"	and tapstran.astid = 'AP10' ");
		mytastran_kc.init();
		
		mydatalist.put("mytastran",mytastran);
		mydatalist.put("mytastran_emp",mytastran_emp);
		mydatalist.put("mytastran_kc",mytastran_kc);
	}
	
	public MyDataList getMyDataList(String name) {
		// The detail list gets the current request parameters each time it is fetched; other lists
		// are returned as they are, and an unknown name gives null.
		if(name.equals("mytastran")) mydatalist.get(name).setParam(getParam());
		return mydatalist.get(name);
	}
	
	@SuppressWarnings({ "unused" })
	private String[] copyForm(String h_apsid,String h_apsassessy,String t_apsid,String t_apsassessy,String t_apsassessor) {
		String[] copyform = null;
		DataSet ds = new DataSet();
		try {
			// Each column name is also read from the current ds row when inserting, so both lists
			// must match columns the query returns.
			String[] field_tastran = {"apsid","apsassessor","apsassessy","asid","asfid","companyid","asrnecessary","asrweight",
								"asrmaxscore","asrsumscoremax","job","emp_position","emp_group","branch","bu1","bu2","bu3","bu4","bu5","bossid","salatype","workarea"};
			String[] field_tastran2 = {"apsid","apsassessor","apsassessy","asid","asfid","companyid","line_no"
					,"detail","kpi","score1","score2","score3","score4","score5","answer1","answer2","answer3","answer4","answer5"};
			// Source rows come from hastran joined to the employee and to hastran2. The target
			// header's key values are written as literals, so the inserted rows belong to the
			// current header.
			String sql = 
					" select '"+StringEscapeUtils.escapeSql(t_apsid)+"' apsid "
					+"	, '"+StringEscapeUtils.escapeSql(t_apsassessor)+"' apsassessor "
					+"	, '"+StringEscapeUtils.escapeSql(t_apsassessy)+"' apsassessy, has.asid, has.asfid, has.asrnecessary "
					+" 	, has.asrweight, has.asrmaxscore, has.asrsumscoremax, has.companyid "
					+" 	, emp.job, emp.emp_position, emp.emp_group, emp.branch, emp.bu1, emp.bu2, emp.bu3, emp.bu4 "
					+" 	, emp.bu5, emp.bossid, emp.salatype, emp.workarea "
					+" 	, has2.line_no, has2.detail, has2.kpi "
					+" 	, has2.score1, has2.score2, has2.score3, has2.score4, has2.score5 "
					+" 	, has2.answer1, has2.answer2, has2.answer3, has2.answer4, has2.answer5, has2.runno " 
					+" from hastran has "
					+" inner join memployee emp "
					+" on emp.employeeid = has.apsassessy "
					+" inner join hastran2 has2 "
					+" on has2.apsid = has.apsid "
					+" and has2.apsassessor = has.apsassessor "
					+" and has2.apsassessy = has.apsassessy "
					+" and has2.asid = has.asid "
					+" where has.apsid = '"+StringEscapeUtils.escapeSql(h_apsid)+"' and has.apsassessy = '"+StringEscapeUtils.escapeSql(h_apsassessy)+"' ";
			ds.setInfo(sql,getUProfile().get("dbname"),"hastran");
			ds.initConnection(getUProfile());
			MySqlUtil sqlutil = new MySqlUtil();
			for(int i=0;ds.next();i++) {
				// Only on the first source row are the current header's existing tastran and
				// tastran2 rows deleted, so an empty source leaves them untouched. Every row is
				// then inserted into both tables.
				if(i == 0) {
					copyform = new String[4];
					copyform[0] = StringUtils.trimToEmpty(ds.getString("oldapsid"));
					copyform[1] = StringUtils.trimToEmpty(ds.getString("oldstartdate"));
					copyform[2] = StringUtils.trimToEmpty(ds.getString("oldenddate"));
					copyform[3] = StringUtils.trimToEmpty(ds.getString("oldtdesc_"+getUProfile().get("lang")));
					sqlutil.executeUpdate(getUProfile(),"delete tastran where apsid = '"+StringEscapeUtils.escapeSql(getString("apsid"))+"' "
							+" and apsassessy = '"+StringEscapeUtils.escapeSql(getString("apsassessy"))+"' "
							+" and apsassessor = '"+StringEscapeUtils.escapeSql(getString("apsassessor"))+"'");
					sqlutil.executeUpdate(getUProfile(),"delete tastran2 where apsid = '"+StringEscapeUtils.escapeSql(getString("apsid"))+"' "
							+" and apsassessy = '"+StringEscapeUtils.escapeSql(getString("apsassessy"))+"' "
							+" and apsassessor = '"+StringEscapeUtils.escapeSql(getString("apsassessor"))+"'");
				}
				//STORE VALUE TO TASTRAN
				sqlutil.excuteInsert(getUProfile(),"TASTRAN",field_tastran,ds);
				//STORE VALUE TO TASTRAN2
				sqlutil.excuteInsert(getUProfile(),"TASTRAN2",field_tastran2,ds);
			}
		} catch (Exception e) {
			// Failures are printed and swallowed; the method returns null when no row was read,
			// and the connection is closed in every case.
			e.printStackTrace();
		} finally {
			ds.closeConnection();
		}
		return copyform;
	}
	
	@SuppressWarnings("unused")
	public void saveApproveList(String list) {
		// Entries are comma-separated, each as "apsid:apsassessy:apsassessor:status:level", e.g.
		// "P1:E01:E02:A:2". An entry with fewer than five parts throws.
		String[] taps = list.split(",");
		String[] data = null;
		int lv = 0;
		String apsassessy = "";
		String apsassessor = "";
		String status = "";
		String apsid = "";
		MySqlUtil sqlutil = new MySqlUtil();
		try {
			String dbtype = ((CscConnection)StaticProperties.myConnection.getConnection(getUProfile().get("dbname"),getUProfile())).getVendor();
			// Oracle stores empty strings as null
			String isblank = " = '' ";
			// The blank tests are spliced into the SQL after a column name, so switching them by
			// vendor keeps one query text for both databases.
			String notblank = " != '' ";
			if(dbtype.equalsIgnoreCase("ORACLE")) {
				isblank = " is null ";
				notblank = " is not null ";
			}
			for(int i=0;i<taps.length;i++) {
				data = taps[i].split(":");
				apsassessy = StringEscapeUtils.escapeSql(data[1]);
				apsassessor = StringEscapeUtils.escapeSql(data[2]);
				lv = Integer.parseInt(data[4]);
				status = StringEscapeUtils.escapeSql(data[3]);
				apsid = StringEscapeUtils.escapeSql(data[0]);

				// Below level 5 the two header updates split rows by whether apsapprove(lv+1) is
				// blank. Rows with no next approver get final scores and status. Rows with one get
				// this level's scores copied to the next level. Both record this level's status.
				if(lv<5) {
					sqlutil.executeUpdate(getUProfile()," update tapstran "
							+" set apsscore_last" + " = apsscore"+lv
							+"	, apssumscore_last"+ " = apssumscore"+lv
							+"	, apsappstatus"+lv+" = '"+status+"' "
							+"	, apsstatus_last = '"+status+"' "
							+" where apsid = '"+apsid+"' and apsassessy = '"+apsassessy+"' "
							+"	and apsassessor = '"+apsassessor+"'"
							+"	and apsapprove"+(lv+1)+""+isblank);
					sqlutil.executeUpdate(getUProfile()," update tapstran "
							+" set apsscore"+(lv+1)+" = apsscore"+lv
							+"	, apssumscore"+(lv+1)+" = apssumscore"+lv
							+"	, apsappstatus"+lv+" = '"+status+"' "
							+" where apsid = '"+apsid+"' and apsassessy = '"+apsassessy+"' "
							+"	and apsassessor = '"+apsassessor+"'"
							+"	and apsapprove"+(lv+1)+""+notblank);
					
					// Detail rows follow the same split, using a subquery on the header's
					// next-approver column. These updates do not change that column, so the split
					// stays consistent.
					sqlutil.executeUpdate(getUProfile()," update tastran "
							+" set asranswer_last = asranswer"+lv
							+" 	, asrscore_last = asrscore"+lv
							+"	, asrsumscore_last = asrsumscore"+lv
							+" where tastran.apsid = '"+apsid+"' and tastran.apsassessy = '"+apsassessy+"' "
							+"	and tastran.apsassessor = '"+apsassessor+"' "
							+"	and tastran.apsid in ( "
							+"			select tapstran.apsid "
							+"			from tapstran "
							+"			where tapstran.apsapprove"+(lv+1)+""+isblank
							+"				and tapstran.apsassessy = tastran.apsassessy "
							+"				and tapstran.apsassessor = tastran.apsassessor "
							+"		) ");
					sqlutil.executeUpdate(getUProfile()," update tastran "
							+" set asranswer"+(lv+1)+" = asranswer"+lv
							+" 	, asrscore"+(lv+1)+" = asrscore"+lv
							+"	, asrsumscore"+(lv+1)+" = asrsumscore"+lv
							+" where tastran.apsid = '"+apsid+"' and tastran.apsassessy = '"+apsassessy+"' "
							+"	and tastran.apsassessor = '"+apsassessor+"' "
							+"	and tastran.apsid in ( "
							+"			select tapstran.apsid "
							+"			from tapstran "
							+"			where tapstran.apsapprove"+(lv+1)+""+notblank
							+"				and tapstran.apsassessy = tastran.apsassessy "
							+"				and tapstran.apsassessor = tastran.apsassessor "
							+"		) ");
					
				} else {
					// Level 5 has no next approver, so header and detail values always go to the
					// _last columns.
					sqlutil.executeUpdate(getUProfile()," update tapstran "
							+" set apsscore_last" + " = apsscore" + lv
							+"	, apssumscore_last"+ " = apssumscore"+ lv
							+"	, apsappstatus"+lv+" = '"+status+"' "
							+"	, apsstatus_last = '"+status+"' "
							+" where apsid = '"+apsid+"' and apsassessy = '"+apsassessy+"' "
							+"	and apsassessor = '"+apsassessor+"'");
					sqlutil.executeUpdate(getUProfile()," update tastran "
							+" set asranswer_last = asranswer"+lv
							+" 	, asrscore_last = asrscore"+lv
							+"	, asrsumscore_last = asrsumscore"+lv
							+" where tastran.apsid = '"+apsid+"' and tastran.apsassessy = '"+apsassessy+"' "
							+"	and tastran.apsassessor = '"+apsassessor+"' ");
				}
				
			}
		} catch(Exception e) {e.printStackTrace(); throw new RuntimeException(e);}
	}

}
