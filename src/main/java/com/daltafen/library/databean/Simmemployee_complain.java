/*
 * Before each inquiry step, limits the child mcomplain inquiry to complaints whose start and end
 * dates fall inside the report range given by the request parameters.
 */
package com.daltafen.library.databean;

import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class Simmemployee_complain extends Memployee {
	 public Simmemployee_complain(){
		 setActualName("Simmemployee_complain");
	 }
	 public void preInqNext()
	    {
	        try
	        {
	              
	            // STARTDATEREPORT and ENDDATEREPORT must both be non-empty, otherwise the child's
	            // filter is left unchanged; any failure is logged through MyLog.
	            if(param.containsKey("STARTDATEREPORT")&&param.containsKey("ENDDATEREPORT")&&((String)param.get("STARTDATEREPORT")).length()>0&&((String)param.get("ENDDATEREPORT")).length()>0)
	            {
	                CscCalendar stdate=new CscCalendar(param.get("STARTDATEREPORT").toString());
	                CscCalendar eddate=new CscCalendar(param.get("ENDDATEREPORT").toString());
	                String filter="(startdate >='"+stdate.getYYYYMMDD()+"' and enddate<='"+eddate.getYYYYMMDD()+"')";
	                if(getChild("mcomplain")!=null)
	                {
	                    getChild("mcomplain").setFilter(filter);
	                }
	            }
	        }
	        catch(Exception e)
	        {
	            MyLog.error(this,e);
	        }
	    }
}
