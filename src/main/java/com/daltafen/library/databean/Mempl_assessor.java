/*
 * Resolves display names for up to five assessors on an assessor record. getField normally returns
 * the inherited field. For the names fullname_assessor1 to fullname_assessor5, it builds a fresh
 * String field instead and fills it with the fullname of the memployee row whose employeeid equals
 * the matching assessorN column. Each of the five branches is identical except for the digit in
 * the field name and in the column it reads. A failed lookup is logged, and the new field is still
 * returned.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;

public class Mempl_assessor
        extends RecordCmp {

    private static final long serialVersionUID = 1L;

    public Mempl_assessor() {
        super("Mempl_assessor", "Mempl_assessor Table");
    }

    public FieldManager getField(String fieldName) {
        DbInquiry emp;
        String Lang = this.param.containsKey("__language") ? (String) this.param.get("__language") : getUProfile().get("lang");
        // The inherited field is fetched first, so any name other than the five assessor names
        // falls through unchanged to the final return.
        FieldManager fm = super.getField(fieldName);
        // Matching ignores case, so FULLNAME_ASSESSOR1 takes this branch too.
        if (fieldName.equalsIgnoreCase("fullname_assessor1")) {
            // The inherited result is replaced by a new String field of length 80, with 0 as the
            // next argument. It is marked working and given the user profile before the lookup
            // fills it.
            fm = initField("String", "fullname_assessor1", 80, 0,
                    "fullname_assessor1");
            fm.setWorking(true);
            fm.setUProfile(this.userPro);
            try {
                emp = new InitialInquiry(this.userPro).getDbInquiry("memployee");
                emp.setColumn("*");
                // Single quotes in the assessor id are doubled before the id goes inside the
                // quoted literal, so O'Neil becomes employeeid = 'O''Neil'. String.valueOf turns a
                // null id into the text null.
                emp.setFilter(new StringBuilder().append("employeeid = '").append(String.valueOf(getString("assessor1")).replace("'", "''")).append("'").toString());
                emp.refresh();
                // Only the first row the filter returns supplies the name.
                emp.next();
                fm.set(emp.getString("fullname"));
            } catch (Exception ex) {
                MyLog.error(this, ex);
            }
        } else if (fieldName.equalsIgnoreCase("fullname_assessor2")) {
            fm = initField("String", "fullname_assessor2", 80, 0,
                    "fullname_assessor2");
            fm.setWorking(true);
            fm.setUProfile(this.userPro);
            try {
                emp = new InitialInquiry(this.userPro).getDbInquiry("memployee");
                emp.setColumn("*");
                emp.setFilter(new StringBuilder().append("employeeid = '").append(String.valueOf(getString("assessor2")).replace("'", "''")).append("'").toString());
                emp.refresh();
                emp.next();
                fm.set(emp.getString("fullname"));
            } catch (Exception ex) {
                MyLog.error(this, ex);
            }
        } else if (fieldName.equalsIgnoreCase("fullname_assessor3")) {
            fm = initField("String", "fullname_assessor3", 80, 0,
                    "fullname_assessor3");
            fm.setWorking(true);
            fm.setUProfile(this.userPro);
            try {
                emp = new InitialInquiry(this.userPro).getDbInquiry("memployee");
                emp.setColumn("*");
                emp.setFilter(new StringBuilder().append("employeeid = '").append(String.valueOf(getString("assessor3")).replace("'", "''")).append("'").toString());
                emp.refresh();
                emp.next();
                fm.set(emp.getString("fullname"));
            } catch (Exception ex) {
                MyLog.error(this, ex);
            }
        } else if (fieldName.equalsIgnoreCase("fullname_assessor4")) {
            fm = initField("String", "fullname_assessor4", 80, 0,
                    "fullname_assessor4");
            fm.setWorking(true);
            fm.setUProfile(this.userPro);
            try {
                emp = new InitialInquiry(this.userPro).getDbInquiry("memployee");
                emp.setColumn("*");
                emp.setFilter(new StringBuilder().append("employeeid = '").append(String.valueOf(getString("assessor4")).replace("'", "''")).append("'").toString());
                emp.refresh();
                emp.next();
                fm.set(emp.getString("fullname"));
            } catch (Exception ex) {
                MyLog.error(this, ex);
            }
        } else if (fieldName.equalsIgnoreCase("fullname_assessor5")) {
            fm = initField("String", "fullname_assessor5", 80, 0,
                    "fullname_assessor5");
            fm.setWorking(true);
            fm.setUProfile(this.userPro);
            try {
                emp = new InitialInquiry(this.userPro).getDbInquiry("memployee");
                emp.setColumn("*");
                emp.setFilter(new StringBuilder().append("employeeid = '").append(String.valueOf(getString("assessor5")).replace("'", "''")).append("'").toString());
                emp.refresh();
                emp.next();
                fm.set(emp.getString("fullname"));
            } catch (Exception ex) {
                MyLog.error(this, ex);
            }
        }
        // Holds either the inherited field or, for an assessor name, the freshly built and filled
        // one.
        return fm;
    }
}
