/*
 * Serves Tbudget_uniform rows and adds two working fields, lastreq and nextreq, which getField
 * builds on demand when the parent has no field of that name. Each one runs a query on the same
 * table. The query is filtered by the current record's years, employeeid, companyid, uniformgid,
 * uniformtid and reqdate values, so those must be loaded before either field is asked for. A
 * failed query is logged and leaves the field as an empty string.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.RecordCmp0;
import com.daltafen.library.utilities.MyLog;

public class Tbudget_uniform extends RecordCmp0 {
  public Tbudget_uniform() {
    super("Tbudget_uniform", "Tbudget_uniform table");
  }

  /**
   * Doubles each single quote so a value fits inside a quoted SQL literal, e.g. O'Neil becomes
   * O''Neil; null stays null.
   */
  private static String sqlLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  private String getLastReq() {
    String last = "";
    try {
      // Numbers the matching rows by paydate, newest first, and keeps row 1, so the result is the
      // latest paydate; an empty string means no row matched or the query failed.
      String sql =
          "select * from (select row_number() over (order by paydate desc)"
              + " as rownumber,paydate from tbudget_uniform where years='"
              + sqlLiteral(this.getString("years"))
              + "' and employeeid='"
              + sqlLiteral(this.getString("employeeid"))
              + "' and "
              + "companyid='"
              + sqlLiteral(this.getString("companyid"))
              + "' and uniformgid='"
              + sqlLiteral(this.getString("uniformgid"))
              + "' and uniformtid='"
              + sqlLiteral(this.getString("uniformtid"))
              + "' and reqdate='"
              + sqlLiteral(this.getString("reqdate"))
              + "' ) tab_budget where rownumber =1 ";

      DataSet ds = new DataSet(sql, databaseName, this.getTableName());
      ds.initConnection(getUProfile());
      ds.setFetchAll(false);
      while (ds.next()) {
        last = ds.getString("paydate");
      }
    } catch (Exception ex) {
      MyLog.error(this, getUProfile(), ex);
    }
    return last;
  }

  private String getNextReq() {
    String last = "";
    try {
      // Keeps only matching rows whose paydate is null and returns the reqdate of the first one by
      // reqdate descending; since reqdate is also a filter, any hit equals the record's own
      // reqdate.
      String sql =
          "select * from (select row_number() over (order by reqdate desc)"
              + " as rownumber,reqdate from tbudget_uniform where years='"
              + sqlLiteral(this.getString("years"))
              + "' and employeeid='"
              + sqlLiteral(this.getString("employeeid"))
              + "' and "
              + "companyid='"
              + sqlLiteral(this.getString("companyid"))
              + "' and uniformgid='"
              + sqlLiteral(this.getString("uniformgid"))
              + "' and uniformtid='"
              + sqlLiteral(this.getString("uniformtid"))
              + "' and reqdate='"
              + sqlLiteral(this.getString("reqdate"))
              + "' and paydate is null) tab_budget "
              + "where rownumber =1 ";

      DataSet ds = new DataSet(sql, databaseName, this.getTableName());
      ds.initConnection(getUProfile());
      ds.setFetchAll(false);
      while (ds.next()) {
        last = ds.getString("reqdate");
      }
    } catch (Exception ex) {
      MyLog.error(this, getUProfile(), ex);
    }
    return last;
  }

  public FieldManager getField(String fieldName) {
    FieldManager fm = super.getField(fieldName);

    // Computed fields are built only when the parent has no field of that name; any other unknown
    // name still returns null.
    if (fm == null) {
      if (fieldName.equalsIgnoreCase("lastreq")) {
        fm = this.initField("String", "lastreq", 30, 0, "lastreq");
        fm.setWorking(true);
        fm.set(getLastReq());
      } else if (fieldName.equalsIgnoreCase("nextreq")) {
        fm = this.initField("String", "nextreq", 30, 0, "nextreq");
        fm.setWorking(true);
        fm.set(getNextReq());
      }
    }
    return fm;
  }
}
