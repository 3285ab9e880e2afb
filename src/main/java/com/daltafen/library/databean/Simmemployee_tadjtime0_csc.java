/*
 * Builds a per-employee leave summary as each record is loaded, using ttime_current1 rows and
 * their m_lv values. assignField picks the employee, then selectEvent seeds hm_Col with each event
 * group's limit, used and remaining entries. sumTime adds the m_lv of rows in the period to the
 * used entries, calling subTime after each row to recompute remaining, and getString serves those
 * entries for names of the form prefix$key. selectEvent must run before sumTime because only
 * groups it has placed in hm_Col are counted. getHour_Day, called inside selectEvent, loads the
 * hr_mtime0 that the conversions use.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class Simmemployee_tadjtime0_csc extends Memployee {

    /**
     * Employee being summarised; chosen in assignField and quoted into the SQL filters.
     */
    private String employeeid = "";
    /**
     * For each group id it holds the id mapped to itself as a marker, then id1 limit, id2 used,
     * id3 remaining and id4 description. DateStart and DateEnd are added when the default period
     * is used.
     */
    MyHashMap hm_Col = new MyHashMap();
    MyHashMap hm_mevent = new MyHashMap();
    MyHashMap hm_hour_d = new MyHashMap();
    /**
     * hour_d from mtime0, passed to the FormulaString conversions; stays 0 if loading fails.
     */
    double hr_mtime0 = 0;
    /**
     * Assigns the record fields and builds the leave summary of the employee.
     *
     * @param rs com.daltafen.library.database.DataSet
     * @return the value of
     * com.daltafen.library.databean.Simmemployee_tadjtime0_csc.assignField
     */
    @Override
    public int assignField(DataSet rs) {
        int temp = super.assignField(rs);
        // Cleared for every record, whatever the superclass returned, so a record without an
        // employee ends with an empty summary.
        hm_Col.clear();
        MyLog.debug(this, "<<<<<<<<<<<<<<-- Simmemployee_tadjtime0 -->>>>>>>>>>>>>>");
        if(getString("employeeid").equals("")) {
            //don't anything
        } else {
            // With no parameters at all, the record's own employeeid is used.
            if(param.isEmpty()) {
                employeeid = getString("employeeid");
            }
            else if(param.containsKey("__runno")&&param.containsKey("wf_id")) {
                MyLog.debug(this,"<-----------workflow-------------->");
                // Reset so that a failed or empty lookup yields an empty id.
                employeeid = "";
                try {
                    String table = (String)param.get("wf_id");
                    String runno = (String)param.get("__runno");
                    // Codes 5 and 6 name fixed tables. Any other wf_id is used as the table name
                    // and must contain only word characters or dots; otherwise the lookup is
                    // abandoned and logged.
                    if(table.equals("5"))
                        table = "TABSENTDATE0";
                    else if(table.equals("6"))
                        table = "TABSENT_M_DATE";
                    else if(!table.matches("[\\w.]+"))
                        throw new IllegalArgumentException("wf_id");
                    DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
                    // runno is quoted through sqlText, which doubles its single quotes.
                    inq.initMyTable(table,"runno='"+ sqlText(runno)+"'","");
                    inq.setColumn("employeeid,companyid,runno");
                    inq.refresh();
                    if(inq.next()) 
                        employeeid = inq.getString("employeeid");
                }
                catch(Exception e) {
                    // Errors are only logged; the summary is still built, for an empty id.
                    MyLog.error(this,e);
                }
            } 
            else if(param.get("__employeeid") != null) {
                employeeid = (String)param.get("__employeeid");
            }
            else {
                employeeid = getString("employeeid");
            }
            // Order matters: sumTime adds only to groups that selectEvent has put into hm_Col.
            selectEvent();
            sumTime();
        }
        return temp;
    }

    /**
     * Loads event groups other than daytypes 1, 5, 6 and 9. Daytype 7 takes its limit from the
     * employee's vacation0 plus vacation1; the others use the limit column with :0:0 appended,
     * e.g. 10 becomes 10:0:0.
     */
    private void selectEvent () {
        try {
            String limit = "";
            FormulaString fs = new FormulaString();
            
            DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
            inq.setSchemaName(getUProfile().getSchemaName());
            inq.initMyTable("meventgrp","daytype!='1' and daytype !='5' and daytype !='6' and daytype !='9' ","");
            inq.setColumn("eventgrpid,companyid,edesc,tdesc,daytype,limit");
            inq.refresh();
            // Loads hr_mtime0 before any totals are computed.
            getHour_Day();
            while(inq.next()) {
                if(inq.getString("daytype").equalsIgnoreCase("7")) {
                    DbInquiry inqEmp = new InitialInquiry(getUProfile()).getDbInquiry();
                    inqEmp.initMyTable("memployee","","");
                    inqEmp.setColumn("memployeeid,companyid,vacation0,vacation1");
                    inqEmp.setFilter("employeeid='"+ sqlText(employeeid)+"'");
                    inqEmp.refresh();
                    // With no memployee row the sum stays 0, so the limit is MTODhm of 0.
                    int i = 0;
                    if (inqEmp.next()) {
                        i = fs.DhmToM(inqEmp.getString("vacation0"))+fs.DhmToM(inqEmp.getString("vacation1"));
                    }
                    limit = fs.MTODhm(i);
                }
                else {
                    limit = inq.getString("limit")+":0:0";
                }
                // keys per event group: 1 = limit, 2 = used, 3 = remaining, 4 = description
                hm_Col.put(inq.getString("eventgrpid"),inq.getString("eventgrpid"));
                hm_Col.put(inq.getString("eventgrpid")+"1",limit);
                hm_Col.put(inq.getString("eventgrpid")+"4",inq.getString("edesc"));
                // Used starts at 0:0:0 and remaining at the full limit until sumTime adds rows.
                hm_Col.put(inq.getString("eventgrpid")+"2","0:0:0");
                hm_Col.put(inq.getString("eventgrpid")+"3",limit);
            }
      
        }
        catch(Exception e) {
            MyLog.error(this,e);
        }
    }    
    /**
     * Decides the period, then adds the m_lv of each of the employee's ttime_current1 rows whose
     * m_dt_bg falls in it to that row's group's used entry.
     */
    private void sumTime () {
        
        try {
            String  sql = "";
            CscCalendar cs = new CscCalendar();
            String DateS = "";
            String DateE = "";
            cs.getYYYYMMDD();
            String pDateStart = "";
            String pDateEnd = "";

            // Only the __date_start/__date_end pair is read. The dates enter the query as given,
            // with quotes escaped by sqlText but not reformatted.
            if(param.containsKey("__date_start")&&param.containsKey("__date_end")) {
                pDateStart =(String) param.get("__date_start");
                pDateEnd =(String) param.get("__date_end");

                // If only one date is non-blank, the other stays empty and the date condition is
                // left out, so every row of the employee is counted.
                if(!pDateEnd.trim().equals("")) {
                    DateE = pDateEnd;
                }
                if(!pDateStart.trim().equals("")) {
                    DateS =pDateStart;               
                } 
                // With both dates blank, the period runs from 01-01 of the current year to today
                // and is published as DateStart and DateEnd in DDMMYYYY form.
                if(pDateStart.trim().equals("")&&pDateEnd.trim().equals("")) {
                    MyLog.debug(this,"<-------------Mbudget getDate-------------->");
                    CscCalendar csBudget = new CscCalendar();
                    int yearStart =csBudget.getYear();
                    csBudget.incYear(1);
                    int yearEnd = csBudget.getYear();
                    CscCalendar date = new CscCalendar();
                    DateS = date.getYear()+ "-01-01";
                    DateE = date.getYYYYMMDD();
                    CscCalendar cs1 = new CscCalendar(DateS);
                    CscCalendar cs2 = new CscCalendar(DateE);
                    DateS = cs1.getYYYYMMDD();
                    DateE =cs2.getYYYYMMDD();                            
                    hm_Col.put("DateStart",cs1.getDDMMYYYY());
                    hm_Col.put("DateEnd",cs2.getDDMMYYYY());
                }
            }
            else {
                // With no date pair at all, the same year-to-date default applies.
                MyLog.debug(this,"<-------------Mbudget else-------------->");
                DbInquiry inq1 = new InitialInquiry(getUProfile()).getDbInquiry();
                        
                CscCalendar csBudget = new CscCalendar();
                int yearStart =csBudget.getYear();
                csBudget.incYear(1);
                int yearEnd = csBudget.getYear();
                CscCalendar date = new CscCalendar();
                DateS = date.getYear()+ "-01-01";
                DateE = date.getYYYYMMDD();
                CscCalendar cs1 = new CscCalendar(DateS);
                CscCalendar cs2 = new CscCalendar(DateE);
                DateS = cs1.getYYYYMMDD();
                DateE =cs2.getYYYYMMDD();                            
                hm_Col.put("DateStart",cs1.getDDMMYYYY());
                hm_Col.put("DateEnd",cs2.getDDMMYYYY());
            }
            
            sql = "employeeid= "+ "'"+ sqlText(employeeid) +"'" +"";
            // With both bounds set, m_dt_bg must lie between them.
            if (!DateS.equals("") && !DateE.equals("")) {
                sql += " and (m_dt_bg between'"+sqlText(DateS)+"'"+ " and " + "'"+ sqlText(DateE)+" ')";
            }
            MyLog.debug(this, "SQL >>>>>>>>>>>>>"+sql );
            
            DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
            inq.initMyTable("ttime_current1","","");
            inq.setColumn("employeeid,companyid,dateid,doctype,lv_ty,m_lv,tr_type,eventgrp");
            inq.setFilter(sql);
            inq.refresh();
            FormulaString fs = new FormulaString();
            while(inq.next()){
                  
                int a= 0;
                String d = "";
                String e = "";
                // A row counts only if hm_Col maps its eventgrp to itself, the marker selectEvent
                // sets for each loaded group.
                if(inq.getString("eventgrp").equals(hm_Col.get(inq.getString("eventgrp")))) {
                    double s1 = 0;
                    double h = 0;
                    s1= inq.getCurrentDbRecord().getDouble("m_lv");
                    if(hm_Col.containsKey(inq.getString("eventgrp")+"2")) {
                     e = (hm_Col.get(inq.getString("eventgrp")+"2")).toString();
                     // The previous used value is converted by DhmToM with hr_mtime0 and the row's
                     // m_lv by Tm_To_Min. The int sum is formatted back by MTODhm with hr_mtime0
                     // and stored as used.
                     a = fs.DhmToM(e,hr_mtime0)+fs.Tm_To_Min(s1);
                    }
                    else {
                     a = fs.Tm_To_Min(s1);
                    }
                    d = fs.MTODhm(a,hr_mtime0);
                    hm_Col.put(inq.getString("eventgrp")+"2",d);
                    // Remaining is refreshed after each counted row.
                    subTime(inq.getString("eventgrp"));
                }
                
            }
        }
        catch(Exception e) {
            MyLog.error(this,e);
        }
    }
    
    /**
     * Stores a3 as a1 minus a2, converting the limit without hr_mtime0 and the used value with it.
     * A negative difference is passed to MTODhm as it is.
     */
    private void subTime(String a) {

        FormulaString fs = new FormulaString();
        String x = ((hm_Col.get(a+"1")).toString());
        String y = (hm_Col.get(a+"2")).toString();
        int b = fs.DhmToM(x) - fs.DhmToM(y,hr_mtime0);
        String z = fs.MTODhm(b,hr_mtime0);
        hm_Col.put(a+"3",z);
        
    }
    /**
     * Doubles single quotes for SQL literals; through String.valueOf, a null argument becomes the
     * text null.
     */
    private String sqlText(String s) {
        return String.valueOf(s).replace("'", "''");
    }
    /**
     * Converts a with DhmToM and back with MTODhm, both calls using hr_mtime0.
     */
    private String lToL(String a) {
        String d ="";
        FormulaString fs = new FormulaString();
        d= fs.MTODhm(fs.DhmToM(a,hr_mtime0),hr_mtime0);
        return d;
    }
    /**
     * Registers an mtime0 child inquiry, refreshes it and parses hour_d. A missing or non-numeric
     * value is logged and hr_mtime0 keeps its previous value.
     */
    private void getHour_Day() {
        try {
             DbInquiry inq1 = new InitialInquiry(getUProfile()).getDbInquiry();
             inq1.initMyTable("mtime0","","");
             inq1.setColumn("time0id,companyid,edesc,tdesc,hour_d");
             putChild(inq1);
             refreshChild();

             hr_mtime0= Double.valueOf(inq1.getString("hour_d"));
                
                MyLog.debug(this, "hour_d------->>>"+hr_mtime0);
        }
        catch (Exception e) {
            MyLog.error(this,e);
        }
    }
    
    /**
     * A name with a $ after its first character is a summary lookup; any other name goes to the
     * superclass.
     */
    @Override
    public String getString(String fieldName) {
        
        if (fieldName.indexOf("$") > 0)
            return getStringChild(fieldName);
        else
            return super.getString(fieldName);
    }
    /**
     * Returns the hm_Col entry for the text after the first $, e.g. prefix$X3 gives group X's
     * remaining value. Unknown keys fall back to the superclass with the full name.
     */
    private String getStringChild(String fieldName) {
        
        if (fieldName.indexOf("$") > 0) {
            String tableName = fieldName.substring(0, fieldName.indexOf("$"));
            String fName = fieldName.substring(fieldName.indexOf("$") + 1,
                    fieldName.length());
            if ( hm_Col.get(fName) != null )
                return (hm_Col.get(fName)).toString();
        }
        return super.getString(fieldName);
    }

}
