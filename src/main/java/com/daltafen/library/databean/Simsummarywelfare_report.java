/*
 * Builds one employee's yearly welfare-claim summary for a report. process loads the approved
 * claims for one fiscal window, which runs from October 1 of the year before through September 30
 * of the given year, through an inquiry joined to its welfare, requisition type, site, site group,
 * family and disease records. It then walks the rows once. It adds amounts into totals keyed by
 * requisition group and site group, and it gathers detail rows into Vectors. When asked to load,
 * it also fetches remaining balances through checkBalance. Every result lands in summarydata:
 * getField serves the totals as formatted currency text and getVdata hands back the detail lists,
 * so process must run before either reads anything.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.report.ReportUDF;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.RequisitionHistory;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

/**
 * Inherits the employee record from Memployee, whose employeeid value selects the claims to
 * summarise and is passed to each balance check.
 */
public class Simsummarywelfare_report extends Memployee {

    /**
     * Maps report field names to results: a "0" string or a Double for totals, and a Vector of
     * rows for detail lists. The map is never cleared, so keys written only on some calls, such as
     * the balances, keep their old values on later calls that skip them.
     */
    private HashMap summarydata = null;
    /**
     * Claims inquiry, built on the first process call and reused, together with its child records,
     * on every later call.
     */
    private DbInquiry simdata = null;
    /**
     * Money format with grouping and two decimals, so 12345.5 becomes "12,345.50".
     */
    private DecimalFormat df = new DecimalFormat("#,##0.00");

    /**
     * Requisition group whose site-group 01, 02 and 03 claims are listed row by row in owner01/02
     * and family01/02. With the empty default, no row is listed unless a req_group value is itself
     * empty.
     */
    private String reqFilter = "";
    /**
     * Claims record used only by checkBalance. It is created there on first use and its key fields
     * are overwritten on each later call.
     */
    private DbRecord simcomplain = null;

    /**
     * Takes effect only for process calls made after it, because the value is compared while rows
     * are read.
     */
    public void setReqFilter(String reqfilter) {
        reqFilter = reqfilter;
    }

    /**
     * Summarises the fiscal year that ends in the current calendar year.
     */
    public void process(boolean isload) {
        CscCalendar cs = new CscCalendar();
        process(isload, cs.getYear());
    }

