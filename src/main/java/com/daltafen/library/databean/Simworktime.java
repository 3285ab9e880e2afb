/*
 * Extends Worktime so that getString returns SQL filter text for three field-name patterns and the
 * stored value for all other names. Names containing "subemp" or "listFilter" ask the Masfactor
 * organisation record for the actor's subordinates from Torgani. The filter then ORs together one
 * clause per subordinate employeeid. "listFilter" also pins BDATEID to a date taken after "$",
 * while "childFilter" builds a dayweekid filter from a date and an optional time0id. putChild uses
 * the weekday of the record's bdateid to narrow any MTIME1 inquiry child.
 */
package com.daltafen.library.databean;

import com.daltafen.library.approve.Organization;
import com.daltafen.library.database.ChildManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class Simworktime extends Worktime
{
	public Simworktime()
	{
		this.setActualName("Simworktime");
	}
	
	public String getString(String field)
	{
		String chFilter1 = "";
		// Matching uses indexOf, so a name containing the pattern anywhere matches, and the
		// patterns are tried in the order subemp, listFilter, childFilter.
		if(field.indexOf("subemp") != -1)
    	{
			int i=0;
			Vector subOrdi = new Vector();
			try{
				String empid = this.getUProfile().get("actor");
				MyLog.debug(this,"actor in simworktime+++++++++++++++++" + this.getUProfile().get("actor"));
				Organization org = (Organization)new InitialRecord(userPro,param).getDbRecord("Masfactor");
				org.setDaTaResult("Torgani", "bossid,employeeid,companyid,runno");
				org.setSub("1","employeeid","bossid",empid);

	            subOrdi = org.getSub();
			}catch (Exception ex) {
				MyLog.error(this, ex);
		    }
			Enumeration e = subOrdi.elements();
			while (e.hasMoreElements()) 
			{
				try{
	             	DbRecord subBean = (DbRecord)e.nextElement();
					// Only the first clause is written without "or"; two subordinates E1 and E2
					// give " ( employeeid='E1') or ( employeeid='E2')".
					if(i <= 0)
					{
						chFilter1 += " ( employeeid='"+subBean.getString("employeeid")+"')";
					}
					else
					{
						chFilter1 += " or ( employeeid='"+subBean.getString("employeeid")+"')";	
					}
					i++;
				}catch (Exception ex1) {
					MyLog.error(this, ex1);
				}
	    	}
		}else if(field.indexOf("listFilter") != -1)
    	{
			int i=0;
			String chFilter = "";
			CscCalendar cDate = new CscCalendar();
			String dateCon = "";
			String field1 = "";
			String field2 = "";
			try{
				System.out.println("------------- SIMWORKTIME   ----- listFilter = "+field);
				// Expects "listFilter$<date>"; each loop takes two tokens and keeps the last pair,
				// and a token shortage throws, which is logged.
				StringTokenizer token = new StringTokenizer(field,"$");
				while(token.hasMoreTokens())
				{
					field1 = token.nextToken();
					field2 = token.nextToken();
				}
			}catch (Exception ex) {
				MyLog.error(this, ex);
		    }
			
			if(!field2.equals(""))
			{
				String[] date = {"a","b","c"};
				
				i=0;
				StringTokenizer token = new StringTokenizer(field2,"/");
				while(token.hasMoreTokens())
				{
					date[i] = token.nextToken();
					i++;
				}

				// Swaps the first two date parts, so A/B/C becomes B/A/C.
				dateCon = date[1]+"/"+date[0] +"/"+ date[2]; 
			}
			else
				dateCon = cDate.getMM()+"/"+cDate.getDD() +"/"+ (Integer.parseInt(cDate.getEngYYYY())-543);
			
			i=0;
			Vector subOrdi = new Vector();
			try{
				String empid = this.getUProfile().get("actor");
				Organization org = (Organization)new InitialRecord(userPro,param).getDbRecord("Masfactor");
				org.setDaTaResult("Torgani", "bossid,employeeid,companyid,runno");
				org.setSub("1","employeeid","bossid",empid);

	            subOrdi = org.getSub();
			}catch (Exception ex) {
				MyLog.error(this, ex);
		    }
			Enumeration e = subOrdi.elements();
			while (e.hasMoreElements()) 
			{
				try{
	             	DbRecord subBean = (DbRecord)e.nextElement();
					if(i <= 0)
					{
						// quoteLiteral doubles any single quote in the date before it goes into
						// the filter.
						chFilter += " (( employeeid='"+subBean.getString("employeeid")+"') and ( BDATEID ='"+quoteLiteral(dateCon)+"'))";
					}
					else
					{
						chFilter += " or (( employeeid='"+subBean.getString("employeeid")+"') and ( BDATEID ='"+quoteLiteral(dateCon)+"'))";	
					}
					i++;
				}catch (Exception ex1) {
					MyLog.error(this, ex1);
				}
	    	}
			chFilter1 = chFilter;
		}
		else if(field.indexOf("childFilter") != -1)
    	{
			String chFilter = "";
			String field1 = "";
			String field2 = "";
			String field3 = "";
			String dateChild = "";
			CscCalendar cDate = new CscCalendar();
			
			try{
				// Expects "childFilter$<date>$<time0id>", three tokens per loop.
				StringTokenizer token = new StringTokenizer(field,"$");
				while(token.hasMoreTokens())
				{
					field1 = token.nextToken();
					field2 = token.nextToken();
					field3 = token.nextToken();
				}
			}catch (Exception e) {
				MyLog.error(this, e);
		    }
			
			if(!field2.equals(""))
			{
				String bdate = "";
				int i = 0;

				// Splits the date on '/' and joins the parts in reverse with '-', so A/B/C becomes
				// "C-B-A", which CscCalendar parses to get the weekday code.
				StringTokenizer token = new StringTokenizer(field2,"/");
				while(token.hasMoreTokens())
				{
					if(i <= 0)
						bdate += token.nextToken();
					else
					{
						if(i == 2)
							bdate = token.nextToken()+"-"+ bdate;
						else
							bdate = token.nextToken()+"-"+ bdate;
					}
						
					i++;
				}

				CscCalendar cDate1 = new CscCalendar(bdate);
				dateChild = cDate1.getDOWeng();
			}
			else
			{
				dateChild = cDate.getDOWeng();
				chFilter = " dayweekid='" +dateChild+ "'";
			}
			
			// This overwrites the clause set in the else branch above; an empty time0id leaves
			// only the weekday test.
			if(field3.equals(""))
			{
				chFilter = " dayweekid='" +dateChild+ "'";
			}
			else
			{
				chFilter = " dayweekid='" +dateChild+ "' and time0id='" +quoteLiteral(field3)+ "'";
			}
			
			System.out.print("------------------------date check" +dateChild);
			chFilter1 = chFilter;
		}
		else
				chFilter1 = super.getString(field);
		
		return chFilter1;
	}
	
	/**
	 * Doubles each single quote so the value stays inside a quoted SQL literal; null becomes "".
	 */
	private static String quoteLiteral(String value)
	{
		return value == null ? "" : value.replace("'", "''");
	}
	
	public int putChild(ChildManager oChild)
	{
		// The parent registers the child first, and its return value is passed back unchanged.
		int point =	super.putChild(oChild);
		
		System.out.print(".................31556");
		
		try
		{
			System.out.print(".................31557");
			if(oChild instanceof DbInquiry)
			{
				if ((oChild.getTableName().equalsIgnoreCase("MTIME1"))) 
				{
				   DbInquiry dbInquiry =(DbInquiry)oChild;
				   
				   
				   int i = 0;
				   String date1 = "";
				   
				   // Reverses the '/' parts of bdateid into a '-' joined date in the same way as
				   // the childFilter branch, and its weekday becomes the MTIME1 filter.
				   StringTokenizer token = new StringTokenizer(getString("bdateid"),"/");
					while(token.hasMoreTokens())
					{
						if(i == 0)
							date1 = token.nextToken();
						else
							date1 = token.nextToken() + "-" + date1;
							
						i++;
					}

					CscCalendar cDate1 = new CscCalendar(date1);
				   
					dbInquiry.setFilter(" dayweekid ='" +cDate1.getDOWeng()+ "'" );
				}
			}
		}
		catch (Exception ex) {
				// On failure the child stays registered with whatever filter it already had.
				MyLog.error(this, ex);
	    }
		
		return point;
	}
}
