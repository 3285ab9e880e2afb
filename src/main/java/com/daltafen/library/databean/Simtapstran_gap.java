/*
 * Turns the course codes stored on one assessment's detail rows into course request rows for the
 * person being assessed, and loads the data lists for the screen. initMyDataList puts the matching
 * tastran rows and the assessee's memployee row into mydatalist. setCrsRequest works in four
 * steps. It takes a list of distinct course codes from getCourseList and reads the assessee's
 * organisation fields. It continues numbering from getLastTrequest, then saves one trequest per
 * course through saveTrequest, each course in its own transaction.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;

public class Simtapstran_gap extends Simtapstran {
	@Override
	protected void initMyDataList() {

		MyDataList mytastran = new MyTastran(getUProfile());
		mytastran.setDbXmlName("EMPVIEW/APP_EMV706HELP");
		// Every key value goes through sqlText, and the three keys together select one assessor's
		// assessment of one assessee.
		mytastran.setFilter("tastran.apsid = '" + sqlText(getString("apsid")) + "'"
				+ " and tastran.apsassessy = '" + sqlText(getString("apsassessy"))
				+ "'" + " and tastran.apsassessor = '"
				+ sqlText(getString("apsassessor")) + "'");
		mytastran.init();

		MyDataList mytastran_emp = new MyDataList(getUProfile());
		mytastran_emp.setDbXmlName("EMPVIEW/APP_EMV707_1");
		mytastran_emp.setFilter("memployee.employeeid = '"
				+ sqlText(getString("apsassessy")) + "'");
		mytastran_emp.init();

		mydatalist = new HashMap();
		mydatalist.put("mytastran", mytastran);
		mydatalist.put("mytastran_emp", mytastran_emp);
	}

	private static String sqlText(Object value) {
		// Doubles single quotes so the value fits inside a quoted SQL literal, e.g. O'Neil becomes
		// O''Neil; a null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}


	
	public boolean setCrsRequest(String apsid, String apsassessor, String apsassessy){
		String crsList = getCourseList(apsid,apsassessor,apsassessy);

		// getCourseList returns an empty string when no row matches, and otherwise a list that
		// starts with a comma, so a list with no comma has nothing to request.
		if (crsList==null||crsList.indexOf(",")<0){
			return true;
		}

		String[] sub_crsList = crsList.split(",");
		// A list of just "," splits to an empty array, because split drops trailing empty strings.
		if (sub_crsList.length<=0){
			return true;
		}

		try {
			DbRecord rec_emp = new InitialRecord(getUProfile()).getDbRecord("memployee");
			rec_emp.setColumn("employeeid,job,bu1,bu2,bu3,bu4,bu5,emp_position,emp_group,emp_level,branch,bossid,companyid");
			rec_emp.set("employeeid",apsassessy);
			rec_emp.set("companyid",getUProfile().get("companyid"));

			// No requests are written unless exactly one employee matches in the user's company;
			// like every path here, this still returns true.
			if (rec_emp.search()!=1){return true;}

			DbRecord rec_req = new InitialRecord(getUProfile()).getDbRecord("trequest");

			// Line numbers continue after the trainee's highest existing line_no: if that is 7,
			// courses C1 and C2 get 8 and 9.
			int line_no = getLastTrequest(apsassessy); 
			for(int i =0 ;i<sub_crsList.length;i++){
				// The leading comma yields an empty first element, which is skipped without using
				// up a line number.
				if (sub_crsList[i].equals("")){continue;}
				line_no++;

				// Any exception leaves the loop at once for the catch below, so the remaining
				// courses are not requested.
				StaticProperties.myConnection.beginTransaction(userPro,this);
				saveTrequest(rec_req,rec_emp,sub_crsList[i],line_no);
				StaticProperties.myConnection.endTransaction(this.getUProfile(),this);
			}
		} catch (Exception e) {
			MyLog.error(this,e);
		}

		return true;
	}

	
	/**
	 * Refills the caller's shared trequest record as a new request and saves it, copying the
	 * assessee's organisation columns. Returns true only when save reports 1, and false otherwise
	 * or after a logged exception.
	 */
	private boolean saveTrequest(DbRecord rec_req,DbRecord rec_emp,String crsid,int line_no){
		try {
			String[] col_tmp ={"job","bu1","bu2","bu3","bu4","bu5","emp_group","emp_level","emp_position","branch","bossid","companyid"};

			rec_req.set("traineeid",rec_emp.getString("employeeid"));
			rec_req.set("status","1");
			rec_req.set("daterequest",(new CscCalendar()).getYYYYMMDD());
			rec_req.set("courseid",crsid);

			rec_req.set("source","5");

			rec_req.set("advisor",getUProfile().get("EMPLOYEEID"));
			rec_req.set("result","");
			rec_req.set("line_no",line_no);
			for(int i=0;i<col_tmp.length;i++){
				rec_req.set(col_tmp[i],rec_emp.getString(col_tmp[i]));
			}		
			if (rec_req.save()==1){
				return true;
			}		
		} catch (Exception e) {
			MyLog.error(this,e);
		}
		return false;
	}

	/**
	 * Returns the first row of the trainee's trequest rows sorted by line_no descending. The
	 * result is 0 when there are no rows or when the query or the number parse fails.
	 */
	private int getLastTrequest(String traineeid){

		try {
			DbInquiry inq_req = new InitialInquiry(getUProfile()).getDbInquiry("trequest");
			inq_req.setColumn("traineeid,courseid,line_no,companyid");
			inq_req.setOrderBy("line_no desc");
			inq_req.setFilter("traineeid='"+sqlText(traineeid)+"'");
			inq_req.refresh();
			if (inq_req.recCount()<=0){return 0;}

			inq_req.next();

			return Integer.parseInt(inq_req.getString("line_no"));


		} catch (Exception e) {
		e.printStackTrace();
		}

		return 0;

	}
	
	/**
	 * Merges the asrdetail values of all matching rows, in asid order, into distinct codes wrapped
	 * in commas. For example, details "C1,C2" and "C2,C4" give ",C1,C2,C4,".
	 */
	private String getCourseList(String apsid, String apsassessor, String apsassessy){

		String crs ="";
		try {
		DbInquiry inq_tast = new InitialInquiry(this.getUProfile()).getDbInquiry("tastran");
		inq_tast.setColumn("apsid,apsassessy,apsassessor,asrdetail,asid,companyid");
		inq_tast.setOrderBy("asid");
		inq_tast.setFilter("apsid='"+sqlText(apsid)+"' and apsassessor='"+sqlText(apsassessor)+"' and apsassessy='"+sqlText(apsassessy)+"'");
		inq_tast.refresh();
		if (inq_tast.recCount()<=0){return crs;}

		crs+= ",";

		String[] tmp;
		while(inq_tast.next()){
			tmp =inq_tast.getString("asrdetail").trim().split(",");

			for(int i=0;i<tmp.length;i++){
				if (tmp[i].equals("")){continue;}

				// Commas on both sides match whole codes only, so C1 is still added when C10 is
				// already present.
				if (crs.indexOf(","+tmp[i]+",")<0){

					crs+=tmp[i]+",";
				}

			}

		}

	
		} catch (Exception e) {
			e.printStackTrace();
		}

		return crs;


	}

}
