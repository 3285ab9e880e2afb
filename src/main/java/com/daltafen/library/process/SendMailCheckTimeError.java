/*
 * Emails employees, their bosses, or both, listing time-check errors found over a date range.
 * getProcessList picks the employee ids from a filtered employee query. process() then reads each
 * employee's rows in TTIME_CURRENT1 whose selected warnNN columns are not empty, and builds the
 * message lines with getErrorString. The two inquiries are created on first use and reused with
 * new filters for each employee. Ids with no errors and ids whose mail failed are gathered into
 * the final full message.
 */
package com.daltafen.library.process;

import com.daltafen.library.mail.SendMail;
import com.daltafen.library.report.ReportUDF;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.Vector;

public class SendMailCheckTimeError extends ProcessTimeBase  
{	
	DbRecord empRec = null;
	DbInquiry inqTimeError = null;
	DbInquiry inqEmp = null;
	/**
	 * Formats error codes to two digits, so code 1 becomes "01" and matches the column warn01.
	 */
	DecimalFormat df = new DecimalFormat("00");
	
	@Override
	public Vector getProcessList() 
	{	
		Vector v = new Vector();
		try
		{
			setParamData();
			// When filterProcess is empty, no query runs and the list stays empty, so process()
			// handles no one.
			if (!this.getParamValue("filterProcess").equals(""))
			{
				DbInquiry inq  = new InitialInquiry(upf).getDbInquiry();
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				inq.initMyTable("Memployee", this.getParamValue("filterProcess"), "employeeid");
				inq.setColumn("employeeid, time0, runno, bossid, bu1, bu2, bu3, bu4, bu5, companyid, status, startdate, resigndate, salatype, workarea, emp_position, emp_roup, branch, job");	
				inq.setFatchAll(true);
				inq.refresh();
				while(inq.next())
				{
					v.addElement(inq.getCurrentDbRecord().getString("employeeid"));
				}	
				return v;
			}
		}
		catch (Exception e) 
		{
			MyLog.error(this, e);
		} 			
		return v;	
	}	
		
