package com.daltafen.library.databean;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;

public class Ttime_current1 extends RecordCmp {
    /**
     * Resolved lazily by setEmpTimeCode when null or empty, then reused.
     */
    private String empTimeCode = null;
    
    /**
     * df gives two decimals with no padding: 1.5 becomes "1.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private DecimalFormat df2 = new DecimalFormat("00.00");
    
    /**
     * Filled by setExpValueFromWorkflow before each read in isReqExp1.
     */
    private HashMap hmExpFromWorkFlow;

    /**
     * Fills the warnNN fields from the record's dates and times. Any exception is swallowed, so
     * warnings set before the failure stay and later ones are skipped.
     */
    private void setWarningMsg() {
    	try {
    	  if (empTimeCode == null || empTimeCode.equals("")) {
    	    setEmpTimeCode();
    	  }
    	  
    	  // When no timetable is found, warn03, warn04 and warn06 are never set, because they need
    	  // its thresholds.
    	  DbRecord timeTable = getTimeRecord(empTimeCode);
    	  
    	  CscCalendar o_m_dt_bg = new CscCalendar(getString("o_dt_bg"));
    	  o_m_dt_bg.setCSCTime(getFloat("o_tm_bg"));
    	  
    	  CscCalendar o_m_dt_en = new CscCalendar(getString("o_dt_en"));
    	  o_m_dt_en.setCSCTime(getFloat("o_tm_en"));
    	  
    		CscCalendar c_dt_bg = new CscCalendar(getString("o_dt_bg"));
    		c_dt_bg.setCSCTime(getFloat("c_tm_bg"));
    		
    		CscCalendar c_dt_en = new CscCalendar(getString("c_dt_en"));
    		c_dt_en.setCSCTime(getFloat("c_tm_en"));

    		CscCalendar m_dt_bg = new CscCalendar(getString("m_dt_bg"));
    		m_dt_bg.setCSCTime(getFloat("m_tm_bg"));
    		
    		CscCalendar m_dt_en = new CscCalendar(getString("m_dt_en"));
    		m_dt_en.setCSCTime(getFloat("m_tm_en"));
    		

    		//-- InComplete Error No In Out
                if (!getString("doctype").equals("A") && !getString("eventgrp").equals("H") && !getString("eventgrp").equals("I")) {
    			// df2 pads the hour to two digits: 8.5 is written as "08.50".
    			if (getString("forget_in").equals("1")) {
    				CscCalendar c = new CscCalendar(getString("c_dt_bg"));
    				set("warn00", c.getDDMMYYYY() + " " + df2.format(getDouble("c_tm_bg")));
    			}
    			if (getString("forget_out").equals("1")) {
    				CscCalendar c = new CscCalendar(getString("c_dt_en"));
    				set("warn01", c.getDDMMYYYY() + " " + df2.format(getDouble("c_tm_en")));
    			}
                }
                
            if (!getString("eventgrp").equals("O") && !getString("eventgrp").equals("H") && !getString("eventgrp").equals("I")) {
              //-----------------------------------------------------
              // Validate Normal Work Time 
              //-----------------------------------------------------
              if (!m_dt_bg.equals(m_dt_en)) {
                // Calculate Early
                if (m_dt_bg.before(c_dt_bg)) {
                  if (timeTable != null) {
                    // Warns only when the gap is strictly greater than MINOT_B. With MINOT_B 0.5,
                    // a gap of 0.5 gives no warning, and a gap of 0.75 gives warn03 "0.75".
                    if (timeTable.getFloat("MINOT_B") < c_dt_bg.subForHour(m_dt_bg)) {
                      set("warn03", df.format(Double.parseDouble(String.valueOf(c_dt_bg.subForHour(m_dt_bg)))));
                    }
                  }
                }
                // Calculate Overtime
                if (c_dt_en.before(m_dt_en)) {              	
                  if (timeTable != null) {
                    if (timeTable.getFloat("MIN_OT") < m_dt_en.subForHour(c_dt_en)) {
                      set("warn04", df.format(Double.parseDouble(String.valueOf(m_dt_en.subForHour(c_dt_en)))));
                    }
                  }
                }
                // For group T, leaving early is judged against the o end time, not the c end time.
                // In both cases the value shown is the stored outbefore field, not a computed gap.
                if(getString("eventgrp").equals("T")){
                	if(m_dt_en.before(o_m_dt_en)){
                		set("warn05", df.format(Double.parseDouble(getString("outbefore"))));
                	}
                	
                }else{
	                // Calculate out before
	                if (m_dt_en.before(c_dt_en)) {
	                  set("warn05", df.format(Double.parseDouble(getString("outbefore"))));
	                }
                }
                // Calculate Late
                if (c_dt_bg.before(m_dt_bg)) {
                  if (timeTable != null) {
                    if (timeTable.getFloat("MAXLATE") < m_dt_bg.subForHour(c_dt_bg)) {
                      set("warn06", df.format(Double.parseDouble(String.valueOf(m_dt_bg.subForHour(c_dt_bg)))));
                    }
                  }
                }
              }
              //-----------------------------------------------------
              // Validate Tardy Time
              //-----------------------------------------------------
              if (getDouble("lt") > 0) {
                set("warn02", df.format(getDouble("lt")));
              }
            }else {
              //-----------------------------------------------------
              // Validate O, H & I Time 
              //-----------------------------------------------------
              boolean valid = true;
              // A zero time at either end, or an empty range, suppresses all four warnings for
              // these groups.
              if (m_dt_bg.equals(m_dt_en) || m_dt_bg.getCSCTime() == 0 || m_dt_en.getCSCTime() == 0) {
                valid = false;
              }
              // Unlike the normal branch, any positive gap raises a warning here, with no
              // threshold.
              if (valid) {
                // Calculate Early
                if (m_dt_bg.before(c_dt_bg)) {
                  set("warn12", df.format(Double.parseDouble(String.valueOf(c_dt_bg.subForHour(m_dt_bg)))));
                }
                
                // Calculate Overtime
                if (c_dt_en.before(m_dt_en)) {                  
                  set("warn13", df.format(Double.parseDouble(String.valueOf(m_dt_en.subForHour(c_dt_en)))));
                }
                
                // Calculate Late
                if (c_dt_bg.before(m_dt_bg)) {
                  set("warn14", df.format(Double.parseDouble(String.valueOf(m_dt_bg.subForHour(c_dt_bg)))));
                }
                
                // Calculate out before
                if (m_dt_en.before(c_dt_en)) {
                  set("warn15", df.format(Double.parseDouble(String.valueOf(c_dt_en.subForHour(m_dt_en)))));
                } 
              }
            }
    	}catch (Exception e) {
    	  
    	}
    }    
	
    
    /**
     * Returns TOTAL_TIME of the first row, or 0 when there is no row or anything fails; errors are
     * logged. A connection is opened for each call and closed in finally.
     */
    private double findAPOverTime(String empid,CscCalendar st, CscCalendar en) {
        CscConnection conn = null;
        Statement stmt = null;     
        ResultSet resultSet = null;
        double ap_ot = 0;
        
        try { 

            // Each lookup takes a connection for the database named by the dbname user property.
            conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname")) ;
            stmt = conn.createStatement();
        
        	resultSet = stmt.executeQuery(genFindingAPOTQuery(empid,st,en));
        	while(resultSet.next()) {
        		// A null or non-numeric TOTAL_TIME throws here and is caught, so the result stays
        		// 0.
        		ap_ot = Double.parseDouble(resultSet.getString("TOTAL_TIME"));
        		break;
        	}
        } catch(Exception e) {
            MyLog.error("!! Error while finding ot document for cal ap_ot process !!" + e);
        } finally {
            try {
            	resultSet.close(); 
                if (stmt != null){
                    stmt.close();
                }
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return ap_ot;
    }
    
    private void CalAPOvertime(DbRecord rec) {
        CscCalendar csStart = new CscCalendar();
        CscCalendar csEnd  = new CscCalendar();
        
    	try {
    	  if(rec.getDouble("ac_ot") > 0){
    	    if(rec.getString("eventgrp").equalsIgnoreCase("H") || rec.getString("eventgrp").equalsIgnoreCase("I") || rec.getString("eventgrp").equalsIgnoreCase("T")){
    	      csStart = rec.getCscCalendar("m_dt_bg");
    	      csStart.setCSCTime(rec.getDouble("m_tm_bg"));
    	      
    	      csEnd = rec.getCscCalendar("m_dt_en");
    	      csEnd.setCSCTime(rec.getDouble("m_tm_en"));
    	      
    	      double ap_ot = findAPOverTime(rec.getString("employeeid"), csStart, csEnd);
    	      
    	      // The cap keeps the approved time from exceeding the actual overtime.
    	      if(ap_ot > rec.getDouble("ac_ot")){ap_ot = rec.getDouble("ac_ot");} 
    	      rec.set("ap_ot", ap_ot);
    	    }	    
    	  }
    	}catch (Exception e) {
    	  MyLog.error(this,e); 
    	}
        
    }
    
    
    /**
     * Builds one query over three sources (tot, TOT_M_DATE0 joined to TOT_M_DATE1, and
     * EMP_CREATE_LIST). Each source gives at most one row, and the union is sorted by edit date
     * and time, newest first. The caller reads only the first row, so the most recently edited
     * match wins. If building fails, the partial SQL built so far is returned.
     */
    private String genFindingAPOTQuery(String empid, CscCalendar st, CscCalendar en) {
        StringBuffer sql = new StringBuffer();
        try {
        	// quotes doubled so the id stays inside its SQL literal
        	String safeEmpid = String.valueOf(empid).replace("'", "''");

      	//if ot cal,check approved ot table
        	sql.append("\tselect  top 1 edit_date,edit_time,otid,employeeid,start_date,end_date,start_time,end_time,TOTAL_TIME ");
        	sql.append("\tfrom tot    ");
        	sql.append("    where ").append(" EMPLOYEEID = '").append(safeEmpid).append("' AND (");
      	sql.append("\t( ");
        	// A row matches in any of four cases: the given range strictly encloses the row's
        	// range, lies inside it with the ends included, starts inside it and runs past its
        	// end, or starts before it and ends inside it. The same four cases are repeated for
        	// each source below, so change all three together.
        	sql.append("\t( ");
        	// Style 120 of CONVERT reads "yyyy-mm-dd hh:mi:ss". Stored times use '.' between hour
        	// and minute, so it is swapped for ':' before the row's date and time are joined.
        	sql.append("\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) < CONVERT(datetime, START_DATE + ' ' + replace(START_TIME,'.',':')  ,120)");
        	sql.append("\tand ");
        	sql.append("\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, END_DATE + ' ' + replace(END_TIME,'.',':')  ,120)");
        	sql.append("\t) ");
        	sql.append("    or ");
        	sql.append("    (  ");
        	sql.append("\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) >= CONVERT(datetime, START_DATE + ' ' + replace(START_TIME,'.',':')  ,120)");
        	sql.append("\tand ");                                                                       
        	sql.append("\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, END_DATE + ' ' + replace(END_TIME,'.',':')  ,120)");
      	sql.append("\t\t\t) ");
        	sql.append("    or ");
        	sql.append("    ( ");
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, START_DATE + ' ' + replace(START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");                                                                       
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, END_DATE + ' ' + replace(END_TIME,'.',':')  ,120)");
      	sql.append("\t) ");
      	sql.append("\tand convert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, END_DATE + ' ' + replace(END_TIME,'.',':')  ,120)");
      	sql.append("\t) ");
      	sql.append("\tor ");
        	sql.append("\t( ");
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) < CONVERT(datetime, START_DATE + ' ' + replace(START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");                                                                       
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, START_DATE + ' ' + replace(START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");
        	sql.append("\t\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, START_DATE + ' ' + replace(END_TIME,'.',':')  ,120)");
        	sql.append("\t\t) ");
      	sql.append("\t) ");
        	sql.append("  ) ) ");
      	sql.append(") ");
        	sql.append("union "); 
      	sql.append("(");
      	sql.append("\tselect  top 1 t0.EDIT_DATE,t0.EDIT_TIME,t0.otid,t0.EMPLOYEEID,t1.START_DATE,t1.END_DATE,t1.START_TIME,t1.END_TIME,t1.TOTAL_TIME ");
      	sql.append("\tfrom TOT_M_DATE0 t0 left join TOT_M_DATE1 t1 on t0.OTID = t1.OTID  ");
      	sql.append("\twhere ").append(" EMPLOYEEID = '").append(safeEmpid).append("' AND ( ");
      	sql.append("\t( ");
        	sql.append("\t( ");
        	sql.append("\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) < CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\tand ");
        	sql.append("\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, t1.END_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
        	sql.append("\t) ");
        	sql.append("    or ");
        	sql.append("    (  ");
        	sql.append("\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) >= CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\tand ");                                                                       
        	sql.append("\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, t1.END_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
      	sql.append("\t\t\t) ");
        	sql.append("    or ");
        	sql.append("    ( ");
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");                                                                       
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, t1.END_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
      	sql.append("\t) ");
      	sql.append("\tand convert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, t1.END_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
      	sql.append("\t) ");
      	sql.append("\tor ");
        	sql.append("\t( ");
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) < CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");                                                                       
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");
        	sql.append("\t\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
        	sql.append("\t\t) ");
      	sql.append("\t) ");
        	sql.append("  ) ");
        	sql.append(" ) ) )");
          
        	sql.append(" union ");
          
        	sql.append(" ( ");
        	sql.append(" \tselect  top 1 t1.EDIT_DATE,t1.EDIT_TIME,t1.LISTID,t1.EMPLOYEEID,t1.START_DATE,t1.END_DATE,t1.START_TIME,t1.END_TIME,t1.TOTAL_TIME ");
        	sql.append(" \tfrom EMP_CREATE_LIST t1 ");
        	sql.append(" \twhere ").append(" EMPLOYEEID = '").append(safeEmpid).append("' AND ( ");
        	sql.append("\t( ");
        	sql.append("\t( ");
        	sql.append("\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) < CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\tand ");
        	sql.append("\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, t1.END_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
        	sql.append("\t) ");
        	sql.append("    or ");
        	sql.append("    (  ");
        	sql.append("\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) >= CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\tand ");                                                                       
        	sql.append("\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, t1.END_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
      	sql.append("\t\t\t) ");
        	sql.append("    or ");
        	sql.append("    ( ");
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");                                                                       
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, t1.END_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
      	sql.append("\t) ");
      	sql.append("\tand convert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, t1.END_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
      	sql.append("\t) ");
      	sql.append("\tor ");
        	sql.append("\t( ");
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(st.getYYYYMMDDHHMMSS()).append("',120) < CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");                                                                       
        	sql.append("\t\t( ");
        	sql.append("\t\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) > CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.START_TIME,'.',':')  ,120)");
        	sql.append("\t\tand ");
        	sql.append("\t\tconvert(datetime,'").append(en.getYYYYMMDDHHMMSS()).append("',120) <= CONVERT(datetime, t1.START_DATE + ' ' + replace(t1.END_TIME,'.',':')  ,120)");
        	sql.append("\t\t) ");
      	sql.append("\t) ");
        	sql.append("  ) ) ");
        	sql.append(") ) ");
            
        	// This order applies to the whole union, not to each branch.
        	sql.append("  order by edit_date desc, edit_time desc ");
            
        } catch (Exception e) {
            MyLog.error(e.getMessage());
        }
        return sql.toString();
    }
    
    
    /**
     * Looks up a remark only when source_in or source_out is "5"; otherwise returns "". If several
     * rows match, the last one read is returned. Errors are logged and give "".
     */
    public String getSwipeRemark() {
    	String rtn = "";
    	
    	Connection conn = null;
    	Statement stmt = null;
    	ResultSet rs = null;
    	
    	try {    		
    		if(getString("source_in").equals("5") || getString("source_out").equals("5")) {
    			conn = (CscConnection) StaticProperties.myConnection.getConnection(userPro.get("dbname"));
    			stmt = conn.createStatement();
    			
    			rs = stmt.executeQuery(getSwRemarkQuery());
    			
    			while(rs.next()) {
    				rtn = rs.getString("remark");
    			}
    		}    		
    	} catch (Exception e) {
    		MyLog.error(this, e);
    	} finally {
    		try {
    			if(rs != null) rs.close();
    			if(stmt != null) stmt.close();
    			if(conn != null) conn.close();
    		} catch(SQLException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return rtn;
    }
    
    private String getSwRemarkQuery() {
    	StringBuffer sb = new StringBuffer();
    	
    	try {
    		String stdate = "";
    		String sttime = "";
    		
    		// source_in takes precedence and uses m_tm_bg; otherwise m_tm_en is used. The date is
    		// always dateid.
    		if(getString("source_in").equals("5")) {
    			stdate = getString("dateid");
    			sttime = getString("m_tm_bg");
    		} else {
    			stdate = getString("dateid");
    			sttime	= getString("m_tm_en");
    		}
    		
    		// quotes doubled so the values stay inside their SQL literals
    		sb.append("select t1.remark");
    		sb.append(" from tforgetcard0 t0 left join tforgetcard1 t1 on t0.fscardid = t1.fscardid");
    		sb.append(" where t0.employeeid = '").append(String.valueOf(getString("employeeid")).replace("'", "''")).append("' and");
    		// The time is matched as the exact text getString returns, so a different number
    		// format finds no row.
    		sb.append(" t1.forget_date = '").append(String.valueOf(stdate).replace("'", "''")).append("' and t1.forget_time = '").append(String.valueOf(sttime).replace("'", "''")).append("'");
    		
    		
    	} catch(Exception e) {
    		MyLog.error(this, e);
    	}
    	
    	return sb.toString();
    }
    
    /**
     * Reloads the workflow values on every call. Returns true only when req_exp1 equals "1". Any
     * failure, including a missing value, is logged and gives false.
     */
    public boolean isReqExp1() {
    	try {
    		setExpValueFromWorkflow();
    	
	    	if (hmExpFromWorkFlow != null && hmExpFromWorkFlow.containsKey("req_exp2")) {
	    		if(((String )hmExpFromWorkFlow.get("req_exp1")).equals("1")){
	    			return true;
	    		} else {
	    			return false;
	    		}
	    	} else {
	    		return false;
	    	}
    	} catch (Exception e) {
    		MyLog.error(this, e);
    		return false; 
    	}   	
    }
}
