package com.daltafen.library.process;

import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * All classes that derived from this class must inherit the following method
 * public Vector getProcessList()
 *  For private use this class put the following statement
 * setParamData();
 * setProcessList(getProcessList());
 * For use by other class put the following instead
 * Vector vt = getProcessList();
 * And set data into Vector by using setProcessList(vt) method
 *
 */
public class ProcessTimeBase extends MyProcess{
	HashMap hmParam = new HashMap(); //Set all Data From Param
	Vector vtFilter = new Vector();
	DbInquiry inqTme = null;
	DbInquiry inqSwipeTime = null;
	// an employee range as it is queued: (employeeid between 'a' and 'b'), quotes in the ids doubled
	private static final Pattern EMPLOYEE_RANGE = Pattern.compile(
			"\\(\\s*(memployee\\.)?employeeid\\s+between\\s+'([^']|'')*'\\s+and\\s+'([^']|'')*'\\s*\\)", Pattern.CASE_INSENSITIVE);
	
	public Vector getProcessList(){

		Vector v = new Vector();
		v.addElement( "All" );
		return v;
	}


	/**
	 * get Swipe Time List By Run number 
	 *
	 * @param the Vector Of String Value
	 * @return String of all list
	 */
	private String getTimeList(Vector vtList)
	{
		String list = "";
		String filter = "";
		int i=0;
		if( vtList.size() > 0 )
		{
			filter = "(";
			for( Iterator it = vtList.iterator(); it.hasNext(); )
			{
				String key = (String)it.next();
				if( i==0 ) filter += "(runno="+key+")";
				else filter += " or (runno="+key+")";
				i++;
			}
			filter += ")";
		}
		if( filter.length() > 0 )
		{
			try{
				i=0;
				String swipeData = "";
				if( inqSwipeTime == null ){
					
					inqSwipeTime	= new InitialInquiry( upf ).getDbInquiry();
					inqSwipeTime.setSchemaName(upf.getSchemaName());
					inqSwipeTime.initMyTable( "Ttimetemp", "", "runno" );
					inqSwipeTime.setColumn("swipedate, swipetime, runno, companyid");
				}
				inqSwipeTime.setFilter(filter);
				inqSwipeTime.refresh();
				while( inqSwipeTime.next() )
				{
					swipeData = inqSwipeTime.getString("swipedate") +":"+ inqSwipeTime.getString("swipetime");
					if( i==0 ) list = swipeData;
					else
						list += ","+swipeData;
						
					i++;
				}
			}
			catch( Exception e  ){
				MyLog.error( this, e );
			}
		}
		return list;
	}

	/**
	 * Get one Param Data
	 * @param the Field name 
	 * @return String of Field Name 
	 */
	protected String getParamData( String filedName )
	{
		if( data.containsKey( filedName ) )
			return data.get( filedName ).toString();
		return "";
	}

	/**
	 * Set All Param Date To be usable In Global Variable 
	 * Global Field name
	 * 	1	startDate
	 * 	2	startTime
	 * 	3	endDate
	 * 	4	endTime
	 * 	5	employeeSelect
	 * 	6	positionSelect
	 * 	7	branchSelect
	 * 	8	salatypeSelect
	 * 	9	bu1Select
	 * 	10	bu2Select
	 * 	11	bu3Select
	 * 	12	bu4Select
	 * 	13	bu5Select
	 * 	14	workareaSelect
	 * 	15	emp_levelSelect
	 * 	16	time0Select
	 * 	17	timein
	 * 	18	timeout
	 * 	19	employeeBetween
	 * 	20	cmdValue
	 * 	21	employeeProcess
	 * 	22	filterProcess
	 */
	public void setParamData(){
		//set Data To Class Variable
		hmParam.put( "employeeProcess", 	getParamData("employeeProcess"));

		hmParam.put( "startDate", 	getParamData("startDate"));
		hmParam.put( "endDate", 		getParamData("endDate"));
		
		hmParam.put( "timein", 		getParamData("timein"));
		hmParam.put( "timeout", 		getParamData("timeout"));
		hmParam.put( "cmdValue", 	getParamData("cmdValue"));
		
		String startDate = getParamValue("startDate");
		
		if( startDate.equals("") )
			hmParam.put( "filterProcess", getProcessCondition());
		else {
			String whereClause = getProcessCondition();
			String processDate = (new CscCalendar(startDate)).getYYYYMMDD();
			if( whereClause.length() > 0 )
				whereClause += " AND ";
			
			whereClause += " memployee.employeeid in (select emp.employeeid from memployee emp where ";
			whereClause += "(emp.status in(select statuscode from mempl_status where statustype = 'A') or emp.endworkdate >= '"+processDate+"')";
			whereClause += " and emp.employeeid in (select employeeid from hadjposition where adj_type = '10' and eff_date = emp.startdate)";
			whereClause += ")";
			hmParam.put( "filterProcess", whereClause);
		}
		
		hmParam.put( "startTime", 	getParamData("startTime"));
		hmParam.put( "endTime", 		getParamData("endTime"));
	}
	
	/**
	 * get String where condition for select data when process 
	 * and to used to get process list when run process
	 * @param the Value 
	 * @param the field name
	 * @return String of where condition
	 */
	private String getFilterCondition( String conValue, String conField )
	{
		String filterData = "";
		if( conValue.length() > 0 )
		{
			int i =0;
			StringTokenizer tokenizer = null;
			//maybe delimet is ","
			if( conValue.indexOf(",") > -1)
				tokenizer = new StringTokenizer(conValue,",");
	  		else if( conValue.indexOf("#") > -1)   //maybe delimet is "#"
	  			tokenizer = new StringTokenizer(conValue,"#");
	  		else   //single value without delimiter
	  			tokenizer = new StringTokenizer(conValue,",");
	  		
	  		while(tokenizer.hasMoreTokens())
	  		{
				String con = escapeLiteral(tokenizer.nextToken());
				
				if( i==0 )
					filterData = "(memployee."+conField+"='"+con+"'";
				else
					filterData += " or memployee."+conField+"='"+con+"'";
					
				i++;
	  		}
			filterData += ")";
			vtFilter.add(filterData);
			return filterData;
		}
		return filterData;
	}

