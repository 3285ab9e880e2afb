/*
 * Keeps Mempl_cardtemp1 in step with this record. An insert expands the startdate–enddate range
 * into one Mempl_cardtemp1 row per day. A delete removes the rows for the range read from pRemote,
 * and an update deletes and then saves again. Failures in either helper are logged and not thrown,
 * so the trigger itself completes.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class Mempl_cardtemp extends RecordCmp implements DbRecord
{
	public Mempl_cardtemp()
	{
		super("Mempl_cardtemp", "Mempl_cardtemp Table");
	}

	/* (non-Javadoc)
	 * @see com.daltafen.library.session.RecordCmp#postInsertTrigger()
	 */
	protected void postInsertTrigger() throws Exception
	{
		super.postInsertTrigger();
		saveData();
	}

	/* (non-Javadoc)
	 * @see com.daltafen.library.session.RecordCmp#postUpdateTrigger()
	 */
	protected void postUpdateTrigger() throws Exception
	{
		super.postUpdateTrigger();

		// Deleting first matters because deleteData filters on pRemote values while saveData uses
		// the current fields. Running the delete afterwards could remove rows just saved wherever
		// the two date ranges overlap.
		deleteData();
		saveData();
	}

	/* (non-Javadoc)
	 * @see com.daltafen.library.session.RecordCmp#postDeleteTrigger()
	 */
	protected void postDeleteTrigger() throws Exception
	{
		super.postDeleteTrigger();

		deleteData();
	}

	/**
	 * Writes one row per day, both ends included. For example, a startdate of the 1st and an
	 * enddate of the 3rd save three rows with those three dateids. An enddate before startdate
	 * saves none. The record is cleared once and its four fields are overwritten on each pass.
	 */
	private void saveData()
	{
		DbRecord rec = new InitialRecord(userPro).getDbRecord("Mempl_cardtemp1");
		try 
		{
			CscCalendar c1 = new CscCalendar(getString("startdate"));
			CscCalendar c2 = new CscCalendar(getString("enddate"));
			rec.clearField();
			
			// one Mempl_cardtemp1 row per day from startdate to enddate
			while (c1.beforeEqualsDate(c2))
			{
				rec.set("employeeid", getString("employeeid"));
				rec.set("companyid", userPro.get("companyid"));
				rec.set("swipecardid", getString("swipecardid"));
				rec.set("dateid", c1.getYYYYMMDD());
				rec.save();
				
				c1.incDate();
			}
		}catch (Exception e)
		{
			MyLog.error(this, e);
		}
	}

	private void deleteData()
	{
		try
		{
			CscCalendar c1 = new CscCalendar(pRemote.getString("startdate"));
			CscCalendar c2 = new CscCalendar(pRemote.getString("enddate"));

			DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
			inq.initMyTable("Mempl_cardtemp1", "", "");
			inq.setColumn("*");

			// BETWEEN includes both ends, so this covers the same inclusive range that saveData
			// writes.
			inq.setFilter("swipecardid='" + pRemote.getString("swipecardid") + "' "+
							"and employeeid='" + pRemote.getString("employeeid") + "' "+
							"and (dateid between '" +c1.getYYYYMMDD() + "' and '"+ c2.getYYYYMMDD()+"')");
			inq.refresh();

			while(inq.next())
			{
				DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
				rec.delete();
			}

		} catch (Exception e)
		{
			MyLog.error(this, e);
		}
	}
}
