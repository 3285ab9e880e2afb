/*
 * Builds overtime request data for one employee from caller-supplied string arrays, then renders
 * it, checks its total, or reports which requested rows were not produced. Each OT method calls
 * setUProfile and turns its input into maps keyed by number in a MyTreeMap. It copies those maps
 * into numbered TOT_M_DATE1 detail records and attaches that table as the child of a TOT_M_DATE0
 * header with OTID "0". The header's getDWRData then returns computed rows carrying DT_BG, DT_EN,
 * TM_BG, TM_EN and LV. chkHoliday separately asks TCHANGESHIFT_NSTDA whether any listed date is a
 * holiday.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.databean.Tchangeshift_nstda;
import com.daltafen.library.databean.Tot_m_date0;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Tot_m_date0_dwr extends DWR_base {
    /**
     * Formats times and LV with exactly two decimals, for example 8 as 8.00.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    
    /**
     * Expects values[0] as the employee id, followed by 31 groups of five values, one group per
     * day: a check flag, start date, start time, end date and end time. Returns the header frame,
     * the HTML table and the below frame joined together.
     */
    public String getDWRData(String[] values){
        setUProfile();
        
        String data = "";
        //Header Frame
        data += getHeaderFrame();
        
        String emp = chkEmptyData(values,0);
        MyTreeMap tr = new MyTreeMap();
        int j = 1;
        // j advances in step with i, so day i reads indexes 5i-4 to 5i; day 3, for example, takes
        // values[11] to values[15].
        for(int i=1;i<=31;i++)
        {
            String chk = chkEmptyData(values,j++);
            String startdate = chkEmptyData(values,j++);
            String starttime = chkEmptyData(values,j++);
            String enddate = chkEmptyData(values,j++);
            String endtime = chkEmptyData(values,j++);
            // Only days whose flag is exactly "1" are kept, keyed by day number, so unchecked days
            // produce no detail line.
            if(chk.equals("1"))
            {
                MyHashMap hm = new MyHashMap();
                hm.put("startdate",startdate);
                hm.put("starttime",starttime);
                hm.put("enddate",enddate);
                hm.put("endtime",endtime);
                
                tr.put(Integer.valueOf(String.valueOf(i)),hm);
            }
        }
        int loop=1;
        MyHashMap hmValue = new MyHashMap();
        DbRecord recOT =null;
        DbTable dbOT = new InitialTable(up).getDbTable("TOT_M_DATE1");
        for(Iterator it= tr.keySet().iterator();it.hasNext();){
            hmValue.clear();
            Integer key = (Integer)it.next();
            hmValue = (MyHashMap)tr.get(key);
            try{
                recOT = dbOT.getNewRecord();
                recOT.set("OTID","0");
                recOT.set("COMPANYID",up.get("companyid"));
                recOT.set("LINE_NO",loop);
                recOT.set("START_DATE",hmValue.getString("startdate"));
                recOT.set("START_TIME",hmValue.getString("starttime"));
                recOT.set("END_DATE",hmValue.getString("enddate"));
                recOT.set("END_TIME",hmValue.getString("endtime"));

                dbOT.putNewRecord(recOT);
            }catch(Exception e){
                // A failed row is only logged; loop still advances, so the next row's LINE_NO
                // skips the failed number.
                MyLog.error(this,e);
            }
            loop++;
        }
  
        // The header gets the employee and company and takes the detail table as its child before
        // getDWRData computes the rows read below.
        Tot_m_date0 rec = (Tot_m_date0)new InitialRecord(up).getDbRecord("TOT_M_DATE0");
        rec.set("OTID","0");
        rec.set("EMPLOYEEID",emp);
        rec.set("COMPANYID",up.get("companyid"));
        
        rec.putChild(dbOT);
        MyHashMap hm = rec.getDWRData();
        MyLog.debug(this,"===="+hm);
        
        data += "<table cellspacing='1' cellpadding='1' width='100%' align='center' border='0'>";
        data += "<tr align='center' bgcolor='#0099cc'>";
        
        // English headings are used when the profile language is ENG in any letter case; otherwise
        // the same five headings are written in Thai.
        if (up.get("lang").equalsIgnoreCase("ENG")){
            data += "<td class='txt_normal'><strong>Date&nbsp;</strong></td>";
            data += "<td class='txt_normal'><strong>Day&nbsp;</strong></td>";
            data += "<td class='txt_normal'><strong>Start Date&nbsp;</strong></td>";
            data += "<td class='txt_normal'><strong>End Date&nbsp;</strong></td>";
            data += "<td class='txt_normal'><strong>OT Total&nbsp;</strong></td>";
            
        }
        else
        {
            data += "<td class='txt_normal'><strong>" + "วันที่" + "&nbsp;</strong></td>";
            data += "<td class='txt_normal'><strong>" + "วัน" + "&nbsp;</strong></td>";
            data += "<td class='txt_normal'><strong>" + "วันที่เริ่ม" + "&nbsp;</strong></td>";
            data += "<td class='txt_normal'><strong>" + "วันที่สิ้นสุด" + "&nbsp;</strong></td>";
            data += "<td class='txt_normal'><strong>" + "รวม" + "&nbsp;</strong></td>";
        }
        data += "</tr>";
        
        int hm_size = hm.size();
        // Rows are read by the string keys "1" up to the map size, so the computed map is expected
        // to use consecutive keys starting at "1".
        for(int i=1;i<=hm_size;i++)
        {
            
            MyHashMap hmData = (MyHashMap)hm.get(String.valueOf(i));
        
            data += "<tr align='center'>";
            
            CscCalendar cs = new CscCalendar(hmData.getString("DT_BG"));
            data += "<td class='desc'>" + cs.getDDMMYYYY() + "</td>";
            // The day-of-week column uses getDOWTHI in both languages.
            data += "<td class='desc'>" + cs.getDOWTHI() + "</td>";
            
            CscCalendar cs1 = new CscCalendar(hmData.getString("DT_BG"));
            CscCalendar cs2 = new CscCalendar(hmData.getString("DT_EN"));
        
            // Times and LV are parsed as doubles, so a TM_BG of "17.5" prints as 17.50; a value
            // that cannot be parsed throws out of the method uncaught.
            data += "<td class='desc'>" + cs1.getDDMMYYYY() + " : " + df.format(Double.parseDouble(hmData.getString("TM_BG"))) + "</td>";
            data += "<td class='desc'>" + cs2.getDDMMYYYY() + " : " + df.format(Double.parseDouble(hmData.getString("TM_EN"))) + "</td>";
            data += "<td class='desc'>" + df.format(Double.parseDouble(hmData.getString("LV"))) + "</td>";
            
            data += "</tr>";   
        }
        
        data += "</table>";
        
        //Below Frame
        data += getBelowFrame();
        return data;
    }
	/**
	 * Takes values[0] as the employee id and values[1] as '#'-separated segments, each split on
	 * '$' into start date, end date, start time and end time. Returns "true" when the overtime
	 * computed over all rows exceeds 4, otherwise "false".
	 */
	public String getDWROT(String [] values)
	{
		setUProfile();
		String data = "";
        
        String emp = chkEmptyData(values,0);
        MyTreeMap tr = new MyTreeMap();
        String [] subStr = chkEmptyData(values,1).split("#");
		// Segment 0, the text before the first '#', is skipped, so input such as "#d1$d2$t1$t2"
		// puts its first row at key 1.
		for(int i=1;i<subStr.length;i++)
		{
				int j = 0;
				String [] strValue = chkEmptyData(subStr,i).split("\\$");
				// Segments without exactly four parts are dropped. Because split discards trailing
				// empty strings, "d1$d2$t1$" yields three parts and is rejected here rather than
				// by the empty check.
				if(strValue.length==4)
				{
					String startdate = chkEmptyData(strValue,j++);
                    String enddate = chkEmptyData(strValue,j++);
                    String starttime = chkEmptyData(strValue,j++);
					String endtime = chkEmptyData(strValue,j++);
					
					if(!startdate.equals("") && !starttime.equals("") && !enddate.equals("") && !endtime.equals(""))
					{
						MyHashMap hm = new MyHashMap();
						hm.put("startdate",startdate);
						hm.put("starttime",starttime);
						hm.put("enddate",enddate);
						hm.put("endtime",endtime);
						// Keyed by segment index, so skipped segments leave gaps in the keys but
						// not in the LINE_NO numbering.
						tr.put(Integer.valueOf(String.valueOf(i)),hm);
					}
				}
		}
		
        int loop=1;
        MyHashMap hmValue = new MyHashMap();
        DbRecord recOT =null;
        DbTable dbOT = new InitialTable(up).getDbTable("TOT_M_DATE1");
        for(Iterator it= tr.keySet().iterator();it.hasNext();){
            hmValue.clear();
            Integer key = (Integer)it.next();
            hmValue = (MyHashMap)tr.get(key);
            try{
                recOT = dbOT.getNewRecord();
                recOT.set("OTID","0");
                recOT.set("COMPANYID",up.get("companyid"));
                recOT.set("LINE_NO",loop);
                recOT.set("START_DATE",hmValue.getString("startdate"));
                recOT.set("START_TIME",hmValue.getString("starttime"));
                recOT.set("END_DATE",hmValue.getString("enddate"));
                recOT.set("END_TIME",hmValue.getString("endtime"));

                dbOT.putNewRecord(recOT);
            }catch(Exception e){
                MyLog.error(this,e);
            }
            loop++;
        }
		
		Tot_m_date0 rec = (Tot_m_date0)new InitialRecord(up).getDbRecord("TOT_M_DATE0");
        rec.set("OTID","0");
        rec.set("EMPLOYEEID",emp);
        rec.set("COMPANYID",up.get("companyid"));
        
        rec.putChild(dbOT);
        MyHashMap hm = rec.getDWRData();
        MyLog.debug(this,"===="+hm);
		
		//check OT all > limit hour , return true					
		Iterator it_ot = hm.keySet().iterator();
			
		// cs_ot accumulates the LV of every computed row through CscTime.add, and its float value
		// is compared with the limit below.
		CscTime cs_ot = new CscTime();
			
		while(it_ot.hasNext()){
				
			String key = (String)it_ot.next();
										
			MyHashMap hmOT = (MyHashMap)hm.get(key);
			float ot_date = hmOT.getFloat("LV");
			cs_ot.add(ot_date);			
		}
		
        // The limit is strict, so a total of exactly 4 returns "false".
        if(cs_ot.getFloat() > 4f){
		    data = "true";
        }else{
            data = "false";
        }
        MyLog.debug("===== TOTAL OT : " + cs_ot.getFloat());
		
		return data;
	}
    /**
     * Takes the same input as getDWROT, but each segment carries a fifth part, the screen line.
     * Returns the screen lines of requested rows that have no matching computed row, each followed
     * by a comma, such as "3,5,", or "" when all rows match.
     */
    public String checkDWROT(String [] values)
    {
        setUProfile();
        String data = "";
        
        String emp = chkEmptyData(values,0);
        MyTreeMap tr = new MyTreeMap();
        String [] subStr = chkEmptyData(values,1).split("#");
        
        MyTreeMap hmRequest = new MyTreeMap();
        //check value from screen
        for(int i=1;i<subStr.length;i++)
        {
                int j = 0;
                String [] strValue = chkEmptyData(subStr,i).split("\\$");
                // Only five-part segments count here, whereas getDWROT accepts only four-part
                // ones.
                if(strValue.length==5)
                {
                    String startdate = chkEmptyData(strValue,j++);
                    String enddate = chkEmptyData(strValue,j++);
                    String starttime = chkEmptyData(strValue,j++);
                    String endtime = chkEmptyData(strValue,j++);
                    String screenline = chkEmptyData(strValue,j++);
                    
                    if(!startdate.equals("") && !starttime.equals("") && !enddate.equals("") && !endtime.equals(""))
                    {
                        MyHashMap hm = new MyHashMap();
                        hm.put("startdate",startdate);
                        hm.put("starttime",starttime);
                        hm.put("enddate",enddate);
                        hm.put("endtime",endtime);
                        hm.put("line",screenline);
                        // The row enters tr before its times are parsed, so a row whose time fails
                        // to parse is still computed but never appears in hmRequest or in the
                        // result.
                        tr.put(Integer.valueOf(String.valueOf(i)),hm);
                        
                        try{
                            CscCalendar sDate = new CscCalendar(startdate);
                            sDate.setCSCTime(Float.parseFloat(starttime));
                           
                            CscCalendar eDate = new CscCalendar(enddate);
                            eDate.setCSCTime(Float.parseFloat(endtime));
                           
                            // The key joins the start and end moments, so two segments with the
                            // same start and end keep only the later screen line.
                            hmRequest.put(sDate.toString() + eDate.toString(),screenline);
                        }catch(Exception e){
                            MyLog.error(this,e);
                        }
                    }
                }
        }
        
        int loop=1;
        MyHashMap hmValue = new MyHashMap();
        DbRecord recOT =null;
        DbTable dbOT = new InitialTable(up).getDbTable("TOT_M_DATE1");
        for(Iterator it= tr.keySet().iterator();it.hasNext();){
            hmValue.clear();
            Integer key = (Integer)it.next();
            hmValue = (MyHashMap)tr.get(key);
            try{
                recOT = dbOT.getNewRecord();
                recOT.set("OTID","0");
                recOT.set("COMPANYID",up.get("companyid"));
                recOT.set("LINE_NO",loop);
                recOT.set("START_DATE",hmValue.getString("startdate"));
                recOT.set("START_TIME",hmValue.getString("starttime"));
                recOT.set("END_DATE",hmValue.getString("enddate"));
                recOT.set("END_TIME",hmValue.getString("endtime"));

                dbOT.putNewRecord(recOT);
            }catch(Exception e){
                MyLog.error(this,e);
            }
            loop++;
        }
        
        Tot_m_date0 rec = (Tot_m_date0)new InitialRecord(up).getDbRecord("TOT_M_DATE0");
        rec.set("OTID","0");
        rec.set("EMPLOYEEID",emp);
        rec.set("COMPANYID",up.get("companyid"));
        
        rec.putChild(dbOT);
        MyHashMap hmOT = rec.getDWRData();
        MyLog.debug(this,"====" + hmOT);
        
        //drop every requested row that came back from the computed OT data;
        //the screen lines left over are returned as a comma-separated list
        try{
            Iterator it_ot = hmOT.keySet().iterator();
                
            while(it_ot.hasNext()){
                    
                String key = (String)it_ot.next();
                        
                MyHashMap hmDetail = (MyHashMap)hmOT.get(key);
                
                // Computed rows are rebuilt into the same key form from DT_BG/TM_BG and
                // DT_EN/TM_EN, so a request matches only when both moments come out identical.
                CscCalendar sDate = new CscCalendar(hmDetail.getString("DT_BG"));
                sDate.setCSCTime(hmDetail.getFloat("TM_BG"));

                CscCalendar eDate = new CscCalendar(hmDetail.getString("DT_EN"));
                eDate.setCSCTime(hmDetail.getFloat("TM_EN"));
                        
                String k = sDate.toString() + eDate.toString();
                
                if(hmRequest.containsKey(k)){
                    hmRequest.remove(k);
                }
            }
            
            Iterator it_request = hmRequest.keySet().iterator();
            while(it_request.hasNext()){
                String key = (String)it_request.next();
                
                data += (String)hmRequest.get(key) + ",";
            }
            
        }catch(Exception e){
            // On failure the error is logged and whatever data already holds is returned.
            MyLog.error(this,e);
        }
        return data;
    }
    /**
     * values[0] is the employee id and values[1] a comma-separated date list. Returns true for the
     * first date chkIsHoliday reports as a holiday, and false when none is, when the list is
     * empty, or when an exception occurs first.
     */
    public boolean chkHoliday(String [] values){
        setUProfile();
        boolean result = false;
        try{
            
            String empCode = values[0];

            ArrayList arrList = new ArrayList();

            StringTokenizer SourceST = new StringTokenizer(values[1],",");
                        
            while(SourceST.hasMoreTokens()){
                String strSource = SourceST.nextToken();
                
                // Duplicate dates are dropped while first-seen order is kept, so "d1,d2,d1" checks
                // d1 and then d2.
                if(!arrList.contains(strSource)) arrList.add(strSource);
            }

            for(int i=0;i<arrList.size();i++){
                
                String date = arrList.get(i).toString();
                
            //check holiday calendar
                Tchangeshift_nstda rec = (Tchangeshift_nstda)new InitialRecord(up).getDbRecord("TCHANGESHIFT_NSTDA");
                // A fresh record is filled for each date, using that single date as both start and
                // end, before chkIsHoliday is asked.
                rec.set("TCHSHIFTID","0");
                rec.set("EMPLOYEEID",empCode);
                rec.set("START_DATE",date);
                rec.set("END_DATE",date);
                rec.set("COMPANYID",up.get("companyid"));
                
                result = rec.chkIsHoliday(empCode,date);
                // Returns at the first holiday, so later dates are not queried.
                if(result) return result;
                
            }
        
        }catch(Exception e){
            MyLog.error(this,e);    
        }	
        
        return result;
    }
    
}