	/**
	 * double single quotes so the value stays inside its string literal
	 * @param value the literal value
	 * @return the value ready to be put between single quotes
	 */
	private static String escapeLiteral( String value )
	{
		return value.replace("'", "''");
	}

	/**
	 * the employee range as SQL when it has the form of one; any other text is taken as one
	 * employee id, so it stays a value and matches that id at most
	 * @param value the employeeBetween parameter
	 * @return the condition on employeeid
	 */
	protected static String employeeRange( String value )
	{
		return EMPLOYEE_RANGE.matcher(value).matches() ? value : "(employeeid='"+escapeLiteral(value)+"')";
	}
	/**
	 * get the where condition 
	 * @return the where condition string
	 */
	protected String getProcessCondition(){
		String filter = "";
		
	  	String employeeSelect = getParamData("employeeSelect");
	  	String positionSelect = getParamData("positionSelect");
	  	String branchSelect = getParamData("branchSelect");
	  	String salatypeSelect = getParamData("salatypeSelect");
	  	String bu1Select = getParamData("bu1Select");
	  	String bu2Select = getParamData("bu2Select");
	  	String bu3Select = getParamData("bu3Select");
	  	String bu4Select = getParamData("bu4Select");
	  	String bu5Select = getParamData("bu5Select");
	  	String workareaSelect = getParamData("workareaSelect");
	  	String emp_levelSelect = getParamData("emp_levelSelect");
	  	String time0Select = getParamData("time0Select");
	  	String employeeBetween = getParamData("employeeBetween");
		String conValue;
		
		getFilterCondition( employeeSelect, "employeeid");
		getFilterCondition( positionSelect, "emp_position");
		getFilterCondition( branchSelect, "branch");
		getFilterCondition( salatypeSelect, "salatype");
		getFilterCondition( bu1Select, "bu1");
		getFilterCondition( bu2Select, "bu2");
		getFilterCondition( bu3Select, "bu3");
		getFilterCondition( bu4Select, "bu4");
		getFilterCondition( bu5Select, "bu5");
		getFilterCondition( workareaSelect, "workarea");
		getFilterCondition( emp_levelSelect, "emp_level");
		getFilterCondition( time0Select, "time0");
		
		int count=0;
		for (int ii=0; ii< vtFilter.size(); ii++ ) {
			conValue = (String)vtFilter.get( ii );
			if( count == 0 ) filter = conValue;
			else filter += " and "+conValue;
			count++;
		}
		
		if( ! employeeBetween.equals("") )
    	{
			employeeBetween = employeeRange(employeeBetween);
			if( employeeBetween.startsWith("(memployee.employeeid") )
			{
				if( ! filter.equals("") )
					filter += " and "+employeeBetween;
				else
					filter += employeeBetween;
			}
			else
			{
				employeeBetween = employeeBetween.replace("(", "");
				if( ! filter.equals("") )
					filter += " and (memployee."+employeeBetween;
				else
					filter =  "(memployee."+employeeBetween;
			}
    	}
		return filter;
	}
	
	/**
	 * Get All Parameter Data
	 * 
	 * The Global Variable inside this method
	 *  hmParam
	 * @return the HashMap Value
	 */
	public HashMap getParamValue()
	{
		return hmParam;
	}
	
	/**
	 * Get one Param Data
	 * @param the Field name
	 * @return String of Field name
	 */
	public String getParamValue(String filedName)
	{
		if( hmParam.containsKey(filedName) )
			return hmParam.get( filedName ).toString();
		return "";
	}
	

	/**
	 * convert number in accordance to this pattern
	 * @param data
	 * @param i
	 * @return
	 */
	public String getStringID(int data, int i) {
		String text = "";
		DecimalFormat dc = new DecimalFormat();
		for (int j = 1; j <= i; j++)
		text += "0";
		dc.applyPattern(text);
		return String.valueOf(dc.format(data));
	}
	
	/**
	 * get the time0 recotd
	 * @param id - time0id
	 * @return
	 */
	public Mtime0 getTimeRecord(String id){
		Mtime0 rec = null;
		try{
			rec = (Mtime0)new InitialRecord( upf ).getDbRecord("Mtime0");
			rec.setColumn("*");
			rec.set("time0id", id);
			int result = rec.search();
			if( result != 1 ){
				MyLog.error("!! time0id not found " + id);
				rec = null;
			}
		}
		catch( Exception e )
		{
			MyLog.error( this, e );
		}			
		return rec;
	}
	
	/**
	 * Every process class dirive from this class must have this method and set this require UserProfile information 
	 */
	public void process() throws Exception   
	{
		if( upf == null || data == null || data.isEmpty() ) return;
		
		//it is request Userprofile  for use companyID, and to run you process all company
		if( data.containsKey("companyid") )
			upf.set( "companyid",(String)data.get( "companyid" ) );
    	
    	if( data.containsKey("schemaname") )
			upf.setSchemaName( (String)data.get( "schemaname" ) );
	
		if( data.containsKey("dbname") )
    		upf.setDbName( (String)data.get( "dbname" ) );
		
		if( data.containsKey("appname") )
			upf.set( "appname", (String) data.get( "appname" ) );
		
		if( data.containsKey("lang") )
			upf.set( "lang", (String) data.get( "lang" ) );
		
	}
}
