/*
 * Extends the workarea record so that, after each row is read, it counts time errors of the
 * workarea's employees over a date range. postInqNext walks the memployee child inquiry and
 * queries TTIMEERROR for each employee. It stores per-type counts plus employee totals in hm.
 * getString then answers those keys from hm before falling back to the record, so callers read the
 * counts like normal fields.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;

public class Mworkarea_taerror extends Mworkarea {
    /**
     * Holds string counters error_type_N, emp_count and emp_error; these keys shadow record fields
     * of the same name.
     */
    HashMap hm = new HashMap();
    int emp_count = 0;
    String dateshift="";
    @Override
    public void postInqNext(){
        // Rows with no data are left untouched.
        if(!foundData()){
            return;
        }
        // Types 0 to 20 are reset to "0" for each row, so they always read as counts; other types
        // appear only when found.
        for(int i = 0;i<=20;i++)
        {
            hm.put("error_type_"+i,"0");
        }
        int emp_count = 0;
        int emp_error = 0;
        String errorType = "error_type_";
        try
          {
          DbInquiry inqEmp = (DbInquiry) getChild("memployee");
          // The loop body runs on the child's current record before next() is called; continue
          // jumps to that next() check, so employees without data are not counted.
          do {
              DbRecord recEmp = inqEmp.getCurrentDbRecord();
              if (!recEmp.foundData()) {
                 continue;
              }
               String setDate ="";
                 // The range comes from date_start/date_end, else from __date_start/__date_end,
                 // else today is used as both ends; BETWEEN makes both bounds inclusive.
                 if (param.containsKey("date_start") && param.containsKey("date_end"))
                     {
                         CscCalendar cs1 = new CscCalendar((String) param.get("date_start"));
                         CscCalendar cs2 = new CscCalendar((String) param.get("date_end"));
                         setDate ="(dateshift between '" + cs1.getYYYYMMDD() + "' and '" + cs2.getYYYYMMDD() + "')";
                     }
                     else if (param.containsKey("__date_start") && param.containsKey("__date_end"))
                     {
                         CscCalendar cs1 = new CscCalendar((String) param.get("__date_start"));
                         CscCalendar cs2 = new CscCalendar((String) param.get("__date_end"));
                        setDate ="(dateshift between '" + cs1.getYYYYMMDD() + "' and '" + cs2.getYYYYMMDD() + "')";
                    }
                    else
                    {
                        CscCalendar cs = new CscCalendar();
                        setDate ="(dateshift between '" + cs.getYYYYMMDD() + "' and '" + cs.getYYYYMMDD() + "')";
                    }
              String filter = setDate +  " and employeeid ='"+String.valueOf(recEmp.getString("employeeid")).replace("'", "''")+"'"+
                      "and workarea='"+String.valueOf(getString("workareaid")).replace("'", "''") +"'";
              int chk = 0;
              DbInquiry inqError = new InitialInquiry(userPro).getDbInquiry();
              inqError.setParam(param);
              inqError.setSchemaName(userPro.getSchemaName());
              inqError.initMyTable("TTIMEERROR", filter, "employeeid, line_no");
              inqError.setFilter(filter);
              inqError.setColumn("*");
              inqError.refresh();
             while (inqError.next()) {
                 DbRecord recError = inqError.getCurrentDbRecord();
                // Rows with a blank error_type still mark the employee as having errors but add to
                // no type counter.
                if(recError.getString("error_type")!=null&&!recError.getString("error_type").equals("")){
                       if(hm.containsKey(errorType+recError.getString("error_type"))){
                           // Counters are kept as strings, so each hit parses the value, adds one
                           // and stores it back, e.g. "2" becomes "3".
                           int error_count = Integer.parseInt(hm.get(errorType+recError.getString("error_type")).toString())+1;
                           hm.put(errorType+recError.getString("error_type"), String.valueOf(error_count));
                       }else{
                        hm.put(errorType+recError.getString("error_type"),"1");
                       }
                    }
                 chk = 1;
             }
             if(chk==1){
                 emp_error++;
             }
             // emp_count counts every employee with data; emp_error counts only those with at
             // least one error row.
             emp_count++;
          } while (inqEmp.next());
          } catch (Exception e)
            {
             // On failure, the counts reached so far are still stored below.
             MyLog.error(this,e);
            }
          hm.put("emp_count",String.valueOf(emp_count));
          hm.put("emp_error",String.valueOf(emp_error));
    }

    @Override
    public String getString(String field) {
        // Counter keys take priority over record fields; other names, such as workareaid used in
        // the filter, come from the base record.
        if(hm.containsKey(field)){
            return (String)hm.get(field);
        }else{
            return super.getString(field);
        }
    }

}
