/*
 * Builds per-employee leave statistics for a report bean that extends the employee record. On the
 * first employee with an id, it loads the report's ten leave columns from Mleave_report, the
 * holiday list and the count of working days between STARTDATE and ENDDATE, then keeps them for
 * later employees. For each such employee it then zeroes the month and year maps and sums leave
 * records from ttime_current1 and ttime_history1 into them. It also reads the hours per day from
 * mtime0 and turns the partial-day totals into day-plus-time strings. Report fields of the form
 * prefix$key are answered from these maps through getString.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.Iterator;

public class Mempl_leave_summary extends Memployee
{
	
  /**
   * Set after the first employee, so the header, day-type, holiday and working-day data are built
   * only once per bean instance, while the per-employee maps are rezeroed on every call.
   */
  boolean flag = false;
  /**
   * Maps colNN to the event name used as the column title and each leave code to its colNN, and
   * also holds day_work and hour.
   */
  MyHashMap hmHeader = null;
  /**
   * Two-way map between a column id and its day type (LT, OT, LE or the event group's daytype),
   * used by setData to pick the year window.
   */
  MyHashMap hmDayType = null;
  /**
   * Per-employee counters over STARTDATE..ENDDATE: md_ partial-day time, mc_ record count and ml_
   * full-day count for each column, plus day_count.
   */
  MyHashMap hmDataMonth = new MyHashMap();
  /**
   * Same layout as the month map with yd_, yc_ and yl_ keys, counted over the company's leave or
   * vacation year.
   */
  MyHashMap hmDataYear = new MyHashMap();
  /**
   * Month and year totals as two-digit days followed by the remaining time, filled by setData_DHM.
   */
  MyHashMap hmDataMonth_DHM = new MyHashMap();
  MyHashMap hmDataYear_DHM = new MyHashMap();
  private String eventType = "";
  private String eventName = "";
  /**
   * Hours in one working day; it stays 8 until getHour_Day replaces it, and setData_DHM uses it to
   * turn minutes into days.
   */
  private double hour = 8.0D;
  /**
   * Holiday dates keyed by their yyyymmdd string, so each day of the range can be tested by key.
   */
  private MyHashMap hmHoliday = new MyHashMap();
  /**
   * Not reset between employees; the flag keeps the day-count loop from running more than once.
   */
  private int workDay = 0;

  @Override
  public int assignField(DataSet rs)
  {
    // The parent fills the employee fields first, because the employeeid check and the queries
    // below read them.
    int temp = super.assignField(rs);
    if (!(getString("employeeid").equalsIgnoreCase("")))
    {
      if (!(this.flag))
      {
        this.hmHeader = new MyHashMap();
        this.hmDayType = new MyHashMap();

        // Needs hmHeader and hmDayType to exist already, because it writes into both.
        initLeaveColumn();
        CscCalendar cscEnd;
        CscCalendar cscStart;
        String result = "";
        try
        {
          // Company setting ta1007 supplies the holiday calendar id passed to getHoliday.
          result = StaticConfig.getConfigCompany(this.userPro, "ta1007");
        }
        catch (Exception e) {
          e.printStackTrace();
        }

        this.hmHoliday = getHoliday(result);

        // The loop below advances cscStart, so setData builds its own calendars from the same
        // parameters.
        cscStart = new CscCalendar((String)this.param.get("STARTDATE"));
        cscEnd = new CscCalendar((String)this.param.get("ENDDATE"));

        // count working days in the period, skipping holidays and weekends
        while (cscEnd.afterEqualsDate(cscStart)) {
          // Example: a seven-day range whose getDOW values run 1 to 7, with a holiday on the day
          // of value 3, adds 4 (values 1, 2, 4 and 5).
          if ((!(this.hmHoliday.containsKey(cscStart.getYYYYMMDD()))) && (cscStart.getDOW() != 6) && (cscStart.getDOW() != 7))
          {
            this.workDay += 1;
          }
          cscStart.incDate();
        }
        this.flag = true;
        System.out.println("HEADER DATA===" + this.hmHeader);
        System.out.println("DAYTYPE DATA===" + this.hmDayType);
      }
      // Zeroing on every call keeps one employee's totals from carrying into the next: F keys get
      // a Float zero and S keys get 00:00:00.
      initDataColunm("md", this.hmDataMonth, 'F');
      initDataColunm("mc", this.hmDataMonth, 'F');
      initDataColunm("yd", this.hmDataYear, 'F');
      initDataColunm("yc", this.hmDataYear, 'F');
      initDataColunm("ml", this.hmDataMonth, 'F');
      initDataColunm("yl", this.hmDataYear, 'F');
      initDataColunm("mlv", this.hmDataMonth_DHM, 'S');
      initDataColunm("ylv", this.hmDataYear_DHM, 'S');
      // Written on every call because the header map is shared and the value is computed only
      // once.
      this.hmHeader.put("day_work", this.workDay);
      // Reset so that if setData fails before storing its count, the previous employee's value
      // does not remain.
      this.hmDataMonth.put("day_count", 0);
      try
      {
        setData("ttime_current1");
        setData("ttime_history1");
        // Must come before setData_DHM, which converts minutes into days with this.hour.
        this.hour = getHour_Day();
        this.hmHeader.put("hour", this.hour);
        setData_DHM(this.hmDataMonth, this.hmDataMonth_DHM, 'M');
        setData_DHM(this.hmDataYear, this.hmDataYear_DHM, 'Y');
      } catch (Exception e) {
        MyLog.error(this, e);
      }

      MyLog.debug(this, "MONTH DATA===" + this.hmDataMonth);
      MyLog.debug(this, "MONTH DATA===" + this.hmDataMonth_DHM);
      MyLog.debug(this, "YEAR DATA===" + this.hmDataYear);
      MyLog.debug(this, "YEAR DATA===" + this.hmDataYear_DHM);
    }
    return temp;
  }

  /**
   * For each mlv_colNN (or ylv_colNN) key, reads md_colNN (or yd_colNN), converts that time to
   * minutes and then to a days-and-time string using this.hour, and adds the full-day count
   * ml_colNN (or yl_colNN) to the day part. Any ch other than M or Y leaves tm and d_lv at their
   * previous values.
   */
  private void setData_DHM(MyHashMap hm, MyHashMap hm_dhm, char ch)
  {
    FormulaString fs = new FormulaString();
    DecimalFormat df = new DecimalFormat("00");
    String mkey = "";
    String mtmp = "";
    double tm = 0.0D;
    double d_lv = 0.0D; String dhm = "";
    for (Iterator itm = hm_dhm.keySet().iterator(); itm.hasNext(); )
    {
      mkey = (String)itm.next();
      // Drops the three-letter prefix: mlv_col01 becomes _col01, so "md" + "_col01" names the
      // matching counter.
      mtmp = mkey.substring(3, mkey.length());
      if (ch == 'M')
        tm = Double.parseDouble(String.valueOf(hm.getFloat("md" + mtmp)));
      else if (ch == 'Y') {
        tm = Double.parseDouble(String.valueOf(hm.getFloat("yd" + mtmp)));
      }
      // The first two characters of dhm are read as the day count, and the rest is kept as the
      // time part.
      dhm = fs.MTODhm(fs.Tm_To_Min(tm), this.hour);
      MyLog.debug(this, "mkey=" + mkey + " : tm=" + tm + " : dhm=" + dhm);
      if (ch == 'M')
        d_lv = (Double.parseDouble(dhm.substring(0, 2)) + hm.getFloat("ml" + mtmp));
      else if (ch == 'Y') {
        d_lv = (Double.parseDouble(dhm.substring(0, 2)) + hm.getFloat("yl" + mtmp));
      }
      // Example: a dhm of 01:04:00 with ml_col01 equal to 2 gives 3 days, formatted as 03, and
      // stores 03:04:00.
      hm_dhm.put(mkey, df.format(d_lv) + dhm.substring(2, dhm.length()));
    }
  }

  /**
   * Writes ten keys, name_col01 to name_col10 (col10 has no extra zero). Type S stores the text
   * 00:00:00, F stores a Float zero, and any other type writes nothing.
   */
  private void initDataColunm(String name, MyHashMap hm, char type)
  {
    for (int i = 1; i <= 10; ++i) {
      String id = "col" + String.valueOf(i);
      if (i <= 9) {
        id = "col0" + i;
      }
      if (type == 'S')
        hm.put(name + "_" + id, "00:00:00");
      else if (type == 'F')
        hm.put(name + "_" + id, new Float(0.0F));
    }
  }

  /**
   * Looks up one event group by id in Meventgrp and leaves its daytype and tdesc in eventType and
   * eventName. Both are cleared first, so a missing row or a query error leaves them empty for the
   * caller.
   */
  private void setDayEventType(String code)
  {
    this.eventType = "";
    this.eventName = "";
    try {
      DbInquiry inq = new InitialInquiry(this.userPro).getDbInquiry();
      inq.setSchemaName(this.userPro.getSchemaName());
      inq.initMyTable("Meventgrp", "eventgrpid='" + code + "'", "");
      inq.setColumn("*");
      inq.refresh();
      if (inq.next()) {
        this.eventType = inq.getString("daytype");
        this.eventName = inq.getString("tdesc");
      }
    }
    catch (Exception e) {
      MyLog.error(this, e);
    }
  }

  /**
   * Does nothing without the LEAVECOLUMN parameter, which leaves the header and day-type maps
   * empty, so setData then counts nothing.
   */
  private void initLeaveColumn() {
    if (this.param.containsKey("LEAVECOLUMN")) {
      String columnCode = (String)this.param.get("LEAVECOLUMN");
      try {
        DbInquiry inq = new InitialInquiry(this.userPro).getDbInquiry();
        inq.setSchemaName(this.userPro.getSchemaName());
        inq.initMyTable("Mleave_report", "codeid='" + columnCode.replace("'", "''") + "'", "");
        inq.setColumn("*");
        inq.refresh();
        // Each Mleave_report row names up to ten event-group codes in col01..col10; when several
        // rows match, later rows overwrite the same column keys.
        while (inq.next()) {
          DbRecord rec = inq.getCurrentDbRecord();
          for (int i = 1; i <= 10; ++i) {
            String id = "col" + String.valueOf(i);
            if (i <= 9) {
              id = "col0" + i;
            }
            if (!(rec.getString(id).equals("")))
            {
              setDayEventType(rec.getString(id));
            } else {
              // For a blank column only the title is cleared, so the column gets an empty heading
              // and no code mapping.
              this.eventName = "";
            }
            // Column id to title; the code-to-column entry below is what setData uses to find a
            // record's column.
            this.hmHeader.put(id, this.eventName);

            if (!(rec.getString(id).equals("")))
            {
              this.hmHeader.put(rec.getString(id), id);
              // LT, OT and LE use the code itself as the day type. The else belongs only to the LE
              // test, so an LT or OT column whose event group has a non-empty daytype ends up with
              // its id mapped to that daytype.
              if (rec.getString(id).equalsIgnoreCase("LT")) {
                this.hmDayType.put("LT", id);
                this.hmDayType.put(id, "LT");
              }
              if (rec.getString(id).equalsIgnoreCase("OT")) {
                this.hmDayType.put("OT", id);
                this.hmDayType.put(id, "OT");
              }
              if (rec.getString(id).equalsIgnoreCase("LE")) {
                this.hmDayType.put("LE", id);
                this.hmDayType.put(id, "LE");
              } else if (!(this.eventType.equals(""))) {
                this.hmDayType.put(this.eventType, id);
                this.hmDayType.put(id, this.eventType);
              }
            }
          }
        }
      } catch (Exception e) {
        MyLog.error(this, e);
      }
    }
  }

  /**
   * Adds one table's leave records for the current employee into the month and year maps. A
   * record's code is LT when its lt value is positive, otherwise its lv_ty in upper case, and
   * codes without a report column are skipped. A record counts toward both year and month when its
   * date falls in both windows.
   */
  private void setData(String tableName)
  {
    try
    {
      CscCalendar cscStart = new CscCalendar((String)this.param.get("STARTDATE"));
      CscCalendar cscEnd = new CscCalendar((String)this.param.get("ENDDATE"));
      // Company settings ta1001/ta1002 bound the leave year and ta1003/ta1004 bound the vacation
      // year used for the year totals.
      CscCalendar cscLeaveStart = new CscCalendar(StaticConfig.getConfigCompany(this.userPro, "ta1001"));
      CscCalendar cscLeaveEnd = new CscCalendar(StaticConfig.getConfigCompany(this.userPro, "ta1002"));
      CscCalendar cscVacationStart = new CscCalendar(StaticConfig.getConfigCompany(this.userPro, "ta1003"));
      CscCalendar cscVacationEnd = new CscCalendar(StaticConfig.getConfigCompany(this.userPro, "ta1004"));
      String lv_type = "";
      String filter = "";
      if (tableName.equalsIgnoreCase("ttime_current1"))
      {
        filter = "employeeid='" + getString("employeeid") + "'" + " and (dateid between '" + cscStart.getYYYYMMDD() + "' " + " and '" + cscEnd.getYYYYMMDD() + "')";
      }
      else if (tableName.equalsIgnoreCase("ttime_history1"))
      {
        // History rows are fetched from the leave-year start to the vacation-year end, and the
        // date checks below still decide which totals each row reaches.
        filter = "employeeid='" + getString("employeeid") + "'" + " and (dateid between '" + cscLeaveStart.getYYYYMMDD() + "' " + " and '" + cscVacationEnd.getYYYYMMDD() + "')";
      }

      int recCount = 0;
      String tmp_date = "";
      System.out.println("==== filter : " + filter);
      DbInquiry inq = new InitialInquiry(this.userPro).getDbInquiry();
      inq.setSchemaName(this.userPro.getSchemaName());
      inq.initMyTable(tableName, filter, "");
      inq.setColumn("employeeid, companyid, dateid, lv_ty, m_lv, lt, hour_s, eventgrp");
      inq.refresh();
      while (inq.next()) {
        DbRecord rec = inq.getCurrentDbRecord();
        if (rec.getFloat("lt") > 0.0F) {
          lv_type = "LT";
        } else {
          lv_type = rec.getString("lv_ty").toUpperCase();
        }

        CscCalendar date = new CscCalendar(rec.getString("dateid"));
        if (this.hmHeader.containsKey(lv_type)) {
          String id = this.hmHeader.getString(lv_type);
          String daytype = this.hmDayType.getString(id);

          // Columns of day type 7 are counted over the vacation year, and all others over the
          // leave year.
          if (daytype.equals("7")) {
            if ((date.afterEqualsDate(cscVacationStart)) && (date.beforeEqualsDate(cscVacationEnd)))
            {
              float l_count;
              CscTime ct;
              // When m_lv reaches hour_s, the record counts as one full day in yl_; otherwise its
              // time (lt for LT, m_lv for others) is added to yd_ through CscTime, and either way
              // yc_ rises by one. Example: m_lv 4 with hour_s 8 gives 0.5, so 4 goes to yd_.
              if (rec.getFloat("m_lv") / rec.getFloat("hour_s") >= 1.0F) {
                l_count = this.hmDataYear.getFloat("yl_" + id);
                this.hmDataYear.put("yl_" + id, l_count += 1.0F);
              } else {
                float value = this.hmDataYear.getFloat("yd_" + id);
                ct = new CscTime(value);
                if (lv_type.equals("LT")) ct.add(rec.getFloat("lt"));
                else ct.add(rec.getFloat("m_lv"));
                this.hmDataYear.put("yd_" + id, ct.getFloat());
              }
              float count = this.hmDataYear.getFloat("yc_" + id);
              this.hmDataYear.put("yc_" + id, count += 1.0F);
            }
          }
          else if ((date.afterEqualsDate(cscLeaveStart)) && (date.beforeEqualsDate(cscLeaveEnd)))
          {
            float l_count;
            CscTime ct;
            if (rec.getFloat("m_lv") / rec.getFloat("hour_s") >= 1.0F) {
              l_count = this.hmDataYear.getFloat("yl_" + id);
              this.hmDataYear.put("yl_" + id, l_count += 1.0F);
            } else {
              float value = this.hmDataYear.getFloat("yd_" + id);
              ct = new CscTime(value);
              if (lv_type.equals("LT")) ct.add(rec.getFloat("lt"));
              else ct.add(rec.getFloat("m_lv"));
              this.hmDataYear.put("yd_" + id, ct.getFloat());
            }
            float count = this.hmDataYear.getFloat("yc_" + id);
            this.hmDataYear.put("yc_" + id, count += 1.0F);
          }

          // Month totals use the report range and the same whole-day rule, whatever the day type.
          if ((date.afterEqualsDate(cscStart)) && (date.beforeEqualsDate(cscEnd)))
          {
            float l_count;
            CscTime ct;
            if (rec.getFloat("m_lv") / rec.getFloat("hour_s") >= 1.0F) {
              l_count = this.hmDataMonth.getFloat("ml_" + id);
              this.hmDataMonth.put("ml_" + id, l_count += 1.0F);
            } else {
              float value = this.hmDataMonth.getFloat("md_" + id);
              ct = new CscTime(value);
              if (lv_type.equals("LT")) ct.add(rec.getFloat("lt"));
              else ct.add(rec.getFloat("m_lv"));
              this.hmDataMonth.put("md_" + id, ct.getFloat());
            }
            float count = this.hmDataMonth.getFloat("mc_" + id);
            this.hmDataMonth.put("mc_" + id, count += 1.0F);
          }
        }

        if (tableName.equalsIgnoreCase("ttime_current1")) {
          if (recCount == 0) {
            tmp_date = rec.getString("dateid");
            recCount++;
          }
          else if ((!(tmp_date.equals(rec.getString("dateid")))) && (!(rec.getString("eventgrp").equals("H"))) && (!(rec.getString("eventgrp").equals("I"))) && (!(rec.getString("eventgrp").equals("O"))))
          {
            recCount++;
          }
          tmp_date = rec.getString("dateid");
        }
      }
      // Stored only for the current table, so the history pass leaves day_count unchanged.
      if (tableName.equalsIgnoreCase("ttime_current1")) {
        this.hmDataMonth.put("day_count", recCount);
      }
    } catch (Exception e) {
      MyLog.error(this, e);
    }
  }

  /**
   * Registers an mtime0 inquiry as a child, refreshes it and takes hour_d from its current record;
   * any failure keeps the default of 8.
   */
  private double getHour_Day()
  {
    double h = 8.0D;
    try {
      DbInquiry inq1 = new InitialInquiry(getUProfile()).getDbInquiry();

      inq1.initMyTable("mtime0", "", "");
      inq1.setColumn("time0id,companyid,edesc,tdesc,hour_d");

      putChild(inq1);
      refreshChild("mtime0");
      h = inq1.getCurrentDbRecord().getDouble("hour_d");
    }
    catch (Exception e) {
      MyLog.error(this, e);
    }
    return h;
  }

  /**
   * Returns the dates of the given holiday calendar from mholiday1 as yyyymmdd keys; on an error,
   * the rows read so far are returned.
   */
  private MyHashMap getHoliday(String code)
  {
    MyHashMap hm = new MyHashMap();
    try {
      DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();

      inq.initMyTable("mholiday1", "holidayid='" + code + "'", "");
      inq.setColumn("*");
      inq.refresh();
      while (inq.next())
      {
        CscCalendar csc = new CscCalendar(inq.getString("hdate"));
        hm.put(csc.getYYYYMMDD(), csc.getYYYYMMDD());
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return hm;
  }

  @Override
  public String getString(String fieldName)
  {
    // Any name containing $ is served from the computed maps, and other names such as employeeid
    // go to the parent.
    if (fieldName.indexOf("$") >= 0) {
      return getStringChild(fieldName);
    }
    return super.getString(fieldName);
  }

  /**
   * Only the part after the first $ is looked up, in the order year, month, header, month DHM,
   * year DHM, so an earlier map hides the same key in a later one. A name found in none of them
   * falls back to the parent with the full name.
   */
  private String getStringChild(String fieldName)
  {
    if (fieldName.indexOf("$") >= 0) {
      String tableName = fieldName.substring(0, fieldName.indexOf("$"));
      String fName = fieldName.substring(fieldName.indexOf("$") + 1, fieldName.length());

      if (this.hmDataYear.get(fName) != null)
        return this.hmDataYear.getString(fName);
      if (this.hmDataMonth.get(fName) != null)
        return this.hmDataMonth.getString(fName);
      if (this.hmHeader.get(fName) != null)
        return this.hmHeader.getString(fName);
      if (this.hmDataMonth_DHM.get(fName) != null)
        return this.hmDataMonth_DHM.getString(fName);
      if (this.hmDataYear_DHM.get(fName) != null) {
        return this.hmDataYear_DHM.getString(fName);
      }
      super.getString(fieldName);
    }

    return super.getString(fieldName);
  }
}
