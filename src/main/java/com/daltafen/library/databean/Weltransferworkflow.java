package com.daltafen.library.databean;

import com.daltafen.library.mail.SendMail;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Records the welfare claim of an approved workflow document, as Tregtransferworkflow records the
 * registrations. The header fields are those of the claim (complainid, employeeid, startdate); a
 * field named &lt;name&gt;rows&lt;n&gt; is field &lt;name&gt; of item n. save() writes every item
 * that has a welid and a requisition or an amount as one approved Mcomplain row (caseid 1, 2, ...;
 * budid and budyear = the welfare's budget in Mwelfare, as Simmcomplain.getBudgetID gives it), then
 * mails the employee unless setSendmail(false). A complainid "0" or empty is replaced by a new one.
 */
public class Weltransferworkflow extends RecordCmp {

	private static final String ROWS = "rows";

	private final TreeMap items = new TreeMap();
	private boolean sendmail = true;

	public Weltransferworkflow() {
		super("Mcomplain", "Welfare transfer from workflow");
	}

	/** Forgets the items set so far. */
	public void clearRecRow() {
		items.clear();
	}

	public void setSendmail(boolean sendmail) {
		this.sendmail = sendmail;
	}

	public boolean set(String field, String data) {
		int at = field == null ? -1 : field.toLowerCase().lastIndexOf(ROWS);
		if (at > 0) {
			try {
				Integer item = Integer.valueOf(field.substring(at + ROWS.length()).trim());
				HashMap row = (HashMap) items.get(item);
				if (row == null) {
					row = new HashMap();
					items.put(item, row);
				}
				row.put(field.substring(0, at).toLowerCase(), data);
				return true;
			} catch (NumberFormatException e) {
				// not an item field: an ordinary column whose name contains "rows"
			}
		}
		return super.set(field, data);
	}

	/** Returns the number of claim rows saved. */
	public int save() {
		String complainid = getString("complainid");
		if (complainid == null || complainid.trim().length() == 0 || complainid.trim().equals("0")) {
			complainid = String.valueOf(System.currentTimeMillis());
			super.set("complainid", complainid);
		}
		CscCalendar now = new CscCalendar();
		StringBuffer lines = new StringBuffer();
		int saved = 0;
		int caseid = 0;
		for (Iterator it = items.values().iterator(); it.hasNext();) {
			HashMap row = (HashMap) it.next();
			String welid = value(row, "welid");
			if (welid.length() == 0 || value(row, "requisid").length() + value(row, "reqcost").length()
					+ value(row, "cost").length() == 0) {
				continue;
			}
			caseid++;
			try {
				String budget = budgetOf(welid);
				DbRecord claim = new InitialRecord(getUProfile()).getDbRecord("Mcomplain");
				claim.setColumn("*");
				for (Iterator f = row.entrySet().iterator(); f.hasNext();) {
					Map.Entry e = (Map.Entry) f.next();
					claim.set((String) e.getKey(), e.getValue() == null ? "" : (String) e.getValue());
				}
				claim.set("companyid", getUProfile().getCompanyid());
				claim.set("complainid", complainid);
				claim.set("caseid", String.valueOf(caseid));
				claim.set("employeeid", getString("employeeid"));
				claim.set("startdate", getString("startdate"));
				claim.set("budid", budget);
				claim.set("budyear", budget);
				claim.set("status", "1");
				claim.set("approvestatus", "1");
				claim.set("approvedate", now.getYYYYMMDD());
				claim.set("approvetime", String.valueOf(now.getTimeInMillis()));
				if (claim.save() > 0) {
					saved++;
					lines.append(caseid).append(". ").append(welid).append(" ").append(value(row, "occurdate"))
							.append(" : ").append(value(row, "cost")).append("\n");
				}
			} catch (Exception e) {
				MyLog.error(this, getUProfile(), e);
			}
		}
		if (saved > 0 && sendmail) {
			mailEmployee(complainid, lines.toString());
		}
		return saved;
	}

	private static String value(HashMap row, String field) {
		Object v = row.get(field);
		return v == null ? "" : v.toString().trim();
	}

	/** The budget (budid) of the welfare. */
	private String budgetOf(String welid) throws Exception {
		DbRecord welfare = new InitialRecord(getUProfile()).getDbRecord("Mwelfare");
		welfare.setParam("rsc_skip", "true");
		welfare.setColumn("companyid,welid,budid");
		welfare.set("companyid", getUProfile().getCompanyid());
		welfare.set("welid", welid);
		return welfare.search() > 0 ? welfare.getString("budid") : "";
	}

	private void mailEmployee(String complainid, String lines) {
		try {
			DbRecord emp = new InitialRecord(getUProfile()).getDbRecord("MEMPLOYEE");
			emp.setParam("rsc_skip", "true");
			emp.setColumn("employeeid,companyid,email");
			emp.set("companyid", getUProfile().getCompanyid());
			emp.set("employeeid", getString("employeeid"));
			if (emp.search() > 0 && emp.getString("email").trim().length() > 0) {
				new SendMail("", "", emp.getString("email"), "", "HR online : welfare claim " + complainid,
						"Welfare claim " + complainid + " is recorded:\n" + lines).send();
			}
		} catch (Exception e) {
			MyLog.error(this, getUProfile(), e);
		}
	}
}
