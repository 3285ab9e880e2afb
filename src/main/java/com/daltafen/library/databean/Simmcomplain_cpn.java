/*
 * Applies welfare-claim rules to one mcomplain record. It totals the employee's earlier claims
 * whose status and approvestatus are '1', runs the welfare's formula through an Mwelfare record
 * linked back to this object, and lets the insert and update triggers pass only when those limits
 * hold. On save, preInsertTrigger and preUpdateTrigger call checkFormula, which fills a ten-slot
 * array with getFormulaArr, compares the record's cost with the per-time, total and group limits,
 * may lower cost, and leaves a text in MessageErr that getString("Message") and
 * getString("MessageAlert") return. Most totaling methods reuse the single ComplainInq inquiry,
 * resetting its filter and refreshing it on each call, so it only holds the rows of the last
 * query. setInitInquiry has to run first because most of these methods use ComplainInq and
 * WelfareInq without a null check, and setInitRecord supplies employeeRec for the age and work-age
 * helpers.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.report.ReportUDF;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.RequisitionHistory;
import com.daltafen.library.utilities.WelfareUtilities;

import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.Vector;

public class Simmcomplain_cpn extends Simmcomplain_nstda {
	/**
	 * SQL fragment appended to many mcomplain filters so that only rows with status '1' and
	 * approvestatus '1' are counted; it begins with " and ", so it is written after a complete
	 * condition.
	 */
	private String mfixstatus = " and status='1' and approvestatus='1' ";
	/**
	 * Text built by checkFormula when a claim fails its limits; checkFormula clears it on each
	 * run, and getMessage hides it while welid is empty.
	 */
	protected String MessageErr = "";
	/**
	 * Values held outside the record: set("_wid"), set("sitewelgid") and set("_empid") store them
	 * here, and the getString pseudo-fields and getField("sitewelgid") read them back.
	 */
	private String _wid = "";
	private String _sitewelgid = "";
	private String _empid = "";
	/**
	 * Amount and mode used by cpSupport: a percentage of cost when isPercent is true, otherwise a
	 * fixed amount that replaces cost.
	 */
	private double supportAmount = 0;
	private boolean isPercent = false;
	/**
	 * Shared inquiries created by setInitInquiry; ComplainInq is re-filtered by almost every
	 * totaling method, so two of these calls never keep separate result sets.
	 */
	private DbInquiry ComplainInq;
	private DbInquiry WelfareInq;
	private DbInquiry BudgetInq;
	/**
	 * Employee record passed in through setInitRecord; read for emp_type, child birth dates, start
	 * and hire dates.
	 */
	private DbRecord employeeRec;
	private DbRecord empfm;
	/**
	 * 1 after setFixFormula("TRUE"), otherwise 0; returned by getFixFormula.
	 */
	private int fixcondition = 0;
	/**
	 * Set to the formula's wellimit (array slot 6) at the start of checkFormula and
	 * checkFormulaPtt.
	 */
	protected double empused = 0;
	/**
	 * Copied from the Mwelfare record by getFormulaArr and getFormulaArrPtt; they stay -1 until
	 * one of those runs and finds the welfare.
	 */
	private int tpercent=-1;
	private double outlimit=-1;
	private RequisitionHistory requisHis;
	private MyHashMap hdata = new MyHashMap();
	/**
	 * Result of the last getSequenceNo call: sequence number, period end date and amount in that
	 * period, in that order.
	 */
	private Vector seq = new Vector();
	private String welgid = "";
	/**
	 * When true, getwelfareLimit() and getwelfareLimit(String) drop the budyear condition and
	 * total every year.
	 */
	private boolean skipYear = false;
	private MyHashMap paramWorkflow = new MyHashMap();
	private boolean isFull = true;
	/**
	 * Column name of texpend_emp set through set("exp_field") and used by getLastRequestExp.
	 */
	private String exp_Fn = "";

	public Simmcomplain_cpn() {
		setActualName("Simmcomplain");
	}

	/**
	 * Builds the three inquiries; BudgetInq is added as a child of WelfareInq so that a welfare
	 * row also carries its mbudget fields, read as getString("mbudget", "years"). A failure is
	 * only logged, so the fields can stay null and later calls then fail inside their own catch
	 * blocks.
	 */
	public void setInitInquiry() {

		try {
			ComplainInq = new InitialInquiry(getUProfile()).getDbInquiry();
			ComplainInq.initMyTable("mcomplain", "", "");
			ComplainInq.setColumn("*");

			WelfareInq = new InitialInquiry(getUProfile()).getDbInquiry();
			WelfareInq.initMyTable("mwelfare", "", "");
			WelfareInq.setColumn("welid,companyid,budid,condition,quantity,tdesc,edesc,welgid,weltid,formulaid,whouse,welcost,docgid,fixcondition,wel_score");

			BudgetInq = new InitialInquiry(getUProfile()).getDbInquiry();
			BudgetInq.initMyTable("mbudget", "", "");
			BudgetInq.setColumn("budid,years,companyid,budgid,edesc,tdesc,status,startdate,enddate");

			WelfareInq.putChild(BudgetInq);
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Stores the employee record for later reads; it does not load anything itself.
	 */
	public void setInitRecord(DbRecord emp) {

		try {
			employeeRec = emp;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Runs the parent trigger but ignores its result; whether the insert goes on depends only on
	 * pInsert.
	 */
	protected boolean preInsertTrigger() {

		super.preInsertTrigger();
		return pInsert();

	}

	/**
	 * Returns true only when checkFormula and checkBudget both pass, and only then writes the
	 * budget year into budyear; any exception makes the insert fail. checkBudget here always
	 * returns true, so the outcome rests on checkFormula.
	 */
	private boolean pInsert() {
		boolean chkFormula = false;
		try {
			if (checkFormula()&&checkBudget()) {
				set("budyear", getBudgetID());
				chkFormula = true;
			}

		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		return chkFormula;
	}

	/**
	 * Same check as pInsert for updates. In addition, a passing claim with payable "1" gets a
	 * payment row first, and a failing claim is still let through when the request parameter
	 * __approvestatus is "0", "3" or "5", in which case its message is cleared.
	 */
	private boolean pUpdate() {
		boolean chkFormula = false;

		try {
			if (checkFormula()&&checkBudget()) {
				// The payment row is written before budyear is set and before the update itself
				// runs, so a later failure of the update does not remove it.
				if (getString("payable").equals("1")) {
					savePayMent();
				}

				chkFormula = true;
				set("budyear", getBudgetID());
			}
			if (chkFormula == false) {
				// Compares the raw parameter values by string, so "0", "3" and "5" must match
				// exactly.
				if (param.containsKey("__approvestatus")) {
					if (param.get("__approvestatus").equals("0") || param.get("__approvestatus").equals("3") || param.get("__approvestatus").equals("5")) {
						MessageErr = "";
						chkFormula = true;
					}
				}
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		return chkFormula;
	}

	protected boolean preUpdateTrigger() {
		return pUpdate();
	}

	/**
	 * Always returns true, so it never blocks a save.
	 */
	public boolean checkBudget() {
		return true;
	}

	/**
	 * Writes one mwelpayment row from the current claim: payid comes from the __payid request
	 * parameter, paydate is today, expensor and companyid come from the user profile, and amount
	 * is cost or "0" when cost is null. Any error, such as a missing __payid, is only logged, and
	 * the update goes on without the row.
	 */
	private void savePayMent() {
		try {
			CscCalendar cs = new CscCalendar();
			CheckNull chk = new CheckNull();
			DbRecord db = new InitialRecord(getUProfile()).getDbRecord("mwelpayment");
			db.set("payid", param.get("__payid").toString());
			db.set("paydate", cs.getDDMMYYYY());
			db.set("complainid", getString("complainid"));
			db.set("caseid", getString("caseid"));
			db.set("welid", getString("welid"));
			db.set("expensor", getUProfile().get("employeeid").toString());
			db.set("employeeid", getString("employeeid"));
			db.set("amount", chk.chkNullString(getString("cost"), "0"));
			db.set("companyid", getUProfile().get("companyid").toString());
			db.save();

		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
	}

	/**
	 * Checks pseudo-field names before the parent lookup; the first five are matched
	 * case-insensitively, lastrequest_exp and lastrequest only exactly. Any exception falls back
	 * to the parent's value for the same name.
	 */
	public String getString(String field) {

		String retvalue = "";

		try {

			if(field.equalsIgnoreCase("Message")) {
				return getMessage();
			}
			
			// Wraps a non-empty message in a script alert; checkFormula writes its line breaks as
			// backslash-n text so the message is valid inside this JavaScript string.
			if(field.equalsIgnoreCase("MessageAlert")) {
				if(getMessage().length()>0)
					return "<script language=\"javascript\">alert('" + getMessage() + "');</script>";
				else
					return getMessage();
			}
			if(field.equalsIgnoreCase("gettimmer")) {
				return getTimerOfComplain();
			}
			if(field.equalsIgnoreCase("getwelfarePayment")) {
				return String.valueOf(getwelfarePayment());
			}
			if(field.equalsIgnoreCase("getwelfarePaymentemp")) {
				// Uses the welfare and employee ids stored through set("_wid") and set("_empid")
				// rather than the record's own fields.
				return String.valueOf(getwelfarePayment(_wid,_empid));
			}
			if(field.equalsIgnoreCase("_nextCase")) {
				return String.valueOf(getNextCase(_wid, _empid));
			}
			if(field.equals("lastrequest_exp")){
				return getLastRequestExp();
			}
			if(field.equals("lastrequest")){
				return getLastRequest();
			}
			
			retvalue = super.getString(field);

		} catch (Exception ex) {
			MyLog.error(this, ex);
			retvalue = super.getString(field);
		}

		return retvalue;
	}

	/**
	 * Returns the highest caseid among this employee's rows for the welfare in the current budget
	 * year plus one, with no status filter, so unapproved cases count too. Example: cases 1 and 3
	 * give 4; no rows give 1. If a caseid does not parse, the catch returns the highest value seen
	 * so far plus one.
	 */
	public int getNextCase(String wid, String empid) {

		int max = 0;
		int caseno = 0;
		CheckNull chk = new CheckNull();
		try {
			// Creates ComplainInq when setInitInquiry has not run, so this method also works on
			// its own.
			if(ComplainInq==null) {
				ComplainInq = new InitialInquiry(getUProfile()).getDbInquiry();
				ComplainInq.initMyTable("mcomplain", "", "");
				ComplainInq.setColumn("*");
			}
			ComplainInq.setFilter("welid='" + escapeSql(wid) + "' and employeeid='" + escapeSql(empid) + "' and budyear='" + escapeSql(getBudgetID()) + "' ");
			ComplainInq.refresh();
			while (ComplainInq.next()) {
				caseno = Integer.parseInt(chk.chkNullString(ComplainInq.getString("caseid"), "0"));
				if (caseno > max) max = caseno;
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getNextCase() :>>>>>>>> " + "wid=" + wid  +
					"  empid = " + empid);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}

		return max + 1;
	}

	/**
	 * The four pseudo-fields are stored in members and never reach the record; every other field
	 * goes to the parent. Returns false only when the parent throws.
	 */
	public boolean set(String field, String data) {
		boolean flag = true;

		try {
			if (field.equalsIgnoreCase("_wid")) {
				_wid = data;
			} else if (field.equalsIgnoreCase("sitewelgid")) {
				_sitewelgid = data;
			} else if (field.equalsIgnoreCase("_empid")) {
				_empid = data;
			} else if (field.equalsIgnoreCase("exp_field")) {
				exp_Fn = data;
			} else {
				super.set(field, data);
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			flag = false;
		}
		return flag;
	}

	/**
	 * Reading welid here goes through getString, which is harmless because "welid" is not one of
	 * its pseudo-fields.
	 */
	public String getMessage() {
		if (getString("welid").length() == 0) {
			MessageErr = "";
		}
		return MessageErr;
	}

	/**
	 * Counts approved claims for this welfare and employee in the budget year and adds one for the
	 * claim being entered. Example: two stored claims give 3. On error the count stays 0 before
	 * the increment is reached.
	 */
	public int getwelfareCount() {

		int welcount = 0;
		try {
			ComplainInq.setFilter("welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus);
			ComplainInq.refresh();
			welcount = ComplainInq.recCount();
			welcount++;

		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getwelfareCount() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}

		
		MyLog.info("====== getwelfareCoun(จำนวนครั้งที่พนักงานใช้สัวสดิการ)= [ " + welcount + " ]");
		return welcount;
	}

	/**
	 * Despite the name, returns an amount used: the cost of all approved claims for this welfare
	 * and employee, plus the current record's cost. Example: stored 500 and 300 with a current
	 * cost of 200 gives 1000. Null costs count as 0; a cost that does not parse stops the sum and
	 * the value reached so far is returned.
	 */
	public double getwelfareLimit() {

		double limit = 0;
		CheckNull chk = new CheckNull();

		try {

			if(!skipYear) {			
				ComplainInq.setFilter("welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus);
			}else {
				ComplainInq.setFilter("welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' " + mfixstatus);
			}
			ComplainInq.refresh();
			while (ComplainInq.next()) {
				limit += Double.parseDouble(chk.chkNullString(ComplainInq.getString("cost"), "0"));
			}
			// The current claim is always added, so callers subtract getDouble("cost") to get the
			// earlier total, as checkFormula does.
			limit += Double.parseDouble(chk.chkNullString(getString("cost"), "0"));
		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getwelfareLimit() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		MyLog.info("====== getwelfareLimit(จำนวนเงินที่พนักงานเคยเบิกไปแล้ว)=[ " + limit + " ]");
		return limit;
	}

	/**
	 * Same total as getwelfareLimit() with one extra SQL condition; a non-empty filter is prefixed
	 * with " and ", and an empty one adds nothing.
	 */
	public double getwelfareLimit(String filter) {

		double limit = 0;
		CheckNull chk = new CheckNull();
		if (filter!=null && filter.length() > 0) filter = " and " + filter;


		try {
			if(!skipYear) {
					ComplainInq.setFilter("welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus + " " + filter);

			}else {
					ComplainInq.setFilter("welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' " + mfixstatus + " " + filter);
			}
			ComplainInq.refresh();
			while (ComplainInq.next()) {
				limit += Double.parseDouble(chk.chkNullString(ComplainInq.getString("cost"), "0"));
			}
			limit += Double.parseDouble(chk.chkNullString(getString("cost"), "0"));
		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getwelfareLimit() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		MyLog.info("====== getwelfareLimit(จำนวนเงินที่พนักงานเคยเบิกไปแล้ว)=[ " + limit + " ]");
		return limit;
	}
	/**
	 * Sums only approved claims marked payable '1' in the budget year and, unlike getwelfareLimit,
	 * does not add the current record's cost.
	 */
	public double getwelfarePayment() {

		double limit = 0;
		CheckNull chk = new CheckNull();
		try {
			ComplainInq.setFilter("welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus + " and payable='1'");
			ComplainInq.refresh();
			while (ComplainInq.next()) {
				limit += Double.parseDouble(chk.chkNullString(ComplainInq.getString("cost"), "0"));
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getwelfareLimit() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		MyLog.info("====== getwelfareLimit(จำนวนเงินที่พนักงานเคยเบิกไปแล้ว(จ่ายไปแล้ว)=[ " + limit + " ]");
		return limit;
	}
	
	/**
	 * Same payable total for an explicit welfare and employee, as used by the getwelfarePaymentemp
	 * pseudo-field.
	 */
	public double getwelfarePayment(String wid,String empid) {

		double limit = 0;
		CheckNull chk = new CheckNull();
		try {
			ComplainInq.setFilter("welid='" + escapeSql(wid) + "' and employeeid='" + escapeSql(empid) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus + " and payable='1'");
			ComplainInq.refresh();
			while (ComplainInq.next()) {
				limit += Double.parseDouble(chk.chkNullString(ComplainInq.getString("cost"), "0"));
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getwelfarePayment() :>>>>>>>>" );
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		MyLog.info("====== getwelfareLimit(จำนวนเงินที่พนักงานเคยเบิกไปแล้ว(จ่ายไปแล้ว)=[ " + limit + " ]");
		return limit;
	}

	/**
	 * Counts distinct non-empty gainerid values among approved claims this year. The query sorts
	 * by gainerid, so equal ids are adjacent and a new id is counted only when it differs from the
	 * previous row. Example: A, A, B gives 2.
	 */
	public int getFamilyUsedCount() {
		int gainer = 0;
		String gainercode = "";
		try {
			ComplainInq.setFilter("welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' and (gainerid is not null and gainerid !='')" + mfixstatus);
			ComplainInq.setOrderBy("welid,employeeid,gainerid");
			ComplainInq.refresh();

			while (ComplainInq.next()) {
				if(!gainercode.equals(ComplainInq.getString("gainerid"))) {
					gainercode=ComplainInq.getString("gainerid");
					gainer++;
				}
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getFamilyUser() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		MyLog.info("====== getFamilyUsedCount(นับจำนวนบุคคลคนในครอบครัวที่เคยใช้สวัสดิการ)=[ " + gainer + " ]");
		return gainer;
	}
	/**
	 * Sums the cost of approved claims this year that name a gainer, then adds the current
	 * record's cost.
	 */
	public double getFamilyUsed() {
		double gainer = 0;
		CheckNull chk = new CheckNull();

		try {
			ComplainInq.setFilter("welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' and (gainerid is not null and gainerid !='')" + mfixstatus);
			ComplainInq.setOrderBy("welid,employeeid,gainerid");
			ComplainInq.refresh();

			while (ComplainInq.next()) {
				gainer += Double.parseDouble(chk.chkNullString(ComplainInq.getString("cost"), "0"));
			}
			gainer += Double.parseDouble(chk.chkNullString(getString("cost"), "0"));

		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getFamilyUser() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		MyLog.info("====== getFamilyUsed(นับจำนวนเงินที่บุคคลคนในครอบครัวใช้)=[ " + gainer + " ]");
		return gainer;
	}
	/**
	 * relationid is placed unquoted inside in (...), so it must already be a valid SQL list, such
	 * as quoted codes separated by commas. A blank value falls back to getFamilyUsed, which totals
	 * every gainer.
	 */
	public double getFamilyUsedByRelation(String relationid) {
		double gainer = 0;
		if(relationid.trim().length()>0) {
			CheckNull chk = new CheckNull();
	
			try {
				ComplainInq.setFilter("welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' and (gainerid is not null and gainerid !='') and gainerid in (select line_no from mempl_family where relationid in ("+ relationid +"))" + mfixstatus);
				ComplainInq.setOrderBy("welid,employeeid,gainerid");
				ComplainInq.refresh();
	
				while (ComplainInq.next()) {
					gainer += Double.parseDouble(chk.chkNullString(ComplainInq.getString("cost"), "0"));
				}
				gainer += Double.parseDouble(chk.chkNullString(getString("cost"), "0"));
	
			} catch (Exception ex) {
				MyLog.error(this, ex);
				MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
				MyLog.info("Error in Mcomplain.getFamilyUser() :>>>>>>>>" + ex);
				MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			}
			MyLog.info("====== getFamilyUsed(นับจำนวนเงินที่บุคคลคนในครอบครัวใช้)=[ " + gainer + " ]");
		}else {
			gainer = getFamilyUsed();
		}
		return gainer;
	}
	/**
	 * Reads the years column of the mbudget row joined to this welfare through WelfareInq's child;
	 * returns 0 when no welfare matches or the value is null.
	 */
	public int getBudget() {

		int years = 0;
		CheckNull chk = new CheckNull();
		try {
			WelfareInq.setFilter("welid='" + escapeSql(getString("welid")) + "'");
			WelfareInq.refresh();
			if (WelfareInq.next()) {
				years = Integer.parseInt(chk.chkNullString(WelfareInq.getString("mbudget", "years"), "0"));
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getBudget() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}

		return years;
	}

	/**
	 * Takes the budget year from the __budyear request parameter when present. Otherwise it
	 * derives a year from occurdate, lets any text after the first "/" in terminal replace it, and
	 * then keeps it only if it is within one of the current year plus 543. Example: current year
	 * 2024 gives 2567; "2566" differs by 1 and is kept, "2560" differs by 7 and becomes "2567".
	 */
	public String getBudgetID() {
		String years = "";

		try {

			if (param.containsKey("__budyear")) {
				years = (String) param.get("__budyear");
			} else {
				CscCalendar cs = getCscCalendar("occurdate");

				WelfareUtilities wu = new WelfareUtilities(getUProfile());
				years = wu.getYearString(cs);

				// Example: terminal "1/2566" gives "2566".
				if (getString("terminal").length() > 0 && getString("terminal").indexOf("/") > -1) {
					years = getString("terminal").substring(getString("terminal").indexOf("/") + 1, getString("terminal").length());
				}

				// A year that does not parse throws here, and the catch returns the value derived
				// so far without this range check.
				int tmpy = Integer.parseInt(getYearNow()) + 543 - Integer.parseInt(years);
				if (tmpy < -1 || tmpy > 1) {
					years = String.valueOf(Integer.parseInt(getYearNow()) + 543);
				}
			}

		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getBudgetID() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		return years;
	}

	/**
	 * Current year from a new CscCalendar, logged on each call; getBudgetID and
	 * getYearCountPeopleAll depend on it.
	 */
	public String getYearNow() {

		CscCalendar cs = new CscCalendar();

		MyLog.info("======getYearNow() [ " + cs.getYear() + " ]");

		return String.valueOf(cs.getYear());
	}

	/**
	 * True only when the employee's emp_type is "1"; a missing employee record or field ends in
	 * the catch and returns false.
	 */
	public boolean getEmpStatus() {

		boolean status = false;

		try {
			if (employeeRec.getString("emp_type").equals("1")) status = true;

		} catch (Exception ex) {
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getEmpStatus() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			return false;
		}
		return status;
	}

	/**
	 * True when getEmpStatus matches the requested value, so getEmpStatus(false) is true also when
	 * the lookup failed.
	 */
	public boolean getEmpStatus(boolean status) {
		if (getEmpStatus() == status) return true;
		else return false;
	}

	/**
	 * Total cost of the employee's approved claims across all welfares in the budget year, plus
	 * the current record's cost.
	 */
	public double getSumaryOfEmp() {
		CheckNull chk = new CheckNull();
		double sumary = 0;

		try {
			ComplainInq.setFilter("employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus);
			ComplainInq.refresh();
			while (ComplainInq.next()) {
				sumary += Double.parseDouble(chk.chkNullString(ComplainInq.getString("cost"), "0"));
			}
			sumary += Double.parseDouble(chk.chkNullString(getString("cost"), "0"));
		} catch (Exception ex) {
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getSumaryOfEmp() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		MyLog.info("====== getSumaryOfEmp(จำนวนเงินทีพนักงานใช้สวัสดิการรวมทุกสวัสดิการ)=[ " + sumary + " ]");
		return sumary;
	}

	/**
	 * Same total for another employee, yet still adds this record's cost, so the result mixes that
	 * employee's history with the current claim.
	 */
	public double getSumaryOfEmp(String empid) {
		double sumary = 0;
		CheckNull chk = new CheckNull();

		try {
			ComplainInq.setFilter("employeeid='" + escapeSql(empid) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus);
			ComplainInq.refresh();
			while (ComplainInq.next()) {
				sumary += Double.parseDouble(chk.chkNullString(ComplainInq.getString("cost"), "0"));
			}
			sumary += Double.parseDouble(chk.chkNullString(getString("cost"), "0"));
		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getSumaryOfEmp(String empid) :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		MyLog.info("====== getSumaryOfEmp(จำนวนเงินทีพนักงานใช้สวัสดิการรวมทุกสวัสดิการ)=EMPLOYEE[" + empid + "]["
		+ " " + sumary + " ]");
		return sumary;
	}
	/**
	 * Counts distinct employees with approved claims for this welfare in the budget year, relying
	 * on the sort by employeeid, then adds one for the current claimant even if that employee is
	 * already counted. Example: E1, E1, E2 gives 3.
	 */
	public int getYearCountPeople() {
		String empid = "";
		int empcount = 0;
		try {
			ComplainInq.setFilter("welid='" + escapeSql(getString("welid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus);
			ComplainInq.setOrderBy("employeeid");
			ComplainInq.refresh();
			while (ComplainInq.next()) {
				if (!empid.equals(ComplainInq.getString("employeeid"))) {
					empid = ComplainInq.getString("employeeid");
					empcount++;
				}
			}
			empcount++;
		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getYearCountPeople() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}

		MyLog.info("======= getYearCountPeople(จำนวนผู้ที่ช้สวัสดิการ/ปี) =[ " + empcount + " ]");
		return empcount;
	}
	/**
	 * Same count for a given welfare id.
	 */
	public int getYearCountPeople(String welid) {
		String empid = "";
		int empcount = 0;
		try {
			ComplainInq.setFilter("welid='" + escapeSql(welid) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus);
			ComplainInq.setOrderBy("employeeid");
			ComplainInq.refresh();
			while (ComplainInq.next()) {
				if (!empid.equals(ComplainInq.getString("employeeid"))) {
					empid = ComplainInq.getString("employeeid");
					empcount++;
				}
			}
			empcount++;
		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getYearCountPeople() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}

		MyLog.info("======= getYearCountPeople(จำนวนผู้ที่ช้สวัสดิการ/ปี) =[ " + empcount + " ]");
		return empcount;
	}

	/**
	 * Compares budget years with the calendar year from getYearNow, not with getBudgetID.
	 */
	public int getYearCountPeopleAll() {

		int empcount = 0;
		empcount = getYearCountPeopleAll(getYearNow());
		return empcount;
	}

	/**
	 * Counts employees across all welfares whose joined mbudget years equals the given text.
	 * Attaching WelfareInq, which carries BudgetInq, gives each mcomplain row its budget year; the
	 * child is cleared again after the loop. A change of employeeid between consecutive rows
	 * counts one person, so with sorting by welid first the same employee is counted once for each
	 * welfare they appear under; one is then added.
	 */
	public int getYearCountPeopleAll(String years) {
		String empid = "";
		int empcount = 0;
		try {
			ComplainInq.setFilter(mfixstatus);
			ComplainInq.setOrderBy("welid,employeeid");
			ComplainInq.putChild(WelfareInq);
			ComplainInq.refresh();
			while (ComplainInq.next()) {
				if (!empid.equals(ComplainInq.getString("employeeid")) && ComplainInq.getString("mbudget", "years").equals(years)) {
					empid = ComplainInq.getString("employeeid");
					empcount++;
				}
			}
			empcount++;
			ComplainInq.clearChild();
		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getYearCountPeople() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}

		MyLog.info("======= getYearCountPeople(จำนวนผู้ที่ช้สวัสดิการ/ปี) =YEAR[" + years + "][ " + empcount + " ]");
		return empcount;

	}

	/**
	 * Same count as getYearCountPeople; adding welid to the sort makes no difference because welid
	 * is fixed by the filter.
	 */
	public int getCountPeople() {
		String empid = "";
		int empcount = 0;
		try {
			ComplainInq.setFilter("welid='" + escapeSql(getString("welid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus);
			ComplainInq.setOrderBy("welid,employeeid");
			ComplainInq.refresh();
			while (ComplainInq.next()) {
				if (!empid.equals(ComplainInq.getString("employeeid"))) {
					empid = ComplainInq.getString("employeeid");
					empcount++;
				}
			}
			empcount++;
		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getCountPeople() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		MyLog.info("======= getCountPeople(จำนวนผู้ที่ช้สวัสดิการ) =[ " + empcount + " ]");
		return empcount;
	}

	/**
	 * Replaces cost with the company's share. Example: cost 2000 with 75 percent gives 1500; with
	 * a fixed amount, cost becomes that amount whatever it was.
	 */
	private void cpSupport() {
		double newCost = 0;
		double empcost = getDouble("cost");

		if (isPercent) {
			newCost = (empcost * supportAmount) / 100;

		} else {
			newCost = supportAmount;

		}
		MyLog.info("======= getCompanySupport() var1=[ " + supportAmount + " ] isPercent=|" + isPercent + "] newCost=[" + newCost + "]");
		set("cost", newCost);

	}

	/**
	 * Stores the support settings and applies them at once; always returns true.
	 */
	public boolean getCompanySupport(double support, boolean percent) {

		supportAmount = support;
		isPercent = percent;
		cpSupport();
		return true;
	}

	/**
	 * Takes element 0 of getArrayAge between today and childbirth1; returns 0 when the date is
	 * missing or does not parse.
	 */
	public int getAgeChild1() {
		int ages = 0;

		int[] childage = new int[3];
		try {
			CscCalendar cs1 = new CscCalendar();
			CscCalendar cs2 = null;

			cs2 = new CscCalendar(employeeRec.getString("childbirth1"));
			childage = cs1.getArrayAge(cs2);
			ages = childage[0];

		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		MyLog.info("======= getAgeChild1() ages=" + ages);
		return ages;
	}

	/**
	 * Same as getAgeChild1 for childbirth2.
	 */
	public int getAgeChild2() {
		int ages = 0;

		int[] childage = new int[3];
		try {
			CscCalendar cs1 = new CscCalendar();
			CscCalendar cs2 = null;

			cs2 = new CscCalendar(employeeRec.getString("childbirth2"));
			childage = cs1.getArrayAge(cs2);
			ages = childage[0];

		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		MyLog.info("======= getAgeChild2() ages=" + ages);
		return ages;
	}

	/**
	 * Same as getAgeChild1 for childbirth3.
	 */
	public int getAgeChild3() {
		int ages = 0;

		int[] childage = new int[3];
		try {
			CscCalendar cs1 = new CscCalendar();
			CscCalendar cs2 = null;

			cs2 = new CscCalendar(employeeRec.getString("childbirth3"));
			childage = cs1.getArrayAge(cs2);
			ages = childage[0];

		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		MyLog.info("======= getAgeChild3() ages=" + ages);
		return ages;
	}

	/**
	 * True when today is on or before cDate; false when cDate cannot be read.
	 */
	public boolean getCompareDate(String cDate) {
		boolean result = false;
		try {
			CscCalendar cs = new CscCalendar();
			CscCalendar ccDate = new CscCalendar(cDate);

			if (cs.beforeEquals(ccDate)) result = true;

		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		return result;
	}

	/**
	 * Loads the welfare by welid, links it to this claim and runs its formula, then copies the
	 * results into slots: 0 condition, 1 fixcondition, 2 welamount, 3 tdesc, 4 edesc, 5 welqty, 6
	 * wellimit, 7 constatus, 8 fixconstatus, 9 message. It also caches welgid, outlimit and
	 * tpercent. With no matching welfare all slots stay empty, and checkFormula(String[]) then
	 * throws while parsing slot 6.
	 */
	public String[] getFormulaArr() {
		String[] formular = { "", "", "", "", "", "", "", "", "","" };
		try {
			DbInquiry di = new InitialInquiry(getUProfile()).getDbInquiry();
			di.initMyTable("Mwelfare", "", "");
			di.setColumn("welid,tdesc,edesc,companyid,condition,welcost,quantity,fixcondition,welgid");
			di.setFilter("welid='" + escapeSql(getString("welid")) + "'");
			di.refresh();
			if (di.next()) {
				Mwelfare wf = (Mwelfare) di.getCurrentDbRecord();
				wf.setComplainRecord(this);
				// A welfare whose welgid is "0004" runs processFormulaGasolin instead of
				// processFormula.
				if(di.getString("welgid").equals("0004")){
					wf.processFormulaGasolin();
				}else{
					wf.processFormula();
				}
				welgid = wf.getString("welgid"); 
				formular[0] = wf.getString("condition");
				formular[1] = wf.getString("fixcondition");
				formular[2] = wf.getString("welamount");
				formular[3] = wf.getString("tdesc");
				formular[4] = wf.getString("edesc");
				formular[5] = wf.getString("welqty");
				formular[6] = wf.getString("wellimit");
				formular[7] = wf.getString("constatus");
				formular[8] = wf.getString("fixconstatus");
				// Cached here so later calls to getOutLimit and getPercent return the figures of
				// the last formula run.
				outlimit = wf.getOutLimit();
				tpercent = wf.getPercent();
				formular[9] = wf.getMessage();
			}

		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getFormular() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}

		return formular;
	}

	/**
	 * Variant of getFormulaArr that runs processFormulaPtt; slot 9 stays empty and welgid is not
	 * cached.
	 */
	public String[] getFormulaArrPtt() {
		String[] formular = { "", "", "", "", "", "", "", "", "","" };
		try {
			DbInquiry di = new InitialInquiry(getUProfile()).getDbInquiry();
			di.initMyTable("Mwelfare", "", "");
			di.setColumn("welid,tdesc,edesc,companyid,condition,welcost,quantity,fixcondition");
			di.setFilter("welid='" + escapeSql(getString("welid")) + "'");
			di.refresh();
			if (di.next()) {
				Mwelfare wf = (Mwelfare) di.getCurrentDbRecord();
				wf.setComplainRecord(this);
				wf.processFormulaPtt();
				 
				formular[0] = wf.getString("condition");
				formular[1] = wf.getString("fixcondition");
				formular[2] = wf.getString("welamount");
				formular[3] = wf.getString("tdesc");
				formular[4] = wf.getString("edesc");
				formular[5] = wf.getString("welqty");
				formular[6] = wf.getString("wellimit");
				formular[7] = wf.getString("constatus");
				formular[8] = wf.getString("fixconstatus");
				outlimit = wf.getOutLimit();
				tpercent = wf.getPercent();
			}

		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getFormular() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}

		return formular;
	}

	/**
	 * Loads the Simmemployee_wel record for this employee and company with its SIMMEMPL_FAMILYWEL
	 * rows as a child; returns null on any error.
	 */
	private DbRecord getEmployeeFormula() {
		try{
			DbInquiry empFamily = new InitialInquiry(getUProfile()).getDbInquiry();
			empFamily.initMyTable("SIMMEMPL_FAMILYWEL","","");
			empFamily.setColumn("*");
			DbRecord empFM = new InitialRecord(getUProfile()).getDbRecord("Simmemployee_wel");
			empFM.setColumn("*");
			empFM.set("employeeid",getString("employeeid"));
			empFM.set("companyid",userPro.get("companyid"));
			empFM.putChild(empFamily);
			empFM.search();
			return empFM;
		}catch (Exception e) {
			MyLog.error(this, e);
			return null;
		}
	}
	/**
	 * A savestatus request parameter of "1" skips the whole limit check and passes. Otherwise the
	 * formula array is built and checked; an exception, such as an empty array from an unknown
	 * welfare, leaves the result false.
	 */
	public boolean checkFormula() {
		MessageErr = "";
		boolean formula = false;
		if(param.get("savestatus")!=null && param.get("savestatus").toString().equalsIgnoreCase("1")){
			MyLog.info("#############################  SAVESTATUS ##########################");
			formula=true;
		}else{
			String condition[] = null;
			try {
				condition = getFormulaArr();
				formula = checkFormula(condition);
			} catch (Exception ex) {
				MyLog.error(this, ex);
			}
		}
		return formula;
	}

	/**
	 * Decides whether the claim fits its limits, using slot 2 as the total amount, slot 5 as the
	 * per-time amount, slot 6 as wellimit, slots 7 and 8 as flags and slot 9 as extra message
	 * text. A failing claim gets its cost lowered where possible and a message in MessageErr; the
	 * result is false even after cost is lowered.
	 */
	public boolean checkFormula(String[] condition) {

		boolean formula = false;
		double wellimit = Double.valueOf(condition[6]).doubleValue();
		DecimalFormat df = new DecimalFormat("#,##0.00");

		empused = wellimit;
		String tmpcondi = condition[7];
		String tmpfixcon = condition[8];
		String msg = condition[9];
		// Earlier approved total without this claim. Example: stored 700 plus current 300 gives
		// 1000 - 300 = 700.
		double used = getwelfareLimit() - getDouble("cost");
		// Group budget (budgetemp of the welfare group) and group usage (all welfares in the group
		// this year, including the current cost); only the branch where slot 7 is not TRUE reads
		// them.
		double gplimit = getBudgetGroup();
		double groupcost = getGroupLimit();
		// For welid "0003" the earlier total covers only rows with the same budmonth as this
		// record.
		if(getString("welid").equals("0003")){
			used = getwelfareLimit("budmonth='"+escapeSql(getString("budmonth"))+"'") - getDouble("cost");
		}
		
		
		// When isDup is set, the stored cost from pRemote is taken off wellimit, and used is
		// recomputed over rows of other complaints or other cases of this complaint; if that total
		// is at least the current cost, the stored cost is taken off used as well. Parse and
		// remote errors are ignored and leave the values unchanged.
		if(isDup){
			try{wellimit -= Double.parseDouble(pRemote.getString("cost"));}catch(Exception e){}
			used = getwelfareLimit(" ((complainid!='"+escapeSql(getString("complainid"))+"') or ( complainid='"+escapeSql(getString("complainid"))+"' and caseid!='"+escapeSql(getString("caseid"))+"'))") - getDouble("cost");
			if(used>=getDouble("cost")){
				try {used -= Double.parseDouble(pRemote.getString("cost"));} catch (RemoteException e) {}
			}
		}
		double remain = 0;
		// Captured before any lowering of cost, so the message shows the amount first asked for
		// while the record already holds the lowered amount.
		double request = getDouble("cost");

		if (tmpfixcon.equalsIgnoreCase("TRUE")) setFixFormula(tmpfixcon);
		// Reloads the mwelfare child so the messages below can read its tdesc.
		refreshChild("mwelfare");
		
		if (tmpcondi.equalsIgnoreCase("TRUE")) {
			// Passes when cost is within the per-time amount, wellimit within the total, and
			// wellimit covers earlier usage plus this claim. Example: per-time 3000, total 10000,
			// wellimit 6000, used 2000 and cost 2500 give 6000 - 4500 = 1500, so it passes.
			if ((getDouble("cost") <= Double.parseDouble(condition[5]) && wellimit <= Double.parseDouble(condition[2]) && wellimit-(used+getDouble("cost")) >=0)) {
				
				formula = true;
			}
			else {
				formula = false;
				
				// Example: total 10000 and used 8000 give remain 2000; that is not above per-time
				// 3000, so a cost of 2500 is lowered to 2000. With used 1000, remain 9000 exceeds
				// 3000, so a cost of 4000 becomes 3000 and remain shows 3000.
				remain = Double.parseDouble(condition[2]) - used;
				// clamp the requested cost to the per-time limit or to what is left
				if(remain>Double.parseDouble(condition[5])){
					if (getDouble("cost") > Double.parseDouble(condition[5])){
						set("cost", condition[5]);
						remain = Double.parseDouble(condition[5]);
					}
				}else{
					
					// A negative remain, from usage already over the total, lowers cost to 0
					// rather than below it.
					if(getDouble("cost")>remain){
						if(remain<0)
							remain=0;
						set("cost",remain);
					}
				}
				
				try {
					if (getUProfile().get("lang").equalsIgnoreCase("tha")) {
						
						MessageErr = getChild("mwelfare").getString("tdesc") + " " + " เบิกเกินจำนวนการเบิกต่อครั้ง หรือ เบิกเกินยอดสวัสดิการ !!!\\n";
						MessageErr += "---------------------------------------\\n";
						MessageErr += "จำนวนที่ขอเบิก =" + df.format(request) + "\\n";
						MessageErr += "จำนวนยอดสวัสดิการ =" + df.format(Double.parseDouble(condition[2])) + "\\n";
						MessageErr += "จำนวนยอดต่อครั้ง =" + df.format(Double.parseDouble(condition[5])) + "\\n";
						MessageErr += "จำนวนเบิกไปแล้ว =" + df.format(used) + "\\n";
						MessageErr += "คงเหลือ =" + df.format(remain) + "\\n";
						
						// Real line breaks in the formula's message become backslash-n text so the
						// whole message stays valid inside the alert script from
						// getString("MessageAlert").
						MessageErr += msg.replace("\n", "\\n");

					} else {

						MessageErr = getChild("mwelfare").getString("tdesc") + " "  + " Over limit per time or over limit of welfare !!!";
						MessageErr += "---------------------------------------\\n";
						MessageErr += "request =" + df.format(request) + "\\n";
						MessageErr += "Limit of welfare =" + df.format(Double.parseDouble(condition[2])) + "\\n";
						MessageErr += "Limit per time = " + df.format(Double.parseDouble(condition[5])) + "\\n";
						MessageErr += "Used =" + df.format(used) + "\\n";
						MessageErr += "Remain =" + df.format(remain) + "\\n";

						MessageErr += msg.replace("\n", "\\n");
					}
				} catch (Exception e) {
					MyLog.error(this, getUProfile(), e);
				}
			}
		} else {
		
			// When slot 7 is not TRUE, the claim passes only on the path where remain does not
			// exceed the per-time amount, cost fits in remain, and the group check holds; every
			// other path ends false with a message.
			ReportUDF rf = new ReportUDF();
			formula = false;
			
			remain = Double.parseDouble(condition[2]) - used;
			if(remain>Double.parseDouble(condition[5])){
				if (getDouble("cost") > Double.parseDouble(condition[5])){
					set("cost", condition[5]);
					remain = Double.parseDouble(condition[5]);
				}
			}else{
				if(getDouble("cost")>remain){
					if(remain<0)
						remain=0;
					set("cost",remain);
				}else{
					// Needs a positive group budget that is at least the group usage including
					// this claim. Example: budgetemp 20000 and usage 18000 pass; budgetemp 0 never
					// does.
					if(getDouble("cost")<=remain && (gplimit>=groupcost && gplimit>0)){
						formula = true;
						MyLog.info(" RESULT : [" + formula + " ]");
						return formula;						
					}
				}
			}
			MessageErr = rf.getSystemCode("WELMESSAGE", getUProfile().get("lang"), "0");
			try {
				if (getUProfile().get("lang").equalsIgnoreCase("tha")) {

					MessageErr = getChild("mwelfare").getString("tdesc") + " "  + " เบิกเกินจำนวนการเบิกต่อครั้ง หรือ เบิกเกินยอดสวัสดิการ !!!\\n";

					
					MessageErr += "---------------------------------------\\n";
					MessageErr += " จำนวนที่ขอเบิก =" + df.format(request) + "\\n";
					MessageErr += " จำนวนยอดสวัสดิการ =" + df.format(Double.parseDouble(condition[2])) + "\\n";
					MessageErr += " จำนวนยอดต่อครั้ง =" + df.format(Double.parseDouble(condition[5])) + "\\n";
					MessageErr += " จำนวนเบิกไปแล้ว =" + df.format(used) + "\\n";
					MessageErr += " คงเหลือ =" + df.format(remain) + "\\n";
					MessageErr += "-------------------------------------------\\n";
					
					groupcost -= getDouble("cost");
					double groupused = gplimit-groupcost;
					if(groupused<0)
						groupused=0;

					MessageErr += msg.replace("\n", "\\n");

				} else {

					MessageErr = getChild("mwelfare").getString("tdesc") + " " ;
					MessageErr += " Over limit per time or over limit of welfare !!!";
					
					MessageErr += "---------------------------------------\\n";
					MessageErr += "request =" + df.format(request) + "\\n";
					MessageErr += "Limit of welfare =" + df.format(Double.parseDouble(condition[2])) + "\\n";
					MessageErr += "Limit per time = " + df.format(Double.parseDouble(condition[5])) + "\\n";
					MessageErr += "used =" + df.format(used) + "\\n";
					MessageErr += "Remain =" + df.format(remain) + "\\n";
					MessageErr += "-------------------------------------------\\n";
					
					// Usage without this claim, so the figure shown is the group budget minus
					// earlier group usage, never below zero. Example: 20000 - (18000 - 1000) =
					// 3000.
					groupcost -= getDouble("cost");
					double groupused = gplimit-groupcost;
					if(groupused<0)
						groupused=0;
					MessageErr += "Remain in group =" + df.format(groupused) + "\\n";

					MessageErr += msg.replace("\n", "\\n");

				}
			} catch (Exception e) {
				MyLog.error(this, getUProfile(), e);
			}
		}
		MyLog.info(" RESULT : [" + formula + " ]");
		return formula;
	}

	/**
	 * Simpler check for the Ptt formula: with slot 7 TRUE it compares only cost with slot 5 and
	 * wellimit with slot 2, without usage totals or lowering cost; otherwise it always fails with
	 * the WELMESSAGE system text.
	 */
	public boolean checkFormulaPtt(String[] condition) {

		boolean formula = false;
		double wellimit = Double.valueOf(condition[6]).doubleValue();

		empused = wellimit;
		String tmpcondi = condition[7];
		String tmpfixcon = condition[8];

		if (tmpfixcon.equalsIgnoreCase("TRUE")) setFixFormula(tmpfixcon);
		if (tmpcondi.equalsIgnoreCase("TRUE")) {
			if (getDouble("cost") <= Double.parseDouble(condition[5]) && wellimit <= Double.parseDouble(condition[2])) {
				formula = true;
			}
			else {
				formula = false;
				if (getUProfile().get("lang").equalsIgnoreCase("tha")) {

					MessageErr = "!!! เบิกเกินจำนวนการเบิกต่อครั้ง หรือ เบิกเกินยอดสวัสดิการ !!!\\n";
					MessageErr += "จำนวนที่ขอเบิก =" + getString("cost") + "\\n";
					MessageErr += "จำนวนยอดสวัสดิการ =" + condition[2] + "\\n";
					MessageErr += "จำนวนยอดต่อครั้ง =" + condition[5] + "\\n";

				} else {

					MessageErr = "!!! Over limit per time or over limit of welfare !!!";
					MessageErr += "request =" + getString("cost") + "\\n";
					MessageErr += "Limit of welfare =" + condition[2] + "\\n";
					MessageErr += "Limit per time = " + condition[5] + "\\n";

				}
			}
		} else {

			ReportUDF rf = new ReportUDF();

			formula = false;

			MessageErr = rf.getSystemCode("WELMESSAGE", getUProfile().get("lang"), "0");
		}

		MyLog.info(" RESULT : [" + formula + " ]");
		return formula;
	}

	/**
	 * Only "TRUE", in any case, gives 1; any other value gives 0.
	 */
	public void setFixFormula(String flag) {
		if (flag.equalsIgnoreCase("TRUE")) fixcondition = 1;
		else fixcondition = 0;
	}

	public int getFixFormula() {
		return fixcondition;
	}

	/**
	 * Returns an image tag for the list view when today is before the claim's enddate and element
	 * 2 of getArrayAge from enddate to today is at most the welfare's welalert, which counts as
	 * 9999 when null. Any error returns an empty string.
	 */
	private String getTimerOfComplain() {

		int[] agesarr = new int[3];
		int ages = 0;
		int welalert = 0;

		String timmer = "";
		CheckNull chk = new CheckNull();
		try {
			CscCalendar cs1 = new CscCalendar();
			CscCalendar cs2 = getCscCalendar("enddate");

			agesarr = cs2.getArrayAge(cs1);
			ages = agesarr[2];

			welalert = Integer.parseInt(chk.chkNullString(getChild("mwelfare").getString("welalert"), "9999"));

			if (!cs1.afterEqualsDate(cs2) && ages <= welalert) timmer = "<IMG SRC=\"../IMAGES/LATEBOX.gif\">";
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		return timmer;
	}

	/**
	 * Always returns true whatever the arguments.
	 */
	public boolean getWelfareNouse(String welid, String years) {
		return true;
	}

	/**
	 * Always returns true.
	 */
	public boolean getUserRank() {
		return true;
	}

	/**
	 * With flag false it passes without a query. Otherwise it fails only when cost is greater than
	 * the welfare's welqty, both counting as 0 when null; an error passes.
	 */
	public boolean isLimit(boolean flag) {
		CheckNull chk = new CheckNull();
		double qty = 0.0;
		double qty2 = 0.0;
		try {
			if (!flag) return true;

			WelfareInq.setFilter("welid='" + escapeSql(getString("welid")) + "'");
			WelfareInq.refresh();
			if (WelfareInq.next()) {
				qty = Double.parseDouble(chk.chkNullString(WelfareInq.getString("welqty"), "0"));
			}

			qty2 = Double.parseDouble(chk.chkNullString(getString("cost"), "0"));

			MyLog.info("====== isLimit()======");
			MyLog.info(" Quantity[" + qty + " ]");
			MyLog.info("  Cost       [" + qty2 + " ]");
			MyLog.info("============");
			if (qty2 > qty) {

				return false;
			} else {

				return true;
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			return true;
		}

	}

	/**
	 * Reads the start-date field name from the global setting EM1001 and falls back to "startdate"
	 * when that lookup throws, then measures up to today.
	 */
	public double getWorkAges() {

		double ages = 0;
		String fdName = "startdate";

		try {
			fdName = StaticConfig.getConfigGlobal("EM1001");
		} catch (Exception ex) {
			MyLog.error(this, ex);
			fdName = "startdate";
		}

		try {
			ages = getWorkAges(fdName);
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}

		return ages;
	}

	public double getWorkAges(String fieldName) {

		double ages = 0;
		String fdName = fieldName;
		try {

			ages = getWorkAges(fdName, false);

		} catch (Exception ex) {
			MyLog.error(this, ex);
		}

		return ages;
	}

	/**
	 * Measures from the employee's date field to the claim's OCCURDATE when current is true, or to
	 * today otherwise, as element 0 plus element 1 divided by 12 of getCountDMY. Example: 5 and 6
	 * give 5.5.
	 */
	public double getWorkAges(String fieldName, boolean current) {
		double ages = 0;
		CscCalendar cs = null;
		CscCalendar es = null;
		String fdName = fieldName;

		try {
			
			MyLog.info("\t\t#### getWorkAges("+fieldName+","+current+")####");
			if (current)
				es = getCscCalendar("OCCURDATE");
			else
				es = new CscCalendar();

			cs = employeeRec.getCscCalendar(fdName);
			MyLog.info("\t\t#### "+fdName+" : "+cs.getDDMMYYYY()+" enddate : "+es.getDDMMYYYY());
			ages = getCountYear(cs, es);
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}

		return ages;

	}

	/**
	 * Same calculation with today as the end date.
	 */
	private double getCountYear(CscCalendar startdate) {
		double year = 0.00;
		CscCalendar enddate = new CscCalendar();
		try {

			int[] dates = startdate.getCountDMY(enddate);

			year = dates[0] + dates[1] / 12.0;
		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return year;
	}

	private double getCountYear(CscCalendar startdate, CscCalendar enddate) {

		double year = 0.00;
		try {

			int[] dates = startdate.getCountDMY(enddate);

			year = dates[0] + dates[1] / 12.0;
		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return year;
	}

	/**
	 * Always returns true.
	 */
	public boolean fixCost() {
		return true;
	}

	public void postInqNext() {
		super.postInqNext();
	}

	/**
	 * Totals approved claims for explicit ids and budget year, still adding this record's cost.
	 * When it creates ComplainInq itself it loads a narrower column list; an existing ComplainInq
	 * keeps its own.
	 */
	public double getwelfareLimit(String employeeid, String welid, String budid) {

		double limit = 0;
		CheckNull chk = new CheckNull();

		try {
			
			
			if(ComplainInq==null) {
				ComplainInq = new InitialInquiry(getUProfile()).getDbInquiry();
				ComplainInq.initMyTable("mcomplain", "", "");
				ComplainInq.setColumn("welid,employeeid,complainid,caseid,cost,status,companyid,budyear");
			}

			ComplainInq.setFilter("welid='" + escapeSql(welid) + "' and employeeid='" + escapeSql(employeeid) + "' and budyear='" + escapeSql(budid) + "' " + mfixstatus);
			ComplainInq.refresh();
			while (ComplainInq.next()) {
				limit += Double.parseDouble(chk.chkNullString(ComplainInq.getString("cost"), "0"));
			}
			limit += Double.parseDouble(chk.chkNullString(getString("cost"), "0"));
		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getwelfareLimit() :>>>>>>>>");
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		MyLog.info("====== getwelfareLimit(" + employeeid + "," + welid + "," + budid + ")= Limit [" + limit + "]");
		return limit;
	}

	/**
	 * Delegates with the record's employeeid; returns an empty string on error.
	 */
	public String getFieldTranfer() {

		String fName = "";

		try {

			fName = getFieldTranfer(getString("employeeid"));

		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.error("\t\t ########### "+ex.getMessage());
		}
		return fName;
	}

	/**
	 * Compares startdate and firsthiredate of employeeRec as yyyyMMdd text: equal dates give
	 * "startdate", different ones "firsthiredate", and a missing date gives an empty string.
	 */
	public String getFieldTranfer(String employeeid) {

		String fName = "";

		try {
			
			String startdate = "";
			String approve_date = "";

				startdate = employeeRec.getCscCalendar("startdate").getYYYYMMDD();
				approve_date = employeeRec.getCscCalendar("firsthiredate").getYYYYMMDD();

				if (startdate.equals(approve_date)) {
					fName = "startdate";
				} else {
					fName = "firsthiredate";
				}

		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.error("\t\t ########### "+ex.getMessage());
		}
		return fName;
	}

	protected void saveRecord() {
		super.saveRecord();
	}

	protected void updateRecord() {
		super.updateRecord();
	}

	/**
	 * Supplies computed values for sitewelgid, welgid, requisgid, jobgradeid and disgid by lookups
	 * on related tables; any other name returns the parent's field unchanged.
	 */
	public FieldManager getField(String fieldName) {
		FieldManager fm = super.getField(fieldName);
		if (fieldName.equalsIgnoreCase("sitewelgid")) {
			fm = initField("String", "sitewelgid", 80, 0, "sitewelgid");
			// A value stored through set("sitewelgid") wins, and the MSITEWEL lookup runs only
			// when it is empty and sitewelid is set.
			String siteg = _sitewelgid;
			if (getString("sitewelid").length() > 0 && _sitewelgid.length() == 0) {
				DbRecord dbr = new InitialRecord(getUProfile()).getDbRecord("MSITEWEL");
				try {
					dbr.setColumn("sitewelid,sitewelgid,companyid");
					dbr.set("sitewelid", getString("sitewelid"));
					dbr.set("companyid", getString("companyid"));
					int search = dbr.search();
					MyLog.info("Search sitewelgid = "+search);
					siteg = dbr.getString("sitewelgid");
					
				} catch (RemoteException e) {
					siteg = "";
				}
				
			}
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.set(siteg);
		}else if (fieldName.equalsIgnoreCase("welgid")) {
			// Takes welgid from the loaded MWELFARE child when that row has the column, else
			// searches MWELFARE by welid and companyid; an empty welid gives an empty value.
			fm = initField("String", "welgid", 80, 0, "welgid");
			String siteg = "";
			if (getString("welid").length() > 0 ) {
				if(getChild("MWELFARE")!=null){
					try{
						DbInquiry dbi = (DbInquiry)getChild("MWELFARE");
						// Checks the child's field list first because the child may have been
						// loaded without welgid.
						if(dbi.getCurrentDbRecord().getArrayFieldList().contains("welgid")){
							siteg = dbi.getString("welgid");
						}
						
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
				}
				
				if(siteg.length()==0){
					DbRecord dbr = new InitialRecord(getUProfile()).getDbRecord("MWELFARE");
					try {
						dbr.setColumn("welid,welgid,companyid");
						dbr.set("welid", getString("welid"));
						dbr.set("companyid", getString("companyid"));
						dbr.search();
						siteg = dbr.getString("welgid");
						
					} catch (RemoteException e) {
						siteg = "";
					}
				}
				
			}
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.set(siteg);
		}else if (fieldName.equalsIgnoreCase("requisgid")) {
			// Reads requisgid of the mrequisitiontype row for this record's requisid; errors give
			// an empty value and the connection is closed in finally.
			fm = initField("String", "requisgid", 80, 0, "requisgid");
			String requisgid = "";
			DataSet ds = new DataSet();
			ds.setSql("select * from mrequisitiontype where requisid='" + escapeSql(getString("requisid")) + "'");
			ds.setDbName(getUProfile().getDbName());
			ds.setTableName("mrequisitiontype");
			try {
				ds.setFetchAll(false);
				ds.initConnection(getUProfile());
				if(ds.next()){
					requisgid = ds.getString("requisgid");
				}
				
			} catch (Exception e) {
				requisgid = "";
			}finally{
				if(ds!=null){
				ds.closeConnection();
				}
			}
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.set(requisgid);
		}else if (fieldName.equalsIgnoreCase("jobgradeid")) {
			// Finds the job grade through the job of the employee in memployee; only the first row
			// is used.
			fm = initField("String", "jobgradeid", 80, 0, "jobgradeid");
			String requisgid = "";
			DataSet ds = new DataSet();
			ds.setSql("select jobgradeid from mjobcode where jobcodeid in (select job from memployee where employeeid='" + escapeSql(getString("employeeid")) + "' )");
			ds.setDbName(getUProfile().getDbName());
			ds.setTableName("mjobcode");
			try {
				ds.setFetchAll(false);
				ds.initConnection(getUProfile());
				if(ds.next()){
					requisgid = ds.getString("jobgradeid");
				}
				
			} catch (Exception e) {
				requisgid = "";
			}finally{
				if(ds!=null){
				ds.closeConnection();
				}
			}
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.set(requisgid);
		}else if (fieldName.equalsIgnoreCase("disgid")) {
			// Reads disgid from MDISEASE1 for this record's disid; an empty disid or an error
			// gives an empty value.
			fm = initField("String", "disgid", 80, 0, "disgid");
			String disgid = "";
			if(getString("disid").length()>0){
				try {
					DbInquiry dbi;
					dbi = new InitialInquiry(getUProfile()).getDbInquiry();
					dbi.initMyTable("MDISEASE1", "", "");
					dbi.setColumn("*");
					dbi.setFilter("disid='"+escapeSql(getString("disid"))+"'");
					dbi.refresh();
					if(dbi.next()){
						disgid=dbi.getString("disgid");
					}
				} catch (Exception ex){
					disgid="";
				}
			}
			fm.set(disgid);
		}
		return fm;
	}

	/**
	 * Counts approved claims this year for the same welfare, employee, terminal and gainerid; the
	 * current claim is not included.
	 */
	public int getTermCount() {
		int gainer = 0;
		CheckNull chk = new CheckNull();
		try {
			ComplainInq.setFilter("welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus
					+" and terminal='"+escapeSql(getString("terminal"))+"' and gainerid='"+escapeSql(getString("gainerid"))+"'");
			ComplainInq.setOrderBy("welid,employeeid,gainerid");
			ComplainInq.refresh();

			while (ComplainInq.next()) {
				gainer += 1;
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getTermCount() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		MyLog.info("====== getTermCount(นับจำนวนครั้งที่บุคคลคนในครอบครัวใช้ในเรื่องเกี่ยวกับการศึกษา)=[ " + gainer + " ]");
		return gainer;
	}
	public double getEmpused(){
		return empused;
	}
	/**
	 * Site ids in the current record's sitewelgid group.
	 */
	private Vector getSitewel(){
		return getSitewel("sitewelgid='"+escapeSql(getString("sitewelgid"))+"'");
	}
	/**
	 * The filter is passed to initMyTable unchanged; on error it returns whatever ids were
	 * collected so far.
	 */
	private Vector getSitewel(String filter){
		Vector sitewel = new Vector();
		DbInquiry dbi = new InitialInquiry(getUProfile()).getDbInquiry();
		try{
			dbi.initMyTable("msitewel", filter, "");
			dbi.setColumn("sitewelid,sitewelgid,companyid");
			dbi.refresh();
			while(dbi.next()){
				sitewel.add(dbi.getString("sitewelid"));
			}
			return sitewel;
		}catch(Exception ex){
			return sitewel;
		}
		
	}
	/**
	 * Each name in vvalue adds an equality on the record's own value for that field, except
	 * sitewelgid, which instead keeps only rows whose sitewelid belongs to the record's site
	 * group. Example: requisid and sitewelgid filter by requisid and then by group membership. The
	 * current cost is added; an empty vector returns 0 without a query.
	 */
	public double getwelfareLimit(Vector vvalue) {

		double limit = 0;
		if(vvalue.size()>0){
			
			String filter = "";
			String fieldname = "";
			Vector tmp=null;
			for(int v=0;v<vvalue.size();v++){
				fieldname = (String)vvalue.get(v);
				if(fieldname.equalsIgnoreCase("sitewelgid"))tmp=getSitewel();
				else filter += fieldname+"='"+escapeSql(getString(fieldname))+"' and ";
			}
			
			CheckNull chk = new CheckNull();
			
			if(filter.length()>0){
				// Drops the trailing " and ", which is five characters.
				filter = filter.substring(0,filter.length()-5);
				filter = "welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " +" and "+filter+ mfixstatus;
			}else{
				filter = "welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus;
			}
			try {
				ComplainInq.setFilter(filter);
				ComplainInq.refresh();
				while (ComplainInq.next()) {
					if(tmp!=null){
						if(tmp.contains(ComplainInq.getString("sitewelid"))){
							limit += Double.parseDouble(chk.chkNullString(ComplainInq.getString("cost"), "0"));
						}
					}else{
						limit += Double.parseDouble(chk.chkNullString(ComplainInq.getString("cost"), "0"));
					}
					
				}
				limit += Double.parseDouble(chk.chkNullString(getString("cost"), "0"));
			} catch (Exception ex) {
				MyLog.error(this, ex);
				MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
				MyLog.info("Error in Mcomplain.getwelfareLimit(Vector ) :>>>>>>>>" + ex);
				MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			}
			MyLog.info("====== getwelfareLimit(จำนวนเงินที่พนักงานเคยเบิกไปแล้ว)=[ " + limit + " ]");
			
		}
		return limit;
	}
	/**
	 * key and vvalue are parallel: vvalue must have at least as many entries as key. A value
	 * containing commas becomes an in list; sitewelgid and requisgid become subqueries on msitewel
	 * and on the req_group of mrequisitiontype; an empty value for another field uses the record's
	 * own value. The current cost is added, and an empty vvalue returns 0.
	 */
	public double getwelfareLimit(Vector key,Vector vvalue) {

		double limit = 0;
		if(vvalue.size()>0){
			
			String filter = "";
			String fieldname = "";
			String fvalue="";
			String[] valarr = null;
			for(int v=0;v<key.size();v++){
				fieldname = (String)key.get(v);
				fvalue = escapeSql((String)vvalue.get(v));
				if(fieldname.equalsIgnoreCase("sitewelgid")){
					if(fvalue.indexOf(",")>-1){
						valarr = fvalue.split(",");
						fvalue="";
						for(int vc=0;vc<valarr.length;vc++){
							fvalue += "'"+valarr[vc]+"'";
							if(vc!=valarr.length){
								fvalue+=",";
							}
						}
						// The loop puts a comma after every item, so the last character is cut
						// here. Example: "A,B" gives 'A','B'.
						if(fvalue.length()>0)
							fvalue = fvalue.substring(0,fvalue.length()-1);
						filter += " sitewelid in(select sitewelid from msitewel where sitewelgid in ("+fvalue+")) and ";
					}else{
						filter += "  sitewelid in(select sitewelid from msitewel where sitewelgid ='"+fvalue+"') and ";
					}
					
				}else if(fieldname.equalsIgnoreCase("requisgid")){
					if(fvalue.indexOf(",")>-1){
						valarr = fvalue.split(",");
						fvalue="";
						for(int vc=0;vc<valarr.length;vc++){
							fvalue += "'"+valarr[vc]+"'";
							if(vc!=valarr.length){
								fvalue+=",";
							}
						}
						if(fvalue.length()>0)
							fvalue = fvalue.substring(0,fvalue.length()-1);
						filter += " requisid in(select requisid from mrequisitiontype where req_group in ("+fvalue+")) and ";
					}else{
						filter += "  requisid in(select requisid from mrequisitiontype where req_group ='"+fvalue+"') and ";
					}
				}else{
				
					if(fvalue.length()==0){
						filter += fieldname+"='"+escapeSql(getString(fieldname))+"' and ";
					}else{
						if(fvalue.indexOf(",")>-1){
							valarr = fvalue.split(",");
							fvalue="";
							filter += fieldname +" in ";
							for(int vc=0;vc<valarr.length;vc++){
								fvalue += "'"+valarr[vc]+"'";
								if(vc!=valarr.length){
									fvalue+=",";
								}
							}
							if(fvalue.length()>0)
								fvalue = fvalue.substring(0,fvalue.length()-1);
							filter += "("+fvalue+") and ";
						}else{
							filter += fieldname+"='"+fvalue+"' and ";
						}
					}
				}
			}
			
			CheckNull chk = new CheckNull();
			
			if(filter.length()>0){
				filter = filter.substring(0,filter.length()-5);
				filter = "welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " +" and "+filter+ mfixstatus;
			}else{
				filter = "welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus;
			}
			try {
				ComplainInq.setFilter(filter);
				ComplainInq.refresh();
				while (ComplainInq.next()) {
						limit += Double.parseDouble(chk.chkNullString(ComplainInq.getString("cost"), "0"));
					
				}
				limit += Double.parseDouble(chk.chkNullString(getString("cost"), "0"));
			} catch (Exception ex) {
				MyLog.error(this, ex);
				MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
				MyLog.info("Error in Mcomplain.getwelfareLimit(Vector ) :>>>>>>>>" + ex);
				MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			}
			MyLog.info("====== getwelfareLimit(จำนวนเงินที่พนักงานเคยเบิกไปแล้ว)=[ " + limit + " ]");
			
		}
		return limit;
	}
	
	public void setRequisitionHistory(RequisitionHistory reHis){
		requisHis = reHis;
	}
	
	/**
	 * Creates the history on first use, so this never returns null.
	 */
	public RequisitionHistory getRequisitionHistory(){
		if(requisHis==null){
			requisHis = new RequisitionHistory(getUProfile());
		}
		return requisHis;
	}

	public int getPercent() {
		return tpercent;
	}
	public double getOutLimit() {
		return outlimit;
	}
	/**
	 * Same as getwelfareLimit() but sums reqcost instead of cost, including the current record's
	 * reqcost.
	 */
	public double getReqCost() {
		double limit = 0;
		CheckNull chk = new CheckNull();

		try {
			ComplainInq.setFilter("welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus);

			ComplainInq.refresh();
			while (ComplainInq.next()) {
				limit += Double.parseDouble(chk.chkNullString(ComplainInq.getString("reqcost"), "0"));
			}
			limit += Double.parseDouble(chk.chkNullString(getString("reqcost"), "0"));
		} catch (Exception ex) {
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.getwelfareLimit() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		MyLog.info("====== getwelfareLimit(จำนวนเงินที่พนักงานเคยขอเบิกไปแล้ว)=[ " + limit + " ]");
		return limit;
	}
	/**
	 * reqcost version of getwelfareLimit(Vector); rows are kept when no site group was named or
	 * their sitewelid belongs to the record's group.
	 */
	public double getReqCost(Vector vvalue) {

		double limit = 0;
		if(vvalue.size()>0){
			
			String filter = "";
			String fieldname = "";
			Vector tmp=null;
			for(int v=0;v<vvalue.size();v++){
				fieldname = (String)vvalue.get(v);
				if(fieldname.equalsIgnoreCase("sitewelgid"))tmp=getSitewel();
				else filter += fieldname+"='"+escapeSql(getString(fieldname))+"' and ";
			}
			
			CheckNull chk = new CheckNull();
			
			if(filter.length()>0){
				filter = filter.substring(0,filter.length()-5);
				filter = "welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " +" and "+filter+ mfixstatus;
			}else{
				filter = "welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus;
			}
			try {
				ComplainInq.setFilter(filter);
				ComplainInq.refresh();
				while (ComplainInq.next()) {
					if(tmp==null || tmp.contains(ComplainInq.getString("sitewelid"))){
						limit += Double.parseDouble(chk.chkNullString(ComplainInq.getString("reqcost"), "0"));
					}
					
				}
				limit += Double.parseDouble(chk.chkNullString(getString("reqcost"), "0"));
			} catch (Exception ex) {
				MyLog.error(this, ex);
				MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
				MyLog.info("Error in Mcomplain.getwelfareLimit(Vector ) :>>>>>>>>" + ex);
				MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			}
			MyLog.info("====== getwelfareLimit(จำนวนเงินที่พนักงานเคยขอเบิกไปแล้ว)=[ " + limit + " ]");
			
		}
		return limit;
	}
	/**
	 * reqcost version of getwelfareLimit(Vector, Vector) with a guard on key instead of vvalue;
	 * sitewelgid values are resolved to site ids through getSitewel and matched after the query
	 * instead of inside it.
	 */
	public double getReqCost(Vector key,Vector vvalue) {

		double limit = 0;
		if(key.size()>0){
			
			String filter = "";
			String fieldname = "";
			String fvalue="";
			String[] valarr = null;
			Vector tmp=null;
			for(int v=0;v<key.size();v++){
				fieldname = (String)key.get(v);
				fvalue = escapeSql((String)vvalue.get(v));
				if(fieldname.equalsIgnoreCase("sitewelgid")){
					if(fvalue.indexOf(",")>-1){
						valarr = fvalue.split(",");
						fvalue="";
						for(int vc=0;vc<valarr.length;vc++){
							fvalue += "'"+valarr[vc]+"'";
							if(vc!=valarr.length){
								fvalue+=",";
							}
						}
						if(fvalue.length()>0)
							fvalue = fvalue.substring(0,fvalue.length()-1);
						tmp = getSitewel(" sitewelgid in ("+fvalue+")");
					}else{
						tmp = getSitewel(" sitewelgid ='"+fvalue+"'");
					}
				}else{
					if(fvalue.length()==0){
						filter += fieldname+"='"+escapeSql(getString(fieldname))+"' and ";
					}else{
						if(fvalue.indexOf(",")>-1){
							valarr = fvalue.split(",");
							fvalue="";
							filter += fieldname +" in ";
							for(int vc=0;vc<valarr.length;vc++){
								fvalue += "'"+valarr[vc]+"'";
								if(vc!=valarr.length){
									fvalue+=",";
								}
							}
							if(fvalue.length()>0)
								fvalue = fvalue.substring(0,fvalue.length()-1);
							filter += "("+fvalue+") and ";
						}else{
							filter += fieldname+"='"+fvalue+"' and ";
						}
					}
				}
			}
			
			CheckNull chk = new CheckNull();
			
			if(filter.length()>0){
				filter = filter.substring(0,filter.length()-5);
				filter = "welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " +" and "+filter+ mfixstatus;
			}else{
				filter = "welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus;
			}
			try {
				ComplainInq.setFilter(filter);
				ComplainInq.refresh();
				while (ComplainInq.next()) {
					if(tmp==null || tmp.contains(ComplainInq.getString("sitewelid"))){
						limit += Double.parseDouble(chk.chkNullString(ComplainInq.getString("reqcost"), "0"));
					}
					
				}
				limit += Double.parseDouble(chk.chkNullString(getString("reqcost"), "0"));
			} catch (Exception ex) {
				MyLog.error(this, ex);
				MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
				MyLog.info("Error in Mcomplain.getwelfareLimit(Vector ) :>>>>>>>>" + ex);
				MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			}
			MyLog.info("====== getwelfareLimit(จำนวนเงินที่พนักงานเคยขอเบิกไปแล้ว)=[ " + limit + " ]");
			
		}
		return limit;
	}
	
	public MyHashMap getHdata(){
		return hdata;
	}
	/**
	 * Returns an empty string for a key not in hdata.
	 */
	public String getHdata(String fieldname){
		if(hdata.containsKey(fieldname))
			return (String)hdata.get(fieldname);
		else 
			return "";
	}
	public void setHdata(MyHashMap hdata){
		this.hdata = hdata;
	}
	
	/**
	 * exp_Fn is written into the SQL as a column name, so only letters, digits and underscores are
	 * accepted; anything else returns "0". Otherwise returns the text form of the newest startdate
	 * in texpend_emp where that column is above zero, or "0" when no row exists or on error.
	 */
	private String getLastRequestExp(){
		String longtime="0";
		
		try{
			if(!exp_Fn.matches("[A-Za-z0-9_]+")) return longtime;
			DataSet ds = new DataSet("select * from texpend_emp where employeeid='"+escapeSql(getString("employeeid"))+"' "
					+ "and "+exp_Fn+" >0 order by startdate desc",getUProfile().getDbName(),"texpend_emp");
			try{
				ds.setFetchAll(false);
				ds.initConnection(getUProfile());
				if(ds.next()){
					longtime = String.valueOf(new CscCalendar(ds.getString("startdate")));
				}
			}finally{
				ds.closeConnection();
			}
		
		}catch(Exception ex){
			return longtime;
		}
		return longtime;
	}
	
	/**
	 * Returns the text form of the newest occurdate from texpend_emp for this welfare, employee
	 * and budget year, or "0" when no row matches or any step fails.
	 */
	private String getLastRequest(){
		String longtime="0";
				try{
					DataSet ds = new DataSet("select * from texpend_emp where welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " +" and "+filter+ mfixstatus+" order by occurdate desc",getUProfile().getDbName(),"texpend_emp");
					
					ds.setFetchAll(false);
					ds.initConnection(getUProfile());
					if(ds.next()){
						longtime = String.valueOf(new CscCalendar(ds.getString("occurdate")));
					}
					ds.closeConnection();
				
				}catch(Exception ex){
					return longtime;
				}
				return longtime;
	}
	
	
	
	
	/**
	 * Sums the cost of the employee's approved claims this year over every welfare in the record's
	 * welfare group, then adds the current cost. When getWelfareList returns an empty string the
	 * query has an empty in list; if the database rejects it the catch leaves 0 without the
	 * current cost.
	 */
	public double getGroupLimit(){

		double limit = 0;
		
		
		try{
			DataSet ds = new DataSet("select welid,employeeid,complainid,caseid,cost,status,companyid,budyear from mcomplain where welid in("+getWelfareList(getString("welgid"))+") and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus,getUProfile().getDbName(),"mcomplain");
			try{
				ds.setFetchAll(false);
				ds.initConnection(getUProfile());
				CheckNull chk = new CheckNull();
				while (ds.next()) {
					limit += Double.parseDouble(chk.chkNullString(ds.getString("cost"), "0"));
				}
			}finally{
				ds.closeConnection();
			}
			limit += getDouble("cost");
		}catch(Exception ex){
			MyLog.debug("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.debug("Error in Mcomplain.getGroupLimit() :>>>>>>>>" + ex);
			MyLog.debug("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		MyLog.debug("====== getwelfareLimit(จำนวนเงินที่พนักงานเคยเบิกไปแล้ว)=[ " + limit + " ]");
		return limit;
	}
	/**
	 * Builds a quoted, comma-separated list of the welids in a group. Example: W1 and W2 give
	 * 'W1','W2'. Errors are ignored, so the list may be partial or empty.
	 */
	public String getWelfareList(String groupid){
		String wellist = "";
		try{
			DataSet ds = new DataSet("select * from mwelfare where welgid='"+escapeSql(groupid)+"'",getUProfile().getDbName(),"mwelfare");
			try{
				ds.setFetchAll(false);
				ds.initConnection(getUProfile());
				while(ds.next()){
					wellist += "'"+escapeSql(ds.getString("welid"))+"',";
				}
			}finally{
				ds.closeConnection();
			}
		}catch(Exception e){
			
		}
		
		if(wellist.trim().length()>0)
			wellist = wellist.substring(0,wellist.length()-1);
		
		return wellist;
	}
	
	/**
	 * Returns budgetemp of the group; with several rows the last one read wins, and with none the
	 * result is 0.
	 */
	public double getBudgetGroup(){
		double wellimit = 0;
		
		CheckNull chk = new CheckNull();
		try{
			DataSet ds = new DataSet("select * from mwelfaregrp where welgid='"+escapeSql(getString("welgid"))+"'",getUProfile().getDbName(),"mwelfaregrp");
			try{
				ds.setFetchAll(false);
				ds.initConnection(getUProfile());
				while(ds.next()){
					wellimit = Double.parseDouble(chk.chkNullString(ds.getString("budgetemp"), "0"));
				}
			}finally{
				ds.closeConnection();
			}
			
		}catch(Exception e){
			return wellimit;
		}
		return wellimit;
	}
	

	/**
	 * Sums approved costs for the given welfare, employee and budget year without adding the
	 * current claim; the local filter starts empty, so the second branch always builds the query.
	 * An empty welid returns 0.
	 */
	public double getUsed(String welid) throws RemoteException {
		double limit=0;
		if(welid.length()>0){
			String filter = "";
			String fieldname = "";
			
			CheckNull chk = new CheckNull();
			
			if(filter.length()>0){
				filter = filter.substring(0,filter.length()-5);
				filter = "welid='" + escapeSql(welid) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " +" and "+filter+ mfixstatus;
			}else{
				filter = "welid='" + escapeSql(welid) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus;
			}
			try {
				ComplainInq.setFilter(filter);
				ComplainInq.refresh();
				while (ComplainInq.next()) {
						limit += Double.parseDouble(chk.chkNullString(ComplainInq.getString("cost"), "0"));
					
				}
			} catch (Exception ex) {
				MyLog.error(this, ex);
				MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
				MyLog.info("Error in Mcomplain.getUsed(String ) :>>>>>>>>" + ex);
				MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			}
			MyLog.info("====== getwelfareLimit(จำนวนเงินที่พนักงานเคยเบิกไปแล้ว)=[ " + limit + " ]");
		}
		return limit;
	}
	
	public Vector getSequenceNo(){
		return seq;
	}
	/**
	 * Splits approved claims for this welfare and employee, across all years, into windows by
	 * occurdate: a window starts at a claim and ends one day, month or year later, inclusive, and
	 * a later claim starts the next window. If requestdate falls before the last window's end, seq
	 * holds its number, end and total; otherwise requestdate itself is moved on one period and seq
	 * holds the next number, that date and 0.0. The return value is always the last window's
	 * number.
	 */
	public  int getSequenceNo(CscCalendar requestdate,int period,int periodtype){
		
		//periodtype : 0=Date,1=Month,2=Year
		int seq =1;
		this.seq = new Vector();
		double limit = 0;
		String filter = "";
		CheckNull chk = new CheckNull();
		CscCalendar last = null;
		filter = "welid='" + escapeSql(getString("welid")) + "' and employeeid='" + escapeSql(getString("employeeid")) + "' " + mfixstatus;
			try {
				// The current sort is saved and restored after the loop so callers that rely on it
				// are not affected.
				String orderby=ComplainInq.getOrderBy();
				ComplainInq.setFilter(filter);
				ComplainInq.setOrderBy("occurdate");
				ComplainInq.refresh();
				while (ComplainInq.next()) {
					if(last==null){
						last = new CscCalendar(ComplainInq.getString("occurdate"));
						if(periodtype==0)last.incDate(1);
						else if(periodtype==1)last.incMonth(1);
						else if(periodtype==2)last.incYear(1);
					}
					// Example with monthly periods: claims on day D (100), D+15 (50) and D+55 (70)
					// give a first window ending one month after D with 150, then window 2
					// starting at D+55 with 70.
					if(ComplainInq.getCurrentDbRecord().getCscCalendar("occurdate").beforeEqualsDate(last)){
						limit += Double.parseDouble(chk.chkNullString(ComplainInq.getString("cost"), "0"));
					}else{
						last = new CscCalendar(ComplainInq.getString("occurdate"));
						if(periodtype==0)last.incDate(1);
						else if(periodtype==1)last.incMonth(1);
						else if(periodtype==2)last.incYear(1);
						seq++;
						limit = Double.parseDouble(chk.chkNullString(ComplainInq.getString("cost"), "0"));
					}
				}
				
				ComplainInq.setOrderBy(orderby);
			} catch (Exception ex) {
				MyLog.error(this, ex);
				MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
				MyLog.info("Error in Mcomplain.getUsed(String ) :>>>>>>>>" + ex);
				MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			}finally{
				MyLog.info("====== getSequenceNo(จำนวนเงินที่พนักงานเคยเบิกไปแล้ว)=[ " + limit + " ]");
				// With no claims the window end is the record's own occurdate, without adding a
				// period, so seq stays 1 with a total of 0.
				if(last==null)
					last = new CscCalendar(getString("occurdate"));
				
				if(requestdate.getTimeInMillis()<last.getTimeInMillis()){
					this.seq.add(seq);
					this.seq.add(last);
					this.seq.add(limit);
				}else{
					if(periodtype==0)requestdate.incDate(1);
					else if(periodtype==1)requestdate.incMonth(1);
					else if(periodtype==2)requestdate.incYear(1);
					this.seq.add(seq+1);
					this.seq.add(requestdate);
					this.seq.add(0.0);
				}
			}
			
			return seq;
	
	}
	
	/**
	 * Set before calling getwelfareLimit() or getwelfareLimit(String) to make them total every
	 * budget year.
	 */
	public void setSkipYear(boolean skip){
		skipYear=skip;
	}

	@Override
	public boolean isFull() {
		return isFull;
	}

	@Override
	public void setFull(boolean isFull) {
		this.isFull=isFull;
	}
	/**
	 * Only "0", in any case, means full; any other text sets it to false.
	 */
	@Override
	public void setFull(String isFull) {
		this.isFull=isFull.equalsIgnoreCase("0");
	}

	@Override
	public String getParamWorkflow(String fieldname) {
		if(paramWorkflow.containsKey(fieldname)){
			return (String)paramWorkflow.get(fieldname);
		}else{
			return "";
		}
	}

	@Override
	public void setParamWorkflow(MyHashMap param) {
		paramWorkflow=param;
	}

	/**
	 * Joins each key with its escaped value into equality conditions and returns the cost of the
	 * first matching mwelfare_formula row. A null key, no match or any error returns 0; vvalue
	 * must have at least as many entries as key.
	 */
	@Override
	public double getFormulaCost(Vector<String> key, Vector<String> vvalue) throws RemoteException {
		DataSet ds = new DataSet();
		try{
			StringBuffer filter = new StringBuffer("");
			if(key==null){
				return 0;
			}
			for(int i=0;i<key.size();i++){
				filter.append(key.get(i));
				filter.append("='").append(escapeSql(vvalue.get(i))).append("'");
				if(i<key.size()-1){
					filter.append(" and ");
				}
			}
			ds.setSql("select cost from mwelfare_formula where "+filter);
			ds.setTableName("mwelfare_formula");
			ds.setDbName(databaseName);
			ds.setFetchAll(false);
			ds.initConnection(this.getUProfile());
			if(ds.next()){
				return Double.parseDouble(ds.getString("cost"));
			}
			return 0;
		}catch(Exception ex){
			MyLog.error(this,getUProfile(),"Can't get formulacost");
			return 0;
		}finally{
			ds.closeConnection();
		}
	}
	/**
	 * Returns employeeid_ref of the first mempl_family row with relationid '03' for this employee
	 * and company, or an empty string.
	 */
	public String getReferSpouse(){
		String empid = "";
		try{
			DataSet ds = new DataSet("select employeeid,companyid,employeeid_ref,relationid FROM mempl_family where employeeid='"+escapeSql(getString("employeeid"))+"' and companyid='"+getUProfile().get("companyid")+"' and relationid='03'"
					,databaseName,"mempl_family");
			ds.setFetchAll(false);
			ds.initConnection(getUProfile());
			if(ds.next()){
				empid = ds.getString("employeeid_ref");
			}
			ds.closeConnection();
		}catch(Exception ex){
			MyLog.error(this,getUProfile(),ex);
		}
		return empid;
	}
	/**
	 * Sums the cost of the referred employee's approved claims for this welfare and budget year.
	 * fieldList and oper are split on commas in parallel, and each pair adds a condition on this
	 * record's own value, with "like" wrapping it in %. Example: "gainerid,terminal" with "=,like"
	 * adds gainerid ='X' and terminal like'%Y%'. Any error returns the sum reached so far.
	 */
	public double getReferFamilyUser(String fieldList,String oper) {
		double money=0;
		try{
			String spouseid = getReferSpouse();
			String[] chkField = fieldList.split(",");
			String[] chkOper = oper.split(",");
			String filter = "welid='" + escapeSql(getString("welid")) + "' "+" and employeeid='"+escapeSql(spouseid)+"'" + " and budyear='"+escapeSql(getBudgetID())+"' " + mfixstatus;
			for(int v=0;v<chkField.length;v++){
				if(chkOper[v].toLowerCase().trim().equalsIgnoreCase("like")){
					filter += " and "+chkField[v]+" "+chkOper[v]+"'%"+escapeSql(getString(chkField[v]))+"%'" ;
				}else{
					filter += " and "+chkField[v]+" "+chkOper[v]+"'"+escapeSql(getString(chkField[v]))+"'" ; 
				}
				
			}
			ComplainInq.setFilter(filter);
			ComplainInq.refresh();
			while(ComplainInq.next()){
				money+= ComplainInq.getCurrentDbRecord().getDouble("cost");
			}
			return money;
		}catch(Exception e){
			return money;
		}
	}
	
	/**
	 * Finds exactly one Mwelfare row for welid and companyid, links it to this claim, and parses
	 * checkWelCost on its welcost as the balance; anything else leaves 0.
	 */
	public double checkBalance() {
		double balance = 0.0;
		try{
			
			DbRecord di = new InitialRecord(getUProfile()).getDbRecord("Mwelfare",false);
			di.setColumn("welid,tdesc,edesc,companyid,condition,welcost,quantity,fixcondition");
			di.set("welid", getString("welid"));
			di.set("companyid",getString("companyid"));
			if(di.search()==1){
				Mwelfare wf = (Mwelfare) di;
				wf.setComplainRecord(this);
				balance = Double.parseDouble(wf.checkWelCost(wf.getString("welcost")));
			}
		}catch(Exception ex){
			MyLog.error(this, ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			MyLog.info("Error in Mcomplain.checkBalance() :>>>>>>>>" + ex);
			MyLog.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		return balance;
	}
	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal. Example: O'Neil
	 * becomes O''Neil. Null returns null; it does not cover values placed outside quotes, such as
	 * column names or in lists.
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * Runs select * on the given table with the filter inserted as written and returns the named
	 * column of the first row, or an empty string when there is no row or an error occurs.
	 */
	public String getString(String tableName,String filter, String fieldReturn) {
		String returnValue = "";
		DataSet ds = new DataSet();
		ds.setSql("select * from " + tableName + " where " + filter);
		ds.setDbName(getUProfile().getDbName());
		ds.setTableName(tableName);
		try {
			ds.setFetchAll(false);
			ds.initConnection(getUProfile());
			if (ds.next()) {
				returnValue = ds.getString(fieldReturn);
			}
		} catch (Exception e) {
			returnValue = "";
		} finally {
			if (ds != null) {
				ds.closeConnection();
			}
		}
		return returnValue;
	}
}
