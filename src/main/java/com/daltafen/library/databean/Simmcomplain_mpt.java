/*
 * Guards inserts and updates of welfare complaint records and, on a separate insert path, records
 * confirmations. When the request has a `__saveBy` parameter, the insert trigger skips validation
 * and writes that value as `confirm` onto every `complainid:caseid` pair listed in
 * `__complainlist`. Otherwise it stamps the budget year and checks limits.
 * `checkFormula(String[])` compares the requested cost with the per-time and overall welfare
 * limits, and also with group limits when the condition flag is not TRUE. When the request is
 * over, it trims `cost` down and writes a report into `MessageErr`; the trigger result follows
 * that outcome.
 */
package com.daltafen.library.databean;

import com.daltafen.library.report.ReportUDF;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.text.DecimalFormat;

public class Simmcomplain_mpt extends Simmcomplain_nstda {



    /**
     * Missing parameters become empty strings, and the save runs only when both the confirm value
     * and the list are non-empty. Each value is cast to String, so a non-String parameter throws
     * ClassCastException here, outside the try block below.
     */
    private void saveConfirm() {
        String saveby = getParam().containsKey("__saveBy") ? (String) getParam().get("__saveBy") : "";
        String complainlist = getParam().containsKey("__complainlist") ? (String) getParam().get("__complainlist") : "";
        if (saveby.length() > 0 && complainlist.length() > 0) {
            saveComplainList(saveby, complainlist);
        }
    }

    /**
     * A single DbRecord on `mcomplain` is reused for every pair, with its column list set once.
     * Any error is logged and stored in `MessageErr`, which is how `preInsertTrigger` learns that
     * the save failed. Pairs passed to `save` before the failing one have already been handed
     * over.
     */
    private void saveComplainList(String confirm, String complainlist) {
        try {
            DbRecord db = new InitialRecord(getUProfile()).getDbRecord("mcomplain");
            db.setColumn("complainid,caseid,companyid,confirm");
            String[] keylist;
            // For "12:5,,13:7" the split yields three entries and the empty middle one is skipped.
            // An entry without ':' throws ArrayIndexOutOfBoundsException at `keylist[1]`, which
            // lands in the catch. Any parts after a second ':' are ignored.
            String[] comlist = complainlist.split(",");
            for (int i = 0; i < comlist.length; i++) {
                if (comlist[i].length() > 0) {
                    keylist = comlist[i].split(":");
                    db.set("complainid", keylist[0]);
                    db.set("caseid", keylist[1]);
                    // The company always comes from the user profile, never from the submitted
                    // list.
                    db.set("companyid", getUProfile().get("companyid"));
                    db.set("confirm", confirm);
                    // A negative result from `save` counts as failure, and throwing stops the
                    // pairs that remain.
                    if (db.save() < 0) throw new Exception(comlist[i] + " not saved");
                }
            }
        } catch (Exception ex) {
            MyLog.error(this, getUProfile(), ex);
            MessageErr = String.valueOf(ex);
        }
    }

    @Override
    protected boolean preInsertTrigger() {
        // The mere presence of the key selects this path, even with an empty value. In that case
        // `saveConfirm` does nothing and the trigger returns true without setting `budyear` or
        // checking limits.
        if (getParam().containsKey("__saveBy")) {
            // Clearing first means only an error from this save can make the trigger fail.
            MessageErr = "";
            saveConfirm();
            return MessageErr.length() == 0;
        }
        MessageErr = "";
        set("budyear", getBudgetID());
        return checkFormula();
    }

    @Override
    protected boolean preUpdateTrigger() {
        MessageErr = "";
        return checkFormula();
    }

