package com.daltafen.library.dwr;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.ManageAdjustChangeHoliday;
import com.daltafen.library.timeattendance.ManageAdjustOT;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utilities.UProfile;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class GenHolidayList 
{
	private UProfile UP;
	private String employeeid;
	private String holidayRequiredType;
	
	public GenHolidayList(UProfile argUP)
	{
		// UP must be set before initHolidayRequired runs, because that method reads the company
		// setting through it; setUProfile also fills employeeid, so the later call only repeats
		// that.
		setUProfile(argUP);
		this.initHolidayRequired();

		setEmployeeid(argUP.getEmployee());
	}
	
	/**
	 * Replacing the profile resets employeeid to the new profile's employee, but
	 * holidayRequiredType keeps the value read at construction.
	 */
	public void setUProfile(UProfile argUP)
	{
		this.UP = argUP;
		
		setEmployeeid(argUP.getEmployee());
	}
	
	/**
	 * Assembles the employee's adjusted working shift for the getDateStart to getDateEnd window in
	 * a fixed order: generate it from the time code, merge shift transactions, apply holiday
	 * changes, run the general and user-defined adjustments, link, apply OT documents, check
	 * overlaps and continuous OT, then set actual events. Only RemoteException is caught; it is
	 * logged, and whatever wsh holds at that point, possibly null, is returned.
	 */
	private WorkingShift getWorkingShift()
	{
		int year;
		CscCalendar st;
		CscCalendar end;
		
		year = (new CscCalendar()).getYear();
		st = getDateStart();
		end = getDateEnd();


		
		DbRecord empRec = (new InitialRecord(UP)).getDbRecord("MEMPLOYEE_TA");
		
		
		WorkingShift wsh = null;
		try
		{
			empRec.setColumn("*");
			empRec.setParam("rsc_skip", "true");
			empRec.clearField();
			empRec.set("employeeid", employeeid);
			empRec.set("companyid", UP.get("companyid"));
			// Loads the MEMPLOYEE_TA row for this employee and company; its time0 column selects
			// the time-code record used to generate shifts.
			empRec.search();
			
			MyLog.debug("!! genholiday time0 : " +  empRec.getString("time0"));
			
			Mtime0 timeRec = getTimeRecord(empRec.getString("time0"));

			MyTreeMap tr = new MyTreeMap();
			
			timeRec.setEmpRec(empRec);
			timeRec.setEmpSwipeTime(tr);
			

			wsh = timeRec.genWorkingShift(st, end, "true");
			
			wsh.meargeWithShiftTrans(empRec, st, end);
			wsh.setUProfile(UP);
			wsh.setEmployeeid(empRec.getString("employeeid"));
			wsh.setEmpTimeCode(empRec.getString("time0"));
			wsh.setEmprec(empRec);

			ManageAdjustChangeHoliday mac = new ManageAdjustChangeHoliday(UP);
			wsh.adjustChangeHoliday(mac.getAdjustChangeHolidayData(wsh, empRec), UP);

			wsh.adjust();
			wsh.adjShiftByUserDefind();
			
			wsh.createLink();

			ManageAdjustOT mao = new ManageAdjustOT(UP);
			wsh.adjustDocument(mao.getAdjustOTData(wsh, empRec, timeRec), UP);

			wsh.overlapChecking();
			wsh.CheckContinueOT();

			wsh.setActualEvent();
			MyLog.debug("!! ws genholiday list : " +  wsh);
		}
		catch(RemoteException e)
		{
			MyLog.error(this, e);
		}
		
		return wsh;
	}
	
	/**
	 * Returns the Mtime0 record even when the search does not find exactly one row, a case that is
	 * only logged; after an exception the result may be null.
	 */
	public Mtime0 getTimeRecord(String id)
	{
		Mtime0 rec = null;
		try
		{
			rec = (Mtime0) (new InitialRecord(UP)).getDbRecord("Mtime0");
			rec.setParam("rsc_skip", "true");
			rec.setColumn("*");
			rec.set("time0id", id);
			
			if(rec.search() != 1)
				MyLog.error("!! time0id not found " + id);
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}
		return rec;
	}
	
	/**
	 * Walks every day and every shift of the working shift and records the date of each shift
	 * whose event group is H as date#H, once per date, with hmdKey dropping a second H shift on
	 * the same day. When TAHPTYPE excludes H, the list comes back empty.
	 */
	private ArrayList getDayH()
	{
		ArrayList result = new ArrayList();
		
		WorkingShift wstmp = getWorkingShift();
		
		HashMap hmdKey = new HashMap();
		String dkey = "";
		String key;
		
		Iterator IT = wstmp.keySet().iterator();
		while(IT.hasNext())
		{
			key = (String)IT.next();
			DayShift dShift = (DayShift) wstmp.get(key);

			Iterator IT1 = dShift.keySet().iterator();
			while(IT1.hasNext())
			{
				String key1 = (String)IT1.next();
				Shift sh = (Shift)dShift.get(key1);
				
				if(sh.getEventGroup().equals("H"))
				{
					if(isRequiredPH("H") == true)
					{
						// The inner shift key, not the day key, is the value parsed as the date.
						dkey = (new CscCalendar(key1)).getYYYYMMDD();
						if(hmdKey.containsKey(dkey) == false)
						{
							result.add(dkey + "#H");
							hmdKey.put(dkey, "");
						}
					}
				}
			}
		}
		return result;
	}
	
	private void initHolidayRequired()
	{
		try
		{
			this.holidayRequiredType = StaticConfig.getConfigCompany(UP, "TAHPTYPE");		
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}
	}
	
	private boolean isRequiredPH(String dtype)
	{
		boolean result = false;
		try
		{
			if(this.holidayRequiredType==null || this.holidayRequiredType.equals(""))
			{
				result = true;
			}
			else
			{
				if(this.holidayRequiredType.indexOf(dtype) > -1)
				{
					result = true;
				}
			}
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}
		return result;
	}

	private ArrayList mergeDayI(ArrayList DayH)
	{
		ArrayList result = new ArrayList();
		ArrayList DayI = new ArrayList();
		
		DbInquiry inq = (new InitialInquiry(UP)).getDbInquiry("Mholiday1", false);
		try
		{
			CscCalendar yearkey = getDateStart();
			
			inq.setColumn("*");
			// The SQL filter bounds only the lower end of the window; the upper bound is applied
			// in the loop, and the holiday code is empty when the employee record is not found.
			inq.setFilter("hdate >= '"+ yearkey.getYYYYMMDD() + "' and HOLIDAYID ='"+getHolidayCodeByEmp(employeeid)+"' ");
			inq.refresh();
			CscCalendar st = getDateStart();
			CscCalendar end = getDateEnd();
			MyLog.debug("!! genholiday list mholiday1 : " +  inq.getFilter());
			HashMap hmKey = new HashMap();
			while(inq.next())
			{
				CscCalendar hdate = new CscCalendar(inq.getString("hdate"));
				
				// check hdate 
				if(hmKey.containsKey(hdate))
					continue;
				
				if((hdate.afterEqualsDate(st)==true && hdate.beforeEqualsDate(end)==true))
				{
					if(isRequiredPH("I") == true)
					{
						DayI.add(inq.getString("hdate") + "#I");
						hmKey.put(hdate, "");
					}
				}				
			}
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		result.addAll(DayH);
		result.addAll(DayI);
		Collections.sort(result);
		
		return result;
	}
	
	private ArrayList cutNoneWorkingDaySTD(ArrayList list_of_HnI)
	{
		ArrayList result = new ArrayList();
		
		CheckNull chk = CheckNull.getInstance();
 		DbInquiry inq = (new InitialInquiry(UP)).getDbInquiry("Ttime_current", false);  
		String date;
		String eventGrp;
		CscCalendar csdate;
		Double hour_d;
		CscCalendar today = new CscCalendar();
		
		try
		{
			StringBuilder day_list = new StringBuilder();
			for(int i=0; i<list_of_HnI.size(); i++)
			{
				day_list.append("'"+ list_of_HnI.get(i).toString().split("#")[0] +"',");
			}
			
			// The four-month cutoff is written for each database: Oracle, PostgreSQL, or the
			// DATEADD form for anything else; the if chain below overrides this first choice.
			String Dec4Month = (UP.getDbType().equals("ORACLE") ? 
					 " and dateid > ADD_MONTHS( SYSDATE, -4 ) " : 
					 " and dateid > DATEADD(month, -4, GETDATE()) ");
			if(UP.getDbType().equals("ORACLE"))
			 {
				 Dec4Month = " and dateid > ADD_MONTHS( SYSDATE, -4 ) ";
			 }
			 else if(UP.getDbType().equals("PGSQL"))
			 {
				 Dec4Month = " and to_date(dateid, 'YYYY-mm-dd') > CURRENT_DATE - INTERVAL '4 month' ";
			 }
			 else
			 {
				 Dec4Month = " and dateid > DATEADD(month, -4, GETDATE()) ";
			 }
			// This check runs after the cutoff is built; the next line drops the trailing comma of
			// the quoted IN list.
			if(day_list.length() == 0) return result;
			day_list.setLength(day_list.length() - 1);
			
			inq.setColumn("*");
			inq.setFilter("employeeid = '" + UP.get("employeeid") + "' and dateid in(" + day_list.toString() + ") "+ Dec4Month);
			inq.refresh();

			while(inq.next())
			{
				date = inq.getString("dateid");
				csdate = new CscCalendar(date);

				eventGrp = inq.getString("eventgrp");

				hour_d = chk.chkNullStringToDouble(inq.getString("hour_d"));
				
				Double hour_s;
				hour_s = chk.chkNullStringToDouble(inq.getString("hour_s"));
				
				if(today.afterEqualsDateTime(csdate))		//อยู่ในกลุ่มที่แสดงวันที่ถูกต้อง
				{
					if(hour_d >= hour_s)  	//ชม ทำจริง >= ชม เต็ม
					{
						for(int i=0; i<list_of_HnI.size(); i++)
						{
							String cur_date = list_of_HnI.get(i).toString().split("#")[0];
							// The last entry gets a fixed placeholder as its next date, so the
							// duplicate-date test fails for it; for a sorted [d#H, d#I] with OT
							// above zero, i=0 matches and d#H is kept, while a lone d#H would be
							// dropped.
							String next_date = i==(list_of_HnI.size()-1) ? "1800-01-01":list_of_HnI.get(i+1).toString().split("#")[0];
							if(date.equals(cur_date))
							{
								String val = (String) list_of_HnI.get(i);
								if(chk.chkNullStringToDouble(inq.getString("OT")) > 0)			//OT > 0
								{
									if(cur_date.equals(next_date))		//เป็นวันเดียวกันกับวันหลัง
									{
										result.add(val);
										break;
									}
								}
								else											// OT = 0
								{
									result.add(val);
									break;
								}
							}
						}
					}
					else	//!(hour_d >= hour_s)		//ชม ทำจริง < ชม เต็ม
					{
						if(hour_d < hour_s && eventGrp.equalsIgnoreCase("I"))	//ชม ทำจริง < ชม เต็ม และ เป็น I 
						{
							for(int i=0; i<list_of_HnI.size(); i++)
							{
								String cur_date = list_of_HnI.get(i).toString().split("#")[0];
								String next_date = i==(list_of_HnI.size()-1) ? "1800-01-01":list_of_HnI.get(i+1).toString().split("#")[0];
							  
								if(date.equals(cur_date))
								{
									String val = (String) list_of_HnI.get(i);
									if(cur_date.equals(next_date))		//เป็นวันเดียวกันกับวันหลัง
									{
										result.add(val);
										break;
									}
								}
							}
						}
					}
				}
				else			//ไม่อยู่ในกลุ่มที่แสดงวันที่ถูกต้อง
				{
					if(eventGrp.equalsIgnoreCase("H") || eventGrp.equalsIgnoreCase("I"))	// เป็น H หรือ I
					{
						// This entry is built from the attendance row, not from the input list, so
						// the kept type follows Ttime_current.
						String val = date+"#"+eventGrp;
						result.add(val);
					}
				}
			}
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		Collections.sort(result);		
		return result;
	}
	
	/**
	 * Reads the holidaycode of the Mtime0 record for this time code in the current company and
	 * passes it through CheckNull.
	 */
	private String getHolidayCode(String time0id) throws RemoteException
	{		
		DbRecord rec = (new InitialRecord(UP)).getDbRecord("Mtime0");
		rec.set("time0id", time0id);
		rec.set("companyid", UP.get("companyid"));
		rec.search();

		return CheckNull.getInstance().chkNullString(rec.getString("holidaycode"));
	}
	
	/**
	 * @param		:  Employeeid
	 * @return		:  HolidayCode
	 */
	private String getHolidayCodeByEmp(String emp)
	{
		// An empty code is returned unless exactly one Memployee row matches; any failure,
		// including one from getHolidayCode, is logged and rethrown unchecked.
		String rtn="";
		try
		{
			DbRecord rec = (new InitialRecord(UP)).getDbRecord("Memployee");
			rec.setParam("rsc_skip","true");
			rec.setColumn("employeeid,companyid,time0");
			rec.set("employeeid", emp);
			rec.set("companyid", UP.get("companyid"));
			if(rec.search()!=1)
			{
				return rtn;
			}
			else
			{
				return getHolidayCode(rec.getString("time0"));
			}
		}
		catch(Exception e)
		{
			MyLog.error(this, UP, e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * The H list is built first and passed in, so mergeDayI can sort both kinds together.
	 */
	public ArrayList getList()
	{
		ArrayList DayH = getDayH();
		return mergeDayI(DayH);
	}
	
	public ArrayList getListWithoutNoneWorkingDaySTD()
	{
		ArrayList DayHnI = getList();
		return cutNoneWorkingDaySTD(DayHnI);
	}	
	
	public ArrayList getListWithoutNoneWorkingDaySENA()
	{
		ArrayList DayHnI = getList();
		return cutNoneWorkingDaySENA(DayHnI);
	}
	
	/**
	 * Window start is the first day of the month four months before today, so 15 June gives 1
	 * February; on an exception the error is logged and null is returned.
	 */
	private CscCalendar getDateStart()
	{
		CscCalendar st = null;
		try
		{
			st = new CscCalendar(new CscCalendar().getYYYYMMDD());
			st.setDate(1);
			st.decMonth(4);
		}
		catch(Exception e)
		{
			MyLog.error(this, UP, e);
		}
		return st;
	}
	
	/**
	 * Window end is the last day of the month two months after today, so 15 June gives 31 August.
	 */
	private CscCalendar getDateEnd()
	{
		CscCalendar end = null;
		try
		{
			end = new CscCalendar(new CscCalendar().getYYYYMMDD());
			end.incMonth(2);
			end.setDate(end.getEndDateOfMonth());	
		}
		catch(Exception e)
		{
			MyLog.error(this, UP, e);
		}
		return end;
	}	
	
	public String getEmployeeid() {
		return employeeid;
	}

	public void setEmployeeid(String employeeid) {
		this.employeeid = employeeid;
	}
	
	private ArrayList cutNoneWorkingDaySENA(ArrayList list_of_HnI)
	{
		ArrayList result = new ArrayList();
		ArrayList compareDate = new ArrayList();
		
		compareDate = compareDateHoliday(list_of_HnI);
		
		CheckNull chk = CheckNull.getInstance();
 		DbInquiry inq = (new InitialInquiry(UP)).getDbInquiry("Ttime_current", false);  
		String date;
		String eventGrp;
		CscCalendar csdate;
		Double hour_d;

		Double ot;
		@SuppressWarnings("unused")
		int count = 1;
		
		
		CscCalendar today = new CscCalendar();
		
		try
		{
			StringBuilder day_list = new StringBuilder();
			for(int i=0; i<list_of_HnI.size(); i++)
			{
				day_list.append("'"+ list_of_HnI.get(i).toString().split("#")[0] +"',");
			}
			
			String Dec4Month = (UP.getDbType().equals("ORACLE") ? 
					 " and dateid > ADD_MONTHS( SYSDATE, -4 ) " : 
					 " and dateid > DATEADD(month, -4, GETDATE()) ");
			if(UP.getDbType().equals("ORACLE"))
			 {
				 Dec4Month = " and dateid > ADD_MONTHS( SYSDATE, -4 ) ";
			 }
			 else if(UP.getDbType().equals("PGSQL"))
			 {
				 Dec4Month = " and to_date(dateid, 'YYYY-mm-dd') > CURRENT_DATE - INTERVAL '4 month' ";
			 }
			 else
			 {
				 Dec4Month = " and dateid > DATEADD(month, -4, GETDATE()) ";
			 }
			if(day_list.length() == 0) return result;
			day_list.setLength(day_list.length() - 1);
			
			inq.setColumn("employeeid,companyid,hour_d,hour_s,dateid,ot,eventgrp");
			inq.setFilter("employeeid = '" + UP.get("employeeid") + "' and dateid in(" + day_list.toString() + ") "+ Dec4Month);
			inq.refresh();

			while(inq.next())
			{
				date = inq.getString("dateid");
				csdate = new CscCalendar(date);

				eventGrp = inq.getString("eventgrp");

				hour_d = chk.chkNullStringToDouble(inq.getString("hour_d"));				
				Double hour_s;
				hour_s = chk.chkNullStringToDouble(inq.getString("hour_s"));
				ot = chk.chkNullStringToDouble(inq.getString("ot"));

				if(hour_d >= hour_s)  	//ชม ทำจริง >= ชม เต็ม
				{
					for(int i=0; i<list_of_HnI.size(); i++)
					{
						String cur_date = list_of_HnI.get(i).toString().split("#")[0];
						String next_date = i==(list_of_HnI.size()-1) ? "1800-01-01":list_of_HnI.get(i+1).toString().split("#")[0];
						if(date.equals(cur_date))
						{
							String val = (String) list_of_HnI.get(i);

							// For example, 9 actual hours with 2 OT give 7, below 8, so a lone
							// date is dropped; with 0 OT they give 9 and the entry is kept.
							if(hour_d-ot<8)			//hours without OT < 8
							{
								if(cur_date.equals(next_date))		//เป็นวันเดียวกันกับวันหลัง
								{
									result.add(val);
									break;
								}
							}
							else											// hours without OT >= 8
							{
								result.add(val);	
								for(int k=0;k<compareDate.size();k++)
								{
									String cutc = compareDate.get(k).toString().split("#")[0];
									// Extra entries are added only for a double date; for [d#H,
									// d#I], this keeps d#H and adds d#I.
									if(cur_date.equals(next_date) && cur_date.equals(cutc))
									{
										result.add(compareDate.get(k));									
									}
								}			

								break;
							}
						}
					}
				}
				else if((hour_d < hour_s && eventGrp.equalsIgnoreCase("H") && hour_d>0) || (hour_d == 0 && eventGrp.equalsIgnoreCase("H")))
				{
					for(int i=0; i<list_of_HnI.size(); i++)
					{
						String cur_date = list_of_HnI.get(i).toString().split("#")[0];
						String next_date = i==(list_of_HnI.size()-1) ? "1800-01-01":list_of_HnI.get(i+1).toString().split("#")[0];
						String next_date_type = i==(list_of_HnI.size()-1) ? "1800-01-01":list_of_HnI.get(i+1).toString().split("#")[1];
						if(date.equals(cur_date) && cur_date.equals(next_date) && next_date_type.equalsIgnoreCase("I"))
						{
							result.add((String) list_of_HnI.get(i+1));
							break;
						}
					}
				}
			}
			result = removeArrInTchholiday(result);
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
		}
		Collections.sort(result);		
		return result;
	}
	
	/**
	 * For each Tchholiday row of the employee, removes the entries change_date1#type and
	 * change_date2#type, where type is holiday_type with every 0 character stripped.
	 * ArrayList.remove drops only the first equal entry, so a duplicate remains. The list is
	 * changed in place and returned, even after a RemoteException.
	 */
	private ArrayList removeArrInTchholiday(ArrayList result) {
		String date = "";
		DbInquiry inq;
		try {
			inq = (new InitialInquiry(UP)).getDbInquiry("Tchholiday", false);
			inq.setColumn("*");
			inq.setFilter("employeeid='"+UP.get("employeeid")+"' ");
			inq.refresh();
			while(inq.next()){
				date = inq.getString("change_date1") +"#"+inq.getString("holiday_type").replace("0", "");
				result.remove(date);
				date = inq.getString("change_date2") +"#"+inq.getString("holiday_type").replace("0", "");
				result.remove(date);
			}
			return result;
		} catch (RemoteException e) {
			e.printStackTrace();
			return result;
		}
	}

	/**
	 * For each pair of entries i<j that share a date, returns the later entry j: [d#H, d#I] gives
	 * [d#I], and a date with three entries yields its third entry twice. A null list gives an
	 * empty result, and every entry must contain # because index 1 of the split is read.
	 */
	private ArrayList compareDateHoliday(ArrayList DayList)
	{
		ArrayList totalDate = new ArrayList();
		if(DayList != null)
		{
			for(int i=0;i<DayList.size();i++)
			{
				String cutDateI = DayList.get(i).toString().split("#")[0];
				String cutEventI = DayList.get(i).toString().split("#")[1];
				for(int j=i+1;j<DayList.size();j++)
				{
					String cutDateJ = DayList.get(j).toString().split("#")[0];
					String cutEventJ = DayList.get(j).toString().split("#")[1];
					if(cutDateI.equals(cutDateJ))
					{
						totalDate.add(cutDateJ+"#"+cutEventJ);
					}
				}
			}
			return totalDate;
		}
		else
		{
			return totalDate;
		}
	}
	
	
	/**
	 * Gives callers the same adjusted working shift that getDayH works from, rebuilt on each call.
	 */
	public WorkingShift getworkingShiftOTwithSENA()
	{
		return getWorkingShift();
	}
	
}
