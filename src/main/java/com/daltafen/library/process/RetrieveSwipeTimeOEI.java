/*
 * Pulls card-swipe records from an external database and writes them to a dated, tab-separated
 * text file. process() runs four steps in a fixed order. First it reads connection and column
 * settings from an XML file, then it opens the connection. Next it loads the swipe rows into vData
 * and closes the connection, and last it writes vData out. The configuration fields set in the
 * first step feed every later step, and vData carries the rows from the read step to the write
 * step.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class RetrieveSwipeTimeOEI extends MyProcess
{
	private Connection conn;
	/**
	 * Holds one GPFSwipeProp per swipe row, in query order; it is filled by ReadSwipeTime and
	 * drained by WriteSwipeTime.
	 */
	private Vector vData = new Vector();
	
	private String driver;
	private String url;
	private String username;
	private String pass;	
	private String activetime;
	private String outputfolder;
	private String viewname;
	private String sourcename;
	private String empcol;
	private String datecol;
	private String cardcol;
	private String doorcol;
	private String acccol;
	
	/**
	 * Returns a single "default" entry, so the run has one unit of work.
	 */
	public Vector getProcessList()
	{
		Vector v = new Vector();
		v.add("default");
		return v;
	}

	public void process() throws Exception 
	{
		this.readConConfix();
		this.initConnection();
		this.ReadSwipeTime();
		this.WriteSwipeTime();
	}
	
	/**
	 * Depends on readConConfix having set driver and url; if the config could not be read, the
	 * failure surfaces here as an IllegalStateException.
	 */
	private void initConnection()
	{
		try
		{
			Class.forName(driver);
			conn  = DriverManager.getConnection(url);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new IllegalStateException("Unable to open database connection", e);
		}
	}
	
	/**
	 * The XML path comes from the GLOBAL environment key formed as the servicename data value plus
	 * "-dir", and the output folder from "dirimport-dir". Parse errors are only printed, so the
	 * fields stay unset and later steps fail instead.
	 */
	private void readConConfix()
	{		
		try 
		{
			InitialEnvironment en = new InitialEnvironment("GLOBAL");			
			String importPath = en.getValue(data.get("servicename")+"-dir");			
			outputfolder = en.getValue("dirimport-dir");
			
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance(); 
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(new java.io.File(importPath));		
			doc.getDocumentElement().normalize();
			System.out.println("Root element of the doc is " + doc.getDocumentElement().getNodeName());
			
			//Node_GRP
			NodeList listOfDatabase = doc.getElementsByTagName(doc.getDocumentElement().getNodeName());
			for (int s = 0; s < listOfDatabase.getLength(); s++) 
			{
				Node firstDBNode = listOfDatabase.item(s);
				if (firstDBNode.getNodeType() == Node.ELEMENT_NODE) 
				{
					Element firstDBElement = (Element) firstDBNode;
					//Data_Source					
					NodeList firstNameList = firstDBElement.getElementsByTagName("DATASOURCE");
					Element firstNameElement = (Element) firstNameList.item(0);
					driver = firstNameElement.getAttribute("driver");
					url = firstNameElement.getAttribute("url");
					username = firstNameElement.getAttribute("username");
					pass = firstNameElement.getAttribute("password");
					activetime = firstNameElement.getAttribute("activetime");					
					viewname = firstNameElement.getAttribute("viewname");
					sourcename = firstNameElement.getAttribute("sourceswt");
					empcol = firstNameElement.getAttribute("empcol");
					datecol = firstNameElement.getAttribute("datecol");
					cardcol = firstNameElement.getAttribute("cardcol");					
					doorcol = firstNameElement.getAttribute("doorcol");
					acccol = firstNameElement.getAttribute("acccol");
					
				}
			}
		}
		catch (SAXParseException err) 
		{
			System.out.println ("** Parsing error" + ", line " + err.getLineNumber () + ", uri " + err.getSystemId ());
			System.out.println(" " + err.getMessage ());
		}
		catch (SAXException e)
		{
			Exception x = e.getException ();
			((x == null) ? e : x).printStackTrace ();
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}
	
	/**
	 * Builds a map from user_serial to user_no first, so that each swipe row can carry the
	 * employee number. A serial that is missing from dt_user yields a null id.
	 */
	private void ReadSwipeTime() 
	{		
		ResultSet rs = null;
		Statement st = null;
		try 
		{
			if (conn != null) 
			{
				st = conn.createStatement();
				
				rs = st.executeQuery("select user_serial,user_no from dt_user");
				
				HashMap dt_user = new HashMap();
				HashMap kt_jl = new HashMap();
				CscCalendar swtime = new CscCalendar();
				
				while (rs.next()) 
				{
					dt_user.put(rs.getString("user_serial"), rs.getString("user_no"));
				}
				
				// The second query replaces rs, so only the swipe result set is still open when
				// the finally block runs.
				rs = st.executeQuery(getQuery());
				String serial = null;
				String sj = "";

				while (rs.next()) 
				{
					serial = rs.getString("user_serial");
					kt_jl.put(serial, rs.getString("sj"));
					// Writing the value into kt_jl and reading it back straight away returns the
					// same sj, so sj is always the current row's value.
					sj = (String) kt_jl.get(serial);
					
					swtime.setTimestamp(sj);
					
					System.out.println("Data SwipeTime :: " + serial + " :: "+ dt_user.get(serial) + " :: " + swtime.getYYYYMMDD() + " :: " + swtime.getHHMMSS());

					GPFSwipeProp swProp = new GPFSwipeProp();
					
					// The swipe's user_serial is stored as the card number, and the mapped user_no
					// is stored as the id.
					swProp.setCardNo(serial);
					swProp.setId((String)dt_user.get(serial));
					swProp.setTrDate(swtime.getYYYYMMDD());
					swProp.setTrTime(swtime.getHHMMSS());
					
					vData.add(swProp);
				}
			}
		}
		catch (Exception e) 
		{
			MyLog.error(this, e);
			// Wrapping the error aborts process() before WriteSwipeTime, so no partial file is
			// written.
			throw new IllegalStateException("Unable to read swipe time", e);
		}
		finally
		{
			try
			{
				if (st != null)
				{
					st.close();
				}
				if (rs != null)
				{
					rs.close();
				}
				
				// The connection is closed here, so a second read would need initConnection to run
				// again first.
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * A fixstart value such as "-3" splits into ["", "3"], so 3 is passed to decDate on a fresh
	 * calendar. Any other value is handed to the CscCalendar constructor. If the key is absent or
	 * parsing fails, a fresh calendar is used.
	 */
	private CscCalendar getStartDate() 
	{
		CscCalendar cs = null;
		try 
		{
			if(data.containsKey("fixstart")) 
			{
				String fix = (String) data.get("fixstart");				
				if (fix.startsWith("-")) 
				{
					String[] tmp = fix.split("-");
					cs = new CscCalendar();
					cs.decDate(Integer.parseInt(tmp[1]));
				}
				else 
				{
					cs = new CscCalendar(fix);
				}
			}
			else
			{
				cs = new CscCalendar();
			}			
		} 
		catch (Exception e) 
		{
			MyLog.error(this, e);
			cs = new CscCalendar();
		}
		return cs;
	}
	
	private String getQuery()
	{
		// getParamData returns an empty string when the key is absent, so toString is never called
		// on null here.
		String start_date = new CheckNull().chkNullString(this.getParamData("start_date").toString()); 
		StringBuilder sql = new StringBuilder();
		try
		{
			CscCalendar cs = new CscCalendar();
			// For "-7", substring(1) gives "7", which is passed to decDate. Any value that does
			// not start with "-" leaves the fresh calendar as the lower bound.
			if(start_date.startsWith("-"))
			{
				cs.decDate(Integer.parseInt(start_date.substring(1)));
			}
			
			sql.append("select"  + " " + datecol + "," + cardcol);
			
			sql.append(" from " + viewname);
			
			// The column, view and date values from the XML are concatenated straight into the
			// SQL, and the date is wrapped in CDate.
			sql.append(" where " + datecol + " >= CDate('" + cs.getYYYYMMDD() + "') ");
			
			sql.append(" order by " + cardcol + " , " + datecol);
			
			System.out.println("sql :: " + sql.toString());
		}
		catch(Exception e)
		{
			MyLog.error(this, e);
		}
		return sql.toString();
	}
	
	private void WriteSwipeTime()
	{
		FileWriter fstream = null;
		try
		{
			// The writer is closed in finally even when writing a row fails part-way.
			fstream = initOutputFile();
			
			GPFSwipeProp swProp;
			for(int i=0;i<vData.size();i++)
			{
				swProp = (GPFSwipeProp)vData.get(i);
				fstream.write(createTxt(swProp));	
			}
		}
		catch (Exception e)
		{
			MyLog.error(this, e);
			throw new IllegalStateException("Unable to write swipe file", e);
		}
		finally
		{
			if (fstream != null) 
			{
				try 
				{
					fstream.close();
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}			
		}
	}
	
	/**
	 * Produces one line per swipe: id, card number, date and time, separated by tabs and ending in
	 * a carriage return.
	 */
	private String createTxt(GPFSwipeProp swprop)
	{		
		StringBuilder sb = new StringBuilder();
		String tab = "\t";
		
		try
		{
			sb.append(swprop.getId()); 
			sb.append(tab);
			sb.append(swprop.getCardNo());
			sb.append(tab);		
			sb.append(swprop.getTrDate());
			sb.append(tab);		
			sb.append(swprop.getTrTime());			
			sb.append("\r");
			
		}
		catch (Exception e)
		{
			MyLog.error(this, e);
		}
		
		return sb.toString();
	}
	
	
	private FileWriter initOutputFile()
	{
		try
		{
			// The file name uses the date at the moment of writing, not the query's start date.
			String filename = new CscCalendar().getYYYYMMDD() + ".txt";
			
			File out = new File(outputfolder);
			if (!out.exists())
			{
				System.out.println("creating directory: " + outputfolder);
				// mkdir creates only the last directory level, so any parent folders must already
				// exist.
				boolean result = out.mkdir();
				if (result)
				{
					System.out.println("DIR created");
				}
			}
			
			// The folder and file name are joined with no separator, so outputfolder must end in
			// one for the file to land inside it.
			return new FileWriter(outputfolder + sourcename + "_" + filename);
		}
		catch (Exception e) 
		{
			MyLog.error(this, e);
		}
		return null;
	}
	
	
	private String getParamData(String key)
	{
		String value = "";
		if(data.containsKey(key))
		{
			value = (String)data.get(key);
		}
		return value;
	}
}
