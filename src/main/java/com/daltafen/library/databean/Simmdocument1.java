/*
 * Adds computed fields to the document bean for page rendering. `groupOption` and `groupHTML` list
 * the record's welfare groups, taken from a request parameter keyed by `line_no` or else looked up
 * id by id in `msitewelgrp`. `status` is forced to "1" when the page's `__sitewelgid` appears in
 * `grouplist`. Asking `getString` for `getListCheck` returns a checkbox input whose checked state
 * comes from `status` or from `__doclist`.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.keepLog;
import com.daltafen.library.utilities.MyLog;

import java.util.StringTokenizer;

public class Simmdocument1 extends Mdocument1 {

    /**
     * For `line_no` 2, `__groupNo2` = "A1#Food,B2#Travel" yields two options, or "A1 Food<br>B2
     * Travel<br>". Each entry needs text on both sides of '#'; otherwise `nextToken` throws
     * NoSuchElementException, which is not caught here.
     */
    private String getGroupList(boolean isoption) {
        String option = "";
        String minorKey = getString("line_no");

        if (param.containsKey("__groupNo" + minorKey) && param.get("__groupNo" + minorKey).toString().length() > 0) {
            StringTokenizer st = new StringTokenizer(param.get("__groupNo" + minorKey).toString(), ",");
            String key1;
            StringTokenizer st1 = null;
            String code;
            String values;
            while (st.hasMoreTokens()) {
                key1 = st.nextToken();
                st1 = new StringTokenizer(key1, "#");
                code = st1.nextToken();
                values = st1.nextToken();
                if (isoption) {
                    option += "<option value=\"" + escapeHtml(code) + "\">" + escapeHtml(values) + "</option>";
                } else {
                    option += escapeHtml(code) + " " + escapeHtml(values) + "<br>";
                }
            }
        } else {
            // Fallback runs one query per comma-separated id, and ids with no row are skipped. An
            // empty `grouplist` still produces one lookup with an empty id, and in the non-option
            // form the entries are joined with no separator.
            String groupLt = this.getString("grouplist");

            String[] agrpList = groupLt.split(",");

            DbInquiry dbinq = (new InitialInquiry(this.getUProfile())).getDbInquiry();
            try {
                // The table and columns are set once; only the filter changes, and `refresh`
                // reruns the query for each id.
                dbinq.initMyTable("msitewelgrp", "", "sitewelgid");
                dbinq.setColumn("sitewelgid,tdesc,edesc,companyid");

                for (int c = 0; c < agrpList.length; c++) {
                    dbinq.setFilter("sitewelgid='" + agrpList[c] + "'");
                    dbinq.refresh();
                    if (dbinq.next()) {
                        if (isoption) {
                            option += "<option value=\"" + dbinq.getString("sitewelgid") + "\">" + dbinq.getString("sitewelgid") + " " + dbinq.getString("tdesc") + "</option>";
                        } else {
                            option += dbinq.getString("sitewelgid") + " " + dbinq.getString("tdesc");
                        }
                    }
                }
                return option;
            } catch (Exception ex) {
                MyLog.error((keepLog) this, ex);
            }
        }
        return option;
    }

    /**
     * Replaces the five HTML-special characters, so a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. A
     * null argument throws NullPointerException.
     */
    private static String escapeHtml(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    @Override
    public String getString(String field) {
        // The pseudo-field name is matched case-insensitively, ahead of the normal field lookup.
        if (field.equalsIgnoreCase("getListCheck")) {
            return getListCheck();
        }
        return super.getString(field);
    }

    @Override
    public FieldManager getField(String fieldName) {
        FieldManager fm = null;
        // These working fields are rebuilt on every call, so the group list is recomputed each
        // time it is read.
        if (fieldName.equalsIgnoreCase("groupOption")) {
            fm = this.initField("String", "groupOption", 80, 0, "groupOption");
            fm.setWorking(true);
            fm.setUProfile(this.userPro);
            fm.set(getGroupList(true));
        } else if (fieldName.equalsIgnoreCase("groupHTML")) {
            fm = this.initField("String", "groupHTML", 80, 0, "groupHTML");
            fm.setWorking(true);
            fm.setUProfile(this.userPro);
            fm.set(getGroupList(false));
        } else if (fieldName.equalsIgnoreCase("status")) {
            fm = super.getField(fieldName);
            // Starts from the stored status and sets it to "1" only on a case-insensitive match.
            // For example, `grouplist` "G1,G2" with `__sitewelgid` "g2" sets it; otherwise it is
            // left unchanged.
            String sitewelPage = param.containsKey("__sitewelgid") ? param.get("__sitewelgid").toString() : "";
            if (sitewelPage.length() > 0 && getString("grouplist").length() > 0) {
                String[] fString = getString("grouplist").split(",");
                for (int c = 0; c < fString.length; c++) {
                    if (fString[c].equalsIgnoreCase(sitewelPage)) {
                        fm.set("1");
                        break;
                    }
                }
            }
        } else {
            fm = super.getField(fieldName);
        }
        return fm;
    }

    /**
     * A non-empty `__doclist` replaces the status-based choice: the box is checked only if `docid`
     * matches an entry exactly. For example, "D1,D3" checks D3 but not d3.
     */
    private String getListCheck() {
        String disabled = "";
        if (param.get("__disabled") != null && getParam("__disabled").length() > 0) {
            disabled = "disabled";
        }
        String ListChk = "";
        String checked = "";

        if (getString("status").equals("1")) {
            checked = "checked";
        }
        if (param.containsKey("__doclist") && param.get("__doclist").toString().length() > 0) {
            String[] docls = param.get("__doclist").toString().split(",");
            checked = "";
            for (int v = 0; v < docls.length; v++) {
                if (this.getString("docid").equals(docls[v])) {
                    checked = "checked";
                    break;
                }
            }
        }
        ListChk = "<input type=\"checkbox\" name=\"__doclist\" value=\"" + this.getString("docid") + "\" " + checked + " " + disabled + " >";
        return ListChk;
    }
}
