/*
 * Reads time-current rows for a date window worked out from company settings, groups them by
 * employee and writes them as an XML file. getProcessList queries "Ttime_current1" ordered by
 * employee, date and sequence. It folds consecutive rows of one employee into a map that holds
 * employee and branch header fields plus a "data" vector of per-row column maps. process runs only
 * on an active day: genXML builds the document into the shared doc and rootElement fields (DATA,
 * then EMPLOYEE, then DATEINFO), and writeFile then serialises that same doc into a folder named
 * for today under the TAFOLDER setting.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GenTCurData extends MyProcess {
	/**
	 * Built by initDataSource, which must run before refresh; an exception there leaves this null,
	 * and refresh then fails into getProcessList's catch.
	 */
	DbInquiry mainInquiry = null;
	DocumentBuilderFactory docFactory = null;
	DocumentBuilder docBuilder = null;
	/**
	 * doc and rootElement are shared by the XML steps: initXMLProp must create doc before
	 * initRootElement, createEmpElement and writeFile use it.
	 */
	Document doc = null;
	Element rootElement = null;
	/**
	 * Each name is both the row column copied by cloneTcurData and the child element name under
	 * DATEINFO, in this order.
	 */
	String[] COLUMNS = {"DATEID","C_DT_BG","C_TM_BG","C_DT_EN","C_TM_EN","M_DT_BG","M_TM_BG","M_DT_EN","M_TM_EN",
			"EVENTGRP","DOCTYPE","DOCNO","TIME0ID","OLDTIME0","M_LV","LT","AC_OT","AP_OT","OT1","SEQUENCE",
			"HOUR_S","OT2","OT3","OT5","WARN00","WARN01","WARN02","WARN03","WARN04","WARN05",
			"WARN06","WARN07","WARN08","WARN09","WARN10","WARN11","WARN12","WARN13","WARN14","WARN15"};
	
	
	
	/**
	 * Grouping works only because rows arrive sorted by employeeid, so each change of id closes
	 * the previous group; for rows A,A,B the result holds two maps, with A's data holding two rows
	 * and B's one. It returns an empty vector on an inactive day, and after an exception it
	 * returns the groups finished so far.
	 */
	public Vector getProcessList() {
		Vector v = new Vector();
		try{
			if(isActiveDate()){
				initDataSource(this);	
				mainInquiry.refresh();
				HashMap hEmp = new HashMap();
				Vector vDate = new Vector();
				String idx ="";
				StringBuffer key =null;
				while(mainInquiry.next()){
					DbRecord db = mainInquiry.getCurrentDbRecord().cloneRecord(false);
					if(idx.equals("")){//Initial state
						idx = db.getString("employeeid");
						hEmp = setHeaderInfo(hEmp,db);
						vDate.add(cloneTcurData(db));
						hEmp.put("data", vDate);
					}else if(db.getString("employeeid").equals(idx)){
						vDate.add(cloneTcurData(db));
						hEmp.put("data", vDate);
					}else{
						v.add(hEmp);// another employeeid - pass
						//back to initial state
						idx = db.getString("employeeid");
						hEmp = new HashMap();
						hEmp = setHeaderInfo(hEmp,db);
						vDate = new Vector();
						vDate.add(cloneTcurData(db));
						hEmp.put("data", vDate);
					}
				}//while
				// With no rows idx stays empty, so the result is an empty vector and not one empty
				// map.
				if(!idx.equals(""))
					v.add(hEmp);	
				return v;
			}
		}
		catch(Exception e){
			MyLog.error(this,e);
		}
		return v;
	}
	
	/**
	 * On an exception the map keeps the columns copied before the failure.
	 */
	private HashMap cloneTcurData(DbRecord db){
		HashMap hm = new HashMap();
		try{
			for(int j = 0;j < COLUMNS.length;j++)
				hm.put(COLUMNS[j], db.getString(COLUMNS[j]));
			return hm;
		}
		catch(Exception e){
			MyLog.error(this,e);
		}
		return hm;
	}
	
	/**
	 * Attaches the Memployee child record to the row and refreshes it before reading it. Branch
	 * text comes from a separate MBranch search keyed by the employee's branch; keys put before an
	 * exception stay in hEmp.
	 */
	private HashMap setHeaderInfo(HashMap hEmp,DbRecord db){
		try{
			DbRecord emp = new InitialRecord(upf).getDbRecord("Memployee");
			emp.setColumn("*");
			emp.setParam("rsc_skip", "true");
			db.putChild(emp);
			db.refreshChild();
			DbRecord branch = new InitialRecord(upf).getDbRecord("MBranch");
			branch.setColumn("branchid,tdesc,edesc");
			branch.set("branchid",db.getChild("Memployee").getString("branch"));
			branch.search();
			hEmp.put("employeeid", db.getString("employeeid"));
			hEmp.put("companyid", db.getChild("Memployee").getString("companyid"));
			hEmp.put("fullname", db.getChild("Memployee").getString("fullname"));
			hEmp.put("efullname", db.getChild("Memployee").getString("efullname"));
			hEmp.put("fname", db.getChild("Memployee").getString("fname"));
			hEmp.put("lname", db.getChild("Memployee").getString("lname"));
			hEmp.put("efname", db.getChild("Memployee").getString("efname"));
			hEmp.put("elname", db.getChild("Memployee").getString("elname"));
			hEmp.put("email", db.getChild("Memployee").getString("email"));
			hEmp.put("branchid", branch!=null?db.getChild("Memployee").getString("branch"):"");
			hEmp.put("tbranch", branch!=null?branch.getString("tdesc"):"");
			hEmp.put("ebranch", branch!=null?branch.getString("edesc"):"");
			
		}
		catch(Exception e){
			MyLog.error(this,e);
		}
		return hEmp;
	}
	
	private void initDataSource(GenTCurData genObject){
		try{
			genObject.mainInquiry = new InitialInquiry(upf).getDbInquiry("Ttime_current1");
			genObject.mainInquiry.setParam(data);
			genObject.mainInquiry.setSchemaName(upf.getSchemaName());
			genObject.mainInquiry.setColumn("*");
			// The date clause is joined with " and " only when a filter already exists, e.g.
			// "x='1' and dateid between '...' and '...'".
			genObject.mainInquiry.setFilter(genObject.mainInquiry.getFilter() + (genObject.mainInquiry.getFilter().length()>0?" and ":"") + getCondition());
			genObject.mainInquiry.setOrderBy("employeeid,dateid,sequence");
			
		}
		catch(Exception e){
			MyLog.error(this,e);
		}
	}
	/**
	 * True only when "ismanual" is present and equals "1"; a non-String value is logged and
	 * treated as false.
	 */
	private boolean isManual(){
		try{
 			if(!data.containsKey("ismanual"))
				return false;
 			String ism = (String)data.get("ismanual");
 			if(!ism.equals("1"))
 				return false;
 			return true;
		} catch(Exception e){
			MyLog.error(this,e);
		}
		return false;
	}
	/**
	 * A manual run always counts as active. Otherwise TAACTIVE must name today's day of month, or
	 * ENDOFMONTH in any case, which becomes the month's last day (e.g. 30 in April). An empty or
	 * non-numeric value gives false.
	 */
	private boolean isActiveDate(){
		final String ENDOFMONTH = "ENDOFMONTH";
		try{
			CheckNull chk = new CheckNull();
			String act = chk.chkNullString(StaticConfig.getConfigCompany(upf, "TAACTIVE"));// get active day
			if(isManual())
				return true;
			if(act== null || act.trim().equals(""))
				return false;
			CscCalendar today = new CscCalendar();
			if(act.equalsIgnoreCase(ENDOFMONTH))
				act = Integer.toString(today.getEndDateOfMonth());
			if(today.getDate() != Integer.parseInt(act))
				return false;
			return true;
		}
		catch(Exception e){
			MyLog.error(this,e);
		}
		return false;
	}
	/**
	 * Moves today back TASM_ST months, then sets the day to TASD_ST; with 1 and 21 this gives the
	 * 21st of last month as YYYYMMDD. Empty settings leave that part of today unchanged, and an
	 * error gives "".
	 */
	private String getStartDate(){
		String st = "";
		try{
			CheckNull chk = new CheckNull();
			String std =chk.chkNullString(StaticConfig.getConfigCompany(upf, "TASD_ST"));// start date
			String stm = chk.chkNullString(StaticConfig.getConfigCompany(upf, "TASM_ST"));// start month
			CscCalendar today = new CscCalendar();
			if(!stm.equals(""))
				today.decMonth(Integer.parseInt(stm));
			if(!std.equals(""))
				today.setDate(Integer.parseInt(std));
			st = today.getYYYYMMDD();	
		}
		catch(Exception e){
			MyLog.error("!! Start date is null, default date will be set !!");
			MyLog.error(this,e);
		}
		return st;
	}
	/**
	 * Same shift as getStartDate, but ENDOFMONTH must match exactly here and is taken as the last
	 * day of the month after the shift.
	 */
	private String getEndDate(){
		final String ENDOFMONTH = "ENDOFMONTH";
		String en = "";
		try{
			CheckNull chk = new CheckNull();
			String end = chk.chkNullString(StaticConfig.getConfigCompany(upf, "TASD_EN"));//end date
			String enm = chk.chkNullString(StaticConfig.getConfigCompany(upf, "TASM_EN"));//end month
			CscCalendar today = new CscCalendar();
			if(!enm.equals(""))
				today.decMonth(Integer.parseInt(enm));
			if(end.equals(ENDOFMONTH))
				end = Integer.toString(today.getEndDateOfMonth());
			if(!end.equals(""))
				today.setDate(Integer.parseInt(end));
			en = today.getYYYYMMDD();
		}
		catch(Exception e){
			MyLog.error(this,e);
		}
		return en;
	}
	
	private String getCondition(){
		String cond = "";
		try{
		 // Both ends are included, since SQL between is inclusive.
		 cond = "dateid between '" + getStartDate() + "' and '" + getEndDate() + "'";
		}
		 catch(Exception e){
			 MyLog.error(this,e);
		 }
		 return cond;
	}
	
	public void process() throws Exception {
		if(isActiveDate()){
			// genXML must finish first because writeFile serialises the doc it fills.
			genXML();
			writeFile();
		}
		else{
			setFullMessage("!! today is not active day ,process will not be activated !!");
		}
	}
	
	private void initXMLProp(){
		try{
			docFactory = DocumentBuilderFactory.newInstance();
			docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.newDocument();
		}
		catch(Exception e){
			MyLog.error(this,e);
		}
	}
	private void initRootElement(){
		initRootElement("DATA");
	}
	/**
	 * A DOM document takes a single root element, so this runs once per document made by
	 * initXMLProp.
	 */
	private void initRootElement(String name){
		try{
			rootElement = doc.createElement(name);
			doc.appendChild(rootElement);
			
		}
		catch(Exception e){
			MyLog.error(this,e);
		}
	}
	
	private void addXMLData(Element ele){
		rootElement.appendChild(ele);
	}
	
	/**
	 * A list handed in through processList takes priority over querying; after an exception null
	 * is returned.
	 */
	private Vector getDataList(){
		try{
			if(processList != null)
				return processList;
			return getProcessList();
		}
		catch(Exception e){
			MyLog.error(this,e);
		}
		return null;
	}
	/**
	 * If the list is null, the size call throws after the DATA root was created, so writeFile
	 * still writes an empty root.
	 */
	private void genXML(){
		try{
			Vector v = getDataList();
			HashMap hEmp = null;
			initXMLProp();
			initRootElement();
			for(int i = 0;i < v.size();i++){
				hEmp = (HashMap)v.get(i);
				MyLog.debug("!! process no. : " + i);
				addXMLData(createEmpElement(hEmp));
			
			}//for
		}
		catch(Exception e){
			MyLog.error(this,e);
		}
	}
	
	private Element initElementData(String name,String val){
		Element el = null;
		try{
			el = doc.createElement(name);
			el.appendChild(doc.createTextNode(val));
		}
		catch(Exception e){
			MyLog.error(this,e);
		}
		return el;
	}
	
	/**
	 * Twelve header children come first, then one DATEINFO per row with its values in COLUMNS
	 * order.
	 */
	private Element createEmpElement(HashMap hEmp){
		Element rtData = null;
		try{
			rtData= doc.createElement("EMPLOYEE");
			rtData.appendChild(initElementData("EMPLOYEEID",(String)hEmp.get("employeeid")));
			rtData.appendChild(initElementData("COMPANYID", (String)hEmp.get("companyid")));
			rtData.appendChild(initElementData("FULLNAME", (String)hEmp.get("fullname")));
			rtData.appendChild(initElementData("EFULLNAME", (String)hEmp.get("efullname")));
			rtData.appendChild(initElementData("FNAME", (String)hEmp.get("fname")));
			rtData.appendChild(initElementData("LNAME", (String)hEmp.get("lname")));
			rtData.appendChild(initElementData("EFNAME", (String)hEmp.get("efname")));
			rtData.appendChild(initElementData("ELNAME", (String)hEmp.get("elname")));
			rtData.appendChild(initElementData("EMAIL", (String)hEmp.get("email")));
			rtData.appendChild(initElementData("BRANCH", (String)hEmp.get("branchid")));
			rtData.appendChild(initElementData("TBRANCH", (String)hEmp.get("tbranch")));
			rtData.appendChild(initElementData("EBRANCH", (String)hEmp.get("ebranch")));
			Vector vDate = (Vector)hEmp.get("data");
			HashMap db = null;
			for(int i = 0;i < vDate.size();i++){
				Element rtSubData = doc.createElement("DATEINFO");
				db = (HashMap)vDate.get(i);
				for(int j = 0;j < COLUMNS.length;j++){
					rtSubData.appendChild(initElementData(COLUMNS[j], (String)db.get(COLUMNS[j])));
				}
				rtData.appendChild(rtSubData);
			}
		}
		catch(Exception e){
			MyLog.error(this,e);
		}
		return rtData;
	}
	
	private void writeFile(){
		try{
			// Milliseconds in the name keep repeated runs from reusing a file name. TAFOLDER is
			// joined without a separator, so it must end with one.
			String filename = processId + "_" + System.currentTimeMillis() + ".xml";
			String foldername = (new CscCalendar()).getYYYYMMDD();
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			chkFolderExist();
			StreamResult result =  new StreamResult(new File(getDefaultFolder() + foldername + "//" + filename));
			MyLog.debug("!! XML will bef created under name : " + getDefaultFolder() + foldername + "//" + filename);
 
			transformer.transform(source, result);
		}
		catch(Exception e){
			MyLog.error(this,e);
			// Unlike the other steps, a write failure is rethrown, so process fails instead of
			// only logging.
			throw new RuntimeException(e);
		}
	}
	
	private String getDefaultFolder(){
		String folder ="";
		try{
			CheckNull chk = new CheckNull();
			folder = chk.chkNullString(StaticConfig.getConfigCompany(upf, "TAFOLDER"));
		}
		catch(Exception e){
			MyLog.error(this,e);
		}
		return folder;
	}
	/**
	 * Checks and creates the same dated folder writeFile targets; mkdirs also creates missing
	 * parents, and outcomes are reported only through setFullMessage.
	 */
	private void chkFolderExist(){
		try{
			File file = new File(getDefaultFolder() + (new CscCalendar()).getYYYYMMDD());
			boolean exists = file.exists();
			if (exists) 
				setFullMessage("!! Folder exist !!");
			else{ 
				setFullMessage("!! Folder doesn't exist , system will create one automaticlly!!"); 
				// create a folder // 
				if (file.mkdirs()) 
					setFullMessage("!! Folder created successful !!"); 
				else
					setFullMessage("!! Error occur, folder created unsuccessful !!"); 
			}
		}
		catch(Exception e){
			MyLog.error(this,e);
		}
	}
}
