/*
 * Keeps appraisal rows of table Tapstran_bu in step with grading, sign-off and notification.
 * Before an MBO appraisal in state 4 or 5 is saved, it computes bonus and salary scores and looks
 * up their grades. After a save on matching databases, it compares the stored state in pRemote
 * with the new one, stamps the signature table, emails the next person and copies the grades into
 * mempl_apsgrade. getField adds three computed working fields. Mail, signature and grade-copy
 * errors are caught and logged, so they never abort the save.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.mail.SendMail;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class Tapstran_bu extends RecordCmp {

	/**
	 * Shared null-tolerant converter used by the update trigger; getField declares its own local
	 * of the same name.
	 */
	private CheckNull chk = CheckNull.getInstance();

	/**
	 * Doubles every single quote so a value can sit inside a quoted SQL literal in the filters
	 * below, e.g. O'Neil becomes O''Neil; null is returned as null.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Tapstran_bu() {
		// Registers the bean's table name and description with the base record class.
		super("Tapstran_bu", "Tapstran_bu table");
		
	}

	/**
	 * Works only when the upper-cased database name contains one of the two fixed markers. The
	 * first branch fires when the state changed from the stored row in pRemote. The second
	 * re-fires signing and mail for an MBO saved again at state 1. The grade copy runs on every
	 * update on those databases, before the base trigger.
	 */
	@Override
	protected void postUpdateTrigger() throws Exception {
		if(getUProfile().getDbName().toUpperCase().indexOf("CKT") >-1 || getUProfile().getDbName().toUpperCase().indexOf("CALSONIC")>-1) {
			if (!pRemote.getString("apsstate").equals(getString("apsstate"))) {
				setSignature(); // To update tapstran_signature in database
				sendMail(); // For send an E-Mail notifies to the next approve person
			}
			else if (getString("apsid").equals("MBO") && getString("apsstate").equals("1")){
				setSignature(); // To update tapstran_signature in database
				sendMail(); // For send an E-Mail notifies to the next approve person
			}
			// Runs after signing and mail; chkSetApsGrade decides for itself whether the state is
			// far enough along to copy grades.
			chkSetApsGrade();
		}
		super.postUpdateTrigger();
	}	
	
	/*
	 * Computes the MBO bonus score/grade and the CKLC salary score/grade
	 * once an MBO appraisal reaches state 4 or 5.
	 */	
	@Override
	protected boolean preUpdateTrigger() throws Exception {
		// Here apsid is compared case-insensitively, unlike the exact "MBO" checks in the
		// post-update path.
		if (getString("apsid").equalsIgnoreCase("mbo") && (getString("apsstate").equals("4") || getString("apsstate").equals("5"))){
			// Weighted sum over the assessee's MBO rows, e.g. weights 40 and 60 with results 3 and
			// 4 give 40*3 + 60*4 = 360, stored below as a bonus score of 3.6.
			Double score = 0.0;
			DbInquiry mbo = new InitialInquiry(getUProfile()).getDbInquiry("MBO",false);
			mbo.setColumn("*");
			mbo.setFilter("employeeid= '"+sqlLiteral(getString("apsassessy"))+"'");
			mbo.refresh();
			while(mbo.next()) {
				score = score + (chk.chkNullStringToDouble(mbo.getString("weight")) * chk.chkNullStringToDouble(mbo.getString("result")));
			}
			// A sum that is zero or negative stores a bonus score of 0.0.
			if (score > 0.0){
				set("apsscorebonus", ((double)score/(double)100));
			}
			else{
				set("apsscorebonus", 0.0);
			}
		
			DbInquiry mgrade = new InitialInquiry(getUProfile()).getDbInquiry("Mgrade", false);
			mgrade.setColumn("*");
			// The grade range is matched against the undivided sum (360 in the example), quoted as
			// a string, for grade group astid. If several rows match, the last one read wins; if
			// none match, apsgradebonus keeps its old value.
			mgrade.setFilter("ggid='"+sqlLiteral(getString("astid"))+"' and '"+score+"' between grmin and grmax");
			mgrade.refresh();
			while(mgrade.next()) {
				set("apsgradebonus",mgrade.getString("grade"));
			}
			
			// Scans this assessee's CKLC rows in the same table. Each row with both apsscore and
			// maxscore positive overwrites the percentage, so the last such row decides, e.g. 45
			// of 60 gives 75.0; with none, 0.0 is stored.
			Double cklc_score = 0.0;
			DbInquiry cklc = new InitialInquiry(getUProfile()).getDbInquiry("Tapstran_bu",false);
			cklc.setColumn("*");
			cklc.setFilter("apsassessy = '"+sqlLiteral(getString("apsassessy"))+"' and apsid='CKLC'");
			cklc.refresh();
			while(cklc.next()) {
				if (chk.chkNullStringToDouble(cklc.getString("apsscore"))>0.0 && chk.chkNullStringToDouble(cklc.getString("maxscore"))>0.0) {
					cklc_score = (chk.chkNullStringToDouble(cklc.getString("apsscore"))/chk.chkNullStringToDouble(cklc.getString("maxscore")))*100.00;
				}
			}
			set("apsscoresalary",cklc_score.doubleValue());
			// The salary grade is chosen by the same between-grmin-and-grmax match, using the
			// percentage.
			DbInquiry mgrade2 = new InitialInquiry(getUProfile()).getDbInquiry("Mgrade", false);
			mgrade2.setColumn("*");
			mgrade2.setFilter("ggid='"+sqlLiteral(cklc.getString("astid"))+"' and '"+cklc_score+"' between grmin and grmax");
			mgrade2.refresh();
			while(mgrade2.next()) {
				set("apsgradesalary", mgrade2.getString("grade"));
			}
		}
		// The base trigger's result decides whether the update goes ahead.
		return super.preUpdateTrigger();
	}
	
	/**
	 * Builds the message from three lookups: the appraisal description from tapstran0, the row for
	 * the previous state from tapsstate, and names and emails from memployee. The state row names
	 * the fields of this record that hold the present and next person's employee ids. The present
	 * person is copied in and the next person receives the mail.
	 */
	public void sendMail() {
		String field_present = "";
		String field_next = "";
		String tfullname_present = "";
		String efullname_present = "";
		String tfullname_next = "";
		String efullname_next = "";
		String tstate = "";
		String estate = "";
		String aps_tdesc = "";
		String aps_edesc = "";
		String email = "";
		String cc = "";
		String filter = "";
		
		try {
			// Query APS description : tapstran0 table
			DbInquiry inq_tran0 = new InitialInquiry(userPro).getDbInquiry();
			filter = "apsid='"+sqlLiteral(getString("apsid"))+"' ";
			inq_tran0.initMyTable("tapstran0",filter,"");
			inq_tran0.setColumn("*");
			inq_tran0.refresh();
			if (inq_tran0.next()) {
				aps_tdesc = inq_tran0.getString("tdesc");
				aps_edesc = inq_tran0.getString("edesc");
			}
			
			// Query State description : tapsstate table
			DbInquiry inq_state = new InitialInquiry(userPro).getDbInquiry();
			// Uses the previous state's stateid; when both the old and new states are 1, the
			// state-0 row is used instead.
			filter = "apspeid in (select apspeid from tapsperiod where apsid='"+sqlLiteral(getString("apsid"))+"') and stateid='"+sqlLiteral(pRemote.getString("apsstate"))+"' ";
			if ("1".equals(pRemote.getString("apsstate")) && "1".equals(getString("apsstate"))) {
				filter = "apspeid in (select apspeid from tapsperiod where apsid='"+sqlLiteral(getString("apsid"))+"') and stateid='0' ";
			}
			inq_state.initMyTable("tapsstate", filter, "");
			inq_state.setColumn("*");
			inq_state.refresh();
			if (inq_state.next()) {
				tstate = inq_state.getString("tdesc");
				estate = inq_state.getString("edesc");
				// apsassessor and sendmail hold field names of this record, such as apsapprove1,
				// not employee ids; they are resolved through getString below.
				field_present = inq_state.getString("apsassessor");
				field_next = inq_state.getString("sendmail");
			}
			
			// Special condition
			if (getString("apsid").equals("MBO") && getString("apsstate").equals("1")) {
				if (getUProfile().get("employeeid").equals(getString("apsassessy"))) {
					field_present = "apsassessy";
					field_next = "apsapprove1";
				}
				else {
					field_present = "apsapprove1";
					field_next = "apsassessy";
				}
			}
			
			// Query Employee Name & E-Mail Address
			DbInquiry inq_mem = new InitialInquiry(userPro).getDbInquiry();
			
			// Query 1st Employee Data
			filter = "employeeid='"+sqlLiteral(getString(field_present))+"' ";
			inq_mem.initMyTable("memployee", filter, "");
			inq_mem.setColumn("fname,lname,efname,elname,email");
			inq_mem.refresh();
			if (inq_mem.next()) {
				tfullname_present = inq_mem.getString("fname")+" "+inq_mem.getString("lname");
				efullname_present = inq_mem.getString("efname")+" "+inq_mem.getString("elname");
				cc = inq_mem.getString("email");
			}
			
			// Query 2nd Employee Data
			filter = "employeeid='"+sqlLiteral(getString(field_next))+"' ";
			// Reuses the same inquiry, re-initialised with the next person's filter.
			inq_mem.initMyTable("memployee", filter, "");
			inq_mem.setColumn("fname,lname,efname,elname,email");
			inq_mem.refresh();
			if (inq_mem.next()) {
				tfullname_next = inq_mem.getString("fname")+" "+inq_mem.getString("lname");
				efullname_next = inq_mem.getString("efname")+" "+inq_mem.getString("elname");
				email = inq_mem.getString("email");
			}

			// The GLOBAL environment supplies the sender address from its mailauth-username entry.
			InitialEnvironment ine = new InitialEnvironment("GLOBAL");			
			// The subject joins a fixed non-English literal with the present person's local name,
			// followed by the English wording with the English name.
			String subject = "\u0e40\u0e19?\u0e40\u0e18?\u0e40\u0e19?\u0e40\u0e18?\u0e40\u0e18?\u0e40\u0e18\u0e07\u0e40\u0e18\u0e12\u0e40\u0e18\u0e01\u0e40\u0e18?\u0e40\u0e18\u0e17\u0e40\u0e18?\u0e40\u0e18\u0e0b\u0e40\u0e18?\u0e40\u0e19?\u0e40\u0e18\u0e12\u0e40\u0e18?\u0e40\u0e18\u0e12\u0e40\u0e18\u0e03\u0e40\u0e18?\u0e40\u0e18\u0e03\u0e40\u0e18\u0e10\u0e40\u0e19\u20ac\u0e40\u0e18\u0e01\u0e40\u0e18\u0e14\u0e40\u0e18?\u0e40\u0e18?\u0e40\u0e18\u0e05\u0e40\u0e18?\u0e40\u0e18\u0e0d\u0e40\u0e18?\u0e40\u0e18?\u0e40\u0e18\u0e18\u0e40\u0e18\u201c"+tfullname_present+"/ Review Performance Appraisal of "+efullname_present;
			String from = ine.getValue("mailauth-username");
			String head = "<b>\u0e40\u0e19\u20ac\u0e40\u0e18\u0e03\u0e40\u0e18\u0e15\u0e40\u0e18\u0e02\u0e40\u0e18? \u0e40\u0e18?\u0e40\u0e18\u0e18\u0e40\u0e18\u201c "+tfullname_next+"</b><br>";
				   head +="<b>Dear Khun "+efullname_next+"</b><br><br>";
			String content = "\u0e40\u0e19\u20ac\u0e40\u0e18\u0e0d\u0e40\u0e18?\u0e40\u0e18\u0e0a\u0e40\u0e18\u0e12\u0e40\u0e18\u0e03\u0e40\u0e18?\u0e40\u0e18\u0e12\u0e40\u0e18\u0e03\u0e40\u0e18?\u0e40\u0e18\u0e03\u0e40\u0e18\u0e10\u0e40\u0e19\u20ac\u0e40\u0e18\u0e01\u0e40\u0e18\u0e14\u0e40\u0e18?\u0e40\u0e18?\u0e40\u0e18\u0e05 "+aps_tdesc+" \u0e40\u0e18?\u0e40\u0e18\u0e0d\u0e40\u0e18?\u0e40\u0e18?\u0e40\u0e18\u0e18\u0e40\u0e18\u201c"+tfullname_present+"<br>";
			content += "\u0e40\u0e18\u0e03\u0e40\u0e18\u0e0d\u0e40\u0e18?"+tstate+" \u0e40\u0e19\u20ac\u0e40\u0e18\u0e0a\u0e40\u0e18\u0e03\u0e40\u0e19?\u0e40\u0e18?\u0e40\u0e18\u0e0a\u0e40\u0e18\u0e14\u0e40\u0e19?\u0e40\u0e18?\u0e40\u0e19?\u0e40\u0e18\u0e05\u0e40\u0e19?\u0e40\u0e18\u0e07<br>";
			content += "\u0e40\u0e18?\u0e40\u0e18\u0e18\u0e40\u0e18\u201c\u0e40\u0e18\u0e0a\u0e40\u0e18\u0e12\u0e40\u0e18\u0e01\u0e40\u0e18\u0e12\u0e40\u0e18\u0e03\u0e40\u0e18\u2013\u0e40\u0e18\u2022\u0e40\u0e18\u0e03\u0e40\u0e18\u0e07\u0e40\u0e18?\u0e40\u0e18\u0e0a\u0e40\u0e18\u0e0d\u0e40\u0e18?\u0e40\u0e18?\u0e40\u0e18\u0e05\u0e40\u0e18?\u0e40\u0e18\u0e12\u0e40\u0e18\u0e03\u0e40\u0e18?\u0e40\u0e18\u0e03\u0e40\u0e18\u0e10\u0e40\u0e19\u20ac\u0e40\u0e18\u0e01\u0e40\u0e18\u0e14\u0e40\u0e18? \u0e40\u0e18\u0e0b\u0e40\u0e18\u0e03\u0e40\u0e18\u0e17\u0e40\u0e18\u0e0d\u0e40\u0e18\u201d\u0e40\u0e18\u0e13\u0e40\u0e19\u20ac\u0e40\u0e18?\u0e40\u0e18\u0e14\u0e40\u0e18?\u0e40\u0e18?\u0e40\u0e18\u0e12\u0e40\u0e18\u0e03\u0e40\u0e18?\u0e40\u0e18\u0e03\u0e40\u0e18\u0e10\u0e40\u0e19\u20ac\u0e40\u0e18\u0e01\u0e40\u0e18\u0e14\u0e40\u0e18?\u0e40\u0e18?\u0e40\u0e18\u0e11\u0e40\u0e19?\u0e40\u0e18?\u0e40\u0e18\u2022\u0e40\u0e19?\u0e40\u0e18\u0e0d\u0e40\u0e19?\u0e40\u0e18?<br>";
			content += "\u0e40\u0e19?\u0e40\u0e18\u201d\u0e40\u0e19?\u0e40\u0e18\u2014\u0e40\u0e18\u0e15\u0e40\u0e19? <u>http://hrweb.example/hr</u> (\u0e40\u0e19\u20ac\u0e40\u0e18\u0e0d\u0e40\u0e18?\u0e40\u0e18\u0e0a\u0e40\u0e18\u0e12\u0e40\u0e18\u0e03\u0e40\u0e18\u0e0a\u0e40\u0e18\u0e12\u0e40\u0e18\u0e01\u0e40\u0e18\u0e12\u0e40\u0e18\u0e03\u0e40\u0e18\u2013\u0e40\u0e19?\u0e40\u0e18\u0e0a\u0e40\u0e18\u201d\u0e40\u0e18?\u0e40\u0e18?\u0e40\u0e18\u0e05\u0e40\u0e19?\u0e40\u0e18\u201d\u0e40\u0e19?\u0e40\u0e18\u201d\u0e40\u0e18\u0e15\u0e40\u0e18\u2014\u0e40\u0e18\u0e15\u0e40\u0e19?\u0e40\u0e18\u0e0a\u0e40\u0e18\u0e18\u0e40\u0e18\u201d\u0e40\u0e18?\u0e40\u0e18? Google Chrome)<br><br>";
			content += "Performance appraisal "+aps_edesc+" of Khun "+efullname_present+"<br>";
			content += "Period "+estate+" has been already done<br>";
			content += "Please review the performance result or conduct the next process<br>";
			content += "via this link <u>http://hrweb.example/hr</u> (recommend to use Google Chrome)<br><br>";
			String footer = "\u0e40\u0e19?\u0e40\u0e18?\u0e40\u0e18?\u0e40\u0e18?\u0e40\u0e18\u2014\u0e40\u0e18\u0e03\u0e40\u0e18\u0e11\u0e40\u0e18?\u0e40\u0e18\u0e02\u0e40\u0e18\u0e12\u0e40\u0e18?\u0e40\u0e18\u0e03\u0e40\u0e18?\u0e40\u0e18\u0e18\u0e40\u0e18?\u0e40\u0e18?\u0e40\u0e18\u0e05<br>";
				   footer += "HR Department</br><br>";
			
			// Nothing is sent when the next person has no email or was not found; a missing
			// present person only leaves cc empty.
			if (!email.equals("")) {
				SendMail sm = new SendMail("", from, email, cc, subject, head+content+footer);
				sm.send();
			}
		}
		catch (Exception e) {
			// Errors are logged and swallowed, so a mail failure does not undo the update.
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Marks the signature row for this assessee, year and period. It writes "Complete" to the
	 * assessor column named by the previous state's tapsstate row, and today's date as DDMMYYYY to
	 * the same name plus "date". If no signature row exists, nothing is written.
	 */
	public void setSignature() {
		String field = "";
		String period = "";
		String filter = "";
		
		try {
			DbInquiry inq_state = new InitialInquiry(userPro).getDbInquiry();
			filter = "apspeid in (select apspeid from tapsperiod where apsid='"+sqlLiteral(getString("apsid"))+"') and stateid='"+sqlLiteral(pRemote.getString("apsstate"))+"' ";
			inq_state.initMyTable("tapsstate", filter, "");
			inq_state.setColumn("*");
			inq_state.refresh();
			if (inq_state.next()) {
				field = inq_state.getString("apsassessor");
				period = inq_state.getString("apspeid");
			}
			// An MBO staying at state 1 always signs the apsapprove1 column of period 01,
			// overriding the state lookup.
			if (getString("apsid").equals("MBO") && pRemote.getString("apsstate").equals("1") && getString("apsstate").equals("1")) {
				field = "apsapprove1"; // Let's Supervisor approve
				period = "01"; // Period #1
			}
			
			DbInquiry inq_sig = new InitialInquiry(userPro).getDbInquiry();
			filter = "employeeid='"+sqlLiteral(getString("apsassessy"))+"' and apsyear='"+sqlLiteral(getString("apsyear"))+"' and apsperiod='"+sqlLiteral(period)+"'  ";
			inq_sig.initMyTable("tapstran_signature", filter, "");
			inq_sig.setColumn("*");
			inq_sig.refresh();

			if ( inq_sig.next() ) {
				// The matched row is cloned before being changed and saved.
				DbRecord rec_sig = inq_sig.getCurrentDbRecord().cloneRecord(true);
				rec_sig.set(field, "Complete");
				rec_sig.set(field+"date", new CscCalendar().getDDMMYYYY());
				rec_sig.save();
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	
	
	/**
	 * Adds three computed, working string fields and passes every other name to the base class.
	 * Language comes from the __language request parameter if present, else from the user profile;
	 * only "eng" selects English text.
	 */
	@Override
	public FieldManager getField(String fieldName) {
		String Lang = ( param.containsKey("__language") ? (String) param.get("__language"): this.getUProfile().get("lang") );
		FieldManager fm = super.getField(fieldName);
		String result = "";
		CheckNull chk = CheckNull.getInstance();
		
		// maxscore is a count, not a sum: the number of answer rows with a score other than 0.00
		// for the questions linked to this apsid. It stays empty if the query fails.
		if ( fieldName.equalsIgnoreCase("maxscore") ) {
			fm = initField("String", "maxscore", 30, 0, "maxscore");
			fm.setWorking(true);
			try {
				DbInquiry inq = new InitialInquiry(this.getUProfile()).getDbInquiry("MASANSWER");
				inq.setColumn("*");
				inq.setFilter(" ASID in (select ASID from TASTRAN where APSID='" + sqlLiteral(this.getString("apsid")) + "') and ANWSCORE!='0.00' ");
				inq.refresh();
				result = inq.recCount() + "";
				if ( Lang.equalsIgnoreCase("eng") ) {
					fm.setDescription("maxscore");
				}
				else {
					fm.setDescription("\u0e40\u0e18?\u0e40\u0e18\u0e10\u0e40\u0e19?\u0e40\u0e18?\u0e40\u0e18?\u0e40\u0e18\u0e0a\u0e40\u0e18\u0e19\u0e40\u0e18?\u0e40\u0e18\u0e0a\u0e40\u0e18\u0e18\u0e40\u0e18\u201d");
				}
			} catch (Exception e) {
				MyLog.error(this, e);
			}
			fm.set(result);
		}
		else if ( fieldName.equalsIgnoreCase("periodbybu2") ) {
			// Checks approver levels from 5 down to 1. The first level that holds the logged-in
			// employee and has a BU2 condition row for that user's bu2 supplies condition_status.
			// A level match without such a row falls through to lower levels.
			String[] apsapprove_field = {"apsapprove5","apsapprove4","apsapprove3","apsapprove2","apsapprove1"};
			String apsapprove = "";
			fm = initField("String", "periodbybu2", 30, 0, "periodbybu2");
			fm.setDescription("Period By BU2");
			fm.setWorking(true);
			try {
				DbInquiry inq = new InitialInquiry(this.getUProfile()).getDbInquiry("TAPSPERIOD_CONDITION1");
				inq.setColumn("*");
				for (int i=0; i<5; i++) {
					if ( getString(apsapprove_field[i]).equals(this.userPro.get("employeeid"))) {
						apsapprove = apsapprove_field[i];
						inq.setFilter(" CONDITION_FIELD='BU2' and CONDITION_APPROVER='"+apsapprove+"' and FIELDID='"+sqlLiteral(this.userPro.get("bu2"))+"' ");
						inq.refresh();
						if ( inq.next() ) {
							result = inq.getString("condition_status");
							break;
						}
					}
				}
			} catch (Exception e) {
				MyLog.error(this, e);
			}
			fm.set(result);
		}
		else if ( fieldName.equalsIgnoreCase("flow_status") ) {
			String status = "";
			CscCalendar cal = new CscCalendar();
			fm = initField("String", "flow_status", 30, 0, "flow_status");
			fm.setWorking(true);
			// For each period of this apsid covering today (compared as YYYYMMDD strings), state
			// above 0 describes the state just finished, e.g. state 3 in English gives the state-2
			// edesc plus " success". State 0 prefixes "No " to the state-0 edesc. Several matching
			// rows are joined with no separator.
			int state = chk.chkNullStringToInt(this.getString("apsstate"));
			DbInquiry dbper = new InitialInquiry(this.getUProfile()).getDbInquiry("tapsperiod");
			DbInquiry dbstate = new InitialInquiry(this.getUProfile()).getDbInquiry("tapsstate");
			try {
				dbper.setColumn("*");
				dbstate.setColumn("*");
				dbper.setFilter(" apsid = '"+sqlLiteral(this.getString("apsid"))+"' " + "AND (periodstart <='"+cal.getYYYYMMDD()+"' AND periodend >='"+cal.getYYYYMMDD()+"') ");
				dbper.refresh();
				if ( dbper.recCount() > 0 ) {
					while ( dbper.next() ) {
						if ( state > 0 ) {
							dbstate.setFilter("apspeid='" + sqlLiteral(dbper.getString("apspeid")) + "' AND stateid='" + (state-1) + "'");
							dbstate.refresh();
							if ( dbstate.recCount() > 0 ) {
								while ( dbstate.next() ) {
									dbstate.referLangOn();
									status += dbstate.getString("edesc");
									if ( Lang.equalsIgnoreCase("eng") ) {
										status += " success";
									}
									else {
										status += "\u0e40\u0e19\u20ac\u0e40\u0e18\u0e0a\u0e40\u0e18\u0e03\u0e40\u0e19?\u0e40\u0e18?\u0e40\u0e18\u0e0a\u0e40\u0e18\u0e14\u0e40\u0e19?\u0e40\u0e18?";
									}
								}
							}
						}
						else {
							int nextstate = state;
							dbstate.setFilter("apspeid='" + sqlLiteral(dbper.getString("apspeid")) + "' AND stateid='" + nextstate + "'");
							dbstate.refresh();
							if ( dbstate.recCount() > 0 ) {
								while ( dbstate.next() ) {
									dbstate.referLangOn();
									if ( Lang.equalsIgnoreCase("eng") ) {
										status += "No ";
									}
									else {
										status += "\u0e40\u0e18\u0e02\u0e40\u0e18\u0e11\u0e40\u0e18?\u0e40\u0e19?\u0e40\u0e18\u0e01\u0e40\u0e19?\u0e40\u0e18\u0e01\u0e40\u0e18\u0e15\u0e40\u0e18?\u0e40\u0e18\u0e12\u0e40\u0e18\u0e03";
									}
									status += dbstate.getString("edesc");
								}
							}
						}
					}
				}
			}
			catch (Exception ex) {
				// Only the message is logged here; the status built so far is still set.
				MyLog.error("Generate error :" + ex.getMessage());
			}
			fm.set(status);
		}
		else {
			fm = super.getField(fieldName);
		}
		
		return fm;
	}
	
	/**
	 * Grades are copied for MBO from state 4, PAE from state 5 and PAT from state 4; other
	 * appraisal ids never copy.
	 */
	public void chkSetApsGrade() {
		boolean isUpdate = false;
		if (new CheckNull().chkNullStringToInt(getString("apsstate")) >= 4 && getString("apsid").equals("MBO")) {
			isUpdate = true;
		}
		if (new CheckNull().chkNullStringToInt(getString("apsstate")) >= 5 && getString("apsid").equals("PAE")) {
			isUpdate = true;
		}
		if (new CheckNull().chkNullStringToInt(getString("apsstate")) >= 4 && getString("apsid").equals("PAT")) {
			isUpdate = true;
		}
		if (isUpdate) {
			// Bonus goes to type B and salary to type S, each reading apsgrade<field> and
			// apsscore<field> from this record.
			SetApsGrade("bonus","B");
			SetApsGrade("salary","S");
		}
	}
	
	/**
	 * Updates or inserts the mempl_apsgrade row keyed by assessee, year and type; failures are
	 * logged, not thrown.
	 */
	public void SetApsGrade(String field, String type) {
		String filter = "";
		
		try {
			DbInquiry inq = new InitialInquiry(this.userPro).getDbInquiry();
			filter = "employeeid='"+sqlLiteral(getString("apsassessy"))+"' and year='"+sqlLiteral(getString("apsyear"))+"' and type='"+sqlLiteral(type)+"'  ";
			inq.initMyTable("mempl_apsgrade", filter, "");
			inq.setColumn("*");
			inq.refresh();

			if ( inq.next() ) {
				DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
				rec.set("grade", getString("apsgrade"+field));
				rec.set("score", getString("apsscore"+field));
				rec.save();
			}
			else {
				int line_no = 0;
				
				// Next line number follows the employee's existing grade rows
				filter = "employeeid='"+sqlLiteral(getString("apsassessy"))+"' ";
				inq.initMyTable("mempl_apsgrade", filter, "");
				inq.setColumn("*");
				inq.refresh();
				line_no = inq.recCount();
				line_no++;
				
				DbRecord rec = new InitialRecord(this.getUProfile()).getDbRecord("mempl_apsgrade");
				rec.setColumn("*");
				rec.set("employeeid", getString("apsassessy"));
				rec.set("companyid", this.getUProfile().getCompanyid());
				rec.set("line_no", line_no);
				rec.set("year", getString("apsyear"));
				rec.set("type", type);
				rec.set("grade", getString("apsgrade"+field));
				rec.set("score", getString("apsscore"+field));
				rec.save();
			}
		}
		catch (Exception e) {
			MyLog.error(this, e);
		}
	}
}
