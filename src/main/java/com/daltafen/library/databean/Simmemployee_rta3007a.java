/*
 * Adds event-group descriptions and per-column leave figures to an employee record whenever the
 * inquiry moves to a record, serving them through getString ahead of the database fields.
 * postInqNext calls init, which clears hm_data and, for a non-blank employeeid, runs setEventgrp
 * and then setData. setEventgrp must run first, because setData looks up each column's description
 * by event group id in hm_data through getHM_Data. hm_data is shared by all methods and is rebuilt
 * for every record.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;

public class Simmemployee_rta3007a extends Memployee
{
	private static final long serialVersionUID = 1L;
	MyHashMap hm_data = new MyHashMap();
	String employeeid;
	
	public void postInqNext() 
	{
		// init runs before the superclass's postInqNext.
		init();
		super.postInqNext();
	}
	
	private void init()
	{		
		// Clearing first matters because getString checks hm_data before the superclass, so the
		// employeeid read below comes from the record and not from stale keys.
		hm_data.clear();
		employeeid = this.getString("employeeid");
		if(!this.getString("employeeid").trim().equals(""))
		{
			this.setEventgrp();
			this.setData();
		}
	}
	public void setEventgrp()
	{
		try
		{
			// Only the config value "Y" switches to the branch-scoped inquiry and extra branch
			// filter; any other value uses the company-wide one.
			String isbybranch = new CheckNull().chkNullString(StaticConfig.getConfigCompany(this.getUProfile(), "TALVSET"),"N");
			String lang = getUProfile().get("lang");
			DbInquiry in2=null;
		    // Rows of daytype 5, 6 and 9 are always excluded; daytype 1 is kept only for group LT.
		    String filter = "(daytype!='1' or eventgrpid = 'LT') and daytype !='5' and daytype !='6' and daytype !='9' and companyid='"+sqlLiteral(this.getString("companyid"))+"'";
			if(isbybranch.equals("Y"))
			{
				in2 = new InitialInquiry(getUProfile()).getDbInquiry("Meventgrp1");
			
				filter+=" and branchid='"+sqlLiteral(this.getString("branchid"))+"'";
			}
			else
			{
				in2 = new InitialInquiry(getUProfile()).getDbInquiry("Meventgrp");
			}
			in2.setColumn("*");
			in2.setFilter(filter);
			in2.refresh();
			while(in2.next())
			{
				// The description language follows the profile: ENG takes edesc, anything else
				// takes tdesc.
				if (lang.equals("ENG"))
				{
					hm_data.put(in2.getString("eventgrpid"),in2.getString("edesc"));
				}
				else
				{
					hm_data.put(in2.getString("eventgrpid"),in2.getString("tdesc"));
				}
			}
			
			 
		}catch(Exception e){MyLog.error(this, e);}
		
	}
	
	private void setData() 
	{
		try 
		{
			// Copies YEARID into __yearid before the inquiry below is built from getParam().
			this.setParam("__yearid", this.getParam("YEARID"));
			DbInquiry inq_statisticleave = new InitialInquiry(this.getUProfile(), this.getParam()).getDbInquiry("Simmemployee_statisticleave");
			inq_statisticleave.setColumn("*");
			inq_statisticleave.setFilter("employeeid = '"+sqlLiteral(employeeid) + "'");
			inq_statisticleave.refresh();
			
			while(inq_statisticleave.next())
			{
				String codecol = "";
				// codecol stays empty unless CODEID is present and non-blank.
				if(param.containsKey("CODEID")) 
				{
					String code = (String) param.get("CODEID");
					if(!code.trim().equals("")) 
					{
						codecol = code;
					}	
				}
				
				DbInquiry inq_mleave_report = new InitialInquiry(getUProfile()).getDbInquiry("Mleave_report");
				inq_mleave_report.setColumn("*");
				inq_mleave_report.setFilter("codeid = '"+ sqlLiteral(codecol) + "'");
				inq_mleave_report.refresh();
				while (inq_mleave_report.next())
				{				
					// Builds 15 column sets; for i=3 the keys are col03, limit_col03, lv_col03 and
					// total_col03, read from fields like simmemployee_tadjtime0$<group>_limit.
					for(int i = 1 ; i<=15 ; i++) 
					{
						String roundnumber = getRoundNumber(i);
						String colName = "col" + roundnumber;
						String limitCol = "limit_col" + roundnumber;
						String lvCol = "lv_col" + roundnumber;
						String totalCol = "total_col" + roundnumber;
						String eventgrpid = inq_mleave_report.getString(colName);
						String a = "simmemployee_tadjtime0$" + eventgrpid;
						// Later statistic or report rows overwrite earlier values under the same
						// keys.
						hm_data.put(colName,getHM_Data(eventgrpid));
						hm_data.put(limitCol,inq_statisticleave.getString(a + "_limit"));
						hm_data.put(lvCol,inq_statisticleave.getString(a + "_used"));
						hm_data.put(totalCol,inq_statisticleave.getString(a + "_remain"));
					}
				}
			}
		}
		catch (RemoteException e) { MyLog.error(this, e); }
	}

	private static String sqlLiteral(String value)
	{
		// Doubles each single quote, so a'b becomes a''b; a null becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Pads to two digits: 7 gives "07", 12 stays "12".
	 */
	private String getRoundNumber(int round )
	{
		String strnum = String.valueOf(round);
		if(strnum.length()==1)
		{
			strnum = "0" + strnum;
		}
		return strnum;
	}
	private String getHM_Data(String data)
	{
		// Unknown group ids give an empty description.
		if(hm_data.containsKey(data))
		{
			return hm_data.get(data).toString();
		}
		return "";
	}
	public String getString(String field)
	{
		// Keys in hm_data shadow database columns of the same name.
		if(hm_data.containsKey(field))
		{
			return hm_data.get(field).toString();
		}
		return super.getString(field);
	}
}
