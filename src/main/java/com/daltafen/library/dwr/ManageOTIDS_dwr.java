/*
 * Totals an employee's requested overtime for the week that contains a chosen date, after
 * resolving overlaps between the requests. Callers set an employee and a date, then
 * initOTRequested reads the rows from emp_create_list whose start_date falls in that week and
 * stores each one in arr and in the emplist text. The week starts on the day that the company
 * setting TAOT_ST names and ends six days later. getReqOTTotal can also count one extra request
 * parsed earlier by addExtraReqOT, and all of this state lives in instance fields between calls.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ManageOTIDS_dwr extends DWR_base{
	
	String employeeid;
	CscCalendar selectdate;
	/**
	 * Each map holds one request with the query's column names plus "status", where "0" counts and
	 * "1" is dismissed; calOTHour edits these maps in place.
	 */
	ArrayList<HashMap> arr = new ArrayList<HashMap>();
	StringBuilder emplist = new StringBuilder();
	UProfile up;	
	/**
	 * Set by addExtraReqOT; clearData leaves it alone, so it is added again on each getReqOTTotal
	 * call.
	 */
	HashMap hmExtra =null;
	
	public ManageOTIDS_dwr()
	{
	
	}
	public void setUProfile(UProfile up)
	{
		this.up = up;
	}
	public UProfile getUProfile()
	{
		// On first use the profile comes from the base class's no-argument setUProfile, then it is
		// copied from super.up.
		if(up!=null)
			return up;
		this.setUProfile();
		up = super.up;
		return up;
	}
	
	public void setEmployee(String id)
	{
		employeeid = id;
	}
	public void clearData()
	{
		this.employeeid = "";
		this.selectdate = new CscCalendar();
		this.arr =  new ArrayList<HashMap>();
		this.emplist = new StringBuilder();
	}
	public void setStartDate(String date)
	{
		this.selectdate = new CscCalendar(date);
	}
	
	public ManageOTIDS_dwr(String empid,String stdate)
	{
		this.employeeid = empid;
		this.selectdate = new CscCalendar(stdate);
	}
	
	public String getOTDayWeekStart()
	{
		return StaticConfig.getConfigCompany(this.getUProfile(),"TAOT_ST");
	}
	
	/**
	 * Works on a copy and steps back one day at a time until the day of week equals wkst, so a
	 * date two days past the week start takes two decrements.
	 */
	private CscCalendar getStartOfWeek(CscCalendar date,int wkst)
	{
		try
		{
			CscCalendar tmp = new CscCalendar(date.getYYYYMMDD());
			while(wkst!=tmp.getDayOfWeek())
			{
				tmp.decDate();
			}
			return tmp;	
		}
		catch(Exception e)
		{
			MyLog.error(this,  e);
			return new CscCalendar();
		}
		
	}
	
	public CscCalendar getPeriodStart()
	{
		try
		{
			CscCalendar st = new CscCalendar(this.selectdate.getYYYYMMDD());
			// A non-numeric TAOT_ST value makes parseInt throw, which is logged, and a default
			// CscCalendar is returned.
			return getStartOfWeek(st, Integer.parseInt(this.getOTDayWeekStart()));
		}
		catch(Exception e)
		{
			MyLog.error(this,  e);
			return new CscCalendar();
		}
	}
	
	public CscCalendar getPeriodEnd()
	{
		CscCalendar en = null;
		try
		{
			// Adding 6 to the start gives a seven-day range with both ends inclusive, which
			// initOTRequested uses as the BETWEEN bounds.
			en = this.getPeriodStart();
			en.incDate(6);
		}
		catch(Exception e)
		{
			MyLog.error(this,  e);
		}
		
		return en;
	}
	
	
	/**
	 * Joins the fields in a fixed order with commas and separates records with '#'; a null value
	 * is appended as the text "null".
	 */
	private void addEmplist(HashMap data)
	{
		if(emplist.length() > 0)
		{
			emplist.append("#");
		}
		
		StringBuilder sb = new StringBuilder();
		
		sb.append((String)data.get("companyid")).append(",");
		sb.append((String)data.get("employeeid")).append(",");		
		sb.append((String)data.get("start_date")).append(",");
		sb.append((String)data.get("start_time")).append(",");
		sb.append((String)data.get("end_date")).append(",");
		sb.append((String)data.get("end_time")).append(",");
		sb.append((String)data.get("total_time")).append(",");
		sb.append((String)data.get("wf_ref_doc")).append("");		
	
		emplist.append(sb.toString());
	}
	
	public String getEmplist()
	{
		return emplist.toString();
	}

	/**
	 * clearData is not called here, so rows from earlier calls on the same object stay in arr and
	 * emplist.
	 */
	public String getDataOnPeriod(String employeeid,String date) 
	{
		try
		{
			this.setEmployee(employeeid);
			this.setStartDate(date);
			this.initOTRequested();
			return this.getEmplist();
		}
		catch(Exception e)
		{
			MyLog.error(this,  e);
			return "";		
		}
		
	}
	
	public String getReqOTTotal(String employeeid,String date) 
	{
		DecimalFormat dc = new DecimalFormat("#0.00");
		
		try
		{
			// The order matters: clearing first, then adding the extra request, puts it at the
			// front of arr before the database rows.
			this.clearData();
			this.addExtraOT();
			this.setEmployee(employeeid);
			this.setStartDate(date);
			this.initOTRequested();			
			// For example, a total of 7.5 is returned as "7.50".
			return dc.format(this.calOTHour(this.arr));
		}
		catch(Exception e)
		{
			MyLog.error(this,  e);
			return "";		
		}
		
	}
	
	/**
	 * Counts each request's end minus start after checkOTZone has trimmed it, not its stored
	 * total_time. For example, requests A–C and B–D with A<B<C<D become A–B and B–D, which gives
	 * D−A.
	 */
	private float calOTHour(ArrayList arl)
	{
		CscTime total = new CscTime();
		float othr = 0;
		HashMap otzone = new HashMap();
		try
		{
			if(arl!=null)
			{
				
				for(int i=0;i<arl.size();i++)
				{
					otzone = this.checkOTZone(i, arl);
					if(otzone!=null)
					{
						if (((String)otzone.get("status")).equals("0")) {
							CscCalendar st = new CscCalendar((String)otzone.get("start_date"));
							st.setCSCTime(Float.parseFloat((String)otzone.get("start_time")));
							
							CscCalendar en = new CscCalendar((String)otzone.get("end_date"));
							en.setCSCTime(Float.parseFloat((String)otzone.get("end_time")));
							
							othr = en.subForHour(st);
							total.add(othr);
						}
					}
				}
			}		
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}
		return total.getFloat();
	}
	
	/**
	 * Compares request idx with every other request that is still active. If idx lies inside
	 * another, idx is dismissed. If it covers another, the other is dismissed. If it only overlaps
	 * one end, idx is cut back to that boundary. Two identical requests leave one active, because
	 * the first is dismissed and the second then skips it. Changes persist, so later indices see
	 * earlier trims.
	 */
	private HashMap checkOTZone(int idx,ArrayList arl)
	{
		HashMap cur = null;
		try
		{
			if(arl==null)
				return null;
			
			cur = (HashMap)arl.get(idx);
			
			CscCalendar st = new CscCalendar((String)cur.get("start_date"));
			st.setCSCTime(Float.parseFloat((String)cur.get("start_time")));
						
			CscCalendar en = new CscCalendar((String)cur.get("end_date"));
			en.setCSCTime(Float.parseFloat((String)cur.get("end_time")));
			
			for(int j=0;j<arl.size();j++)
			{
				if(j!=idx)
				{
					HashMap tmpot = (HashMap)arl.get(j);
					CscCalendar tmp_st = new CscCalendar((String)tmpot.get("start_date"));
					tmp_st.setCSCTime(Float.parseFloat((String)tmpot.get("start_time")));
								
					CscCalendar tmp_en = new CscCalendar((String)tmpot.get("end_date"));
					tmp_en.setCSCTime(Float.parseFloat((String)tmpot.get("end_time")));
					
					if(((String)tmpot.get("status")).equals("0"))
					{
						if(st.afterEqualsDateTime(tmp_st) && en.beforeEqualsDateTime(tmp_en))
						{
							cur.put("status", "1");//this ot will be removed
						}
						else if(st.beforeEqualsDateTime(tmp_st) && en.afterEqualsDateTime(tmp_en))
						{
							tmpot.put("status", "1");//this ot will be removed
						}
						else if(st.beforeEqualsDateTime(tmp_st) && en.afterDateTime(tmp_st) && en.beforeEqualsDateTime(tmp_en))
						{
							// Overlap at the end of cur: its end moves to the other's start.
							cur.put("end_date", (String)tmpot.get("start_date"));
							cur.put("end_time", (String)tmpot.get("start_time"));
						}
						else if(st.afterDateTime(tmp_st) && st.beforeEqualsDateTime(tmp_en) && en.afterDateTime(tmp_en))
						{
							// Overlap at the start of cur: its start moves to the other's end.
							cur.put("start_date", (String)tmpot.get("end_date"));
							cur.put("start_time", (String)tmpot.get("end_time"));
						}			
					}
				}
			}
			
			return cur;
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}
		return cur;
	}
	
	/**
	 * Rows whose start_date lies in the period are returned in start_date order, and the dates are
	 * passed as YYYYMMDD strings. A failure is rethrown as a RuntimeException, which the public
	 * wrappers catch and turn into "".
	 */
	public void initOTRequested()
	{
		CscConnection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean autoCommit = true;			
		try
		{
			StringBuilder sql = new StringBuilder();
			sql.append("select companyid,employeeid,start_date,start_time,end_date,end_time,total_time,wf_ref_doc");
			sql.append(" from emp_create_list");
			sql.append(" where employeeid = ?");
			
			sql.append(" and start_date between ?");
			sql.append(" and ?");
			sql.append(" order by start_date");
		
			String periodStart = this.getPeriodStart().getYYYYMMDD();
			String periodEnd = this.getPeriodEnd().getYYYYMMDD();
			conn = (CscConnection)StaticProperties.myConnection.getConnection(this.getUProfile().get("dbname"));
			autoCommit = conn.getAutoCommit();
			// Auto-commit is turned off for the read-uncommitted query, and finally puts back the
			// value it had before closing.
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, employeeid);
			stmt.setString(2, periodStart);
			stmt.setString(3, periodEnd);
			rs = stmt.executeQuery();
			while(rs.next()) 
			{
				StringBuilder sb = new StringBuilder();
				HashMap hm = new HashMap();
				hm.put("companyid", rs.getString("companyid"));
				hm.put("employeeid", rs.getString("employeeid"));
				hm.put("start_date", rs.getString("start_date"));
				hm.put("start_time", rs.getString("start_time"));
				hm.put("end_date", rs.getString("end_date"));
				hm.put("end_time", rs.getString("end_time"));
				hm.put("total_time", rs.getString("total_time"));
				hm.put("wf_ref_doc", rs.getString("wf_ref_doc"));
				hm.put("status", "0");//status 1 = dismiss to use
				this.arr.add(hm);
				this.addEmplist(hm);
			}		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
				if (conn != null) {
					conn.setAutoCommit(autoCommit);
					conn.close();
				}
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Builds eight "start,end" week pairs joined by '#', starting four weeks before the week of a
	 * default CscCalendar. If that week starts on day S, the pairs run from S−28..S−22 to
	 * S+21..S+27.
	 */
	public String getWeekPeriod() 
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			CscCalendar fr = getStartOfWeek(new CscCalendar(),Integer.parseInt(this.getOTDayWeekStart()));
			fr.decDate(28);
			CscCalendar en = new CscCalendar(fr.getYYYYMMDD());
			en.incDate(6);
			for(int i=0;i<8;i++)
			{
				if(sb.length() > 0)
				{
					sb.append("#");
				}
				sb.append(fr.getYYYYMMDD()).append(",");
				sb.append(en.getYYYYMMDD());
				fr.incDate(7);//increase week
				en.incDate(7);//increase week
			}
			return sb.toString();
		}catch(Exception e)
		{
			MyLog.error(this, e);
			return "";
		}
	}
	
	/**
	 * Prints one space-separated line per request, ending in <br>. After calOTHour has run it
	 * shows the trimmed times.
	 */
	public String getHint()
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			for(int i=0;i<this.arr.size();i++)
			{
				HashMap prop = arr.get(i);
				sb.append((String)prop.get("start_date")).append(" ");
				sb.append((String)prop.get("start_time")).append(" ");
				sb.append((String)prop.get("end_date")).append(" ");
				sb.append((String)prop.get("end_time")).append(" ");
				sb.append((String)prop.get("total_time")).append(" ");
				sb.append((String)prop.get("wf_ref_doc")).append("<br>");
			}
		}catch(Exception e)
		{
			MyLog.error(this,e);
		}
		return sb.toString();
	}
	
	/**
	 * Expects "startdate,starttime,enddate,endtime,total". If there are fewer parts, the error is
	 * logged. The company and employee fields are left empty.
	 */
	public void addExtraReqOT(String req) 
	{
		try
		{		
			String[] extra = req.split(",");
			this.hmExtra = new HashMap();
			hmExtra.put("companyid", "");
			hmExtra.put("employeeid","");
			
			hmExtra.put("start_date", new CscCalendar(extra[0]).getYYYYMMDD());
			hmExtra.put("start_time", extra[1]);
			hmExtra.put("end_date", new CscCalendar(extra[2]).getYYYYMMDD());
			hmExtra.put("end_time", extra[3]);
			hmExtra.put("total_time", extra[4]);
			hmExtra.put("wf_ref_doc", "");
			hmExtra.put("status", "0");//status 1 = dismiss to use
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}	
	}
	
	/**
	 * Adds the same map object each time it is called.
	 */
	public void addExtraOT()
	{
		try
		{
			if(this.hmExtra!=null)
			{
				this.arr.add(this.hmExtra);
			}
		}catch(Exception e)
		{
			MyLog.error(this,e);
		}
	}
}
