/*
 * Record bean for the Mbus_late1 table. Its insert, update and delete triggers only call the
 * RecordCmp versions. Its private helpers look up the employee named by employeeid and that
 * employee's Mtime0 time profile. They then generate working shifts over a three-day window around
 * datelate and pick the shift whose computed check-in falls on datelate. saveTimeData stores that
 * check-in as a TTIMETEMP swipe row with SOURCE "6", and deleteTimeData removes rows of that
 * source for the employee and date read from pRemote. The record and the three inquiries are
 * fields created on first use and re-filtered on each later call.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Iterator;

public class Mbus_late1 extends RecordCmp
{
	/**
	 * TTIMETEMP record reused by every saveTimeData call; it is created once and cleared before
	 * each save.
	 */
	private DbRecord rec = null;
	/**
	 * Cached inquiries: table, schema, param and columns are set only when each is first built,
	 * and only the filter changes between calls.
	 */
	private DbInquiry inqEmp = null;
	private DbInquiry inqTime = null;
	private DbInquiry inqTemp = null;

	public Mbus_late1()
	{
		super("Mbus_late1", "Mbus_late1 Table");
	}

	/* (non-Javadoc)
	 * @see com.daltafen.library.session.RecordCmp#postInsertTrigger()
	 */
	protected void postInsertTrigger() throws Exception
	{
		super.postInsertTrigger();
	}

	/* (non-Javadoc)
	 * @see com.daltafen.library.session.RecordCmp#postUpdateTrigger()
	 */
	protected void postUpdateTrigger() throws Exception
	{
		super.postUpdateTrigger();
	}

	/* (non-Javadoc)
	 * @see com.daltafen.library.session.RecordCmp#postDeleteTrigger()
	 */
	protected void postDeleteTrigger() throws Exception
	{
		super.postDeleteTrigger();
	}

	/**
	 * Returns the check-in time of the first shift whose check-in date equals datelate. Returns
	 * null when no employee row matches, when no shift matches, or when an exception is caught and
	 * logged.
	 */
	private CscCalendar getWorkingDateTime()
	{
		try
		{
			// Holds datelate only for the date comparison against each shift's check-in below.
			CscCalendar csc = new CscCalendar(getString("datelate"));

			if (inqEmp == null)
			{
				inqEmp = new InitialInquiry(userPro).getDbInquiry();
				inqEmp.setParam(param);
				inqEmp.setSchemaName(userPro.getSchemaName());
				inqEmp.initMyTable("Memployee", "", "");
				inqEmp.setColumn("employeeid, runno, emp_position, emp_group, branch, job, bossid, emp_level, workarea,"
					+"bu1, bu2, bu3, bu4, bu5, costcenter, salatype, currency, salary, emp_every, time0, companyid, status,"
					+ " startdate, resigndate");
			}

			// The filter is reset on every call because the cached inquiry keeps the previous
			// employee's filter.
			inqEmp.setFilter("employeeid='" + getString("employeeid") + "'");
			inqEmp.refresh();

			while(inqEmp.next())
			{
				DbRecord empRec = inqEmp.getCurrentDbRecord();

				Mtime0 timeRec = null;

				if (inqTime == null)
				{
					inqTime = new InitialInquiry(userPro).getDbInquiry();
					inqTime.setParam(param);
					inqTime.setSchemaName(userPro.getSchemaName());
					inqTime.initMyTable("Mtime0", "", "");
					inqTime.setColumn("*");
				}

				inqTime.setFilter("time0id='"+empRec.getString("time0")+"'");
				inqTime.refresh();

				// When several Mtime0 rows match, each overwrites timeRec, so the last one read is
				// the one used.
				while(inqTime.next())
					timeRec = (Mtime0) inqTime.getCurrentDbRecord();

				 timeRec.setEmpRec(empRec);

				 CscCalendar cs1 = new CscCalendar(getString("datelate"));
				 cs1.decDate(); // Time date might be one day before or after actual working shift date
				
				 CscCalendar cs2 = new CscCalendar(getString("datelate"));
				 cs2.incDate(); // Time date might be one day before or after actual working shift date
				
				 // The window runs from the day before to the day after datelate, so a shift keyed
				 // by a neighbouring date is still generated. For example, datelate of the 15th
				 // gives a window from the 14th to the 16th.
				 WorkingShift ws = timeRec.genWorkingShift(new CscCalendar(cs1.getTimestamp()), new CscCalendar(cs2.getTimestamp()), "true");
				 ws.setUProfile(userPro);
				 ws.setEmployeeid(empRec.getString("employeeid"));
				
				 MyLog.debug("Working Shift of :> "+empRec.getString("employeeid")); 
				 MyLog.debug(ws.toString());

				 // Working shifts map keys to DayShift objects, and each DayShift maps keys to
				 // Shift objects. The first Shift found whose c_dt_in date matches is returned, so
				 // iteration order decides between several matches.
				 Iterator it = ws.keySet().iterator();

				 while(it.hasNext())
				 {
				 	String code = (String) it.next();
				 	DayShift ds = (DayShift) ws.get(code);
					Iterator it2 = ds.keySet().iterator();

					while(it2.hasNext())
					{
						String code2 = (String) it2.next();
						Shift sh = (Shift) ds.get(code2);

						if(csc.equalsDate(sh.get_c_dt_in()))
							return sh.get_c_dt_in();
					}
				}
			}			
		} catch (Exception e)
		{
			MyLog.error(this, e);
		}
		
		return null;
	}

	/**
	 * Writes one TTIMETEMP row only when getWorkingDateTime finds a time; otherwise nothing is
	 * saved. Errors are logged, not thrown.
	 */
	private void saveTimeData()
	{
		try
		{
			CscCalendar csc = getWorkingDateTime();

			if (csc != null)
			{
				if (rec == null)
					rec = new InitialRecord(userPro).getDbRecord("TTIMETEMP");

				// Needed because the same record object is reused, so fields from an earlier save
				// would otherwise carry over.
				rec.clearField();
				rec.set("EMPLOYEEID", getString("employeeid"));
				rec.set("COMPANYID", userPro.get("companyid"));
				// Both the swipe date and the swipe time come from the shift check-in, not from
				// datelate itself.
				rec.set("SWIPEDATE", csc.getYYYYMMDD());
				rec.set("SWIPETIME", csc.getCSCTime());
				rec.set("SOURCE", "6");

				rec.save();
			}
		}catch (Exception e)
		{
			MyLog.error(this, e);
		}
	}

	private void deleteTimeData()
	{
		try
		{
			if (inqTemp == null)
			{
				inqTemp = new InitialInquiry(userPro).getDbInquiry();
				inqTemp.setParam(param);
				inqTemp.setSchemaName(userPro.getSchemaName());
				inqTemp.initMyTable("Ttimetemp", "", "");
				inqTemp.setColumn("*");
			}

			// Reads employee and date from pRemote rather than from this record's current fields.
			CscCalendar csc = new CscCalendar(pRemote.getString("datelate"));

			inqTemp.setFilter("employeeid='" + pRemote.getString("employeeid") + "' "+
							"and swipedate='" + csc.getYYYYMMDD() + "' and source='6'");
			inqTemp.refresh();

			while(inqTemp.next())
			{
				// Deletes through a clone of the current row rather than through the row the
				// inquiry is iterating.
				DbRecord recTemp = inqTemp.getCurrentDbRecord().cloneRecord(true);
				recTemp.delete();
			}

		} catch (Exception e)
		{
			MyLog.error(this, e);
		}
	}
}
