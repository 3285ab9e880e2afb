/*
 * Builds SQL-style filter text for welfare queries from the request values held in the inherited
 * data map. getProcessCondition turns each comma-separated selection into an OR group through
 * getFilterCondition, which collects the groups in vtFilter, then joins them with "and" and adds
 * complaint-id range and status clauses. setParamData copies request values into hParam and stores
 * that condition under "filterProcess". checkDateTime reads the condition back from hParam, so
 * setParamData must run first, and then appends approval and occurrence date clauses.
 */
package com.daltafen.library.process;

import com.daltafen.library.utilities.CscCalendar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class WelfareProcess extends MyProcess{
	
	/**
	 * Holds one parenthesised OR group per non-empty selection; nothing here clears it, so
	 * building the condition a second time appends the same groups again.
	 */
	protected Vector vtFilter = new Vector();
	/**
	 * Copies of request values plus the built "filterProcess" condition, filled by setParamData
	 * and read through getParamValue.
	 */
	protected HashMap hParam = new HashMap();
    
	public WelfareProcess()
	{
		super();
	}
	
	@Override
	public Vector getProcessList() {
		Vector v = new Vector();
		v.addElement("All");
		return v;
	}

	@Override
	public void process() throws Exception {
	}
	
	public String getProcessCondition()
	{
		String filter = "";
		String startComplain = getParamData("complainst");
		String endComplain = getParamData("complainen");
		String employeeSelect = getParamData("employeeSelect");
		String positionSelect = getParamData("positionSelect");
		String branchSelect = getParamData("branchSelect");
		String bu1Select = getParamData("bu1Select");
		String bu2Select = getParamData("bu2Select");
		String bu3Select = getParamData("bu3Select");
		String bu4Select = getParamData("bu4Select");
		String bu5Select = getParamData("bu5Select");
		String prstatus = getParamData("prstatus");
		String groupSelect = getParamData("groupSelect");
		String complainSelect = getParamData("complainSelect");
		String welfareSelect = getParamData("welfareSelect");
		String budyearSelect = getParamData("budyearSelect");
		
		// Each call appends to vtFilter only when its selection is non-empty, and the order of
		// these calls is the order of the joined clauses.
		getFilterCondition(employeeSelect,"employeeid");
		getFilterCondition(positionSelect,"emp_position");
		getFilterCondition(branchSelect,"branch");
		getFilterCondition(bu1Select,"bu1");
		getFilterCondition(bu2Select,"bu2");
		getFilterCondition(bu3Select,"bu3");
		getFilterCondition(bu4Select,"bu4");
		getFilterCondition(bu5Select,"bu5");
		getFilterCondition(welfareSelect,"welid");
		getFilterCondition(budyearSelect,"budyear");
		getFilterCondition(groupSelect,"emp_group");
		
		// Joins the collected groups, e.g. "(bu1='A')" and "(welid='W1' or welid='W2')" become
		// "(bu1='A') and (welid='W1' or welid='W2')".
		int count = 0;
		for(Iterator it=vtFilter.iterator();it.hasNext();)
		{
			String conValue = (String)it.next();
			if(count == 0)
			{
				filter = conValue;
			}else{
				filter += " and "+conValue;
			}
			count++;
		}
		
		// The connector is added only when something precedes it and a complaint bound follows it,
		// so this step leaves no dangling "and".
		if (filter.length() > 0 && ( startComplain.trim().length() > 0 || endComplain.trim().length() > 0 ) )
			filter += " and ";
		
		// Two bounds give an inclusive BETWEEN, and a single bound gives an open range, e.g. only
		// a start of "C100" gives "complainid >= 'C100'"; bounds are tested trimmed but inserted
		// untrimmed.
		if ( startComplain.trim().length() > 0 && endComplain.trim().length() > 0 )
			filter += " ( complainid between '" + escapeLiteral(startComplain) + "' and '" + escapeLiteral(endComplain) + "') ";
		else if ( startComplain.trim().length() > 0 )
			filter += " ( complainid >= '" + escapeLiteral(startComplain) + "')";
		else if ( endComplain.trim().length() > 0 )
			filter += " ( complainid <= '" + escapeLiteral(endComplain) + "')";
		
		// Unlike the complaint bounds, status is tested without trimming, so a value made only of
		// spaces still yields a status clause.
		if ( prstatus.length() > 0 && filter.length() > 0 )
			filter += " and ";
		
		if ( prstatus.length() > 0 )
			filter += " status='" + escapeLiteral(prstatus) + "'";
		
		return filter;
	}
	
	private static String escapeLiteral(String value)
	{
		return value.replace("'", "''");
	}
	
	protected String checkDateTime()
	{
		// Starts from the condition setParamData stored; if that has not run, this is empty and
		// only the date clauses below remain.
		String filter = getParamValue("filterProcess");
		String approvedate1 = (String)data.get("approvedate1");
		String approvedate2 = (String)data.get("approvedate2");
		String occurdate1 = (String)data.get("occurdate1");
		String occurdate2 = (String)data.get("occurdate2");
		
		if(approvedate1 != null && approvedate2 != null 
				&& approvedate1.length() > 0 && approvedate2.length() > 0)
		{
			String apptime1 = null;
			String apptime2 = null;
			// Each date needs three dash-separated parts; a two-character first part is read as
			// day-first and reordered to year-month-day, and any other first part keeps the order.
			String appdate1[] = approvedate1.split("-");
			String appdate2[] = approvedate2.split("-");
			long time1 = 0;
			long time2 = 0;
			
			// dd-MM-yyyy is turned into yyyy-MM-dd
			if ( appdate1[0].length() == 2 )
				approvedate1 = appdate1[2] + "-" + appdate1[1] + "-" + appdate1[0];
			else
				approvedate1 = appdate1[0] + "-" + appdate1[1] + "-" + appdate1[2];
			
			if ( appdate2[0].length() == 2 )
				approvedate2 = appdate2[2] + "-" + appdate2[1] + "-" + appdate2[0];
			else
				approvedate2 = appdate2[0] + "-" + appdate2[1] + "-" + appdate2[2];
			
			// approvetime1 and approvetime2 must be present in data whenever both approval dates
			// are, because toString is called on them directly; "08.30" becomes "08:30:00.00", and
			// an empty time becomes midnight.
			apptime1 = data.get("approvetime1").toString().length() > 0 ? data.get("approvetime1").toString().replace(".",":")+":00.00":"00:00:00.00";
			apptime2 = data.get("approvetime2").toString().length() > 0 ? data.get("approvetime2").toString().replace(".",":")+":00.00":"00:00:00.00";
			
			time1 = new CscCalendar( approvedate1 + " " + apptime1 ).getTimeInMillis();
			time2 = new CscCalendar( approvedate2 + " " + apptime2 ).getTimeInMillis();
			
			if (apptime1.length() > 0 && apptime2.length() > 0 )
			{
				if ( filter.length() > 0)
					filter += " and ";
				// If either time is midnight, the reordered date strings are compared on
				// approvedate; otherwise the CscCalendar millisecond values are compared on
				// approvetime.
				if ( apptime1.equals("00:00:00.00") || apptime2.equals("00:00:00.00") )
					filter += "(approvedate between '"+ escapeLiteral(approvedate1) +"' and '"+ escapeLiteral(approvedate2) +"' )";
				else
					filter += "(approvetime between '"+ time1 +"' and '"+ time2 +"' )";
			}
		}
		
		// Occurrence dates get the same reordering without a time part, and the clause is added
		// only when both dates are present.
		if(occurdate1 != null && occurdate2 != null 
				&& occurdate1.length() > 0 && occurdate2.length() > 0)
		{
			String ocdate1[] = occurdate1.split("-");
			String ocdate2[] = occurdate2.split("-");
			
			if ( ocdate1[0].length() == 2 )
				occurdate1 = ocdate1[2] + "-" + ocdate1[1] + "-" + ocdate1[0];
			else
				occurdate1 = ocdate1[0] + "-" + ocdate1[1] + "-" + ocdate1[2];
			
			if ( ocdate2[0].length() == 2 )
				occurdate2 = ocdate2[2] + "-" + ocdate2[1] + "-" + ocdate2[0];
			else
				occurdate2 = ocdate2[0] + "-" + ocdate2[1] + "-" + ocdate2[2];
			if ( filter.length() > 0)
				filter += " and ";
			filter += "(occurdate between '"+ escapeLiteral(occurdate1) +"' and '"+ escapeLiteral(occurdate2) +"' )";
		}
		
		return filter;
	}
	
	public String getFilterCondition(String conValue,String conField)
	{
		String con = "";
		String filterData = "";
		
		int count = 0;
		// An empty selection adds nothing to vtFilter and returns an empty string.
		if(conValue.length() > 0)
		{
			// e.g. "E1,E2" for employeeid gives "(employeeid='E1' or employeeid='E2')", with
			// quotes in each token doubled.
			StringTokenizer st = new StringTokenizer(conValue,",");
			while(st.hasMoreTokens())
			{
				con = escapeLiteral(st.nextToken());
				if(count == 0)
				{
					filterData = "("+conField+"='"+con+"'";
				}else{
					filterData += " or "+conField+"='"+con+"'";
				}
				count++;
			}
			filterData += ")";
			vtFilter.add(filterData);
		}
		return filterData;
	}
	
	public void setParamData()
	{
		hParam.put("employeeProcess",getParamData("employeeProcess"));
		hParam.put("employeeSelect",getParamData("employeeSelect"));
		hParam.put("positionSelect",getParamData("positionSelect"));
		hParam.put("bu1Select",getParamData("bu1Select"));
		hParam.put("bu2Select",getParamData("bu2Select"));
		hParam.put("bu3Select",getParamData("bu3Select"));
		hParam.put("bu4Select",getParamData("bu4Select"));
		hParam.put("bu5Select",getParamData("bu5Select"));
		hParam.put("branchSelect",getParamData("branchSelect"));
		hParam.put("complainSelect",getParamData("complainSelect"));
		hParam.put("welfareSelect",getParamData("welfareSelect"));
		hParam.put("budyearSelect",getParamData("budyearSelect"));
		hParam.put("cmdValue",getParamData("cmdValue"));
		
		hParam.put("complainst", getParamData("complainst"));
		hParam.put("complainen", getParamData("complainen"));
		
		// Built after the copies, from the same data map; checkDateTime later reads it as its
		// starting filter.
		hParam.put("filterProcess",getProcessCondition());
	}
	
	/**
	 * Gives the value's text, or an empty string when the key is absent, so callers test length
	 * without a null check.
	 */
	public String getParamData(String filedName)
	{
		String value = "";
		if(data.containsKey(filedName)){
			
			value = data.get(filedName).toString();
		}
		
		return value;
	}
	
	public String getParamValue(String filedName)
	{
		String value = "";
		if(hParam.containsKey(filedName)){
			
			value = hParam.get(filedName).toString();
		}
		
		return value;
	}
}
