/*
 * Answers a DWR browser call with one employee's planned shift times for one day. process reads
 * the user profile from the current HTTP session and loads the employee's row to get its time0
 * code. It then loads the matching Mtime0 record, generates and adjusts a working shift for that
 * single date, and writes the formatted in and out times into a five-slot result. Slots 0 and 4
 * echo the caller's employee id and index object back unchanged.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.UProfile;

import java.text.DecimalFormat;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

public class CheckEmpTime 
{
	/**
	 * Filled from the session by setUProfile at the start of process, then used by the record
	 * factories and the company filters.
	 */
	protected UProfile uprofile ;

	/**
	 * Uses the DWR context of the call in progress, so it works only on a thread serving a DWR
	 * request; the profile is read from the session attribute "userprofile".
	 */
	public void setUProfile()
	{
		WebContext ctx = WebContextFactory.get();
		HttpServletRequest req = ctx.getHttpServletRequest();		
		uprofile = (UProfile) req.getSession().getAttribute("userprofile");
    }

	public UProfile getUProfile()
	{ 
		return uprofile ;
	}

	/**
	 * Result slots: 0 employee id, 1 time0 code, 2 and 3 in and out times, 4 indexObj. Slots 2 and
	 * 3 stay null when time0id is empty, when the shift is empty, or when any step throws, because
	 * exceptions are printed and the partly filled array is returned.
	 */
	public String[] process(String employeeid,String dateid,String indexObj) 
	{
		setUProfile();
		String[] _rechk = new String[5];

		_rechk[0] = employeeid;

		DbRecord emp = (new InitialRecord(uprofile)).getDbRecord("memployee_worktime1");

		try
		{
			emp.setColumn("employeeid,companyid,status,resigndate,startdate,time0");
			emp.set("employeeid",employeeid);
			emp.set("companyid",getUProfile().get("companyid"));
			emp.search();

			_rechk[1] = emp.getString("time0");
			_rechk[4] = indexObj;

			Mtime0 rec = (Mtime0) (new InitialRecord(uprofile)).getDbRecord("Mtime0");

			rec.setColumn("*");
			rec.set("time0id",emp.getString("time0"));
			rec.set("companyid",getUProfile().get("companyid"));
			rec.search();

			// Shift times are computed only when the loaded Mtime0 record has a non-empty time0id.
			if( !rec.getString("time0id").equals( "" ) )
			{
				CscCalendar cs1 = new CscCalendar( dateid ) ;
				CscCalendar cs2 = new CscCalendar( dateid ) ;

				rec.setEmpRec( emp );
				// Both calendars come from the same dateid, so the generated range covers exactly
				// that one day.
				WorkingShift ws = rec.genWorkingShift( new CscCalendar(cs1.getYYYYMMDD()) , new CscCalendar(cs2.getYYYYMMDD()) , "true" );

				if( !ws.isEmpty() )
				{
					ws.setUProfile( uprofile );
					ws.setEmployeeid( employeeid );
					ws.adjust();

					// Each shift found overwrites slots 2 and 3, so on a day with several shifts
					// the reply carries the times of the last shift the iteration reaches.
					for( Iterator IT = ws.keySet().iterator() ; IT.hasNext() ; )
					{
						String key = (String)IT.next();
						DayShift dShift = (DayShift)ws.get(key) ;

						for( Iterator IT1 = dShift.keySet().iterator() ; IT1.hasNext() ; )
						{
							String key1 = (String)IT1.next();
							Shift sh = (Shift)dShift.get(key1) ;

							// Formats to two decimals; for example 8.5 becomes "8.50".
							DecimalFormat df = new DecimalFormat ("0.00");

							_rechk[2] = df.format( sh.getResult_c_dt_in().getCSCTime() );
							_rechk[3] = df.format( sh.getResult_c_dt_out().getCSCTime() );
						}
					}
					return _rechk;
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return _rechk;
	}
}
