/*
 * Turns a group score into a grade. set stores a value given for ggscore in a local double and
 * passes every other field to the inherited set. getString answers grscoregrade by scanning the
 * mgrade rows for this record's ggid and the user's company, in ascending grmax order. The score
 * must be set before grscoregrade is read; otherwise the comparison uses the constructor's 0.0.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;

public class Mgroupgrade extends RecordCmp implements DbRecord {

  private double ggscore;

  public Mgroupgrade() {
    super("Mgroupgrade", "Mgroupgrade table");
    ggscore = 0.0D;
  }

  public String getString(String field) {
    try {
      if (field.equals("grscoregrade")) {
        return getMyscore();
      } else {
        return super.getString(field);
      }
    } catch (Exception ex) {
      // Any failure is printed and an empty string is returned in place of a value.
      System.out.println((new StringBuilder()).append(" Error in Method Mgroupgrade.getString() :>").append(ex).toString());
      return "";
    }
  }

  public boolean set(String field, String data) {
    try {
      System.out.println((new StringBuilder()).append("---------------------------FILED : "
              ).append(field).append(" DATA :").append(data).toString());
      if (field.equalsIgnoreCase("ggscore")) {
        // A non-numeric value makes parseDouble throw. That exception is caught below, printed,
        // and reported as false.
        ggscore = Double.parseDouble(data);
        System.out.println((new StringBuilder()).append("--------------- Set method   Score : "
        ).append(ggscore).append("---").toString());
      } else {
        super.set(field, data);
      }
      return true;
    } catch (Exception ex) {
      System.out.println((new StringBuilder()).append(" Error in method Mgroupgrade.set() :>"
              ).append(ex).toString());
      return false;
    }
  }

  private String getMyscore() {
    String grade = "";
    try {
      DbInquiry di = (new InitialInquiry(getUProfile())).getDbInquiry();
      di.initMyTable("mgrade", "", "");
      di.setColumn("grade,grmax,companyid");
      di.setFilter((new StringBuilder()).append("ggid = '").append(String.valueOf(getString("ggid")).replace("'", "''")).append("' and companyid='")
              .append(getUProfile().get("companyid")).append("'").toString());
      // Ascending grmax order makes the first row whose grmax is at least the score the tightest
      // band that still holds it.
      di.setOrderBy("grmax asc");
      di.refresh();
      while (di.next()) {
        System.out.println((new StringBuilder()).append("------------------------------------compare : "
        ).append(di.getString("grmax")).append("  score : ").append(ggscore).toString());
        // With grmax rows 50, 70 and 100 and a score of 65, the 50 row is skipped and the 70 row's
        // grade is returned. A score above every grmax leaves the empty string.
        if (ggscore <= Double.parseDouble(di.getString("grmax"))) {
          grade = di.getString("grade");
          break;
        }
      }

    } catch (Exception ex) {
      // Errors are printed and whatever grade was found so far, normally empty, is returned.
      System.out.println((new StringBuilder()).append("Erroe in method Mgroupgrade.getMysore() :>"
              ).append(ex).toString());
    }
    return grade;
  }
}
