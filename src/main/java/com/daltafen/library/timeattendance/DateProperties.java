/*
 * Splits a date-like string into integer year, month and day fields and, for hyphen-separated
 * input, a CscCalendar that the day-counting methods measure from. Bad input is logged and
 * replaced by today's date instead of throwing.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class DateProperties 
{
	public static DateProperties newInstance(String date,String delimiter)
	{
		return new DateProperties(date,delimiter);
	}
	/**
	 * Public fields; hour, min and dayofwork change only through their setters and otherwise stay
	 * 0.
	 */
	public int year = 0;
	public int month = 0;
	public int day = 0;
	public int hour = 0;
	public int min = 0;
	public int dayofwork = 0;
	public CscCalendar cdate;
	
	/*
	 * พยายามแยก string เป็น yyyy-mm-dd
	 */
	public DateProperties(String date,String delimiter)
	{
		try
		{
			// A string of eight or more characters enters this branch even without the delimiter.
			// With fewer than three parts, the parse fails, is logged, and today's date is used
			// instead.
			if((date.length() >= 8) || (date.split(delimiter).length >=3))
			{
				// split takes a regular expression, so the delimiter is treated as a pattern; e.g.
				// 1:2:3 with : gives year 1, month 2 and day 3, and cdate stays unset.
				String[] data = date.split(delimiter);
				setYEAR(Integer.parseInt(data[0].trim()));
				setMONTH(Integer.parseInt(data[1].trim()));
				setDAY(Integer.parseInt(data[2].trim()));
				// cdate is set only for "-". Other delimiters carry a span, not a date: callers
				// pass the work age "years:months:days" with ":".
				if(delimiter.equals("-"))
				{
					cdate = new CscCalendar(data[0]+"-"+data[1]+"-"+data[2]);
				}
					
			}
			else
			{
				MyLog.error("!! DateProp format is incorrect !!");
				CscCalendar today = new CscCalendar();
				setYEAR(today.getYear());
				setMONTH(today.getMonth());
				setDAY(today.getDate());
				cdate = new CscCalendar();
			}
		}
		catch(Exception e)
		{
			// Also reached on a null date or non-numeric parts; today's values replace any fields
			// set before the failure, and cdate is set even when the delimiter is not a hyphen.
			MyLog.error(this,e);
			CscCalendar today = new CscCalendar();
			setYEAR(today.getYear());
			setMONTH(today.getMonth());
			setDAY(today.getDate());
			cdate = new CscCalendar();
		}
	}
	/*
	 * 0000
	 * 00
	 * 00
	 */
	public DateProperties(String year,String month,String day)
	{
		try
		{
			// On failure the fields parsed so far stay, the rest remain 0, and cdate stays null.
			setYEAR(Integer.parseInt(year));
			setMONTH(Integer.parseInt(month));
			setDAY(Integer.parseInt(day));
			cdate = new CscCalendar(year+"-"+month+"-"+day);
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
	}
	
	public void setYEAR(int year)
	{
		this.year = year;
	}
	
	public void setMONTH(int month)
	{
		this.month = month;
	}
	
	public void setDAY(int day)
	{
		this.day = day;
	}
	
	public void setHOUR(int hour)
	{
		this.hour = hour;
	}
	
	public void setMIN(int min)
	{
		this.min = min;
	}
	
	public void setDayOfWork(int dow)
	{
		this.dayofwork = dow;
	}
	
	public CscCalendar getEndOfYear()
	{
		// Uses the year of today's date, not the year of cdate; getStartOfYear does the same.
		CscCalendar cs = new CscCalendar();
		cs.setMonth(11);
		cs.setDate(31);
		return cs;
	}
	
	public CscCalendar getStartOfYear()
	{
		CscCalendar cs = new CscCalendar();
		cs.setMonth(0);
		cs.setDate(1);
		return cs;
	}
	
	/* String = yyyy-mm-dd */
	public int countDay(String date)
	{
		int day = 0;
		try
		{
			// The two keywords select today's year end or year start; anything else must be a date
			// string that CscCalendar accepts. A null cdate or bad input is logged, and 0 is
			// returned.
			if(date.equals("ENDOFYEAR"))
				day  = cdate.countDay(getEndOfYear());
			else if(date.equals("STARTOFYEAR"))
				day  = cdate.countDay(getStartOfYear());
			else
			{
				CscCalendar cs = new CscCalendar(date);
				day  = cdate.countDay(cs);
			}
		}
		catch(Exception e)
		{
			MyLog.error(this,e);
		}
		return day;
	}
	
	/* String = dd,mm,yyyy */
	public int countDay(String date,String month,String year)
	{
		// Parse failures are not caught here and propagate to the caller; the numbers go to the
		// setters unchanged.
		CscCalendar cs = new CscCalendar();
		cs.setYear(Integer.parseInt(year));
		cs.setMonth(Integer.parseInt(month));
		cs.setDate(Integer.parseInt(date));
		return countDay(cs.getYYYYMMDD());
	}
	
	public int DaysOfYear()
	{
		int days = 0;
		// Works on a copy so that cdate's month stays unchanged; month 1 ending on day 28 gives
		// 365, and any other last day gives 366.
		CscCalendar tmp = new CscCalendar(cdate.getYYYYMMDD());
		tmp.setMonth(1);
		days = (tmp.getEndDateOfMonth() == 28 ) ? 365 : 366;
		return days;
	}
}
