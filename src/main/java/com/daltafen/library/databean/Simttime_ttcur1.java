/*
 * Answers a set of computed report fields for one time record through getString and passes every
 * other name to the parent bean. The minute fields add one hour value from the current record to a
 * fresh CscTime, but only when the record's eventgrp matches. DHMConvert then turns that total
 * into minutes. The count fields return "1" or "0" from flag tests on the same record. Two minute
 * fields and one count field query the MEVENTGRP or MTIME0 master table through DbInquiry, keyed
 * by the record's eventgrp or time0id.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utility.DHMConvert;

public class Simttime_ttcur1 extends Ttime_current1
{
	private static final long serialVersionUID = 1L;
	
	public String getString(String name) 
	{
		// ct is created on every call, so a minute field reflects only this record; when the
		// eventgrp test fails, nothing is added and the minutes come from an untouched CscTime.
		CscTime ct = new CscTime();
		DHMConvert dhm = new DHMConvert();
		String Lang = (param.containsKey("__language"))? (String) param.get("__language") : getUProfile().get("lang");
	    
		String result = "";
		
		if(name.equalsIgnoreCase("getmin_work"))
		{
			// This recursive call matches none of the computed names, so it reaches
			// super.getString and returns the stored group code.
			if(this.getString("eventgrp").equals("T"))
			{
				String work = "";
				work = getString("hour_d");
	    		// Float.valueOf throws on blank or non-numeric text, and this branch has no try,
	    		// so such an exception leaves getString.
	    		ct.add(Float.valueOf(work).floatValue());
			}
			
			int min = dhm.timeToMin(ct.getFloat());
			return String.valueOf(min);
		}
		
		else if(name.equalsIgnoreCase("getmin_off"))
		{
			if(this.getString("eventgrp").equals("H"))
			{
				String work = "";
				work = getString("hour_s");
	    		ct.add(Float.valueOf(work).floatValue());
			}
			
			int min = dhm.timeToMin(ct.getFloat());
			return String.valueOf(min);
		}
		
		else if(name.equalsIgnoreCase("getcount_absent"))
		{
			int countab = 0;
			
			// Counts only group J with both forget flags set to "1"; such a record also counts
			// once in getcount_npi and once in getcount_npo.
			if(this.getString("eventgrp").equals("J") && this.getString("forget_in").equals("1") && this.getString("forget_out").equals("1"))
			{
	    		countab += 1;
			}

			return String.valueOf(countab);
		}
		
		else if(name.equalsIgnoreCase("getcount_npi"))
		{
			int countnpi = 0;
			
			if(this.getString("eventgrp").equals("J") && this.getString("forget_in").equals("1"))
			{
	    		countnpi += 1;
			}
			return String.valueOf(countnpi);
		}
		
		else if(name.equalsIgnoreCase("getcount_npo"))
		{
			int countnpo = 0;
			
			if(this.getString("eventgrp").equals("J") && this.getString("forget_out").equals("1"))
			{
	    		countnpo += 1;
			}
			
			return String.valueOf(countnpo);
		}
		
		else if(name.equalsIgnoreCase("getcount_lt"))
		{
			int countlt = 0;
						
			// This is a text comparison, so only the exact string "0.00" is treated as no
			// lateness.
			if(this.getString("eventgrp").equals("T") && !this.getString("lt").equals("0.00"))
			{
	    		countlt += 1;
			}
			
			return String.valueOf(countlt);
		}
		
		else if(name.equalsIgnoreCase("getmin_lt"))
		{
			if(this.getString("eventgrp").equals("T"))
			{
				String work = "";
				work = getString("lt");
	    		ct.add(Float.valueOf(work).floatValue());
			}
			
			int min = dhm.timeToMin(ct.getFloat());
			return String.valueOf(min);
		}
		
		else if(name.equalsIgnoreCase("getcount_ear"))
		{
			int countear = 0;
						
			// Any non-empty warn05 on a T record counts as one early leave.
			if(this.getString("eventgrp").equals("T") && !this.getString("warn05").equals(""))
			{
	    		countear += 1;
			}
			
			return String.valueOf(countear);
		}
		
		else if(name.equalsIgnoreCase("getmin_ear"))
		{
			if(this.getString("eventgrp").equals("T"))
			{
				String work = "";
				work = getString("warn05");
				// Blank warn05 is replaced with "0.00" so that Float.valueOf gets a number and the
				// result is zero minutes.
				if(work.equals("")){work = "0.00";}
	    		ct.add(Float.valueOf(work).floatValue());
			}
			
			int min = dhm.timeToMin(ct.getFloat());
			return String.valueOf(min);
		}
		
		else if(name.equalsIgnoreCase("getmin_ot1"))
		{
			if(this.getString("eventgrp").equals("T") || this.getString("eventgrp").equals("J") || this.getString("eventgrp").equals("H"))
			{
				// Only positive overtime is added, and only for groups T, J or H; the same pattern
				// repeats for ot5, ot2 and ot3 below.
				if(this.getFloat("OT1") > 0){
					String work = "";
					work = getString("ot1");
		    		ct.add(Float.valueOf(work).floatValue());
				}
			}
			
			int min = dhm.timeToMin(ct.getFloat());
			return String.valueOf(min);
		}
		
		else if(name.equalsIgnoreCase("getmin_ot5"))
		{
			if(this.getString("eventgrp").equals("T") || this.getString("eventgrp").equals("J") || this.getString("eventgrp").equals("H"))
			{
				if(this.getFloat("OT5") > 0){
					String work = "";
					work = getString("ot5");
		    		ct.add(Float.valueOf(work).floatValue());
				}
			}
			
			int min = dhm.timeToMin(ct.getFloat());
			return String.valueOf(min);
		}
		
		else if(name.equalsIgnoreCase("getmin_ot2"))
		{
			if(this.getString("eventgrp").equals("T") || this.getString("eventgrp").equals("J") || this.getString("eventgrp").equals("H"))
			{
				if(this.getFloat("OT2") > 0){
					String work = "";
					work = getString("ot2");
		    		ct.add(Float.valueOf(work).floatValue());
				}
			}
			
			int min = dhm.timeToMin(ct.getFloat());
			return String.valueOf(min);
		}
		
		else if(name.equalsIgnoreCase("getmin_ot3"))
		{
			if(this.getString("eventgrp").equals("T") || this.getString("eventgrp").equals("J") || this.getString("eventgrp").equals("H"))
			{
				if(this.getFloat("OT3") > 0){
					String work = "";
					work = getString("ot3");
		    		ct.add(Float.valueOf(work).floatValue());
				}
			}
			
			int min = dhm.timeToMin(ct.getFloat());
			return String.valueOf(min);
		}
		
		else if(name.equalsIgnoreCase("getcount_leave"))
		{
			int counleave = 0;
						
			// Leave counts for any eventgrp outside T, H, I, O and J, and only when doctype is
			// "A".
			if(!(this.getString("eventgrp").equals("T") || this.getString("eventgrp").equals("H") || this.getString("eventgrp").equals("I") ||
				this.getString("eventgrp").equals("O") || this.getString("eventgrp").equals("J")))
			{
				if(this.getString("doctype").equals("A")){
					counleave += 1;
				}
			}
			
			return String.valueOf(counleave);
		}
		
		else if(name.equalsIgnoreCase("getmin_salwp"))
		{
			try{
				String mlv = "0";
			
				// Looks up the record's eventgrp in MEVENTGRP with dctsal='1'; each matching row
				// adds m_lv once, so one row with m_lv "2.00" adds 2.0 and no row adds nothing.
				DbInquiry timecur = new InitialInquiry(getUProfile()).getDbInquiry("MEVENTGRP");
				timecur.setColumn("eventgrpid,dctsal");
				timecur.setFilter("dctsal ='1' and eventgrpid='"+this.getString("eventgrp")+"'");
				timecur.refresh();
				
				while(timecur.next())
				{
					mlv = getString("m_lv");
		    		ct.add(Float.valueOf(mlv).floatValue());
				}
				
				int min = dhm.timeToMin(ct.getFloat());
				
				return String.valueOf(min);
			}catch (Exception ex) {
				MyLog.error(this, ex);
				return "0";
		    }
		}
		
		else if(name.equalsIgnoreCase("getmin_salwop"))
		{
			try{
				String mlv = "0";
			
				// Same as getmin_salwp, but it tests the dctsvc flag instead of dctsal.
				DbInquiry timecur = new InitialInquiry(getUProfile()).getDbInquiry("MEVENTGRP");
				timecur.setColumn("eventgrpid,dctsvc");
				timecur.setFilter("dctsvc ='1' and eventgrpid='"+this.getString("eventgrp")+"'");
				timecur.refresh();
				
				while(timecur.next())
				{
					mlv = getString("m_lv");
		    		ct.add(Float.valueOf(mlv).floatValue());
				}
				
				int min = dhm.timeToMin(ct.getFloat());
				
				return String.valueOf(min);
			}catch (Exception ex) {
				MyLog.error(this, ex);
				return "0";
		    }
		}
		
		else if(name.equalsIgnoreCase("getmin_shiftmtime"))
		{
			try{
				int mlv = 0;
			
				// Counts the MTIME0 rows for this record's time0id that have shift='1' and returns
				// the count as text.
				DbInquiry timecur = new InitialInquiry(getUProfile()).getDbInquiry("MTIME0");
				timecur.setColumn("time0id,shift");
				timecur.setFilter("shift ='1' and time0id='"+this.getString("time0id")+"'");
				timecur.refresh();
				
				while(timecur.next())
				{
					mlv += 1;
				}
								
				return String.valueOf(mlv);
			}catch (Exception ex) {
				// Nothing is returned here, so after a failure control falls through to
				// super.getString with this same name.
				MyLog.error(this, ex);
		    }
		}
		
		// Every name not handled above is read from the parent bean.
		result = super.getString(name);
		
		return(result);
	}
}
