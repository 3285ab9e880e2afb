/*
 * Builds leave balances per event group for one employee and exposes them as "table$key" fields.
 * assignField first resolves employeeid, either from a workflow table via __runno and wf_id or
 * from __employeeid, and then calls selectEvent, which fills hm_Col with each group's limit, zero
 * used time and remaining time. Next, sumTime adds the matching adjustment rows to the used time
 * and refreshes the remaining time through subTime. The state that ties these steps together is
 * employeeid, hm_Col and hr_mtime0. The order is required: the queries read employeeid, and
 * sumTime only counts groups that selectEvent put into hm_Col.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class Simmemployee_tadjtime extends Memployee 
{

	private String employeeid= "";
	
	
		
		MyHashMap hm_Col = new MyHashMap();
		MyHashMap	hm_mevent = new MyHashMap();
		MyHashMap hm_hour_d = new MyHashMap();
		/**
		 * Hours per day taken from mtime0.hour_d by getHour_Day; lToL uses it for its conversion.
		 */
		double hr_mtime0 = 00.00D;

	@Override
	public int assignField(DataSet rs) 
	{
		// Runs the superclass first so getString("employeeid") sees the new record; hm_Col is
		// cleared so balances from the previous record don't carry over.
		int temp = super.assignField(rs);
		hm_Col.clear();
		
		// When the record's employeeid is empty, the employeeid field keeps its value from the
		// previous call.
		if(!this.getString("employeeid").equals(""))
		{
		    // Both workflow params are required; employeeid is reset first so a failed lookup
		    // leaves it empty rather than stale.
		    if(param.containsKey("__runno") && param.containsKey("wf_id"))
			{
				employeeid = "";
				try
				{
					String table = (String)param.get("wf_id");
					String runno = (String)param.get("__runno");
					// The wf_id values 5 and 6 map to fixed tables; any other value is used as the
					// table name after the pattern check below.
					if(table.equals("5"))
						table = "TABSENTDATE0";
					else if(table.equals("6"))
						table = "TABSENT_M_DATE";
					// Allows only letters, digits, underscore and dot in the table name.
					if(!table.matches("[A-Za-z0-9_.]+"))
						throw new IllegalArgumentException("wf_id");
					DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
					inq.initMyTable(table,"runno='"+sqlLiteral(runno)+"'","");
					inq.setColumn("employeeid,companyid,runno");
					inq.refresh();
					// Only the first row with that runno is used.
					if(inq.next())
					{
						employeeid = inq.getString("employeeid");
					}	
				}catch(Exception e){MyLog.error(this, e);}
			}
			else
				employeeid = (String)param.get("__employeeid");
		}
		selectEvent();
		sumTime();
		
		MyLog.debug(this,"-->hm_Col=" +hm_Col);
		MyLog.debug(this,"-->hm_mevent=" + hm_mevent);
		MyLog.debug(this,"-->hm_hour_d=" + hm_hour_d);
		return temp;
	}
	
	// loads event groups into hm_Col; key suffixes: 1 = limit, 2 = used, 3 = remaining, 4 = description
	private void selectEvent() 
	{
		try
		{
		    String limit = "";
		    FormulaString fs = new FormulaString();
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
			inq.setSchemaName(getUProfile().getSchemaName());
			// Unlike the daytype filter in the other bean, this one excludes daytype 1 for every
			// group.
			inq.initMyTable("meventgrp","daytype!='1' and daytype !='5' and daytype !='6' and daytype !='9' ","");
			inq.setColumn("eventgrpid,companyid,edesc,tdesc,daytype,limit");
			inq.refresh();			
			// Called here so hr_mtime0 is loaded once per record, after employeeid is known.
			getHour_Day();
			while(inq.next())
			{
				// For daytype 7 the limit is the sum of the employee's vacation0 and vacation1
				// after DhmToM conversion; with no employee row the sum stays 0.
				if(inq.getString("daytype").equalsIgnoreCase("7"))
				{
					DbInquiry inqEmp = new InitialInquiry(getUProfile()).getDbInquiry();
					inqEmp.initMyTable("memployee","","");
					inqEmp.setColumn("memployeeid,companyid,vacation0,vacation1");
					inqEmp.setFilter("employeeid='"+sqlLiteral(employeeid)+"'");
					inqEmp.refresh();
					int i=0;
					if(inqEmp.next())
					{
						MyLog.debug(this," >>>>>>>>>> vacation0="+inqEmp.getString("vacation0"));
						MyLog.debug(this," >>>>>>>>>> vacation1="+inqEmp.getString("vacation1"));
						i = fs.DhmToM(inqEmp.getString("vacation0")) + fs.DhmToM(inqEmp.getString("vacation1"));
					}
					limit = fs.MTODhm(i);
				}
				else
					limit = inq.getString("limit")+":0:0";
				
				 // For other daytypes the limit is the limit column with ":0:0" appended, so 10
				 // becomes "10:0:0". Mapping the group id to itself lets sumTime test membership;
				 // used starts at "0:0:0" and remaining equals the limit until sumTime runs.
				 hm_Col.put(inq.getString("eventgrpid"), inq.getString("eventgrpid"));				 
				 hm_Col.put(inq.getString("eventgrpid")+"1", limit);
				 hm_Col.put(inq.getString("eventgrpid")+"4", inq.getString("edesc"));	
				 hm_Col.put(inq.getString("eventgrpid")+"2", "0:0:0");
				 hm_Col.put(inq.getString("eventgrpid")+"3", limit);
			}
			
			
		}
		catch(Exception e){MyLog.error(this, e);}
		
	}

	//setting sum
	private void sumTime() 
	{
		try
		{
			CscCalendar cs = new CscCalendar();
			String DateS = "";
			String DateE = "";
			String pDateStart = "";
			String pDateEnd = "";
			// Range choice: both dates given uses them; only start uses start to today; both blank
			// uses the first of this month to today. Only an end date, or missing params, leaves
			// DateS empty and skips the date and updtype filters.
			if(this.param.containsKey("__date_start") && this.param.containsKey("__date_end"))
			{
			  pDateStart = (String)this.param.get("__date_start");
			  pDateEnd = (String)this.param.get("__date_end");
			  MyLog.debug(this,"param__date--->"+pDateStart+" <->"+pDateEnd);
			  
			  if( !pDateStart.trim().equals("") && !pDateEnd.trim().equals("") )
			  {		
			  	DateS = pDateStart;
			  	DateE = pDateEnd;
			  }
			  
			  if(!pDateStart.trim().equals("") && pDateEnd.trim().equals(""))
			  {
			  	DateS = pDateStart;
			  	DateE = cs.getYYYYMMDD();
			  }
			  
			  if(pDateStart.trim().equals("") && pDateEnd.trim().equals("") )
			  {
				  DateS = cs.getYear() + "-" + cs.getMM() + "-01";
				  DateE = cs.getYYYYMMDD();
			  }
					
			}
			String sql = "employeeid= '"+sqlLiteral(employeeid)+"'";
			if(!DateS.equals("") && !DateE.equals(""))
			{
				sql += " and (dt_bg between'"+sqlLiteral(DateS)+"' and '"+sqlLiteral(DateE)+" ')";
				sql +=" and updtype='A'";
			}
		
			MyLog.debug(this,"SQL >>>>>>>>>>>>>"+ sql);
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
			inq.initMyTable("tadjtime0","","");
			inq.setColumn("employeeid,companyid,docdate,doctype,lv_ty,lv,tr_type,eventgrp,dt_bg");
			inq.setFilter(sql);
			inq.refresh();
		
			FormulaString fs = new FormulaString();	
			while(inq.next())
			{
			
				int a =0; String d = ""; String e = "";
				// A row counts only if its eventgrp is a group loaded by selectEvent and its
				// doctype is A or S.
				if((inq.getString("eventgrp").equals(hm_Col.get(inq.getString("eventgrp"))) ) &&
						(inq.getString("doctype").trim().equals("A") || inq.getString("doctype").trim().equals("S"))) 
				{
					double s1 = 0, h = 0;
					s1 = inq.getCurrentDbRecord().getDouble("lv");
					
					if(hm_Col.containsKey(inq.getString("eventgrp") + "2"))
					{
						e = hm_Col.get(inq.getString("eventgrp") + "2").toString();
						// lv is converted with fs.times and added to the group's running used
						// total in DhmToM units.
						a = fs.DhmToM(e) + fs.times(s1);
					}
					else
					{
						a = fs.times(s1);
					}
					
					d = fs.MTODhm(a);
				
					hm_Col.put(inq.getString("eventgrp") + "2",d);
					// Remaining is recomputed after every row, so it always reflects the latest
					// used total.
					subTime(inq.getString("eventgrp"));
				}
					
			}
					
		}catch(Exception e){MyLog.error(this, e);}
		
	}	
	
	private static String sqlLiteral(String value)
	{
		return String.valueOf(value).replace("'", "''");
	}

	private void subTime(String a) 
	{
		FormulaString fs = new FormulaString();	
		String x = hm_Col.get(a + "1").toString();
		String y = hm_Col.get(a+ "2").toString();
		// If DhmToM gives 600 for the limit and 150 for used, remaining is MTODhm(450); a negative
		// result is stored as it is.
		int b= fs.DhmToM(x) - fs.DhmToM(y);
		String z = fs.MTODhm(b);
		hm_Col.put(a + "3", z);
	}
	//day-hour
	private String lToL(String a) 
	{
		// Round-trips a value through DhmToM and MTODhm using hr_mtime0 as the hours per day.
		FormulaString fs = new FormulaString();	
		return fs.MTODhm(fs.DhmToM(a,hr_mtime0),hr_mtime0);
	}
	//set hour_day
	private void getHour_Day() 
	{
		try
		{
			DbInquiry inq1 = new InitialInquiry(getUProfile()).getDbInquiry();
			inq1.initMyTable("mtime0","","");
			inq1.setColumn("time0id,companyid,edesc,tdesc,hour_d");
			inq1.refresh();
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
			inq.initMyTable("memployee","","");
			inq.setColumn("memployeeid,companyid,time0");
			inq.setFilter("employeeid='"+sqlLiteral(employeeid)+"'");
			// Attaching mtime0 as a child lets the employee's hour_d be read as
			// getString("mtime0","hour_d").
			inq.putChild(inq1);
			inq.refresh();
			inq.next();
			// If the query or parse throws, the exception is logged and hr_mtime0 keeps its
			// previous value.
			hr_mtime0 = Double.valueOf(inq.getString("mtime0","hour_d"));
			MyLog.debug(this,"hour_d------->>>"+ hr_mtime0);
		}catch(Exception e){MyLog.error(this, e);}
		
	}	
	// fields of the form "table$key" are read from hm_Col
	public String getString(String fieldName)
	{
		
		// indexOf > 0 needs text before the $, so a leading $ goes to the superclass.
		if ( fieldName.indexOf("$") > 0 )
		{
			return getStringChild(fieldName);
		}
		
		else
		{
			return super.getString(fieldName);
		} 
		
	}
	
	private String getStringChild(String fieldName)
	{
		if( fieldName.indexOf("$") > 0 )
		{
			String tableName = fieldName.substring(0,fieldName.indexOf("$"));
			// For "t$G12" the lookup key is "G12"; tableName plays no part in the lookup.
			String fName = fieldName.substring(fieldName.indexOf("$") + 1 ,fieldName.length());
			
			if ( hm_Col.get(fName) != null )
			{
		
				return String.valueOf( hm_Col.get(fName) );
			}	
		}
		
		
		// Keys missing from hm_Col fall back to the superclass with the full field name.
		return super.getString(fieldName);
	}
	
}
