/*
 * Builds a grid of 31 daily columns for one workout record and stores it under lowercase keys in
 * hm_col, which getString checks before the parent. postInqNext rebuilds the grid on each call.
 * init fills defaults and a date-to-column index, setWorkPlace fills site fields from the
 * Mworkplace child, and setColumnData overlays hours, in and out times and daily expenses. Those
 * come from the ttime_current1 and tworkout_daily rows for the employee. The keys
 * "index_<yyyymmdd>" map each calendar date to its column number, so a row's dateid finds its
 * column.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;

import java.rmi.RemoteException;
import java.text.DecimalFormat;

public class Simtworkout1 extends Tworkout1
{
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until init runs, so getString needs postInqNext to have been called first.
	 */
	MyHashMap hm_col = null;
	CscCalendar cal_startdate = null;
	CscCalendar cal_enddate = null;	
	/**
	 * The name is lowercased before the lookup, so a grid key matches in any case; other names
	 * such as start_from and EMPLOYEEID reach the parent, which the setup steps rely on.
	 */
	public String getString(String name)
	{
		if(hm_col.containsKey(name.toLowerCase()))
		{
			return(this.hm_col.getString(name.toLowerCase()));	
		}
		else	  		
		{
			return(super.getString(name));
		}
	}

	public void postInqNext()
	{
		// Order matters: init creates hm_col and the index_ keys that the next two steps write
		// through, and super.postInqNext runs only after the grid is filled.
		this.init();
		this.setWorkPlace();
		this.setColumnData();
		
		super.postInqNext();
	}
	
	private void init()
	{
		CheckNull chk = new CheckNull();
		this.hm_col = new MyHashMap();
		// STARTDATE and ENDDATE are read from param; a missing key makes toString throw
		// NullPointerException before chkNullString sees it.
		cal_startdate = new CscCalendar(chk.chkNullString(this.param.get("STARTDATE").toString()));
		cal_enddate = new CscCalendar(chk.chkNullString(this.param.get("ENDDATE").toString()));
		
		CscCalendar cal_vdate = new CscCalendar(chk.chkNullString(this.param.get("STARTDATE").toString()));
		// Always makes 31 columns counted from STARTDATE, whatever ENDDATE is; a 30-day period
		// still gets a 31st column dated the day after.
		for(int i=1; i <= 31; i++)
		{
			this.hm_col.put("index_" + cal_vdate.getYYYYMMDD(), i);
			// v_date_i is stored before incDate, so column i holds the same date as the index_ key
			// written just above.
			this.hm_col.put("v_date_" + i, cal_vdate.getDate());
			cal_vdate.incDate();
			// Placeholders let a column with no matching row still render "--.--" and blanks.
			this.hm_col.put("v_starttime_" + i, "--.--");
			this.hm_col.put("v_endtime_" + i, "--.--");
			this.hm_col.put("v_normal_hour_" + i, "");
			this.hm_col.put("v_ot1_hour_" + i, "");
			this.hm_col.put("v_ot5_hour_" + i, "");
			this.hm_col.put("v_ot3_hour_" + i, "");
			this.hm_col.put("v_direct_construction_" + i, "");
			this.hm_col.put("v_up_country_100km_" + i, "");
			this.hm_col.put("v_up_country_301km_" + i, "");
			this.hm_col.put("v_up_country_over600_" + i, "");
			this.hm_col.put("v_car_expense_gasoline_bath_" + i, "");
			this.hm_col.put("v_car_expense_gasoline_l_" + i, "");
			this.hm_col.put("v_car_expense_express_way_" + i, "");
			this.hm_col.put("v_car_expense_parking_" + i, "");
			this.hm_col.put("v_car_expense_km_" + i, "");
		}
		this.hm_col.put("v_project_no", "");
		this.hm_col.put("v_site_name", "");
		this.hm_col.put("v_location", "");
		this.hm_col.put("v_distance", "");
		this.hm_col.put("v_km_type", "");
	}
	
	private void setWorkPlace()
	{
		try 
		{
			DbInquiry inq = (DbInquiry)this.getChild("Mworkplace");
			this.hm_col.put("v_project_no", inq.getString("workplaceid"));
			this.hm_col.put("v_site_name", inq.getString("edesc"));
			// The location is latitude and longitude joined by a colon.
			this.hm_col.put("v_location", inq.getString("latitude") + ":" + inq.getString("longitude"));
			
			// start_from "1" picks distance1, "2" picks distance2, and any other value keeps 0;
			// non-numeric text throws NumberFormatException, which the RemoteException catch does
			// not handle.
			Double distance = new Double(0.00);
			if(this.getString("start_from").equals("1"))
			{
				distance = Double.valueOf(this.getString("distance1"));
			}
			else if(this.getString("start_from").equals("2"))
			{
				distance = Double.valueOf(this.getString("distance2"));
			}
			this.hm_col.put("v_distance", distance);
			
			// Distance bands: below 100 is A, 100 up to 300 is B, 300 up to 600 is C, and 600 or
			// more is D; for example 250 gives B.
			if(distance < 100)
			{
				this.hm_col.put("v_km_type", "A");
			}
			else if(distance < 300)
			{
				this.hm_col.put("v_km_type", "B");
			}
			else if(distance < 600)
			{
				this.hm_col.put("v_km_type", "C");
			}
			else
			{
				this.hm_col.put("v_km_type", "D");
			}
		} 
		catch (RemoteException e) 
		{
			// Site fields written before the failure stay set, and the rest keep init's blanks.
			e.printStackTrace();
		}
	}
	
	private void setColumnData()
	{
		DecimalFormat df = new DecimalFormat("00.00");
		try 
		{
			DbInquiry inq = new InitialInquiry(this.getUProfile()).getDbInquiry("ttime_current1");
			inq.setColumn("*");
			// The date range uses the record's START_DATE and END_DATE fields, not the STARTDATE
			// parameter, and rows are ordered by dateid.
			inq.setFilter("employeeid='"+this.getString("EMPLOYEEID")+"' and dateid between '"+this.getString("START_DATE")+"' and '"+this.getString("END_DATE")+"' ");
			inq.setOrderBy("dateid");
			inq.refresh();
			
			while(inq.next())
			{
				CscCalendar cal = new CscCalendar(inq.getString("dateid"));
				// Maps the row's date to the column number that init assigned.
				String index = this.hm_col.getString("index_" + cal.getYYYYMMDD());
				// A normal hour of "7.50" or "7.5" is shown as "8.00"; every other value is copied
				// unchanged.
				this.hm_col.put("v_normal_hour".toLowerCase() + "_" + index, (inq.getString("hour_d").equals("7.50") || inq.getString("hour_d").equals("7.5"))?"8.00":inq.getString("hour_d"));
				this.hm_col.put("v_ot1_hour".toLowerCase() + "_" + index, inq.getString("ot1"));
				this.hm_col.put("v_ot5_hour".toLowerCase() + "_" + index, inq.getString("ot5"));
				this.hm_col.put("v_ot3_hour".toLowerCase() + "_" + index, inq.getString("ot3"));
				
				String time_in = "--.--";
				String time_out = "--.--";
				
				if(!inq.getString("eventgrp").equals("I") && !inq.getString("eventgrp").equals("H"))
				{
					if(inq.getString("forget_in").equals("0"))
					{
						time_in = inq.getString("m_tm_bg");
						time_out = inq.getString("m_tm_en");
					}
					else
					{
						if(inq.getString("doctype").equals("A"))
						{
							time_in = inq.getString("c_tm_bg");
							time_out = inq.getString("c_tm_en");
						}
						else
						{
							time_in = "--.--";
							time_out = "--.--";
						}
					}
				}
				else
				{
					if(Double.valueOf(inq.getString("hour_d")).doubleValue() != 0.00)
					{
						time_in = inq.getString("m_tm_bg");
						time_out = inq.getString("m_tm_en");
					}
					else 
					{
						time_in = "--.--";
						time_out = "--.--";
					}
				}

				// Numeric times are padded to two digits on each side, so 8.3 becomes "08.30" and
				// 17.5 becomes "17.50".
				if(!time_in.equals("--.--"))
					this.hm_col.put("v_starttime" + "_" + index, df.format(Double.parseDouble(time_in)));
				else
					this.hm_col.put("v_starttime" + "_" + index, time_in);
				
				if(!time_out.equals("--.--"))
					this.hm_col.put("v_endtime" + "_" + index, df.format(Double.parseDouble(time_out)));
				else
					this.hm_col.put("v_endtime" + "_" + index, time_out);
						
				// Runs one more query per time row, for the same employee and date.
				DbInquiry w_daily = new InitialInquiry(this.getUProfile()).getDbInquiry("tworkout_daily");
				w_daily.setColumn("*");
				w_daily.setFilter("employeeid='"+this.getString("employeeid")+"' and dateid='"+inq.getString("dateid")+"'");
				w_daily.refresh();
				while(w_daily.next())
				{
					// Daily amounts apply only when hour_d is not the exact text "0.00".
					if(!inq.getString("hour_d").equals("0.00")) 
					{
						double distance = Double.valueOf(w_daily.getString("distance"));
						String direct_con = w_daily.getString("direct_con");
						String up_country = w_daily.getString("up_country");
						String gas_b = w_daily.getString("gas_b");
						String gas_l = w_daily.getString("gas_l");
						String express_way = w_daily.getString("express_way");
						String parking = w_daily.getString("parking");
						String km = w_daily.getString("km");
						
						// up_country goes into one of three band columns: 100 up to 300 goes to
						// _100km_, 300 up to 600 to _301km_, and 600 or more to _over600_; for
						// example 450 goes to _301km_, and distances under 100 fill none.
						if(!(distance < 100)) // 100 km or more
						{
							if(distance < 300)
							{
								this.hm_col.put("v_up_country" + "_100km_" + index, up_country.equals("0.00")?"":up_country);
							}
							else if(distance < 600)
							{
								this.hm_col.put("v_up_country" + "_301km_" + index, up_country.equals("0.00")?"":up_country);
							}
							else // 600 km or more
							{
								this.hm_col.put("v_up_country" + "_over600_" + index, up_country.equals("0.00")?"":up_country);
							}
						}
						
						// A zero amount is shown blank; km is compared with "0" rather than
						// "0.00".
						this.hm_col.put("v_direct_construction" + "_" + index, direct_con.equals("0.00")?"":direct_con);
						this.hm_col.put("v_car_expense_gasoline_bath" + "_" + index, gas_b.equals("0.00")?"":gas_b);
						this.hm_col.put("v_car_expense_gasoline_l" + "_" + index, gas_l.equals("0.00")?"":gas_l);
						this.hm_col.put("v_car_expense_express_way" + "_" + index, express_way.equals("0.00")?"":express_way);
						this.hm_col.put("v_car_expense_parking" + "_" + index, parking.equals("0.00")?"":parking);
						this.hm_col.put("v_car_expense_km" + "_" + index, km.equals("0")?"":km);
					}
				}
			 }
		}
		catch (RemoteException e) 
		{
			e.printStackTrace();
			// Wrapping the error in an unchecked exception lets it escape postInqNext, so
			// super.postInqNext is not reached.
			throw new IllegalStateException("Unable to load time or workout data", e);
		}
	}
}