    /**
     * years may be Gregorian, or Buddhist era when it is more than 500 above the current year. Any
     * exception is printed and swallowed, so whatever was written to summarydata before the
     * failure stays there.
     */
    public void process(boolean isload, int years) {
        try {
            DbRecord req = null;
            DbRecord site = null;
            DbRecord sitegrp = null;
            DbRecord wel = null;
            DbRecord fml = null;
            DbRecord disease = null;
            // The first call wires the child records. Later calls fetch those same children by
            // table name, so the names in both branches must match.
            if (simdata == null) {
                simdata = new InitialInquiry(getUProfile()).getDbInquiry();
                simdata.initMyTable("Simmcomplain_nstda", "", "");
                simdata.setColumn("*");
                // Sorting by occurrence date keeps each detail Vector in date order for the one
                // employee that the filter selects.
                simdata.setOrderBy("employeeid,occurdate,requisid,sitewelid");

                wel = new InitialRecord(getUProfile()).getDbRecord("mwelfare", false);
                wel.setColumn("*");
                req = new InitialRecord(getUProfile()).getDbRecord("mrequisitiontype", false);
                req.setColumn("*");
                site = new InitialRecord(getUProfile()).getDbRecord("msitewel", false);
                site.setColumn("*");
                fml = new InitialRecord(getUProfile()).getDbRecord("mempl_family", false);
                fml.setColumn("*");
                disease = new InitialRecord(getUProfile()).getDbRecord("mdisease", false);
                disease.setColumn("*");
                sitegrp = new InitialRecord(getUProfile()).getDbRecord("msitewelgrp", false);
                sitegrp.setColumn("*");
                // The site group hangs under the site rather than under the claims, which is why
                // the else branch looks it up through site.
                site.putChild(sitegrp);
                simdata.putChild(wel);
                simdata.putChild(req);
                simdata.putChild(site);
                simdata.putChild(fml);
                simdata.putChild(disease);
                // Registering the inquiry as a child of this bean makes the branch above run only
                // once per bean, because simdata is then no longer null.
                putChild(simdata);
            } else {
                // The loop below reads these children after each next(), relying on them tracking
                // the current claim row.
                req = (DbRecord) simdata.getChild("mrequisitiontype");
                site = (DbRecord) simdata.getChild("msitewel");
                sitegrp = (DbRecord) site.getChild("msitewelgrp");
                wel = (DbRecord) simdata.getChild("mwelfare");
                fml = (DbRecord) simdata.getChild("mempl_family");
                disease = (DbRecord) simdata.getChild("mdisease");
            }
            // Chooses Thai (tdesc) or English (edesc) descriptions for the detail rows. If the
            // profile has no lang entry, this throws and ends process through the catch.
            boolean langtha = getUProfile().get("lang").toString().equalsIgnoreCase("tha");
            String date1 = "";
            String date2 = "";
            CscCalendar cs = new CscCalendar();
            // convert a Buddhist-era year to the Gregorian year
            if ((years - cs.getYear()) > 500) {
                years -= 543;
            }
            // For years 2024 the window is 2023-10-01 to 2024-09-30, and budyear is matched
            // against 2567. An input of 2567 with a current year of 2024 differs by 543, which is
            // more than 500, so it is first reduced to 2024.
            date1 = (years - 1) + "-10-01";
            date2 = (years) + "-09-30";

            // Only the employee id is user text, so only it goes through quoteLiteral; the dates
            // and the budget year are built from an int. Only rows whose status and approvestatus
            // are both '1' are counted.
            String filter = "employeeid='" + quoteLiteral(getString("employeeid")) + "'" + " and (occurdate >='" + date1 + "' and occurdate<='" + date2 + "' and budyear='" + (years + 543) + "') and status='1' and approvestatus='1'";
            simdata.setFilter(filter);
            simdata.refresh();
            // The map is created once; the puts below reset this call's totals and lists over
            // whatever the last call left.
            if (summarydata == null) {
                summarydata = new HashMap();
            }
            ReportUDF rf = new ReportUDF();
            // Each entry's text before the first comma is a group code, and each code gets six
            // zeroed totals. An entry "01,..." yields 01_s01, 01_s02, 01_os01, 01_os02, 01_fs01
            // and 01_fs02. The loop adds only to keys that exist, so claims in unlisted groups get
            // no group totals.
            String[] reqtype = rf.getSystemCode("GROUPOFREQ", getUProfile().get("lang").toString());
            String[] code = null;
            for (int index = 0; index < reqtype.length; index++) {
                code = reqtype[index].split(",");
                summarydata.put(code[0] + "_s01", "0");
                summarydata.put(code[0] + "_s02", "0");
                summarydata.put(code[0] + "_os01", "0");
                summarydata.put(code[0] + "_os02", "0");
                summarydata.put(code[0] + "_fs01", "0");
                summarydata.put(code[0] + "_fs02", "0");
            }
            // Fresh Vectors are stored on every call, so a list returned earlier by getVdata is
            // not appended to by this run.
            summarydata.put("edu04", "0");
            summarydata.put("edu05", "0");
            summarydata.put("eduf04", "0");
            summarydata.put("eduf05", "0");
            summarydata.put("owner01", new Vector());
            summarydata.put("owner02", new Vector());
            summarydata.put("family01", new Vector());
            summarydata.put("family02", new Vector());
            summarydata.put("owner04", new Vector());
            summarydata.put("owner05", new Vector());
            summarydata.put("family04", new Vector());
            summarydata.put("family05", new Vector());
            // tmpd is scratch space. sumown and sumfm hold per-group totals for groups 01 to 05,
            // but only for site groups 02 and 03. edu01 grows only from family claims in site
            // group 05.
            double tmpd = 0;
            double sumown01 = 0;
            double sumown02 = 0;
            double sumown03 = 0;
            double sumown04 = 0;
            double sumown05 = 0;
            double sumfm01 = 0;
            double sumfm02 = 0;
            double sumfm03 = 0;
            double sumfm04 = 0;
            double sumfm05 = 0;
            double edu01 = 0;
            // Each row goes to one branch by site group: 01, 02 or 03 together, 04, or 05. Rows in
            // any other site group change nothing.
            while (simdata.next()) {
                tmpd = 0;
                // Site group 01 adds reqcost to _s01 for every row, and to _os01 or _fs01
                // depending on who claimed. Two group-01 rows, 1000 for the employee and 500 for a
                // family member, give 01_s01 = 1500, 01_os01 = 1000 and 01_fs01 = 500.
                if (site.getString("sitewelgid").equals("01")) {
                    if (summarydata.containsKey(req.getString("req_group") + "_s01")) {
                        // The stored value is either the initial "0" string or a Double from an
                        // earlier row; going through toString and parseDouble handles both.
                        tmpd = Double.parseDouble(summarydata.get(req.getString("req_group") + "_s01").toString());

                        tmpd += simdata.getCurrentDbRecord().getDouble("reqcost");
                        summarydata.put(req.getString("req_group") + "_s01", tmpd);
                    }
                    // An empty gainerid marks a claim for the employee; otherwise the claim is for
                    // a family member, whose name comes from the family record.
                    if (simdata.getString("gainerid").length() == 0) {
                        if (summarydata.containsKey(req.getString("req_group") + "_os01")) {
                            tmpd = Double.parseDouble(summarydata.get(req.getString("req_group") + "_os01").toString());
                            tmpd += simdata.getCurrentDbRecord().getDouble("reqcost");
                            summarydata.put(req.getString("req_group") + "_os01", tmpd);
                        }
                    } else {
                        if (summarydata.containsKey(req.getString("req_group") + "_fs01")) {
                            tmpd = Double.parseDouble(summarydata.get(req.getString("req_group") + "_fs01").toString());
                            tmpd += simdata.getCurrentDbRecord().getDouble("reqcost");
                            summarydata.put(req.getString("req_group") + "_fs01", tmpd);
                        }
                    }
                    // Each detail row holds six items in this order: the claimant name ("-" for
                    // the employee), occurrence date, disease description, site description,
                    // reqcost and cost.
                    if (req.getString("req_group").equals(reqFilter)) {
                        if (simdata.getString("gainerid").length() == 0) {
                            Vector owner01 = (Vector) summarydata.get("owner01");
                            Vector vc = new Vector();
                            vc.add("-");
                            vc.add(simdata.getString("occurdate"));
                            if (langtha) {
                                vc.add(disease.getString("tdesc"));
                                vc.add(site.getString("tdesc"));
                            } else {
                                vc.add(disease.getString("edesc"));
                                vc.add(site.getString("edesc"));
                            }
                            vc.add(simdata.getCurrentDbRecord().getDouble("reqcost"));
                            vc.add(simdata.getCurrentDbRecord().getDouble("cost"));
                            owner01.add(vc);
                            summarydata.put("owner01", owner01);
                        } else {
                            Vector family01 = (Vector) summarydata.get("family01");
                            Vector vc = new Vector();
                            vc.add(fml.getString("fullname"));
                            vc.add(simdata.getString("occurdate"));
                            if (langtha) {
                                vc.add(disease.getString("tdesc"));
                                vc.add(site.getString("tdesc"));
                            } else {
                                vc.add(disease.getString("edesc"));
                                vc.add(site.getString("edesc"));
                            }
                            vc.add(simdata.getCurrentDbRecord().getDouble("reqcost"));
                            vc.add(simdata.getCurrentDbRecord().getDouble("cost"));
                            family01.add(vc);
                            summarydata.put("family01", family01);
                        }
                    }

                } else if (site.getString("sitewelgid").equals("02") || site.getString("sitewelgid").equals("03")) {
                    if (summarydata.containsKey(req.getString("req_group") + "_s02")) {
                        tmpd = Double.parseDouble(summarydata.get(req.getString("req_group") + "_s02").toString());
                        tmpd += simdata.getCurrentDbRecord().getDouble("reqcost");
                        summarydata.put(req.getString("req_group") + "_s02", tmpd);
                    }
                    if (simdata.getString("gainerid").length() == 0) {
                        if (summarydata.containsKey(req.getString("req_group") + "_os02")) {
                            tmpd = Double.parseDouble(summarydata.get(req.getString("req_group") + "_os02").toString());
                            tmpd += simdata.getCurrentDbRecord().getDouble("reqcost");
                            summarydata.put(req.getString("req_group") + "_os02", tmpd);
                        }
                    } else {
                        if (summarydata.containsKey(req.getString("req_group") + "_fs02")) {
                            tmpd = Double.parseDouble(summarydata.get(req.getString("req_group") + "_fs02").toString());
                            tmpd += simdata.getCurrentDbRecord().getDouble("reqcost");
                            summarydata.put(req.getString("req_group") + "_fs02", tmpd);
                        }
                    }
                    if (req.getString("req_group").equals(reqFilter)) {
                        if (simdata.getString("gainerid").length() == 0) {
                            Vector owner02 = (Vector) summarydata.get("owner02");
                            Vector vc = new Vector();
                            vc.add("-");
                            vc.add(simdata.getString("occurdate"));
                            if (langtha) {
                                vc.add(disease.getString("tdesc"));
                                vc.add(site.getString("tdesc"));
                            } else {
                                vc.add(disease.getString("edesc"));
                                vc.add(site.getString("edesc"));
                            }
                            vc.add(simdata.getCurrentDbRecord().getDouble("reqcost"));
                            vc.add(simdata.getCurrentDbRecord().getDouble("cost"));
                            owner02.add(vc);
                            summarydata.put("owner02", owner02);
                        } else {
                            Vector family02 = (Vector) summarydata.get("family02");
                            Vector vc = new Vector();
                            vc.add(fml.getString("fullname"));
                            vc.add(simdata.getString("occurdate"));
                            if (langtha) {
                                vc.add(disease.getString("tdesc"));
                                vc.add(site.getString("tdesc"));
                            } else {
                                vc.add(disease.getString("edesc"));
                                vc.add(site.getString("edesc"));
                            }
                            vc.add(simdata.getCurrentDbRecord().getDouble("reqcost"));
                            vc.add(simdata.getCurrentDbRecord().getDouble("cost"));
                            family02.add(vc);
                            summarydata.put("family02", family02);
                        }

                    }
                    // The per-group sums are kept only here. A req_group outside 01 to 05 still
                    // reaches _s02 above, provided its key exists, but not these sums.
                    if (simdata.getString("gainerid").length() == 0) {
                        if (req.getString("req_group").equals("01")) {
                            sumown01 += simdata.getCurrentDbRecord().getDouble("reqcost");
                        } else if (req.getString("req_group").equals("02")) {
                            sumown02 += simdata.getCurrentDbRecord().getDouble("reqcost");
                        } else if (req.getString("req_group").equals("03")) {
                            sumown03 += simdata.getCurrentDbRecord().getDouble("reqcost");
                        } else if (req.getString("req_group").equals("04")) {
                            sumown04 += simdata.getCurrentDbRecord().getDouble("reqcost");
                        } else if (req.getString("req_group").equals("05")) {
                            sumown05 += simdata.getCurrentDbRecord().getDouble("reqcost");
                        }
                    } else {
                        if (req.getString("req_group").equals("01")) {
                            sumfm01 += simdata.getCurrentDbRecord().getDouble("reqcost");
                        } else if (req.getString("req_group").equals("02")) {
                            sumfm02 += simdata.getCurrentDbRecord().getDouble("reqcost");
                        } else if (req.getString("req_group").equals("03")) {
                            sumfm03 += simdata.getCurrentDbRecord().getDouble("reqcost");
                        } else if (req.getString("req_group").equals("04")) {
                            sumfm04 += simdata.getCurrentDbRecord().getDouble("reqcost");
                        } else if (req.getString("req_group").equals("05")) {
                            sumfm05 += simdata.getCurrentDbRecord().getDouble("reqcost");
                        }
                    }

                } else if (site.getString("sitewelgid").equals("04")) {
                    if (summarydata.containsKey("edu04")) {
                        tmpd = Double.parseDouble(summarydata.get("edu04").toString());
                        tmpd += simdata.getCurrentDbRecord().getDouble("cost");
                        summarydata.put("edu04", tmpd);
                    }
                    if (simdata.getString("gainerid").length() > 0) {
                        if (summarydata.containsKey("eduf04")) {
                            tmpd = Double.parseDouble(summarydata.get("eduf04").toString());
                            tmpd += simdata.getCurrentDbRecord().getDouble("cost");
                            summarydata.put("eduf04", tmpd);
                        }
                    }
                    if (simdata.getString("gainerid").length() == 0) {
                        Vector owner01 = (Vector) summarydata.get("owner04");
                        Vector vc = new Vector();
                        vc.add("-");
                        vc.add(simdata.getString("occurdate"));
                        if (langtha) {
                            vc.add(disease.getString("tdesc"));
                            vc.add(site.getString("tdesc"));
                        } else {
                            vc.add(disease.getString("edesc"));
                            vc.add(site.getString("edesc"));
                        }
                        vc.add(simdata.getCurrentDbRecord().getDouble("reqcost"));
                        vc.add(simdata.getCurrentDbRecord().getDouble("cost"));
                        owner01.add(vc);
                        summarydata.put("owner04", owner01);
                    } else {
                        Vector family01 = (Vector) summarydata.get("family04");
                        Vector vc = new Vector();
                        vc.add(fml.getString("fullname"));
                        vc.add(simdata.getString("occurdate"));
                        if (langtha) {
                            vc.add(disease.getString("tdesc"));
                            vc.add(site.getString("tdesc"));
                        } else {
                            vc.add(disease.getString("edesc"));
                            vc.add(site.getString("edesc"));
                        }
                        vc.add(simdata.getCurrentDbRecord().getDouble("reqcost"));
                        vc.add(simdata.getCurrentDbRecord().getDouble("cost"));
                        family01.add(vc);
                        summarydata.put("family04", family01);
                    }
                } else if (site.getString("sitewelgid").equals("05")) {
                    if (summarydata.containsKey("edu05")) {
                        tmpd = Double.parseDouble(summarydata.get("edu05").toString());
                        tmpd += simdata.getCurrentDbRecord().getDouble("cost");
                        summarydata.put("edu05", tmpd);
                    }
                    if (simdata.getString("gainerid").length() > 0) {
                        if (summarydata.containsKey("eduf05")) {
                            tmpd = Double.parseDouble(summarydata.get("eduf05").toString());
                            tmpd += simdata.getCurrentDbRecord().getDouble("cost");
                            summarydata.put("eduf05", tmpd);
                        }

                    }
                    if (simdata.getString("gainerid").length() == 0) {
                        Vector owner01 = (Vector) summarydata.get("owner05");
                        Vector vc = new Vector();
                        vc.add("-");
                        vc.add(simdata.getString("occurdate"));
                        if (langtha) {
                            vc.add(disease.getString("tdesc"));
                            vc.add(site.getString("tdesc"));
                        } else {
                            vc.add(disease.getString("edesc"));
                            vc.add(site.getString("edesc"));
                        }
                        vc.add(simdata.getCurrentDbRecord().getDouble("reqcost"));
                        vc.add(simdata.getCurrentDbRecord().getDouble("cost"));
                        owner01.add(vc);
                        summarydata.put("owner05", owner01);
                    } else {
                        Vector family01 = (Vector) summarydata.get("family05");
                        Vector vc = new Vector();
                        vc.add(fml.getString("fullname"));
                        vc.add(simdata.getString("occurdate"));
                        if (langtha) {
                            vc.add(disease.getString("tdesc"));
                            vc.add(site.getString("tdesc"));
                        } else {
                            vc.add(disease.getString("edesc"));
                            vc.add(site.getString("edesc"));
                        }
                        vc.add(simdata.getCurrentDbRecord().getDouble("reqcost"));
                        vc.add(simdata.getCurrentDbRecord().getDouble("cost"));
                        family01.add(vc);
                        summarydata.put("family05", family01);
                        edu01 += simdata.getCurrentDbRecord().getDouble("cost");
                    }
                }
            }
            // The sums are stored as Doubles, so getField formats them the same way as the group
            // totals.
            double tmp = 0;
            summarydata.put("sumowner01", sumown01);
            summarydata.put("sumowner02", sumown02);
            summarydata.put("sumowner03", sumown03);
            summarydata.put("sumowner04", sumown04);
            summarydata.put("sumowner05", sumown05);

            summarydata.put("sumfm01", sumfm01);
            summarydata.put("sumfm02", sumfm02);
            summarydata.put("sumfm03", sumfm03);
            summarydata.put("sumfm04", sumfm04);
            summarydata.put("sumfm05", sumfm05);
            summarydata.put("sumedu", edu01);
            // Balances are fetched only when loading. Each call passes requisid, sitewelgid and
            // welid in that order, and the results are stored under the keys that follow. A call
            // with isload false leaves the previous sumall values in the map.
            if (isload) {
                tmp = checkBalance(getString("employeeid"), "01", "02", "0001");
                summarydata.put("sumallm_01", tmp);
                tmp = checkBalance(getString("employeeid"), "03", "02", "0001");
                summarydata.put("sumallm_03", tmp);
                tmp = checkBalance(getString("employeeid"), "04", "02", "0001");
                summarydata.put("sumallm_04", tmp);
                tmp = checkBalance(getString("employeeid"), "05", "02", "0001");
                summarydata.put("sumallm_05", tmp);
                tmp = checkBalance(getString("employeeid"), "02", "02", "0003");
                summarydata.put("sumall_02", tmp);
                tmp = checkBalance(getString("employeeid"), "01", "02", "0002");
                summarydata.put("sumallf_01", tmp);
                tmp = checkBalance(getString("employeeid"), "03", "02", "0002");
                summarydata.put("sumallf_03", tmp);
                tmp = checkBalance(getString("employeeid"), "04", "02", "0002");
                summarydata.put("sumallf_04", tmp);
                tmp = checkBalance(getString("employeeid"), "05", "02", "0002");
                summarydata.put("sumallf_05", tmp);
                tmp = checkBalance(getString("employeeid"), "02", "04", "1001");
                summarydata.put("sumall_edu", tmp);
            }

        } catch (Exception ex) {
            // Printing the trace is the only handling, and process returns normally to its caller.
            ex.printStackTrace();
        }
    }