	@Override
	public void process() throws Exception 
	{
		setParamData();
		
		String error_type = "", send_to = ""; 
		int loop = 0;
		if(data.containsKey("error_type"))
		{			
			// An error_type of "1,3" produces " and ((warn01<>'') or (warn03<>''))". This clause
			// is appended to each employee's date filter.
			StringTokenizer str = new StringTokenizer((String)data.get("error_type"),",");
			String error = "";
			while(str.hasMoreTokens())
			{
				error = df.format(Double.parseDouble(str.nextToken()));
				if(loop==0)
				{
					error_type = "(warn" + error + "<>'')";
				}
				else
				{
					error_type += " or (warn" + error + "<>'')";
				}
				loop++;
			}
			if(error_type.length() > 0)
			{
				error_type = " and (" + error_type + ")";
			}
		}
		if(data.containsKey("send_to"))
		{
			send_to = (String)data.get("send_to");
		}	
		
		CscCalendar cs1 = new CscCalendar(this.getParamValue("startDate"));
		CscCalendar cs2 = new CscCalendar(this.getParamValue("endDate"));
		
		Vector vt = processList;				
		String errorProcess = "";
		String errorSendMail = "";
		String errorValue = "";
		// The loop stops early once isCancle reports a cancel request.
		for(int i=0;i<vt.size() && !isCancle();i++)
		{	
			String id = (String)vt.elementAt(i);
			try
			{
				errorValue = "";

				if(inqTimeError == null)
				{
					inqTimeError = new InitialInquiry(upf).getDbInquiry();
					inqTimeError.initMyTable("TTIME_CURRENT1","","employeeid, dateid");
					inqTimeError.setColumn("*");
				}
				String filter = "employeeid='" + quoteLiteral(id) + "' and (dateid between '" + quoteLiteral(cs1.getYYYYMMDD()) + "' and '" + quoteLiteral(cs2.getYYYYMMDD()) + "')";
				inqTimeError.setFilter(filter + error_type);
				inqTimeError.refresh();
				while(inqTimeError.next())
				{
					DbRecord rec = inqTimeError.getCurrentDbRecord();
					errorValue += this.getErrorString(rec, new CscCalendar(rec.getString("dateid")));
				} 
			}
			catch (Exception e) 
			{
				MyLog.error(this, e);
			}
			
			if(!errorValue.equals(""))
			{
				if(inqEmp==null)
				{
					inqEmp = new InitialInquiry(upf).getDbInquiry();
					inqEmp.initMyTable("MEMPLOYEE","","");
					inqEmp.setColumn("employeeid, companyid, emp_level, email, bossid,  emp_prefix, fname, lname, efname, elname");
				}
				// inqEmp is reused for both the employee and the boss lookup, so recEmp must be
				// read before the filter changes.
				inqEmp.setFilter("employeeid='" + quoteLiteral(id) + "'");
				inqEmp.refresh();
				inqEmp.next();
				DbRecord recEmp = inqEmp.getCurrentDbRecord();
				
				String mail_content = "";
				if(upf.get("lang").equalsIgnoreCase("tha"))
				{
					mail_content += "ข้อมูลการผิดพลาดจากการตรวจสอบผลการทำงาน ของ " + recEmp.getString("employeeid") + " : " + recEmp.getString("FULLNAME") + " " +
									"ตั้งแต่วันที่ " + cs1.getDDMMYYYY() + " ถึง " + cs2.getDDMMYYYY() + 
									"<br>";
				}
				else
				{
					mail_content += "List of Abnormal from Checking Working of  " + recEmp.getString("employeeid") + " : " + recEmp.getString("FULLNAME") + " " + 
									"from " + cs1.getDDMMYYYY() + " to " + cs2.getDDMMYYYY() +  
									"<br>";
				}
				
				try
				{
					// A send_to value containing "0" mails the employee, and one containing "1"
					// mails the boss. A value of "01" does both.
					if (send_to.indexOf("0")>-1)
					{
						SendMail sm = new SendMail("", new InitialEnvironment("GLOBAL").getValue("MAILAUTH-username"), recEmp.getString("email"), "",
												   "HR online : ข้อมูลการผิดพลาดจากการตรวจสอบผลการบันทึกเวลา", mail_content + errorValue);
						sm.send();
					}
					if(send_to.indexOf("1")>-1)
					{
						inqEmp.setFilter("employeeid='" + quoteLiteral(recEmp.getString("bossid")) + "'");
						inqEmp.refresh();
						inqEmp.next();
						DbRecord recBoss = inqEmp.getCurrentDbRecord();
						SendMail sm = new SendMail("", new InitialEnvironment("GLOBAL").getValue("MAILAUTH-username"), recBoss.getString("email"), "",
												   "HR online : ข้อมูลการผิดพลาดจากการตรวจสอบผลการบันทึกเวลา", mail_content + errorValue);
						sm.send();
					}	
					
				}
				catch(Exception e)
				{
					// Any failure in either send marks the id once and skips any remaining send
					// for that id.
					errorSendMail += id + ", "; 
				}				
			}
			else
			{
				// Employees with no matching error rows are listed as "Not Error Abnormal" rather
				// than mailed.
				errorProcess += id + ", ";
			}	
			
			this.alive("Process EmployeeID : " + id + " [" + i + " of " + vt.size() + "]");
		}
		
		this.setMessage("Successful of SendMailCheckTimeError : " + vt.size());
		this.setFullMessage("Successful of SendMailCheckTimeError : " + vt.size() + "\n" + 
							"Not Error Abnormal : " + errorProcess + "\n" +
							"Not Send Mail : " + errorSendMail);		
	}
	
	/**
	 * Doubles each single quote so the id can sit inside a quoted SQL literal. A null value
	 * becomes the text "null".
	 */
	private String quoteLiteral(String value)
	{
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Adds one line for each code in error_type whose warnNN column in this row is not empty. The
	 * code's label comes from the error_type system code for the profile's language. Thai text
	 * uses the dateid calendar, and other languages use the dateshift column.
	 */
	private String getErrorString(DbRecord rec, CscCalendar c)
	{
		String result = "";
		try
		{
			String errorList = (String)data.get("error_type");
			String sCode, error = "";
			ReportUDF UDF = new ReportUDF();			
			
			StringTokenizer str = new StringTokenizer(errorList,",");
			
			while(str.hasMoreTokens())
			{
				error = str.nextToken();				
				sCode = UDF.getSystemCode("error_type",upf.get("lang"),error);
				if(!rec.getString("warn"+df.format(Double.parseDouble(error))).equals(""))
				{
					if(upf.get("lang").equalsIgnoreCase("tha"))
					{
						result += "วันที่ " + c.getDDMMYYYY() + " \t " + sCode + " \t" + "ผลการผิดพลาด " + rec.getString("warn"+df.format(Double.parseDouble(error))) + " <br>";
					}
					else
					{
						result += "Date " + rec.getString("dateshift") + " \t " + sCode + " \t" + "Error Value " + rec.getString("warn"+df.format(Double.parseDouble(error))) + " <br>";
					}				
				}			
			}
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}
		return result;
	}

}
