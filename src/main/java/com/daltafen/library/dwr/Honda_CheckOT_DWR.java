/*
 * Classifies an employee's days over one or more date ranges and returns counts of T, H and
 * stop-OT days. retrieveMconfig first fills htbSotpOt with the weekdays enabled through TA_STOPOT
 * configuration. checkOTDay then generates and adjusts a working shift for each range and counts
 * each day by its weekday and its result event groups.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.timeinterface.TimeResult;
import com.daltafen.library.utilities.CscCalendar;

import java.util.Hashtable;
import java.util.Iterator;

public class Honda_CheckOT_DWR extends DWR_base 
{
	private Hashtable htbSotpOt;

	/**
	 * argStDate and argEndDate are comma-separated lists read in pairs by index, so the end list
	 * needs at least as many items as the start list. Days from all ranges go into one table keyed
	 * by day, and a later range overwrites an earlier one on the same key. A day on a stop-OT
	 * weekday counts as S; otherwise it counts as T if any result group contains T or A, else as H
	 * if one contains H or I, and otherwise it is not counted.
	 */
	public String checkOTDay(String employeeid, String argStDate, String argEndDate)
	{
		setUProfile();
		retrieveMconfig();

		WorkingShift ws=null;
		Hashtable<String,Object> allShift = new Hashtable<String,Object>();
		String[] stDateList = argStDate.split(",");
		String[] endDateList = argEndDate.split(",");
		CscCalendar stDate = new CscCalendar();
		CscCalendar endDate = new CscCalendar();

		try
		{
		 DbInquiry inqEmp = (new InitialInquiry(up)).getDbInquiry();
         inqEmp.setSchemaName(up.getSchemaName());

        // Single quotes in the id are doubled so the id stays one SQL string literal.
        inqEmp.initMyTable("Memployee","employeeid='"+employeeid.replace("'", "''")+"'","");
        inqEmp.setColumn("employeeid, time0,companyid, status, startdate, resigndate");
        inqEmp.refresh();
        while(inqEmp.next())
        {
        	Mtime0 rec = (Mtime0) (new InitialRecord(up)).getDbRecord("Mtime0");

			DbRecord empRec = inqEmp.getCurrentDbRecord();
			rec.setEmpRec(empRec);
			rec.set("time0id", inqEmp.getString("time0"));
			rec.set("companyid", up.get("companyid"));
			// Shifts are generated only when the time-record search returns a nonzero count.
			if(rec.search()!=0)
			{
				for(int ii=0;ii<stDateList.length;ii++)
				{
					stDate = new CscCalendar(stDateList[ii]);
					endDate = new CscCalendar(endDateList[ii]);

					ws = rec.genWorkingShift((new CscCalendar(stDate.getYYYYMMDD())),(new CscCalendar(endDate.getYYYYMMDD())),"true");
					ws.setUProfile(up);
					ws.setEmployeeid(employeeid);
					ws.adjust();
					Iterator<?> wIT = ws.keySet().iterator();
					while(wIT.hasNext())
					{
						String wKey = (String) wIT.next();
						allShift.put(wKey, ws.get(wKey));
					}
				}
			}
        }	
		}
		catch(Exception ex)
		{
			System.out.print(">>>>>Error on Honda_CheckOT_DWR.checkOTDay()"+ex.getStackTrace());
			throw new RuntimeException(ex);
		}


        String key;
		//Initialise variable
		String dataReturn = "";
		int tValue = 0;
		int hValue = 0;
		int sValue = 0;


        Iterator<?> IT = allShift.keySet().iterator();
		while(IT.hasNext())
		{
			key = (String) IT.next();
			DayShift dShift = (DayShift) allShift.get(key);
			if(dataReturn.equals(""))
			{
				dataReturn = key;
			}
			else
			{
				dataReturn = dataReturn+"#"+key;
			}
			String eventGrp = "";
			CscCalendar DateList = new CscCalendar(key);
			// The lookup uses htbSotpOt keys as stored, so an edesc value matches only when it
			// equals the uppercased English weekday name.
			String dayOfWeek = DateList.getDOWENG().toUpperCase();
			if(!htbSotpOt.containsKey(dayOfWeek))
			{
				Iterator IT1 = dShift.keySet().iterator();
				while(IT1.hasNext())
				{
					String key1 = (String) IT1.next();
					TimeResult tr = (TimeResult) dShift.get(key1);
					if(eventGrp.equals(""))
					{
						eventGrp = tr.getResultEventGroup();

					}
					else
					{
						eventGrp = eventGrp+","+tr.getResultEventGroup();
					}				

				}
				if(eventGrp.indexOf("T")>=0 || eventGrp.indexOf("A")>=0)
				{
					tValue++;
					eventGrp = ":T";				
				}
				else if(eventGrp.indexOf("H")>=0 || eventGrp.indexOf("I")>=0)
				{
					hValue++;
					eventGrp = ":H";
				}			
			}
			else
			{
				sValue++;
				eventGrp = ":S";
			}
			dataReturn = dataReturn+eventGrp;

		}
		// Only the three counts are returned; for example, 3 T days, 1 H day and 2 S days give
		// tValue:3#hValue:1#sValue:2.
		dataReturn = "tValue:"+tValue+"#hValue:"+hValue+"#sValue:"+sValue;
		return dataReturn;
	}
	
	/**
	 * Maps each enabled TA_STOPOT config's edesc to its config_type; the map is recreated on each
	 * call and, after a printed error, keeps whatever rows were read before it.
	 */
	private void retrieveMconfig()
	{
		htbSotpOt = new Hashtable();

        try
        {
        DbInquiry inqMconfig = (new InitialInquiry(up)).getDbInquiry();
        inqMconfig.setSchemaName(up.getSchemaName());
        inqMconfig.initMyTable("Mconfig","configid like 'TA_STOPOT%' and config_value ='on'","");
        inqMconfig.setColumn("configid, config_type,edesc");
        inqMconfig.refresh();
        while(inqMconfig.next())
        {
        	htbSotpOt.put(inqMconfig.getString("edesc"), inqMconfig.getString("config_type"));
        }
        }
        catch(Exception ex)
        {
        	System.out.print(">>>>>Error on Honda_CheckOT_DWR.retrieveMconfig()"+ex.getStackTrace());
        }
		
	}
	

}