    /**
     * Summary keys take precedence over the parent's fields of the same name. Only numeric keys
     * belong here, because a detail-list value is a Vector that parseDouble cannot read; detail
     * lists are read through getVdata.
     */
    @Override
    public FieldManager getField(String fieldName) {
        FieldManager fm = null;
        if (summarydata != null && summarydata.containsKey(fieldName)) {
            // Builds a working String field of width 80, labelled with its own name, that holds
            // the formatted number instead of a column value.
            fm = initField("String", fieldName, 80, 0, fieldName);
            fm.setWorking(true);
            fm.setUProfile(userPro);
            fm.set(df.format(Double.parseDouble(summarydata.get(fieldName).toString())));
        } else {
            fm = super.getField(fieldName);
        }
        return fm;
    }

    /**
     * Doubles each single quote so the value stays inside one SQL literal; O'Neil becomes O''Neil.
     * null becomes an empty string, so the filter then matches an empty employee id.
     */
    private static String quoteLiteral(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("'", "''");
    }

    /**
     * Returns the live Vector stored in the map, or null for an unknown name. It reads summarydata
     * directly, so process must have run first.
     */
    public Vector getVdata(String fname) {
        if (summarydata.containsKey(fname)) {
            return (Vector) summarydata.get(fname);
        } else {
            return null;
        }
    }