    /**
     * Reads `condition[2]` (welfare limit), `[5]` (per-time limit), `[6]`, `[7]` (condition flag),
     * `[8]` (fix flag) and `[9]` (message tail), so the array needs at least ten entries.
     * Non-numeric text at 2, 5 or 6 throws NumberFormatException.
     */
    @Override
    public boolean checkFormula(String[] condition) {
        boolean formula = false;

        double wellimit = Double.valueOf(condition[6]);
        DecimalFormat df = new DecimalFormat("#,##0.00");
        // Stores `condition[6]` into the inherited `empused` before any check, whatever the
        // outcome.
        empused = wellimit;
        String tmpcondi = condition[7];
        String tmpfixcon = condition[8];
        String msg = condition[9];
        // This is the `getwelfareLimit()` figure minus this record's cost. For example, 5000 and a
        // cost of 1000 give 4000.
        double used = this.getwelfareLimit() - this.getDouble("cost");
        double gplimit = getBudgetGroup();
        double groupcost = getGroupLimit();

        // For welid 0003 the figure is filtered to the record's `budmonth`. Single quotes are
        // doubled so the month stays inside the SQL literal.
        if (getString("welid").equals("0003")) {
            used = getwelfareLimit("budmonth='" + getString("budmonth").replace("'", "''") + "'") - this.getDouble("cost");
        }

        // For a duplicate, the cost held by `pRemote` is subtracted as well, but only when `used`
        // is at least the current cost. A RemoteException leaves `used` unchanged.
        if (isDup) {
            if (used >= this.getDouble("cost")) {
                try {
                    used = used - Double.parseDouble(pRemote.getString("cost"));
                } catch (RemoteException ex) {
                }
            }
        }
        double remain = 0;
        double request = this.getDouble("cost");
        if (tmpfixcon.equalsIgnoreCase("TRUE")) {
            setFixFormula(tmpfixcon);
        }

        // Refreshed here because both message branches read `tdesc` from the `mwelfare` child.
        refreshChild("mwelfare");
        // Example: limit 10000, per-time limit 3000, `condition[6]` 10000, used 4000, cost 2500.
        // Then 2500 <= 3000, 10000 <= 10000 and 10000 - 6500 >= 0, so the check passes.
        if (tmpcondi.equalsIgnoreCase("TRUE")) {
            if (this.getDouble("cost") <= Double.parseDouble(condition[5])
                    && wellimit <= Double.parseDouble(condition[2])
                    && wellimit - (used + this.getDouble("cost")) >= 0) {
                formula = true;
            } else {
                formula = false;

                // Example: limit 10000, used 8000, per-time limit 3000, cost 3000. Remain is 2000,
                // which is not above 3000, so cost is cut to 2000. With used 2000 and cost 4000
                // instead, remain 8000 exceeds 3000, so cost becomes 3000 and remain is reported
                // as 3000.
                remain = Double.parseDouble(condition[2]) - used;
                if (remain > Double.parseDouble(condition[5])) {
                    if (this.getDouble("cost") > Double.parseDouble(condition[5])) {
                        set("cost", condition[5]);
                        remain = Double.parseDouble(condition[5]);
                    }
                } else {
                    if (this.getDouble("cost") > remain) {
                        // Clamping keeps a negative remain from being written into `cost`.
                        if (remain < 0) {
                            remain = 0;
                        }
                        set("cost", remain);
                    }
                }
                // Each "\\n" in the source writes a literal backslash followed by n, not a line
                // break. If building the text throws, the error is only logged and `MessageErr`
                // keeps whatever was assigned before the throw.
                try {
                    // Uses the Thai text when the profile language is "tha" in any case, otherwise
                    // English.
                    if (getUProfile().get("lang").equalsIgnoreCase("tha")) {
                        MessageErr = this.getChild("mwelfare").getString("tdesc") + " ";
                        MessageErr += " \u0e40\u0e1a\u0e34\u0e01\u0e40\u0e01\u0e34\u0e19\u0e08\u0e33\u0e19\u0e27\u0e19\u0e01\u0e32\u0e23\u0e40\u0e1a\u0e34\u0e01\u0e15\u0e48\u0e2d\u0e04\u0e23\u0e31\u0e49\u0e07 \u0e2b\u0e23\u0e37\u0e2d \u0e40\u0e1a\u0e34\u0e01\u0e40\u0e01\u0e34\u0e19\u0e22\u0e2d\u0e14\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e34\u0e01\u0e32\u0e23 !!!\\n";
                        MessageErr += "\u0e08\u0e33\u0e19\u0e27\u0e19\u0e17\u0e35\u0e48\u0e02\u0e2d\u0e40\u0e1a\u0e34\u0e01 =" + df.format(request) + "\\n";
                        MessageErr += "\u0e08\u0e33\u0e19\u0e27\u0e19\u0e22\u0e2d\u0e14\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e34\u0e01\u0e32\u0e23 =" + df.format(Double.parseDouble(condition[2])) + "\\n";
                        MessageErr += "\u0e08\u0e33\u0e19\u0e27\u0e19\u0e22\u0e2d\u0e14\u0e15\u0e48\u0e2d\u0e04\u0e23\u0e31\u0e49\u0e07 =" + df.format(Double.parseDouble(condition[5])) + "\\n";
                        MessageErr += "\u0e08\u0e33\u0e19\u0e27\u0e19\u0e40\u0e1a\u0e34\u0e01\u0e44\u0e1b\u0e41\u0e25\u0e49\u0e27 =" + df.format(used) + "\\n";
                        MessageErr += "\u0e04\u0e07\u0e40\u0e2b\u0e25\u0e37\u0e2d =" + df.format(remain)+"\\n";
                        MessageErr += msg;

                    } else {
                        MessageErr = this.getChild("mwelfare").getString("tdesc") + " ";
                        MessageErr += " Over limit per time or over limit of welfare !!!";
                        MessageErr += "request =" + df.format(request) + "\\n";
                        MessageErr += "Limit of welfare =" + df.format(Double.parseDouble(condition[2])) + "\\n";
                        MessageErr += "Limit per time = " + df.format(Double.parseDouble(condition[5])) + "\\n";
                        MessageErr += "Used =" + df.format(used) + "\\n";
                        MessageErr += "Remain =" + df.format(remain)+"\\n";
                        MessageErr += msg;
                    }


                } catch (Exception ex) {
                    MyLog.error(this, getUProfile(), ex);
                }
            }

        } else {
            // This path fails by default and passes only through the two early returns. Each needs
            // cost within both the remaining amount and the per-time limit, plus `gplimit >=
            // groupcost` and `gplimit > 0`. Example: limit 10000, used 4000 gives remain 6000 >
            // 3000; with cost 2000, gplimit 20000 and groupcost 15000 it returns true.
            ReportUDF rf = new ReportUDF();
            formula = false;
            remain = Double.parseDouble(condition[2]) - used;
            if (remain > Double.parseDouble(condition[5])) {
                // Cost above the per-time limit is cut to that limit, but the call still fails and
                // reports.
                if (this.getDouble("cost") > Double.parseDouble(condition[5])) {
                    set("cost", condition[5]);
                    remain = Double.parseDouble(condition[5]);
                } else if (gplimit >= groupcost && gplimit > 0) {
                    formula = true;
                    MyLog.info(" RESULT : [" + formula + " ]");
                    return formula;
                }
            } else {
                if (this.getDouble("cost") > remain) {
                    if (remain < 0) {
                        remain = 0;
                    }
                    set("cost", remain);
                } else {
                    if (this.getDouble("cost") <= remain) {
                        if (gplimit >= groupcost) {
                            if (gplimit > 0) {
                                formula = true;
                                MyLog.info(" RESULT : [" + formula + " ]");
                                return formula;
                            }

                        }
                    }
                }
            }
            // Assigned first as a fallback: both branches below overwrite it unless something
            // throws before their first assignment.
            MessageErr = rf.getSystemCode("WELMESSAGE", getUProfile().get("lang"), "0");
            try {
                if (getUProfile().get("lang").equalsIgnoreCase("tha")) {




                    MessageErr = this.getChild("mwelfare").getString("tdesc") + " ";
                    MessageErr += " \u0e40\u0e1a\u0e34\u0e01\u0e40\u0e01\u0e34\u0e19\u0e08\u0e33\u0e19\u0e27\u0e19\u0e01\u0e32\u0e23\u0e40\u0e1a\u0e34\u0e01\u0e15\u0e48\u0e2d\u0e04\u0e23\u0e31\u0e49\u0e07 \u0e2b\u0e23\u0e37\u0e2d \u0e40\u0e1a\u0e34\u0e01\u0e40\u0e01\u0e34\u0e19\u0e22\u0e2d\u0e14\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e34\u0e01\u0e32\u0e23 !!!\\n";
                    MessageErr += " \u0e08\u0e33\u0e19\u0e27\u0e19\u0e17\u0e35\u0e48\u0e02\u0e2d\u0e40\u0e1a\u0e34\u0e01 =" + df.format(request) + "\\n";
                    MessageErr += " \u0e08\u0e33\u0e19\u0e27\u0e19\u0e22\u0e2d\u0e14\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e34\u0e01\u0e32\u0e23 =" + df.format(Double.parseDouble(condition[2])) + "\\n";
                    MessageErr += " \u0e08\u0e33\u0e19\u0e27\u0e19\u0e22\u0e2d\u0e14\u0e15\u0e48\u0e2d\u0e04\u0e23\u0e31\u0e49\u0e07 =" + df.format(Double.parseDouble(condition[5])) + "\\n";
                    MessageErr += " \u0e08\u0e33\u0e19\u0e27\u0e19\u0e40\u0e1a\u0e34\u0e01\u0e44\u0e1b\u0e41\u0e25\u0e49\u0e27 =" + df.format(used) + "\\n";
                    MessageErr += " \u0e04\u0e07\u0e40\u0e2b\u0e25\u0e37\u0e2d =" + df.format(remain) + "\\n";
                    MessageErr += "-------------------------------------------" + "\\n";
                    MessageErr += "\u0e08\u0e33\u0e19\u0e27\u0e19\u0e22\u0e2d\u0e14\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e34\u0e01\u0e32\u0e23\u0e43\u0e19\u0e01\u0e25\u0e38\u0e48\u0e21\u0e40\u0e14\u0e35\u0e22\u0e27\u0e01\u0e31\u0e19 =" + df.format(gplimit) + "\\n";
                    MessageErr += "\u0e08\u0e33\u0e19\u0e27\u0e19\u0e40\u0e1a\u0e34\u0e01\u0e44\u0e1b\u0e41\u0e25\u0e49\u0e27\u0e43\u0e19\u0e01\u0e25\u0e38\u0e48\u0e21\u0e40\u0e14\u0e35\u0e22\u0e27\u0e01\u0e31\u0e19\u0e23\u0e27\u0e21\u0e04\u0e23\u0e31\u0e49\u0e07\u0e19\u0e35\u0e49 =" + df.format(groupcost) + "\\n";
                    // `cost` here may already have been trimmed above. Example: gplimit 20000,
                    // groupcost 21000, cost 2000 gives 19000, so 1000 is reported as remaining in
                    // the group, floored at 0.
                    groupcost = groupcost - this.getDouble("cost");
                    double groupused = gplimit - groupcost;
                    if(groupused<0){
                        groupused = 0;
                    }
                    MessageErr += "\u0e04\u0e07\u0e40\u0e2b\u0e25\u0e37\u0e2d\u0e43\u0e19\u0e01\u0e25\u0e38\u0e48\u0e21\u0e40\u0e14\u0e35\u0e22\u0e27\u0e01\u0e31\u0e19 =" + df.format(groupused)+ "\\n";
                    MessageErr += msg;
                } else {
                    
                    MessageErr = this.getChild("mwelfare").getString("tdesc") + " ";
                    MessageErr += " Over limit per time or over limit of welfare !!!";
                    MessageErr += "request =" + df.format(request) + "\\n";
                    MessageErr += "Limit of welfare =" + df.format(Double.parseDouble(condition[2])) + "\\n";
                    MessageErr += "Limit per time = " + df.format(Double.parseDouble(condition[5])) + "\\n";
                    MessageErr += "used =" + df.format(used) + "\\n";
                    MessageErr += "Remain =" + df.format(remain) + "\\n";
                    MessageErr += "-------------------------------------------" + "\\n";
                    MessageErr += "Limit of welfare in group =" + df.format(gplimit) + "\\n";
                    MessageErr += "used in group  =" + df.format(groupcost) + "\\n";
                    groupcost = groupcost - this.getDouble("cost");
                    double groupused = gplimit - groupcost;
                    if(groupused<0){
                        groupused = 0;
                    }
                    MessageErr += "Remain in group =" + df.format(groupused)+ "\\n";
                    MessageErr += msg;
                }
            } catch (Exception ex) {
                MyLog.error(this, getUProfile(), ex);
            }
        }
        // Reached only on failure in the non-TRUE branch, or with either outcome in the TRUE
        // branch.
        MyLog.info(" RESULT : [" + formula + " ]");
        return formula;
    }
}
