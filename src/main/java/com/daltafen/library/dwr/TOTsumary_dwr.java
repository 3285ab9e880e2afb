/*
 * Sums an employee's TOT total_time for a period that runs from the 21st of one month to the 20th
 * of the next. The period is chosen by comparing csc's day of month with the cutoff day. The query
 * adds tot_m_date1 rows, joined to tot_m_date0 on otid, to tot1 rows for the same employee and
 * period. Any failure is rethrown as a RuntimeException.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.utilities.CscCalendar;

public class TOTsumary_dwr extends DWR_base
{

	
	
	public double getSumTOT( String[] av_params )
	{
		
		String 					employee  	= av_params[0];
		String					date 		= av_params[1];
		CscCalendar 			csc			= new CscCalendar();
		CscCalendar				startdate	= new CscCalendar();
		CscCalendar				enddate		= new CscCalendar();
		int nowdate							= csc.getDate();
		int datecut							= Integer.parseInt(date);
		// For a cutoff of 25 and a day of 10, the start moves back a month to the 21st and the end
		// is the 20th of csc's month. A day of 28 gives the 21st of this month to the 20th of the
		// next.
		if(nowdate<=datecut)
		{
			startdate.decMonth();
			startdate.setDate(21);			
			enddate.setDate(20);
		}
		else
		{
			startdate.setDate(21);	
			enddate.incMonth(1);
			enddate.setDate(20);
		}
	double total			=0;
	
	setUProfile();
	
	try
	{
		// UNION ALL keeps duplicate totals, and the first select names the column, so both parts
		// are read as totaltot.
		String					sql			="select totm1.total_time as totaltot from tot_m_date0 totm0 left join tot_m_date1 totm1 on totm0.otid=totm1.otid where totm0.employeeid='"+escapeSql(employee)+"' and  totm1.start_date "  
											+"between '"+startdate.getYYYYMMDD()+"' and '"+enddate.getYYYYMMDD()+"' "
											+"union all select total_time from tot1  where employeeid='"+escapeSql(employee)+"' "
											+"and start_date between '"+startdate.getYYYYMMDD()+"' and '"+enddate.getYYYYMMDD()+"'";

		DataSet 				ds 			= new DataSet (sql, up.get("dbname"), "MEMPLOYEE");
		
		ds.initConnection(up);

		try
		{
		while (ds.next())
		{	

			total +=Double.parseDouble(ds.getString("totaltot"));
		}
		}
		finally
		{
	// The connection closes even when a value fails to parse.
	ds.closeConnection();
		}

	
		
		
		}catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		
		
		return  total;
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	protected String escapeSql( String value )
	{
		return value == null ? null : value.replace("'", "''");
	}

	
}