    /**
     * Loads the balance for one requisition, site group and welfare code of the employee in the
     * current company. It returns 0 when anything throws, and a real balance of 0 returns the same
     * value.
     */
    private double checkBalance(String employeeid, String requisid, String sitewelgid, String welid) {
        double balance = 0;
        try {
            if (simcomplain == null) {
                simcomplain = new InitialRecord(getUProfile()).getDbRecord("Simmcomplain_nstda", false);
                simcomplain.setColumn("*");
            }
            // These four keys, plus the company id, are what the balance check reads from the
            // record, and they are set again on every call because the record is shared.
            simcomplain.set("employeeid", employeeid);
            simcomplain.set("requisid", requisid);
            simcomplain.set("welid", welid);
            simcomplain.set("sitewelgid", sitewelgid);
            simcomplain.set("companyid", getUProfile().get("companyid").toString());
            RequisitionHistory recHis = new RequisitionHistory(getUProfile());
            // Splitting on # keeps the leading empty entries and ends with a last entry of 1; this
            // array is what the history is given.
            String[] adata = "#############1".split("#");
            recHis.setHData(adata);
            // The cast requires getDbRecord to return a Simmcomplain_nstda for this table. A
            // ClassCastException lands in the catch and yields 0.
            Simmcomplain_nstda requisition = (Simmcomplain_nstda) simcomplain;
            requisition.setRequisitionHistory(recHis);
            balance = requisition.checkBalance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return balance;
    }
}
