/*
 * Extends an employee row with a yearly lateness summary. For each assigned row with a non-empty
 * employeeid, twelve month columns and two totals are reset in hmDataMonth. They are filled from
 * Ttime_current1 and then Ttime_history1 rows of that employee whose dateid lies in
 * STARTDATE–ENDDATE and whose lt is positive. Each such row adds one to the count and its lt to
 * the used value. Both tables feed the same map, and the two inquiries are cached fields built on
 * first use.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

public class Mempl_late_yearsummary_nstda extends Memployee
{
	/**
	 * Month columns col1 to col12 (_name, _used, _count) and the used_total and count_total
	 * values, reset for each assigned row.
	 */
	private MyHashMap hmDataMonth = new MyHashMap();
	/**
	 * Cached inquiries for the current and history time tables; they are created once and
	 * re-filtered for every row.
	 */
	private DbInquiry inqC = null;
	private DbInquiry inqH = null;
	
	/* (non-Javadoc)
	 * @see com.daltafen.library.session.RecordCmp#assignField(com.daltafen.library.database.DataSet)
	 */
	public int assignField(DataSet rs)
	{
		int temp = super.assignField(rs);
		
		if(!this.getString("employeeid").equalsIgnoreCase(""))
		{
			// Must precede setData, which only updates months whose _name key it finds and reads
			// its sums from the map.
			initDataColunm(hmDataMonth);
			setData();
			MyLog.debug(this, "MONTH DATA==="+hmDataMonth);
		}
		
		return temp;
	}

	private void initDataColunm(MyHashMap hm)
	{
		CscCalendar cscStart = new CscCalendar((String)param.get("STARTDATE"));
		new CscCalendar((String)param.get("ENDDATE"));
		Integer.parseInt(cscStart.getMM());

		for(int i=1; i<=12 ; i++)
		{
			String id = String.valueOf(i); 
			// Month names use STARTDATE's year; the THA language setting swaps in the Thai short
			// name.
			CscCalendar csc = new CscCalendar("01-"+id+"-"+cscStart.getYear());
			hmDataMonth.put("col"+id+"_name",csc.getEngShortMonth());
			if(this.getUProfile().get("lang").equals("THA"))
				hmDataMonth.put("col"+id+"_name",csc.getThaiShortMonth());

			hmDataMonth.put("col"+id+"_used",new Double(0)); 			
			hmDataMonth.put("col"+id+"_count",new Integer(0));
		}
		hmDataMonth.put("used_total",new Double(0));
		hmDataMonth.put("count_total",new Integer(0));

	}

	private void setData()
	{
		CscCalendar cscStart = new CscCalendar((String)param.get("STARTDATE"));
		CscCalendar cscEnd = new CscCalendar((String)param.get("ENDDATE"));
		// One filter serves both tables. It keeps dates inside the inclusive range and only rows
		// whose lt is above zero.
		String filter = "employeeid='"+getString("employeeid")+"'"+
						" and (dateid between '"+cscStart.getYYYYMMDD()+"' and '"+cscEnd.getYYYYMMDD()+"')" +
						" and lt>0";
		
		try 
		{
			if(inqC == null)
			{
				inqC = new InitialInquiry(userPro).getDbInquiry();
				inqC.setSchemaName(userPro.getSchemaName());
				inqC.initMyTable("Ttime_current1", "", "employeeid,dateid");
				inqC.setColumn("*");
			}
			
			inqC.setFilter(filter);
			inqC.refresh();

			while(inqC.next())
			{
				DbRecord rec = inqC.getCurrentDbRecord();
				CscCalendar c = new CscCalendar(rec.getString("dateid"));
				// Integer.parseInt turns a month such as "03" into 3, so the key col3 matches the
				// keys built from 1 to 12.
				String id = "col"+Integer.parseInt(c.getMM());
				
				if(hmDataMonth.containsKey(id+"_name")) 
				{
					int count = hmDataMonth.getInt(id+"_count");
					float used = hmDataMonth.getFloat(id+"_used");
					// Each qualifying row counts as one occurrence, unlike the leave summary,
					// which adds a stored DAY_COUNT.
					count++;
					CscTime ct = new CscTime(used);
					// The lt values are summed through CscTime.add, so the result follows
					// CscTime's addition rather than plain float addition.
					ct.add(rec.getFloat("lt"));
					used = ct.getFloat();
					hmDataMonth.put(id+"_used",new Float(used));
					hmDataMonth.put(id+"_count",new Integer(count));
				}
				
				int count_total = hmDataMonth.getInt("count_total");
				float used_total = hmDataMonth.getFloat("used_total");

				count_total++;
				CscTime ct = new CscTime(used_total);
				ct.add(rec.getFloat("lt"));
				used_total = ct.getFloat();
				hmDataMonth.put("count_total",new Integer(count_total));
				hmDataMonth.put("used_total",new Float(used_total));				
			}
		}catch(Exception e)
		{
			MyLog.error(this, e);
		}
		
		// A separate try block means a failure reading the current table does not stop the history
		// rows from being added.
		try 
		{
			if(inqH == null)
			{
				inqH = new InitialInquiry(userPro).getDbInquiry();
				inqH.setSchemaName(userPro.getSchemaName());
				inqH.initMyTable("Ttime_history1", "", "employeeid,dateid");
				inqH.setColumn("*");
			}
			
			inqH.setFilter(filter);
			inqH.refresh();

			while(inqH.next())
			{
				DbRecord rec = inqH.getCurrentDbRecord();
				CscCalendar c = new CscCalendar(rec.getString("dateid"));
				String id = "col"+Integer.parseInt(c.getMM());
				
				if(hmDataMonth.containsKey(id+"_name")) 
				{
					int count = hmDataMonth.getInt(id+"_count");
					float used = hmDataMonth.getFloat(id+"_used");
					count++;
					CscTime ct = new CscTime(used);
					ct.add(rec.getFloat("lt"));
					used = ct.getFloat();
					hmDataMonth.put(id+"_used",new Float(used));
					hmDataMonth.put(id+"_count",new Integer(count));
				}
				
				int count_total = hmDataMonth.getInt("count_total");
				float used_total = hmDataMonth.getFloat("used_total");

				count_total++;
				CscTime ct = new CscTime(used_total);
				ct.add(rec.getFloat("lt"));
				used_total = ct.getFloat();
				hmDataMonth.put("count_total",new Integer(count_total));
				hmDataMonth.put("used_total",new Float(used_total));				
			}
		}catch(Exception e)
		{
			MyLog.error(this, e);
		}		
	}

	public String getString(String fieldName)
	{
		// Names with "$" after the first character are answered from hmDataMonth. For example,
		// "x$used_total" returns the summed total.
		if (fieldName.indexOf("$") > 0)
			return getStringChild(fieldName);
		else
			return super.getString(fieldName);
	}
	

	private String getStringChild(String fieldName)
	{
		if (fieldName.indexOf("$") > 0)
		{
			String fName = fieldName.substring(fieldName.indexOf("$")+1,fieldName.length());
			if (hmDataMonth.get(fName) != null)
			{
				return hmDataMonth.getString(fName);
			}
			else
			{
				// A missing map key falls back to super with the full prefixed name.
				return super.getString(fieldName);
			}
		}
		else
			return super.getString(fieldName);
	}
	
}
