/*
 * Builds, for each employee record, a leave report that sets each configured leave type's limit
 * against the leave taken in a date range. assignField drives a fixed sequence: read the
 * employee's hours per day, load event groups, map them onto report columns col01 to col10, add up
 * leave summary rows per column, then subtract the used amount from each limit. Every step writes
 * into one shared map, and the overridden getString reads from that map first, so report columns
 * are served like ordinary fields.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class Simmemployee_tadjtime1 extends Memployee
{
	/**
	 * Keyed by event group id (description), "id_"/"limit_" plus id, and per column "colNN",
	 * "id_colNN", "limit_colNN", "lv_colNN", "total_colNN", with "rec_col", "startd" and "endd";
	 * cleared at each assignField.
	 */
	MyHashMap hm_data = new MyHashMap();
	int count=0;
	/**
	 * Hours per day passed to every day:hour:minute conversion; it is not reset per record, so a
	 * failed lookup keeps the previous employee's value.
	 */
	double hr = 0;
	String employeeid;

	public int assignField(DataSet rs)
	{
		int temp = super.assignField(rs);
		hm_data.clear();
		employeeid = getString("employeeid");
		// The steps must run in this order: hr is needed by lToL and the sums, columns look up the
		// event group ids, and the totals need the summed lv values.
		if(!getString("employeeid").trim().equals(""))
		{
			getHour_Day();
			setEventgrp();
			setDaytype();	
			setSumData();
			setSubData();
		}		
		return temp;
	}	
	public void setEventgrp()
	{
		MyLog.debug(this, "<<<<<--------setEventgrp--------->>>>>>");
		try
		{
			String DataEventgrp = "";
			String lang = "ENG";
			// Descriptions come from edesc for "ENG" (the default) or from tdesc for any other
			// language code.
			if(param.containsKey("LANGUAGE")){
				String codeL =(String)param.get("LANGUAGE");				
				if(!codeL.trim().equals("")){
					lang = codeL;					
				}
			}	
			DbInquiry in2 = new InitialInquiry(getUProfile()).getDbInquiry();
			in2.initMyTable("Meventgrp", "daytype!='1' and daytype !='5' and daytype !='6' and daytype !='9'", "");
			in2.setColumn("eventgrpid,limit,edesc,tdesc");
			in2.refresh();
			
			while(in2.next())
			{
				if (lang .equals("ENG")){
					hm_data.put(in2.getString("eventgrpid"), in2.getString("edesc"));
				}else{
					hm_data.put(in2.getString("eventgrpid"), in2.getString("tdesc"));
				}
				hm_data.put("id_"+in2.getString("eventgrpid"),in2.getString("eventgrpid"));
				// Limits are stored already converted to day:hour:minute text, so setSubData can
				// subtract from them directly.
				hm_data.put("limit_"+in2.getString("eventgrpid"),lToL(in2.getString("limit")));
				DataEventgrp=DataEventgrp+in2.getString("eventgrpid")+",";
			}				
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
	}
	public void setDaytype()
	{		
		try
		{
			// count is reset here and rises once for each column that qualifies below.
			count = 0;			
 		    String codecol = "";
			String data="0:0:0";
			MyLog.debug(this, "param--->"+param);
    	    codecol = "01";
    	    MyLog.debug(this, "param--->"+param.get("CODEID"));
    	    if (param.containsKey("CODEID")){
				String code =(String)param.get("CODEID");				
				if(!code.trim().equals("")){
    	    	
    				codecol = code;					
				}	
    	    }		    
				DbInquiry in1 = new InitialInquiry(getUProfile()).getDbInquiry();
				in1.initMyTable("Mleave_report","" , "");
				in1.setColumn("*");
				in1.setFilter("codeid = '"+codecol.replace("'", "''")+"'");
				in1.refresh();									
				// Only the first report row for the code is read.
				in1.next();			
			
			for(int i=1;i<=10;i++)
			{
				// Column 10 is handled apart because "col0"+10 would give "col010".
				if(i==10)
				{
					//col10
					if(!in1.getString("col10").equals("")){
						count++;	
					}
					if (!in1.getString("col10").trim().equals("") && hm_data.containsKey(in1.getString("col10"))){
						hm_data.put("id_col10",in1.getString("col10"));
						hm_data.put("col10",hm_data.get(in1.getString("col10")).toString());
						hm_data.put("limit_col10",hm_data.get("limit"+"_"+in1.getString("col10")).toString());
						// Used and total start at "0:0:0", so a column with no leave rows still
						// shows zero used.
						hm_data.put("lv_col10",data);		
						hm_data.put("total_col10",data);
					}		
				}
				else if(!in1.getString("col0"+i).trim().equals("") && hm_data.containsKey(in1.getString("col0"+i))){
					if(!in1.getString("col0"+i).equals("")){
						count++;		
					}					
					MyLog.debug(this, "Data Inq0"+i+"-->"+in1.getString("col0"+i));
					hm_data.put("id_col0"+i,in1.getString("col0"+i));
					// A column that names an id missing from the loaded event groups gets no
					// entries here.
					hm_data.put("col0"+i,hm_data.get(in1.getString("col0"+i)).toString());
					hm_data.put("limit_col0"+i,hm_data.get("limit"+"_"+in1.getString("col0"+i)).toString());
					hm_data.put("lv_col0"+i,data);				
					hm_data.put("total_col0"+i,data);
				}
			}
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
	}
	public void setSumData()
	{
		try
		{	
			double lt=0; 
			 String tlv="";			
			int rec=0;
			int lv=0;
			int lv1=0;
			int lvSum=0;
			String startD="";
			String endD="";					
			String sql ="";
			CscCalendar cs = new CscCalendar();			
			FormulaString fs = new FormulaString();
			startD=String.valueOf(cs.getYear())+"-01-01";
			endD = cs.getYYYYMMDD();
			// Without STARTD and ENDD the range runs from January 1 of the default calendar's year
			// to that calendar's date.
			if (param.containsKey("STARTD")){
				String st =(String)param.get("STARTD");				
				if(!st.trim().equals("")){
					CscCalendar csS = new CscCalendar(st);
					startD = csS.getYYYYMMDD();						
				}	
			}
			if (param.containsKey("ENDD")){
				String en =(String)param.get("ENDD");
				if(!en.trim().equals("")){				    	    	
					CscCalendar csE = new CscCalendar(en);
					endD=csE.getYYYYMMDD();
				}
			}
			MyLog.debug(this,"date---> "+startD+" <> "+endD);
			CscCalendar cs1 = new CscCalendar(startD);
			CscCalendar cs2 = new CscCalendar(endD);
			sql = "employeeid='"+getString("employeeid")+"' " +
				   "and (dateid between '" +startD+"' and '"+endD+"') " +
				   "and (doctype='A' or doctype='S')";
			
			DbInquiry in1 = new InitialInquiry(getUProfile()).getDbInquiry();
			in1.initMyTable("tleave_summary", sql, "employeeid,dateid");
			in1.setColumn("*");
			in1.refresh();	
			
			while(in1.next())
			{
				for(int i=1;i<=10;i++)
				{
					if(i==10)
					{
						// A summary row adds to every column whose id matches its lv_type. Its
						// m_lv is turned into minutes, added to the column's running minutes and
						// stored again as day:hour:minute text using hr.
						if(in1.getString("lv_type").equals(hm_data.get("id_col10")))
						{					
							lv = fs.DhmToM(hm_data.get("lv_col10").toString(),hr);						
							lv=lv+fs.Tm_To_Min(Double.valueOf(in1.getString("m_lv")));	
							
							tlv = fs.MTODhm(lv, hr);
							hm_data.put("lv_col10", tlv);						
							MyLog.debug(this,"lv_data----> "+hm_data.get("id_col10")+" >"+hm_data.get("lv_col10"));
						}
					}
					else if(in1.getString("lv_type").equals(hm_data.get("id_col0"+i)))
					{						
						lv = fs.DhmToM(hm_data.get("lv_col0"+i).toString(),hr);						
						lv1 =fs.Tm_To_Min(Double.valueOf(in1.getString("m_lv")));
						lvSum=lv+lv1;						
						tlv = fs.MTODhm(lvSum, hr);
						hm_data.put("lv_col0"+i, tlv);							
						// rec counts matches for columns 1 to 9 only; col10 matches leave it
						// unchanged.
						rec=rec+1;
					}	
				}				
				lv=0;
			}	
			// The dates are rebuilt as DD/MM/YYYY for display, after the query has used them in
			// their earlier form.
			startD=cs1.getDD()+"/"+cs1.getMM()+"/"+String.valueOf(cs1.getYear());
			endD=cs2.getDD()+"/"+cs2.getMM()+"/"+String.valueOf(cs2.getYear());
			hm_data.put("rec_col",new Integer(rec));
			hm_data.put("startd",startD);
			hm_data.put("endd",endD);
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
	}
	public void setSubData()
	{
		int sub=0;
		FormulaString fs = new FormulaString();
		// Totals are built for each report column from col01 to col10 that has a limit in the map.
		for(int i =1;i<=10;i++)
		{	
			// The key skips the "0" for column 10: i=3 checks "limit_col03", i=10 checks
			// "limit_col10". Columns that setDaytype never filled have no limit and are skipped.
			if(!hm_data.containsKey(i==10 ? "limit_col10" : "limit_col0"+i))
			{
				continue;
			}
			if(i==10)
			{
				String dhm=fs.subDhm(hm_data.get("limit_col10").toString(),hm_data.get("lv_col10").toString(),hr);
				hm_data.put("total_col10", dhm);
			}	
			else
			{	
				String dhm=fs.subDhm(hm_data.get("limit_col0"+i).toString(),hm_data.get("lv_col0"+i).toString(),hr);
				hm_data.put("total_col0"+i, dhm);
			}			
		}					
	}
	private String lToL(String a)
	{		
		String dt="";
		FormulaString  fs = new FormulaString();
		
		// A value with a colon is already day:hour:minute and is turned into minutes and back with
		// hr. Otherwise it is taken as days, so "8" becomes "8:00:00".
		if (a.indexOf(":")>-1)
		{			
			dt=fs.MTODhm(fs.DhmToM(a,hr),hr);
		}
		else
		{			
			// a plain number is a count of days
			dt=a+":00:00";	
		}		
		return dt;
	}
	private void getHour_Day()
	{
		try
		{					
			DbInquiry inq1 = new InitialInquiry(getUProfile()).getDbInquiry();
			inq1.initMyTable("mtime0", "", "");
			inq1.setColumn("time0id,companyid,edesc,tdesc,hour_d");
			inq1.refresh();	
			
			DbInquiry inq=new InitialInquiry(getUProfile()).getDbInquiry();
			inq.initMyTable("memployee", "", "");
			inq.setColumn("employeeid,companyid,time0");
			inq.setFilter("employeeid='"+employeeid+"'");
			// The mtime0 inquiry is attached as a child so the employee's row can expose hour_d
			// through getString("mtime0", "hour_d").
			inq.putChild(inq1);
			inq.refresh();
			inq.next();
			hr=Double.valueOf(inq.getString("mtime0", "hour_d"));			
		}catch(Exception e){
		    MyLog.error(this,e);
		}
	}
	
	@Override
	public String getString(String field)
	{
		
		// Values in the map take precedence, so names such as "col01", "total_col01" or "startd"
		// resolve to report values rather than record fields.
		if(hm_data.containsKey(field))
		{
			return hm_data.get(field).toString();
		}
		else
		{
				return super.getString(field);
		}
		
	}

}
