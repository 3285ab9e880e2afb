/*
 * Extends an employee row with a yearly report summary. When a row with a non-empty employeeid is
 * assigned, twelve month columns (name, used, count) and two totals are reset in hmDataMonth. They
 * are then filled from Mempl_leave_total rows for that employee, for the STARTDATE–ENDDATE months
 * and the LEAVETYPE day_type taken from param. Field names containing "$" after the first
 * character are answered from that map by getString.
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

/**
 * Calculate and Customize report data 
 */

public class Mempl_late_yearsummary extends Memployee
{
	/**
	 * Report values keyed col1 to col12 with _name, _used and _count suffixes, plus used_total and
	 * count_total. They are rebuilt for every assigned row.
	 */
	MyHashMap hmDataMonth = new MyHashMap();

	/* (non-Javadoc)
	 * @see com.daltafen.library.session.RecordCmp#assignField(com.daltafen.library.database.DataSet)
	 */
	public int assignField(DataSet rs)
	{
		int temp = super.assignField(rs);
		if(!this.getString("employeeid").equalsIgnoreCase(""))
		{
			// Must run before setData, which only adds to months whose _name key exists and reads
			// its running sums from the map.
			this.initDataColunm(hmDataMonth);
			this.setData();
			MyLog.debug(this, "MONTH DATA==="+hmDataMonth);
		}
		return temp;
	}

	private void initDataColunm(MyHashMap hm)
	{
		CscCalendar cscStart = new CscCalendar((String)this.param.get("STARTDATE"));
		new CscCalendar((String)this.param.get("ENDDATE"));
		Integer.parseInt(cscStart.getMM());

		for(int i=1; i<=12 ; i++)
		{
			String id = String.valueOf(i); 
			// Month names use the year of STARTDATE. The THA language setting replaces the English
			// short name with the Thai one.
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
		try 
		{
			CscCalendar cscStart = new CscCalendar((String)this.param.get("STARTDATE"));
			CscCalendar cscEnd = new CscCalendar((String)this.param.get("ENDDATE"));
			String leave = (String)param.get("LEAVETYPE");
			// Compares periods as yearid*100+monthid. For example, a start in March 2023 gives
			// 202303 and an end in February 2024 gives 202402, so whole months are matched
			// whatever the day. LEAVETYPE has its quotes doubled by quoteLiteral.
			String filter = "employeeid='"+this.getString("employeeid")+"'"+
							" and (yearid*100+monthid between "+(cscStart.getYear()*100+Integer.parseInt(cscStart.getMM()))+" "+
							" and "+(cscEnd.getYear()*100+Integer.parseInt(cscEnd.getMM()))+")"+
							" and day_type='"+quoteLiteral(leave)+"'";		
			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.setSchemaName(userPro.getSchemaName());
			inq.initMyTable("Mempl_leave_total", filter, "");
			inq.setColumn("*");
			inq.refresh();
			while(inq.next())
			{
				DbRecord rec = inq.getCurrentDbRecord();
				// MONTHID values 1 to 12 map to col1 to col12. A row with any other month gets no
				// column but is still added to the totals below.
				String id = "col"+rec.getInt("MONTHID");
				if(hmDataMonth.containsKey(id+"_name")) 
				{
					int count = hmDataMonth.getInt(id+"_count");
					float used = hmDataMonth.getFloat(id+"_used");
					count += rec.getInt("DAY_COUNT");
					// Used values are summed through CscTime.add, so the result follows CscTime's
					// addition rather than plain float addition.
					CscTime ct = new CscTime(used);
					ct.add(rec.getFloat("DAY_USED"));
					used = ct.getFloat();
					hmDataMonth.put(id+"_used",new Float(used));
					hmDataMonth.put(id+"_count",new Integer(count));
				}
				int count_total = hmDataMonth.getInt("count_total");
				float used_total = hmDataMonth.getFloat("used_total");

				count_total += rec.getInt("DAY_COUNT");
				CscTime ct = new CscTime(used_total);
				ct.add(rec.getFloat("DAY_USED"));
				used_total = ct.getFloat();
				hmDataMonth.put("count_total",new Integer(count_total));
				hmDataMonth.put("used_total",new Float(used_total));
			}
		} catch (Exception e) 
		{
			MyLog.error(this, e);
		}
	}


	/**
	 * Returns null for null; otherwise each single quote is doubled, so a'b becomes a''b.
	 */
	private static String quoteLiteral(String value)
	{
		return value == null ? null : value.replaceAll("'", "''");
	}

	public String getString(String fieldName)
	{
		// A "$" at index 0 fails this test and goes straight to super. So, for example,
		// "x$col3_used" reads col3_used from the map while "$col3_used" does not.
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
				// When the map has no such key, the full name, prefix included, is passed to
				// super.
				return super.getString(fieldName);
			}
		}
		else
			return super.getString(fieldName);
	}
}
