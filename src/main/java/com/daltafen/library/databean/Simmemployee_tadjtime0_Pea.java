/*
 * Builds a leave summary for one employee each time a record is loaded. assignField picks the
 * employee, then selectEvent seeds hm_Col with each event group's limit, used and remaining time.
 * sumTime then adds matching tadjtime0 rows from a date period into the used entries, and subTime
 * recomputes remaining after each row. getString serves those hm_Col entries for names of the form
 * prefix$key, and displayLeave writes them to the debug log. The calls must run in that order,
 * because sumTime counts only groups that selectEvent has already put into hm_Col. The conversions
 * also use hr_mtime0, which getHour_Day loads inside selectEvent.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class Simmemployee_tadjtime0_Pea extends Memployee {

    /**
     * Employee whose leave is summarised; assignField resets it for each record, and it is quoted
     * into the SQL filters of selectEvent and sumTime.
     */
    private String employeeid = "";
    /**
     * Summary map shared by all steps. For each event group id it holds the id mapped to itself as
     * a marker, then id1 limit, id2 used, id3 remaining and id4 description. It also holds year
     * and, when the default period is used, DateStart and DateEnd.
     */
    MyHashMap hm_Col = new MyHashMap();
    MyHashMap hm_mevent = new MyHashMap();
    MyHashMap hm_hour_d = new MyHashMap();
    /**
     * Value of mtime0.hour_d, read by getHour_Day and passed to the FormulaString conversions; it
     * stays 0 if that read fails.
     */
    double hr_mtime0 = 0;
    
    /**
     * Assigns the record fields and builds the leave summary of the employee.
     *
     * @param rs com.daltafen.library.database.DataSet
     * @return the value of com.daltafen.library.databean.Simmemployee_tadjtime0_Pea.assignField
     */
    @Override
    public int assignField(DataSet rs) {
        // The summary is built only when the superclass returns a non-zero result; otherwise
        // hm_Col keeps the previous record's entries and the result is returned unchanged.
        int temp =super.assignField(rs);
        if(temp!=0) {
            // Cleared so that groups and totals of the previously loaded record do not carry over
            // into this one.
            hm_Col.clear();
            // A record without an employeeid skips every lookup and leaves hm_Col empty, but
            // displayLeave below still runs.
            if(getString("employeeid").equals("")) {
                //don't anything
            }                     
            else {
            
                // A workflow call names the employee indirectly: wf_id gives the table (codes 5
                // and 6 map to fixed tables) and __runno gives the row, and the employeeid of the
                // first matching row is used.
                if(param.containsKey("__runno")&&param.containsKey("wf_id")) {
                    // Reset first, so that a failed or empty lookup leaves an empty id rather than
                    // the previous record's id.
                    employeeid = "";
                    try {
                        String table = (String)param.get("wf_id");
                        String runno = (String)param.get("__runno");
                        if(table.equals("5"))
                            table = "TABSENTDATE0";
                        else if(table.equals("6"))
                            table = "TABSENT_M_DATE";
                        // Any other wf_id is used as the table name itself, so it must consist
                        // only of letters, digits, underscores and dots before it goes into the
                        // query.
                        if(table == null || !table.matches("[A-Za-z0-9_.]+"))
                            throw new IllegalArgumentException("Invalid wf_id");
                        DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
                        // runno is embedded with its single quotes doubled by sqlEscape, e.g. ab'c
                        // becomes ab''c.
                        inq.initMyTable(table,"runno='"+ sqlEscape(runno)+"'","");
                        inq.setColumn("employeeid,companyid,runno");
                        inq.refresh();
                        if(inq.next()) 
                            employeeid = inq.getString("employeeid");
                    }
                    catch(Exception e) {
                        // A failed lookup is only logged; employeeid stays empty and the summary
                        // below is built for that empty id.
                        MyLog.error(this,e);
                    }
                } 
                else if(param.get("__employeeid") != null)
                    employeeid = (String)param.get("__employeeid");
                else
                    employeeid = getString("employeeid");
                
                
                
                // The EXPORTSUMLEAVE screen overrides every choice above, including a workflow
                // lookup, and reports on the record's own employeeid.
                if(param.containsKey("SCREEN")&&((String)param.get("SCREEN")).equalsIgnoreCase("EXPORTSUMLEAVE"))
                    employeeid = this.getString("employeeid");
                    
                

                // selectEvent must run before sumTime, since sumTime adds only to groups already
                // present in hm_Col and reads the limits stored there.
                selectEvent();
                sumTime();
            }
            // Runs for every record with a non-zero result, including one without an employeeid,
            // whose hm_Col is then empty.
            displayLeave();
       }
       return temp;
    }
    /**
     * Only logs. It rereads the same event groups as selectEvent and prints suffixes 1 to 5 for
     * each one through getString with the simmemployee_tadjtime0$ prefix, so it changes no state.
     */
    private void displayLeave() {
        try {
            MyLog.debug(this,"EmployeeID :::"+ " " + employeeid);
            DbInquiry inqDay = new InitialInquiry(userPro).getDbInquiry();
            inqDay.setSchemaName(userPro.getSchemaName());
            inqDay.initMyTable("meventgrp","daytype!='1' and daytype !='5' and daytype !='6' and daytype !='9' ","");
            inqDay.setColumn("eventgrpid,companyid,edesc,tdesc,daytype,limit");
            inqDay.refresh();
            while(inqDay.next()) {
                // The $ in this name routes getString to getStringChild, which reads the hm_Col
                // key made of the group id plus the suffix; e.g. group X with suffix 3 reads X3.
                String a = "simmemployee_tadjtime0$"+inqDay.getString("eventgrpid");
                String b = inqDay.getString("eventgrpid");
                MyLog.debug(this,b+" \t\t "+ getString(a+"1")+" \t\t "+getString(a+"2")+" \t\t "+getString(a+"3")+" \t\t "+getString(a+"4")+" \t\t\t "+"5:"+getString(a+"5"));
            }
        }
        catch (Exception e) {
            MyLog.error(this, e);
        }
    }
    /**
     * Loads the event groups except daytypes 1, 5, 6 and 9 and seeds hm_Col with each group's
     * entries; the totals stay at their seed values until sumTime adds rows.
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
            // Loads hr_mtime0 before any group is processed, so that sumTime and subTime have it
            // when they convert values.
            getHour_Day();
            while(inq.next()) {
                // For daytype 7 the limit comes from the employee rather than the group: vacation0
                // plus vacation1, each converted by DhmToM, then converted back by MTODhm. With no
                // memployee row the sum stays 0.
                if(inq.getString("daytype").equalsIgnoreCase("7")) {
                    DbInquiry inqEmp = new InitialInquiry(getUProfile()).getDbInquiry();
                    inqEmp.initMyTable("memployee","","");
                    inqEmp.setColumn("memployeeid,companyid,vacation0,vacation1");
                    inqEmp.setFilter("employeeid='"+ sqlEscape(employeeid)+"'");
                    inqEmp.refresh();
                    int i = 0;
                    if (inqEmp.next()) {
                        i = fs.DhmToM(inqEmp.getString("vacation0"))+fs.DhmToM(inqEmp.getString("vacation1"));
                    }
                    limit = fs.MTODhm(i);
                }
                else {
                    // Other groups use the limit column as the first part of the three-part value,
                    // e.g. 10 becomes 10:0:0.
                    limit = inq.getString("limit")+":0:0";
                }
                // keys per event group: 1 = limit, 2 = used, 3 = remaining, 4 = description
                hm_Col.put(inq.getString("eventgrpid"),inq.getString("eventgrpid"));
                hm_Col.put(inq.getString("eventgrpid")+"1",limit);
                hm_Col.put(inq.getString("eventgrpid")+"4",inq.getString("edesc"));
                // Used starts at 0:0:0 and remaining at the full limit, so a group with no
                // matching rows reports its whole limit as left.
                hm_Col.put(inq.getString("eventgrpid")+"2","0:0:0");
                hm_Col.put(inq.getString("eventgrpid")+"3",limit);
            }
      
        }
        catch(Exception e) {
            MyLog.error(this,e);
        }
    }    
    /**
     * Decides the reporting period, then adds the lv of each tadjtime0 row with updtype A in that
     * period to the used entry of the row's event group.
     */
    private void sumTime () {
        
        try {
             
            CscCalendar cs = new CscCalendar();
            String DateS = "";
            String DateE = "";
            cs.getYYYYMMDD();
            String lv_ty = "";
            String pDateStart = "";
            String pDateEnd = "";
            // Current year as the default; it is replaced below when a start date or the default
            // period is used.
            hm_Col.put("year",cs.getYear() );
            // Four spellings of the start/end pair are accepted. The first complete pair wins,
            // checked in the order __date_start, date_start, __DATE_START, DATE_START.
            if((param.containsKey("__date_start")&&param.containsKey("__date_end"))||(param.containsKey("date_start")&&param.containsKey("date_end"))||(param.containsKey("__DATE_START")&&param.containsKey("__DATE_END"))||(param.containsKey("DATE_START")&&param.containsKey("DATE_END"))) {
       
                if(param.containsKey("__date_start")&&param.containsKey("__date_end")) {
                    
                    pDateStart =(String) param.get("__date_start");
                    pDateEnd =(String) param.get("__date_end");
                    
                }
                else if(param.containsKey("date_start")&&param.containsKey("date_end")) {
                    
                    pDateStart =(String) param.get("date_start");
                    pDateEnd =(String) param.get("date_end");
                    
                }
                else if(param.containsKey("__DATE_START")&&param.containsKey("__DATE_END")) {
                    
                    pDateStart =(String) param.get("__DATE_START");
                    pDateEnd =(String) param.get("__DATE_END");
                    
                }
                else if(param.containsKey("DATE_START")&&param.containsKey("DATE_END")) {
                    
                    pDateStart =(String) param.get("DATE_START");
                    pDateEnd =(String) param.get("DATE_END");
                    
                }                    
                // Each date that is given is parsed by CscCalendar and rewritten as YYYYMMDD. If
                // only one of the two is given, the other stays empty and the date condition is
                // dropped, so rows of all dates are counted.
                if(!pDateEnd.trim().equals("")) {
                    CscCalendar csEnd = new CscCalendar(pDateEnd);
                    DateE =csEnd.getYYYYMMDD();
                }
                if(!pDateStart.trim().equals("")) {
                    CscCalendar csStart = new CscCalendar(pDateStart);
                    DateS =csStart.getYYYYMMDD();    
                    // year follows the given start date instead of the current year.
                    hm_Col.put("year",csStart.getYear());                   
                } 
                
                // With both dates blank, the period falls back to the whole current calendar year,
                // 01-01 to 12-31, and is published as DateStart and DateEnd in DDMMYYYY form.
                if(pDateStart.trim().equals("")&&pDateEnd.trim().equals("")) {
                    CscCalendar csBudget = new CscCalendar();
                    int yearStart =csBudget.getYear();

                    csBudget.incYear(1);
                    int yearEnd = csBudget.getYear();
                    CscCalendar date = new CscCalendar();
                    DateS = date.getYear()+ "-01-01";
                    DateE = date.getYear()+ "-12-31";
                    CscCalendar cs1 = new CscCalendar(DateS);
                    CscCalendar cs2 = new CscCalendar(DateE);
                    DateS = cs1.getYYYYMMDD();
                    DateE =cs2.getYYYYMMDD();                            
                    hm_Col.put("DateStart",cs1.getDDMMYYYY());
                    hm_Col.put("DateEnd",cs2.getDDMMYYYY());
                    hm_Col.put("year",yearStart);
                }
            }
            else {
                    // With no date pair at all, the same default as blank dates applies: the whole
                    // current calendar year.
                    CscCalendar csBudget = new CscCalendar();
                    int yearStart =csBudget.getYear();

                    csBudget.incYear(1);
                    int yearEnd = csBudget.getYear();
                    CscCalendar date = new CscCalendar();
                    DateS = date.getYear()+ "-01-01";
                    DateE = date.getYear()+ "-12-31";
                    CscCalendar cs1 = new CscCalendar(DateS);
                    CscCalendar cs2 = new CscCalendar(DateE);
                    DateS = cs1.getYYYYMMDD();
                    DateE =cs2.getYYYYMMDD();                            
                    hm_Col.put("DateStart",cs1.getDDMMYYYY());
                    hm_Col.put("DateEnd",cs2.getDDMMYYYY());
                    hm_Col.put("year",yearStart);
            }
            
            
            // The dates come from CscCalendar output rather than raw parameters; only employeeid
            // needs sqlEscape.
            String  sql = "employeeid= "+ "'"+ sqlEscape(employeeid) +"'" +"";
            if (!DateS.equals("") && !DateE.equals("")) {
                sql += " and (dt_bg between '"+DateS+"'"+ " and " + "'"+ DateE+" ')";
            }
            sql += " and updtype='A'";
          
            DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
            inq.initMyTable("tadjtime0","","");
              
            inq.setColumn("*");
            inq.setFilter(sql);
            inq.refresh();
            FormulaString fs = new FormulaString();
            
            while(inq.next()){
                  
                int a= 0;
                String d = "";
                String e = "";
                lv_ty = inq.getString("eventgrp");
                // A row counts only when hm_Col maps its eventgrp to itself, the marker
                // selectEvent stores for each loaded group. Rows of excluded daytypes or unknown
                // groups are therefore skipped.
                if(lv_ty.equals(hm_Col.get(lv_ty))) {
                    double s1 = 0;
                    double h = 0;
                   
                    s1= inq.getCurrentDbRecord().getDouble("lv");
                    
                    if(hm_Col.containsKey(lv_ty+"2")) {
                        e = (hm_Col.get(lv_ty+"2")).toString();
                        // The new used total is the previous used value converted by DhmToM plus
                        // this row's lv converted by Tm_To_Min. MTODhm then formats that int sum
                        // back with hr_mtime0.
                        a = fs.DhmToM(e)+fs.Tm_To_Min(s1);                       
                    }
                    else {
                        // Reached only if the used entry is missing, which selectEvent never
                        // leaves for a marked group; in that case the row's lv starts the total.
                        a = fs.Tm_To_Min(s1);
                    }
                    d = fs.MTODhm(a,hr_mtime0);
                    hm_Col.put(lv_ty+"2",d);
                    // Remaining is recomputed after every row, so it tracks the limit minus the
                    // running used total.
                    subTime(lv_ty);
                }
                
            }
           
        }
        catch(Exception e) {
            MyLog.error(this,e);
        }
    }
    
    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal; null is returned
     * as null.
     */
    private static String sqlEscape(String s) {
        if (s == null)
            return null;
        return s.replace("'", "''");
    }

    /**
     * Stores a3 as a1 minus a2, both converted by DhmToM. When used exceeds the limit, the
     * difference is negative and is passed to MTODhm as it is.
     */
    private void subTime(String a) {

        FormulaString fs = new FormulaString();
        String x = ((hm_Col.get(a+"1")).toString());
        String y = (hm_Col.get(a+"2")).toString();
        int b = fs.DhmToM(x) - fs.DhmToM(y);
        String z = fs.MTODhm(b,hr_mtime0);
        hm_Col.put(a+"3",z);
        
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
     * Registers an mtime0 inquiry as a child, refreshes it and parses its hour_d into hr_mtime0. A
     * missing or non-numeric value throws, is logged and leaves hr_mtime0 at its previous value.
     */
    private void getHour_Day() {
        try {
             DbInquiry inq1 = new InitialInquiry(getUProfile()).getDbInquiry();
             inq1.initMyTable("mtime0","","");
             inq1.setColumn("time0id,companyid,edesc,tdesc,hour_d");
             putChild(inq1);
             refreshChild();

             hr_mtime0= Double.valueOf(inq1.getString("hour_d"));
        }
        catch (Exception e) {
            MyLog.error(this,e);
        }
    } 
    /**
     * A name with a $ after its first character is a summary lookup handled by getStringChild; a $
     * at index 0, or no $, goes to the superclass.
     */
    @Override
    public String getString(String fieldName) {
        
        if (fieldName.indexOf("$") > 0)
            return getStringChild(fieldName);
        else
            return super.getString(fieldName);
    }
    /**
     * Splits the name at the first $ and looks up the part after it in hm_Col. When that key is
     * absent it falls back to the superclass with the full name.
     */
    private String getStringChild(String fieldName) {
        
        FormulaString fs = new FormulaString();
       
        // Formats the suffix-5 hour value with one decimal place, so 12 shows as 12.0 and 7.5
        // stays 7.5.
        DecimalFormat df = new DecimalFormat("0.0");
        
        if (fieldName.indexOf("$") > 0) {
            String tableName = fieldName.substring(0, fieldName.indexOf("$"));
            String fName = fieldName.substring(fieldName.indexOf("$") + 1,fieldName.length());
            String tmp ="";
            // suffix 5: remaining time (suffix 3) shown in hours
            if(fName.charAt(fName.length()-1)=='5') {
                // A trailing 5 is swapped for 3, e.g. X5 reads X3, the remaining value. It is
                // converted by DhmToM, then Min_to_tm, then parsed as a double for formatting.
                tmp = fName.substring(0,fName.length()-1);
                tmp +="3";
                String data = String.valueOf(hm_Col.get(tmp));
                int b = fs.DhmToM(data);
                String hour = fs.Min_to_tm(b);
                return df.format(Double.parseDouble(hour));
            }
            else if ( hm_Col.get(fName) != null )
                return (hm_Col.get(fName)).toString();
        }
     // Reached for names whose key is not in hm_Col; the full name is passed on, prefix included.
     return super.getString(fieldName);
  }

}
