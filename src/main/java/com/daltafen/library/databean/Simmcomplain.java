/*
 * Simmcomplain is a record bean for welfare claims stored in the "mcomplain" table. Before each
 * insert or update it checks the claim in two steps: a BeanShell condition read from the claim's
 * "mwelfare" row, then whether that welfare's budget is active. When both pass it can write a
 * payment row to "mwelpayment" and stamps the claim with its budget id. The condition script sees
 * this bean as "welfare" and an employee record as "emp", so it can call the public counting,
 * summing and age getters below. The pseudo fields "_wid" and "_empid" go through set and are read
 * back through getString. Most failures are only logged and the method returns a default, while
 * MessageErr holds any failure text for the page.
 */
package com.daltafen.library.databean;

import bsh.EvalError;
import bsh.Interpreter;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.databean.formular.WelfareFormular;
import com.daltafen.library.report.ReportUDF;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.keepLog;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.RequisitionHistory;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Simmcomplain extends Mcomplain implements WelfareFormular {

	/**
	 * SQL fragment appended to most tally filters so that only rows with status '1' and
	 * approvestatus '1' are counted; it begins with " and ", so it is written to follow another
	 * condition.
	 */
	private String mfixstatus = " and status='1' and approvestatus='1' ";
	/**
	 * Failure text returned by getMessage. checkFormula overwrites it on an eval error or a false
	 * result, checkBudget appends to it on failure, and pUpdate clears it when an approval-status
	 * override applies.
	 */
	protected String MessageErr = "";
	/**
	 * Welfare id set only through set("_wid", ...) and used by the "getwelfarePaymentemp" and
	 * "_nextCase" pseudo fields; it stays "" until set.
	 */
	private String _wid = "";
	/**
	 * Employee id set only through set("_empid", ...) and paired with _wid for the same two pseudo
	 * fields.
	 */
	private String _empid = "";
	/**
	 * Support figure stored by getCompanySupport and applied by cpSupport, either as a percentage
	 * or as a flat amount.
	 */
	private double supportAmount = 0;
	/**
	 * Chooses how cpSupport reads supportAmount: true means a percentage of cost, false means a
	 * fixed amount.
	 */
	private boolean isPercent = false;
	/**
	 * Complain id captured in postInsertTrigger; it is null until an insert has completed and is
	 * exposed through getString("_COMPLAINID").
	 */
	private String _COMPLAINID;

	private static final Logger Log = Logger.getLogger(Simmcomplain.class);

	public Simmcomplain() {
		setActualName("Simmcomplain");
	}

	public void setInitInquiry() {
	}

	public void setInitRecord(DbRecord emp) {
	}

	/**
	 * Runs the checks (and possibly the payment write) before the parent trigger. If they fail,
	 * the record is marked status '1' and approvestatus '6'. The returned value is always
	 * pInsert's result; the parent's result is ignored, and exceptions from the parent or from set
	 * are only logged.
	 */
	@Override
	protected boolean preInsertTrigger() {
		boolean presave = pInsert();
		try {
			super.preInsertTrigger();
			if (!presave) {
				set("status", "1");
				set("approvestatus", "6");
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}

		return presave;
	}

	/**
	 * Returns true only when checkFormula and then checkBudget both pass; checkBudget is not
	 * evaluated when checkFormula fails. The RuntimeException that savePayMent throws on failure
	 * is caught here, so a failed payment leaves the result false and budyear unset.
	 */
	private boolean pInsert() {
		boolean chkFormula = false;
		try {
			if (checkFormula() && checkBudget()) {
				// checkformula
				if (getString("payable").equals("1")) {
					savePayMent();
				}
				set("budyear", getBudgetID());
				chkFormula = true;
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		return chkFormula;
	}

	/**
	 * Same checks as pInsert. If they fail, the request parameter __approvestatus can still force
	 * success: for example, a formula failure with __approvestatus "3" returns true with
	 * MessageErr cleared. Values other than "0", "3" or "5" leave the result false.
	 */
	private boolean pUpdate() {
		boolean chkFormula = false;
		try {
			if (checkFormula() && checkBudget()) {
				// checkformula
				if (getString("payable").equals("1")) {
					savePayMent();
				}
				chkFormula = true;
				set("budyear", getBudgetID());
			}
			if (!chkFormula && param.containsKey("__approvestatus") && (param.get("__approvestatus").equals("0") || param.get("__approvestatus").equals("3") || param.get("__approvestatus").equals("5"))) {
				MessageErr = "";
				chkFormula = true;
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		return chkFormula;
	}

	/**
	 * Update checks run before the parent trigger; the parent's own outcome is ignored and any
	 * exception from it is only logged.
	 */
	@Override
	protected boolean preUpdateTrigger() {
		boolean presave = pUpdate();
		try {
			super.preUpdateTrigger();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return presave;
	}

	/**
	 * Returns true only when the Mwelfare child reports the exact string "true" for "checkActive".
	 * Any exception, including a failed cast or a missing row, yields false and appends a notice
	 * to MessageErr.
	 */
	public boolean checkBudget() {
		boolean active = false;
		String chkAct = "false";
		DbInquiry dbi = null;

		try {
			// Reuses an "mwelfare" child already attached to this bean; otherwise builds one with
			// welid, companyid and budid and attaches it so later calls find it.
			if (getChild("mwelfare") != null) {
				dbi = (DbInquiry) getChild("mwelfare");
			} else {
				dbi = new InitialInquiry(this.getUProfile()).getDbInquiry();
				dbi.initMyTable("mwelfare", "", "");
				dbi.setColumn("welid,companyid,budid");
				putChild(dbi);
			}
			// The cursor is reset and the child reloaded before next() moves onto the row whose
			// record is read.
			dbi.first();
			refreshChild("mwelfare");
			dbi.next();
			Mwelfare mw = (Mwelfare) dbi.getCurrentDbRecord();
			chkAct = mw.getString("checkActive");
			active = chkAct.equals("true");
			Log.info(" checkBudget  [" + active + "]");
			Log.info("#######################################################");
			return active;
		} catch (Exception ex) {
			MyLog.error(this, ex);
			String s = MessageErr;
			MessageErr = s + " this budget is not active";
			Log.info("Can not getChild [ MWELFARE ]");
			return active;
		}
	}

	/**
	 * Builds one "mwelpayment" row from this claim's fields and the user profile. A negative
	 * save() result is turned into an exception, and every failure is rethrown unchecked so
	 * pInsert and pUpdate treat it as a failed check.
	 */
	private void savePayMent() {
		CscCalendar cs;
		CheckNull chk;
		DbRecord db;
		try {
			cs = new CscCalendar();
			chk = new CheckNull();
			db = new InitialRecord(this.getUProfile()).getDbRecord("mwelpayment");
			// A caller-supplied __payid takes precedence; otherwise the id is the current
			// timestamp in YYYYMMDDHHMMSS form followed by the employee id.
			String payid = param.containsKey("__payid") ? param.get("__payid").toString() : cs.getYYYYMMDDHHMMSS() + getString("employeeid");

			db.set("payid", payid);
			db.set("paydate", cs.getDDMMYYYY());
			db.set("complainid", getString("complainid"));
			db.set("caseid", getString("caseid"));
			db.set("welid", getString("welid"));
			db.set("expensor", getUProfile().get("employeeid").toString());
			db.set("employeeid", getString("employeeid"));
			// A null cost is stored as "0" rather than left empty.
			db.set("amount", chk.chkNullString(getString("cost"), "0"));
			db.set("companyid", getUProfile().get("companyid").toString());
			if (db.save() < 0)
				throw new Exception("payment " + payid + " not saved");

		} catch (Exception ex) {
			MyLog.error(this, ex);
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Serves computed pseudo fields, matched case-insensitively, ahead of real columns; any other
	 * name goes to the parent. If building a pseudo field throws, the parent's value for that name
	 * is returned instead.
	 */
	@Override
	public String getString(String field) {
		try {
			if (field.equalsIgnoreCase("Message")) {
				return getMessage();
			} else if (field.equalsIgnoreCase("MessageAlert")) {
				if (getMessage().length() > 0) {
					// When there is a message, it is wrapped in a JavaScript alert script tag and
					// inserted as is; an empty message is returned unchanged.
					return "<script language=\"javascript\">alert('" + getMessage() + "');</script>";
				} else {
					return getMessage();
				}
			} else if (field.equalsIgnoreCase("gettimmer")) {
				return getTimerOfComplain();
			} else if (field.equalsIgnoreCase("getwelfarePayment")) {
				return String.valueOf(getwelfarePayment());
			} else if (field.equalsIgnoreCase("getwelfarePaymentemp")) {
				return String.valueOf(getwelfarePayment(_wid, _empid));
			} else if (field.equalsIgnoreCase("_nextCase")) {
				return String.valueOf(getNextCase(_wid, _empid));
			} else if (field.equalsIgnoreCase("_COMPLAINID")) {
				return _COMPLAINID;
			}
			return super.getString(field);
		} catch (Exception ex) {
			MyLog.error(this, ex);
			return super.getString(field);
		}
	}

	/**
	 * Scans every claim for the welfare and employee in the current budget, with no status filter,
	 * and returns the highest caseid plus one. For caseids 1, 3 and 2 it returns 4, and with no
	 * rows it returns 1. A null caseid counts as 0; an error mid-scan returns the maximum seen so
	 * far plus one.
	 */
	public int getNextCase(String wid, String empid) {
		DbInquiry di;
		CheckNull chk = null;
		int max = 0, caseno = 0;
		chk = new CheckNull();
		try {
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mcomplain", "", "");
			di.setColumn("welid,employeeid,complainid,caseid,cost,status,companyid,payable,budyear");
			di.setFilter("welid='" + wid + "' and employeeid='" + empid + "' and budyear='" + getBudgetID() + "' ");
			di.refresh();
			while (di.next()) {
				caseno = Integer.parseInt(chk.chkNullString(di.getString("caseid"), "0"));
				if (caseno > max) {
					max = caseno;
				}
			}

		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getNextCase() :>>>>>>>> wid=" + wid + "  empid = " + empid);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		return max + 1;
	}

	/**
	 * Intercepts the two pseudo fields so they never reach the stored record; all other names go
	 * to the parent. Returns false only when an exception was caught.
	 */
	@Override
	public boolean set(String field, String data) {
		boolean flag = true;
		try {
			if (field.equalsIgnoreCase("_wid")) {
				_wid = data;
			} else if (field.equalsIgnoreCase("_empid")) {
				_empid = data;
			} else {
				super.set(field, data);
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			flag = false;
		}
		return flag;
	}

	public String getMessage() {
		return this.MessageErr;
	}

	/**
	 * Counts approved claims for this welfare and employee in the current budget, then adds one
	 * for the claim being entered; with two such rows it returns 3. If the query fails before the
	 * increment, it returns 0.
	 */
	public int getwelfareCount() {
		DbInquiry di;
		int welcount = 0;
		try {
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mcomplain", "", "");
			di.setColumn("welid,employeeid,complainid,caseid,status,companyid,budyear");
			di.setFilter("welid='" + getString("welid") + "' and employeeid='" + getString("employeeid") + "' and budyear='" + getBudgetID() + "' " + mfixstatus);
			di.refresh();
			welcount = di.recCount();
			welcount++;
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getwelfareCount() :>>>>>>>>" + ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		Log.info("====== getwelfareCoun(\u0e08\u0e33\u0e19\u0e27\u0e19\u0e04\u0e23\u0e31\u0e49\u0e07\u0e17\u0e35\u0e48\u0e1e\u0e19\u0e31\u0e01\u0e07\u0e32\u0e19\u0e43\u0e0a\u0e49\u0e2a\u0e31\u0e27\u0e2a\u0e14\u0e34\u0e01\u0e32\u0e23)= [ " + welcount + " ]");
		return welcount;
	}

	/**
	 * Sums the cost of approved claims for this welfare and employee in the current budget, plus
	 * this record's own cost. For example, existing rows of 100 and 250 with a current cost of 50
	 * give 400.
	 */
	public double getwelfareLimit() {
		DbInquiry di;
		CheckNull chk;
		double limit = 0;
		chk = new CheckNull();
		try {
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mcomplain", "", "");
			di.setColumn("welid,employeeid,complainid,caseid,cost,status,companyid,budyear");
			di.setFilter("welid='" + getString("welid") + "' and employeeid='" + getString("employeeid") + "' and budyear='" + getBudgetID() + "' " + mfixstatus);
			di.refresh();
			while (di.next()) {
				limit += di.getCurrentDbRecord().getDouble("cost");
			}
			limit += getDouble("cost");
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getwelfareLimit() :>>>>>>>>" + ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		Log.info("====== getwelfareLimit(\u0e08\u0e33\u0e19\u0e27\u0e19\u0e40\u0e07\u0e34\u0e19\u0e17\u0e35\u0e48\u0e1e\u0e19\u0e31\u0e01\u0e07\u0e32\u0e19\u0e40\u0e04\u0e22\u0e40\u0e1a\u0e34\u0e01\u0e44\u0e1b\u0e41\u0e25\u0e49\u0e27)=[ " + limit + " ]");
		return limit;
	}

	/**
	 * Like getwelfareLimit, but only rows with payable '1' are summed and this record's cost is
	 * not added.
	 */
	public double getwelfarePayment() {
		DbInquiry di;
		CheckNull chk;
		double limit = 0;
		chk = new CheckNull();
		try {
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mcomplain", "", "");
			di.setColumn("welid,employeeid,complainid,caseid,cost,status,companyid,payable,budyear");
			di.setFilter("welid='" + getString("welid") + "' and employeeid='" + getString("employeeid") + "' and budyear='" + getBudgetID() + "' " + mfixstatus + " and payable='1'");
			di.refresh();
			while (di.next()) {
				limit += di.getCurrentDbRecord().getDouble("cost");
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getwelfareLimit() :>>>>>>>>" + ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		Log.info("====== getwelfareLimit(\u0e08\u0e33\u0e19\u0e27\u0e19\u0e40\u0e07\u0e34\u0e19\u0e17\u0e35\u0e48\u0e1e\u0e19\u0e31\u0e01\u0e07\u0e32\u0e19\u0e40\u0e04\u0e22\u0e40\u0e1a\u0e34\u0e01\u0e44\u0e1b\u0e41\u0e25\u0e49\u0e27(\u0e08\u0e48\u0e32\u0e22\u0e44\u0e1b\u0e41\u0e25\u0e49\u0e27)=[ " + limit + " ]");
		return limit;
	}

	/**
	 * Same sum as getwelfarePayment() but for explicit ids; getString("getwelfarePaymentemp")
	 * calls it with _wid and _empid. The budget still comes from this record's welfare.
	 */
	public double getwelfarePayment(String wid, String empid) {
		DbInquiry di;
		CheckNull chk;
		double limit = 0;
		chk = new CheckNull();
		try {
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mcomplain", "", "");
			di.setColumn("welid,employeeid,complainid,caseid,cost,status,companyid,payable,budyear");
			di.setFilter("welid='" + wid + "' and employeeid='" + empid + "' and budyear='" + getBudgetID() + "' " + mfixstatus + " and payable='1'");
			di.refresh();
			while (di.next()) {
				limit += di.getCurrentDbRecord().getDouble("cost");
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getwelfarePayment() :>>>>>>>>");
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		Log.info("====== getwelfareLimit(\u0e08\u0e33\u0e19\u0e27\u0e19\u0e40\u0e07\u0e34\u0e19\u0e17\u0e35\u0e48\u0e1e\u0e19\u0e31\u0e01\u0e07\u0e32\u0e19\u0e40\u0e04\u0e22\u0e40\u0e1a\u0e34\u0e01\u0e44\u0e1b\u0e41\u0e25\u0e49\u0e27(\u0e08\u0e48\u0e32\u0e22\u0e44\u0e1b\u0e41\u0e25\u0e49\u0e27)=[ " + limit + " ]");
		return limit;
	}

	/**
	 * Counts distinct gainerid values by ordering on gainerid and counting each change. Rows A, A,
	 * B give 2. Because the comparison starts from "", a leading empty gainerid is not counted.
	 */
	public int getFamilyUsedCount() {
		DbInquiry di;
		int gainer = 0;
		String gainercode = "";
		try {
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mcomplain", "", "");
			di.setColumn("welid,employeeid,complainid,gainerid,status,companyid,budyear");
			di.setFilter("welid='" + getString("welid") + "' and employeeid='" + getString("employeeid") + "' and budyear='" + getBudgetID() + "' " + mfixstatus);
			di.setOrderBy("welid,employeeid,gainerid");
			di.refresh();
			while (di.next()) {
				if (!gainercode.equals(di.getString("gainerid"))) {
					gainercode = di.getString("gainerid");
					gainer++;
				}
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getFamilyUser() :>>>>>>>>" + ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		Log.info("====== getFamilyUserCount(\u0e19\u0e31\u0e1a\u0e08\u0e33\u0e19\u0e27\u0e19\u0e1a\u0e38\u0e04\u0e04\u0e25\u0e04\u0e19\u0e43\u0e19\u0e04\u0e23\u0e2d\u0e1a\u0e04\u0e23\u0e31\u0e27\u0e17\u0e35\u0e48\u0e40\u0e04\u0e22\u0e43\u0e0a\u0e49\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e34\u0e01\u0e32\u0e23)=[ " + gainer + " ]");
		return gainer;
	}

	/**
	 * Sums cost over all approved claims of this welfare and employee in the current budget,
	 * whatever the gainer; the ordering has no effect on the total. This record's own cost is not
	 * added.
	 */
	public double getFamilyUsed() {
		DbInquiry di;
		double gainer = 0;
		CheckNull chk;
		chk = new CheckNull();
		try {
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mcomplain", "", "");
			di.setColumn("welid,employeeid,complainid,gainerid,status,companyid,cost,budyear");
			di.setFilter("welid='" + getString("welid") + "' and employeeid='" + getString("employeeid") + "' and budyear='" + getBudgetID() + "' " + mfixstatus);
			di.setOrderBy("welid,employeeid,gainerid");
			di.refresh();
			while (di.next()) {
				gainer += di.getCurrentDbRecord().getDouble("cost");
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getFamilyUser() :>>>>>>>>" + ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		Log.info("====== getFamilyUser(\u0e19\u0e31\u0e1a\u0e08\u0e33\u0e19\u0e27\u0e19\u0e40\u0e07\u0e34\u0e19\u0e17\u0e35\u0e48\u0e1a\u0e38\u0e04\u0e04\u0e25\u0e04\u0e19\u0e43\u0e19\u0e04\u0e23\u0e2d\u0e1a\u0e04\u0e23\u0e31\u0e27\u0e43\u0e0a\u0e49)=[ " + gainer + " ]");
		return gainer;
	}

	/**
	 * Joins the welfare row to its "mbudget" child and returns that budget's years as an int. It
	 * returns 0 when there is no row, when years is null, or when the value does not parse.
	 */
	public int getBudget() {
		int years = 0;
		DbInquiry di;
		DbInquiry dichild;
		CheckNull chk;
		chk = new CheckNull();
		try {
			dichild = new InitialInquiry(this.getUProfile()).getDbInquiry();
			dichild.initMyTable("mbudget", "", "");
			dichild.setColumn("budid,years,companyid");

			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mwelfare", "", "");
			di.setColumn("welid,budid,companyid");
			di.setFilter("welid='" + getString("welid") + "'");
			di.putChild(dichild);
			di.refresh();

			if (di.next()) {
				years = Integer.parseInt(chk.chkNullString(di.getString("mbudget", "years"), "0"));
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getBudget() :>>>>>>>>" + ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}

		return years;
	}

	/**
	 * A __budyear request parameter wins; otherwise the budid of this record's welfare row is
	 * used. It returns "" if the lookup throws.
	 */
	public String getBudgetID() {
		String years = "";
		DbInquiry dbChild;
		try {
			if (param.containsKey("__budyear")) {
				years = (String) param.get("__budyear");
			} else {
				dbChild = new InitialInquiry(this.getUProfile()).getDbInquiry();
				dbChild.initMyTable("mwelfare", "", "");
				dbChild.setColumn("welid,budid,companyid");
				dbChild.setFilter("welid='" + this.getString("welid") + "'");
				dbChild.refresh();
				dbChild.next();
				years = dbChild.getString("budid");
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getBudgetID() :>>>>>>>>" + ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		return years;
	}

	/**
	 * Current calendar year as a string; getYearCountPeopleAll() compares it with mbudget.years.
	 */
	public String getYearNow() {
		CscCalendar cs = new CscCalendar();
		Log.info("======getYearNow() [ " + cs.getYear() + " ]");
		return String.valueOf(cs.getYear());
	}

	/**
	 * True when the employee has a "memployee" row with emp_type '1'; false otherwise or on error.
	 */
	public boolean getEmpStatus() {
		boolean status = false;
		DbInquiry di;
		try {
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("memployee", "", "");
			di.setColumn("employeeid,emp_type,companyid");
			di.setFilter("employeeid='" + getString("employeeid") + "' and emp_type='1'");
			di.refresh();

			if (di.next()) {
				status = true;
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getEmpStatus() :>>>>>>>>" + ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}

		return status;
	}

	/**
	 * True when the employee-type check matches the expected flag; for example,
	 * getEmpStatus(false) is true for an employee whose emp_type is not '1'.
	 */
	public boolean getEmpStatus(boolean status) {
		if (getEmpStatus() == status) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sums approved costs across every welfare type for this employee in the budget of the current
	 * welfare, then adds this record's cost.
	 */
	public double getSumaryOfEmp() {
		CheckNull chk;
		DbInquiry di;
		double sumary = 0;
		chk = new CheckNull();
		try {
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mcomplain", "", "");
			di.setColumn("complainid,welid,employeeid,caseid,companyid,cost,status,budyear");
			di.setFilter("employeeid='" + getString("employeeid") + "' and budyear='" + getBudgetID() + "' " + mfixstatus);
			di.refresh();
			while (di.next()) {
				sumary += di.getCurrentDbRecord().getDouble("cost");
			}
			sumary += getDouble("cost");
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getSumaryOfEmp() :>>>>>>>>" + ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		Log.info("====== getSumaryOfEmp(\u0e08\u0e33\u0e19\u0e27\u0e19\u0e40\u0e07\u0e34\u0e19\u0e17\u0e35\u0e1e\u0e19\u0e31\u0e01\u0e07\u0e32\u0e19\u0e43\u0e0a\u0e49\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e34\u0e01\u0e32\u0e23\u0e23\u0e27\u0e21\u0e17\u0e38\u0e01\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e34\u0e01\u0e32\u0e23)=[ " + sumary + " ]");
		return sumary;
	}

	/**
	 * Same total for another employee id, but the budget still comes from this record's welfare
	 * and this record's cost is still added.
	 */
	public double getSumaryOfEmp(String empid) {
		DbInquiry di;
		double sumary = 0;
		CheckNull chk;
		chk = new CheckNull();
		try {
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mcomplain", "", "");
			di.setColumn("complainid,welid,employeeid,caseid,companyid,cost,status,budyear");
			di.setFilter("employeeid='" + empid + "' and budyear='" + getBudgetID() + "' " + mfixstatus);
			di.refresh();
			while (di.next()) {
				sumary += di.getCurrentDbRecord().getDouble("cost");
			}
			sumary += getDouble("cost");
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getSumaryOfEmp(String empid) :>>>>>>>>" + ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		Log.info("====== getSumaryOfEmp(\u0e08\u0e33\u0e19\u0e27\u0e19\u0e40\u0e07\u0e34\u0e19\u0e17\u0e35\u0e1e\u0e19\u0e31\u0e01\u0e07\u0e32\u0e19\u0e43\u0e0a\u0e49\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e34\u0e01\u0e32\u0e23\u0e23\u0e27\u0e21\u0e17\u0e38\u0e01\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e34\u0e01\u0e32\u0e23)=EMPLOYEE[" + empid + "][ " + sumary + " ]");
		return sumary;
	}

	/**
	 * Counts distinct employees with approved claims on this welfare in the current budget, by
	 * counting changes in employeeid over rows ordered by employee. It then adds one whether or
	 * not the current employee already appears: E1, E1, E2 gives 3.
	 */
	public int getYearCountPeople() {
		String empid = "";
		int empcount = 0;
		DbInquiry di;
		try {
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mcomplain", "", "");
			di.setColumn("complainid,welid,employeeid,caseid,companyid,cost,status,budyear");
			di.setFilter("welid='" + getString("welid") + "' and budyear='" + getBudgetID() + "' " + mfixstatus);
			di.setOrderBy("employeeid");
			di.refresh();
			while (di.next()) {
				if (!empid.equals(di.getString("employeeid"))) {
					empid = di.getString("employeeid");
					empcount++;
				}
			}
			empcount++;
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getYearCountPeople() :>>>>>>>>" + ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}

		Log.info("======= getYearCountPeople(\u0e08\u0e33\u0e19\u0e27\u0e19\u0e1c\u0e39\u0e49\u0e17\u0e35\u0e48\u0e0a\u0e49\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e34\u0e01\u0e32\u0e23/\u0e1b\u0e35) =[ " + empcount + " ]");
		return empcount;
	}

	/**
	 * Same distinct-employee count for an explicit welfare id, still using this record's budget
	 * and still adding one.
	 */
	public int getYearCountPeople(String welid) {
		String empid = "";
		int empcount = 0;
		DbInquiry di;
		try {
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mcomplain", "", "");
			di.setColumn("complainid,welid,employeeid,caseid,companyid,cost,status,budyear");
			di.setFilter("welid='" + welid + "' and budyear='" + getBudgetID() + "' " + mfixstatus);
			di.setOrderBy("employeeid");
			di.refresh();
			while (di.next()) {
				if (!empid.equals(di.getString("employeeid"))) {
					empid = di.getString("employeeid");
					empcount++;
				}
			}
			empcount++;
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getYearCountPeople() :>>>>>>>>" + ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}

		Log.info("======= getYearCountPeople(\u0e08\u0e33\u0e19\u0e27\u0e19\u0e1c\u0e39\u0e49\u0e17\u0e35\u0e48\u0e0a\u0e49\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e34\u0e01\u0e32\u0e23/\u0e1b\u0e35) =[ " + empcount + " ]");
		return empcount;
	}

	/**
	 * Applies the year-based count to the current calendar year.
	 */
	public int getYearCountPeopleAll() {
		int empcount = 0;
		empcount = getYearCountPeopleAll(getYearNow());
		return empcount;
	}

	/**
	 * Walks approved claims across all welfares with their welfare and budget children and counts
	 * employee changes only on rows whose mbudget.years equals the given year, then adds one. Rows
	 * of other years neither count nor reset the employee being tracked.
	 */
	public int getYearCountPeopleAll(String years) {
		String empid = "";
		DbInquiry di;
		DbInquiry dichild1;
		DbInquiry dichild2;
		int empcount = 0;
		try {
			dichild2 = new InitialInquiry(this.getUProfile()).getDbInquiry();
			dichild2.initMyTable("mbudget", "", "");
			dichild2.setColumn("budid,years,companyid");

			dichild1 = new InitialInquiry(this.getUProfile()).getDbInquiry();
			dichild1.initMyTable("mwelfare", "", "");
			dichild1.setColumn("welid,budid,companyid");
			dichild1.putChild(dichild2);

			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mcomplain", "", "");
			di.setColumn("complainid,welid,employeeid,caseid,companyid,cost,status,budyear");
			// Here the fixed-status fragment is the whole filter, so it begins with " and ".
			di.setFilter(mfixstatus);
			di.setOrderBy("employeeid");
			di.putChild(dichild1);
			di.refresh();
			while (di.next()) {
				if (!empid.equals(di.getString("employeeid")) && di.getString("mbudget", "years").equals(years)) {
					empid = di.getString("employeeid");
					empcount++;
				}
			}
			empcount++;
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getYearCountPeople() :>>>>>>>>" + ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}

		Log.info("======= getYearCountPeople(\u0e08\u0e33\u0e19\u0e27\u0e19\u0e1c\u0e39\u0e49\u0e17\u0e35\u0e48\u0e0a\u0e49\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e34\u0e01\u0e32\u0e23/\u0e1b\u0e35) =YEAR[" + years + "][ " + empcount + " ]");
		return empcount;
	}

	/**
	 * Same distinct-employee count as getYearCountPeople(); the extra welid sort key does not
	 * change the order because the filter fixes welid.
	 */
	public int getCountPeople() {
		String empid = "";
		DbInquiry di;
		int empcount = 0;
		try {
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mcomplain", "", "");
			di.setColumn("complainid,welid,employeeid,caseid,companyid,cost,status,budyear");
			di.setFilter("welid='" + getString("welid") + "' and budyear='" + getBudgetID() + "' " + mfixstatus);
			di.setOrderBy("welid,employeeid");
			di.refresh();
			while (di.next()) {
				if (!empid.equals(di.getString("employeeid"))) {
					empid = di.getString("employeeid");
					empcount++;
				}
			}
			empcount++;
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getCountPeople() :>>>>>>>>" + ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		Log.info("======= getCountPeople(\u0e08\u0e33\u0e19\u0e27\u0e19\u0e1c\u0e39\u0e49\u0e17\u0e35\u0e48\u0e0a\u0e49\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e34\u0e01\u0e32\u0e23) =[ " + empcount + " ]");
		return empcount;
	}

	/**
	 * Replaces this record's cost with the company's share. In percent mode a cost of 2000 with
	 * supportAmount 30 becomes 600; in flat mode cost becomes supportAmount, for example 500,
	 * whatever the cost was.
	 */
	private void cpSupport() {
		double empcost = 0, comcost = 0;
		empcost = getDouble("cost");
		comcost = 0;
		if (isPercent) {
			comcost = (empcost * supportAmount) / 100;
		} else {
			comcost = supportAmount;
		}
		Log.info("======= getCompanySupport() var1=[ " + supportAmount + " ] isPercent=|" + isPercent + "] newCost=[" + comcost + "]");
		set("cost", comcost);
	}

	/**
	 * Stores the support settings and applies them at once; it returns true, so a condition script
	 * can rewrite cost without changing the outcome of an && chain.
	 */
	public boolean getCompanySupport(double num, boolean flag) {
		supportAmount = num;
		isPercent = flag;
		cpSupport();
		return true;
	}

	/**
	 * Age from childbirth1 to today, taken as element 0 of the array getArrayAge returns. It
	 * returns 0 when there is no employee row or when parsing fails.
	 */
	public int getAgeChild1() {
		int ages = 0;
		DbInquiry di;
		int childage[] = new int[3];
		try {
			CscCalendar cs1 = new CscCalendar(), cs2 = null;
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("memployee", "", "");
			di.setColumn("employeid,companyid,childbirth1,childbirth2,childbirth3");
			di.setFilter("employeeid='" + getString("employeeid") + "'");
			di.refresh();
			if (di.next()) {
				cs2 = new CscCalendar(di.getString("childbirth1"));
				childage = cs1.getArrayAge(cs2);
				ages = childage[0];
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		Log.info("======= getAgeChild1() ages=" + ages);
		return ages;
	}

	/**
	 * Same as getAgeChild1 but for childbirth2.
	 */
	public int getAgeChild2() {
		int ages = 0;
		DbInquiry di;
		int childage[] = new int[3];
		try {
			CscCalendar cs1 = new CscCalendar(), cs2 = null;
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("memployee", "", "");
			di.setColumn("employeid,companyid,childbirth1,childbirth2,childbirth3");
			di.setFilter("employeeid='" + getString("employeeid") + "'");
			di.refresh();
			if (di.next()) {
				cs2 = new CscCalendar(di.getString("childbirth2"));
				childage = cs1.getArrayAge(cs2);
				ages = childage[0];
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		Log.info("======= getAgeChild2() ages=" + ages);
		return ages;
	}

	/**
	 * Same as getAgeChild1 but for childbirth3.
	 */
	public int getAgeChild3() {
		int ages = 0;
		DbInquiry di;
		int childage[] = new int[3];
		try {
			CscCalendar cs1 = new CscCalendar(), cs2 = null;

			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("memployee", "", "");
			di.setColumn("employeid,companyid,childbirth1,childbirth2,childbirth3");
			di.setFilter("employeeid='" + getString("employeeid") + "'");
			di.refresh();
			if (di.next()) {
				cs2 = new CscCalendar(di.getString("childbirth3"));
				childage = cs1.getArrayAge(cs2);
				ages = childage[0];
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		Log.info("======= getAgeChild3() ages=" + ages);
		return ages;
	}

	/**
	 * True when today is before or equal to the given date; an unparseable date is logged and
	 * gives false.
	 */
	public boolean getCompareDate(String cDate) {
		boolean result = false;
		try {
			CscCalendar cs = new CscCalendar();
			CscCalendar ccDate = new CscCalendar(cDate);
			if (cs.beforeEquals(ccDate)) {
				result = true;
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		return result;
	}

	/**
	 * Returns the condition text stored on this record's welfare row, or "" when there is no row;
	 * checkFormula evaluates this text as a script.
	 */
	public String getFormula() {
		String formular = "";
		DbInquiry di;
		try {
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mwelfare", "", "");
			di.setColumn("welid,companyid,condition");
			di.setFilter("welid='" + getString("welid") + "'");
			di.refresh();
			if (di.next()) {
				formular = di.getString("condition");
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getFormular() :>>>>>>>>" + ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		return formular;
	}

	/**
	 * Loads the employee welfare record grouped by "requisition" for this employee and the user's
	 * company. It returns null on failure, in which case the script's "emp" variable is null.
	 */
	private DbRecord getEmployeeFormula() {
		DbRecord empFM;

		try {
			empFM = new InitialRecord(this.getUProfile()).getDbRecord("Simmemployee_wel");
			empFM.setGroupfield("requisition");

			empFM.set("employeeid", getString("employeeid"));
			empFM.set("companyid", userPro.get("companyid"));

			empFM.search();

			return empFM;
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return null;
	}

	/**
	 * When the savestatus parameter is "1", the check is skipped and passes. Otherwise a matching
	 * welfare registration within its amount passes at once; failing that, the welfare's condition
	 * is evaluated with "welfare" bound to this bean and "emp" to the employee record.
	 */
	public boolean checkFormula() {
		boolean formular = false;
		if (param.get("savestatus") == null || !param.get("savestatus").toString().equalsIgnoreCase("1")) {
			if (checkFromWelReg())
				return true;
			String condition = "";
			String tmpcondi = "";
			Object o;
			Interpreter in = new Interpreter();
			try {
				condition = this.getFormula();
				DbRecord empWF = getEmployeeFormula();

				in.set("welfare", this);
				in.set("emp", empWF);
				Log.info("#############################  CHECK FORMULA OF WELFARE ##########################");
				Log.info("WELID :  [" + getString("welid") + " ]");
				Log.info("EMPLOYEEID :  [" + getString("employeeid") + " ]");
				Log.info("COMPLAINID :  [" + getString("complainid") + " ]");
				Log.info("CASEID :  [" + getString("caseid") + " ]");
				Log.info("CONDITION :  [" + condition + " ]");
				try {
					// A script that returns null makes toString throw; the outer catch logs it,
					// tmpcondi stays "", and the claim fails with the system message.
					o = in.eval(condition);
					tmpcondi = o.toString().toUpperCase();
					Log.info("BEANSHELL.EVALCONDITION :[ " + tmpcondi + " ]");

				} catch (EvalError ex1) {
					MyLog.error(this, ex1);
					MessageErr = ex1.getMessage();
					return false;
				}
			} catch (Exception ex) {
				MyLog.error(this, ex);
				Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
				Log.info("Error in Mcomplain.checkFormular() :>>>>>>>>" + ex);
				Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			}
			// The test is a substring match on the upper-cased result, so Boolean true and the
			// text "true" both pass while "false" fails. A failure sets MessageErr to the
			// WELMESSAGE system code in the user's language.
			if (tmpcondi.indexOf("TRUE") > -1) {
				formular = true;
			} else {
				ReportUDF rf = new ReportUDF();
				formular = false;
				MessageErr = rf.getSystemCode("WELMESSAGE", this.getUProfile().get("lang"), "0");
			}
			Log.info(" RESULT : [" + formular + " ]");
			return formular;
		} else {
			Log.info("#############################  SAVESTATUS ##########################");
			formular = true;
			return formular;
		}
	}

	/**
	 * Returns an image tag when today is not on or after the claim's enddate and element 2 of the
	 * age from enddate to today is at most the welfare's welalert. A null welalert counts as 9999.
	 * It returns "" otherwise, including when no mwelfare child is attached.
	 */
	private String getTimerOfComplain() {
		CscCalendar cs1, cs2;
		int ages = 0;
		int agesarr[] = new int[3];
		int welalert = 0;
		String timmer = "";
		CheckNull chk;
		chk = new CheckNull();
		try {
			cs1 = new CscCalendar();
			cs2 = getCscCalendar("enddate");
			agesarr = cs2.getArrayAge(cs1);
			ages = agesarr[2];
			welalert = Integer.parseInt(chk.chkNullString(getChild("mwelfare").getString("welalert"), "9999"));
			if (!cs1.afterEqualsDate(cs2) && ages <= welalert) {
				timmer = "<IMG SRC=\"../IMAGES/LATEBOX.gif\">";
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		return timmer;
	}

	/**
	 * Always returns true; the arguments are not read.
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
	 * Returns true at once when flag is false. Otherwise it compares this record's cost with the
	 * welfare's quantity and returns false only when cost is larger: quantity 1000 with cost 1200
	 * gives false. A missing welfare row gives quantity 0, and any exception gives true.
	 */
	public boolean isLimit(boolean flag) {
		CheckNull chk;
		chk = new CheckNull();
		DbInquiry di;
		double qty = 0, qty2 = 0;
		try {
			if (!flag) {
				return true;
			}
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mwelfare", "", "");
			di.setColumn("welid,quantity,companyid");
			di.setFilter("welid='" + getString("welid") + "'");
			di.refresh();
			if (di.next()) {
				qty = Double.parseDouble(chk.chkNullString(di.getString("quantity"), "0"));
			}

			qty2 = Double.parseDouble(chk.chkNullString(this.getString("cost"), "0"));
			Log.info("====== isLimit()======");
			Log.info(" Quantity[" + qty + " ]");
			Log.info("  Cost       [" + qty2 + " ]");
			Log.info("============");
			if (qty2 > qty) {
				return false;
			} else {
				return true;
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}

		return true;
	}

	/**
	 * The date field comes from global configuration key "EM1001", falling back to "startdate" if
	 * the lookup throws; the age is then measured to today.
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

	/**
	 * Measures from the given employee date field to today.
	 */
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
	 * Years of service from the employee's date field to the record's OCCURDATE when current is
	 * true, or to today when it is false. It returns 0 when there is no employee row for this
	 * employee and company.
	 */
	public double getWorkAges(String fieldName, boolean current) {
		double ages = 0;
		String fdName = fieldName;
		DbInquiry di;
		try {
			CscCalendar cs = null, es = null;
			Log.info("\t\t#### getWorkAges(" + fieldName + "," + current + ")####");
			if (current) {
				es = getCscCalendar("OCCURDATE");
			} else {
				es = new CscCalendar();
			}
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("memployee", "", "");
			di.setColumn(new StringBuilder("employeid,companyid,").append(fdName).toString());
			di.setFilter("employeeid='" + getString("employeeid") + "' and companyid='" + getString("companyid") + "'");
			di.refresh();
			if (di.next()) {
				cs = di.getCurrentDbRecord().getCscCalendar(fdName);
				Log.info("\t\t#### " + fdName + " : " + cs.getDDMMYYYY() + " enddate : " + es.getDDMMYYYY());
				ages = getCountYear(cs, es);
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
		}
		return ages;
	}

	/**
	 * Years plus months as a fraction, up to today; 12.0 keeps the division in floating point,
	 * since integer 6/12 would be 0.
	 */
	private double getCountYear(CscCalendar startdate) {
		double year = 0;
		CscCalendar enddate = new CscCalendar();
		try {
			int[] dates = startdate.getCountDMY(enddate);
			year = dates[0] + dates[1] / 12.0;
		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return year;
	}

	/**
	 * Converts the counted years and months into one figure: 5 years and 6 months gives 5.5; days
	 * are ignored.
	 */
	private double getCountYear(CscCalendar startdate, CscCalendar enddate) {
		double year = 0;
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

	/**
	 * Delegates unchanged to the parent's per-row hook.
	 */
	@Override
	public void postInqNext() {
		super.postInqNext();
	}

	/**
	 * Same total as getwelfareLimit() for explicit employee, welfare and budget ids, logging each
	 * cost, and still adding this record's own cost.
	 */
	public double getwelfareLimit(String employeeid, String welid, String budid) {
		DbInquiry di;
		CheckNull chk;
		double limit = 0;
		chk = new CheckNull();
		try {
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mcomplain", "", "");
			di.setColumn("welid,employeeid,complainid,caseid,cost,status,companyid,budyear");
			di.setFilter("welid='" + welid + "' and employeeid='" + employeeid + "' and budyear='" + budid + "' " + mfixstatus);
			di.refresh();
			Log.info("   RECCOUNT[" + di.recCount() + "]");
			while (di.next()) {
				Log.info("   COST[" + di.getCurrentDbRecord().getDouble("cost") + "]");
				limit += di.getCurrentDbRecord().getDouble("cost");
			}
			limit += getDouble("cost");
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			Log.info("Error in Mcomplain.getwelfareLimit() :>>>>>>>>");
			Log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		}
		Log.info("====== getwelfareLimit(" + employeeid + "," + welid + "," + budid + ")= Limit [" + limit + "]");
		return limit;
	}

	/**
	 * Picks the service-date field for this record's employee; on error it returns "".
	 */
	public String getFieldTranfer() {
		String fName = "";
		try {
			fName = getFieldTranfer(getString("employeeid"));
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.error("\t\t ########### " + ex.getMessage());
		}
		return fName;
	}

	/**
	 * Returns "startdate" when startdate and firsthiredate fall on the same day (compared as
	 * YYYYMMDD), otherwise "firsthiredate", and "" when there is no employee row. The result is a
	 * field name that getWorkAges(String) accepts.
	 */
	public String getFieldTranfer(String employeeid) {
		String fName = "";
		String startdate = "";
		String approve_date = "";
		try {
			DbInquiry di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("memployee", "", "");
			di.setColumn("employeid,companyid,startdate,firsthiredate,emp_type");
			di.setFilter("employeeid='" + employeeid + "' and companyid='" + getString("companyid") + "'");
			di.refresh();

			if (di.next()) {
				startdate = di.getCurrentDbRecord().getCscCalendar("startdate").getYYYYMMDD();
				approve_date = di.getCurrentDbRecord().getCscCalendar("firsthiredate").getYYYYMMDD();
				if (startdate.equals(approve_date)) {
					fName = "startdate";
				} else {
					fName = "firsthiredate";
				}
			}
		} catch (Exception ex) {
			MyLog.error(this, ex);
			Log.error("\t\t ########### " + ex.getMessage());
		}
		return fName;
	}

	/*
	 * A registered welfare request passes when the accumulated cost stays
	 * within the registered request amount.
	 */
	private boolean checkFromWelReg() {
		// Works in two steps: first it requires the employee to have any "mwelreg" row for this
		// record's budid, then it narrows to this welfare. A matching row marks the record isnew
		// '1' even when the amount check that follows fails.
		DbInquiry di;
		try {
			di = new InitialInquiry(this.getUProfile()).getDbInquiry();
			di.initMyTable("mwelreg", "", "");
			di.setColumn("employeid,companyid,welid,budget,request,budid");
			di.setFilter("employeeid='" + getString("employeeid") + "' and budid='" + this.getString("budid") + "'");
			di.refresh();
			if (di.recCount() > 0) {
				di.setFilter("employeeid='" + getString("employeeid") + "' and budid='" + this.getString("budid") + "'" + "and welid='" + this.getString("welid") + "'");
				di.refresh();
				if (di.next()) {

					set("isnew", "1");
					// getwelfareLimit includes this record's cost, so the registered request must
					// cover approved history plus the current claim.
					if (getwelfareLimit() <= di.getCurrentDbRecord().getDouble("request"))
						return true;
				}
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return false;
	}
	/**
	 * Delegates unchanged to the parent save.
	 */
	@Override
	protected void saveRecord() {
		super.saveRecord();
	}
	/**
	 * Delegates unchanged to the parent update.
	 */
	@Override
	protected void updateRecord() {
		super.updateRecord();
	}
	
	/**
	 * Returns the constant 1.
	 */
	public int getFixFormula(){
		return 1;
	}
	/**
	 * Captures the complainid held after the insert so it can later be read through
	 * getString("_COMPLAINID"), then runs the parent trigger.
	 */
	@Override
	protected void postInsertTrigger() throws Exception {
		_COMPLAINID = getString("complainid");
		super.postInsertTrigger();
	}
	/**
	 * This and the remaining interface methods return fixed defaults of 0, "", null or nothing and
	 * read none of their arguments.
	 */
	public double getReqCost(Vector key, Vector vvalue)			throws RemoteException {
		return 0;
	}
	public double getReqCost(Vector vvalue) throws RemoteException {
		return 0;
	}
	/**
	 * Returns 0 whatever the vector holds.
	 */
	public double getwelfareLimit(Vector vvalue) {
		return 0;
	}
	public double getwelfareLimit(Vector key, Vector vvalue) {
		return 0;
	}
	public int getTermCount() {
		return 0;
	}
	/**
	 * Discards the given history; the getter below returns null.
	 */
	public void setRequisitionHistory(RequisitionHistory reHis) {
	}
	public RequisitionHistory getRequisitionHistory() {
		return null;
	}
	/**
	 * Returns 0 and never throws.
	 */
	public double getReqCost() throws RemoteException {
		return 0;
	}
	public HashMap getHdata() throws RemoteException {
		return null;
	}
	public String getHdata(String fieldname) throws RemoteException {
		return "";
	}
	public double getBudgetGroup() throws RemoteException {
		return 0;
	}
	public double getGroupLimit() throws RemoteException {
		return 0;
	}
	public double getUsed(String welid) throws RemoteException {
		return 0;
	}
	/**
	 * Returns 0 whatever the date and period arguments are.
	 */
	public int getSequenceNo(CscCalendar requestdate, int period, int periodtype) {
		return 0;
	}
	public Vector getSequenceNo() {
		return null;
	}
	public void setSkipYear(boolean skip) {
		
	}

	/**
	 * Returns 0 whatever the key and value vectors hold.
	 */
	public double getFormulaCost(Vector<String> key, Vector<String> vvalue) throws RemoteException {
		return 0;
	}
	/**
	 * Returns null for any table, filter and field.
	 */
	public String getString(String tableName, String filter, String fieldReturn) {
		return null;
	}
	/**
	 * Returns 0 for any relation id.
	 */
	public double getFamilyUsedByRelation(String relationid) throws RemoteException {
		return 0;
	}

}
