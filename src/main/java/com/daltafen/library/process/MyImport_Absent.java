/*
 * Imports a data file into the table of a given DbRecord, using an XML definition to split each
 * line into field values. initValue reads the XML through ImportXml and builds either a
 * ProcessLineList or a ProcessLineStrip as the RecordSet of lines. process walks the lines,
 * evaluates each field's source expression with DynamicJava, and collects (table, field, value)
 * triples. writeData then loads them into the shared DbRecord and saves it. Per-line outcomes go
 * to counters, to the server manager's result file, and to msg_error, and getSummaryResult reports
 * the counters afterwards.
 */
package com.daltafen.library.process;

import com.daltafen.library.cscimport.ImportXml;
import com.daltafen.library.cscimport.ProcessLineList;
import com.daltafen.library.cscimport.ProcessLineStrip;
import com.daltafen.library.cscimport.RecordSet;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.DbData;
import com.daltafen.library.utilities.DynamicJava;
import com.daltafen.library.utilities.FileString;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ThaiUtilities;
import com.daltafen.library.utilities.UProfile;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Element;

public class MyImport_Absent {

	/**
	 * Both file names must be non-empty, otherwise chkNullValue fails and process returns false
	 * without reading anything.
	 */
	private String dataFileName = "";
	private String xmlFileName = "";
	private String tableName = "";
	private ImportXml importxml;
	private DbRecord dbrec; 
	private UProfile uprofile;
	private String errorResult = "";
	/**
	 * Set by writeData for each line: 1 after a failed field set, a skipped or failed save, or an
	 * exception, and 0 after a save returning 1 or 2; process reads it right after each writeData
	 * call.
	 */
	private int saveResult = 0;
	/**
	 * Shared with DbData in process, and read there for "error_msg" when a line fails.
	 */
	private HashMap param = new HashMap();
	
	/**
	 * imp_total always equals imp_sucess plus imp_error, because each processed line increments
	 * exactly one of the latter two.
	 */
	int imp_total = 0;
	int imp_sucess = 0;
	int imp_error = 0;
	DbInquiry inqEmp = null;
	DbInquiry inqEmpTemp = null;
	
	private StringBuffer msg_error = new StringBuffer();
	private String[] errorCode = new String[12]; 
	
	public MyImport_Absent(DbRecord record, String fName, String xmlName) {
		try {
			dataFileName = fName;
			xmlFileName = xmlName;
			tableName = record.getTableName();
			dbrec = record;
			uprofile = dbrec.getUProfile();
			setUprofile(dbrec.getUProfile());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the three-argument form, but replaces the default empty map with the caller's param
	 * map, which process later passes to DbData.
	 */
	public MyImport_Absent(DbRecord record, String fName, String xmlName, HashMap param) {
		try {
			dataFileName = fName;
			xmlFileName = xmlName;
			tableName = record.getTableName();
			dbrec = record;
			uprofile = dbrec.getUProfile();
			setUprofile(dbrec.getUProfile());
			this.param = param;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public MyImport_Absent(){
	}
	

	public String getDataFileName() {
		return dataFileName;
	}

	public String getXmlFileName() {
		return xmlFileName;
	}

	private boolean chkNullValue() {
		if (dataFileName == null || dataFileName.equals("") || xmlFileName == null || xmlFileName.equals("")) {
			MyLog.error(this, getUprofile(), "Data file or XML file is null ");
			return false;
		}
		return true;
	}
	
	/**
	 * The incoming argument is ignored and a new strip reader is built over dataFileName; the
	 * source and blank vectors are cloned, and any process type other than "fixspace" or
	 * "freespace" yields null.
	 */
	private ProcessLineStrip initValueListStrip(ProcessLineStrip procLS) {
		procLS = new ProcessLineStrip(dataFileName);
		
		Vector procField = new Vector();
		Vector procSource = new Vector();
		
		procSource = importxml.getSource();
		procLS.setObject("source", (Vector) procSource.clone());
		procLS.set("processtype", importxml.getProcesType());
		
		if (importxml.getProcesType().equals("fixspace")) {
			Vector procBlank = new Vector();
			procBlank = importxml.getBlank();
			procLS.setObject("blank", (Vector) procBlank.clone());
			procLS.setInt("recordsize", importxml.getRecSize());
			
		} else if (importxml.getProcesType().equals("freespace")) {
			procLS.set("worddelimeter", String.valueOf(importxml.getWordDelim()));
		} else {
			MyLog.error(this, getUprofile(), "No such process type");
			return null;
		}
		return procLS;
	}

	/**
	 * Line-list counterpart of initValueListStrip; it stores the blank vector itself rather than a
	 * clone and uses the key "tokendelimeter" instead of "worddelimeter".
	 */
	private ProcessLineList initValueLineList(ProcessLineList procLL) {
		procLL = new ProcessLineList(dataFileName);
		
		Vector procField = new Vector();
		Vector procSource = new Vector();
		
		procSource = importxml.getSource();
		
		procLL.set("processtype", importxml.getProcesType());
		procLL.setObject("source", procSource.clone());
		if (importxml.getProcesType().equals("fixspace")) {
			Vector procBlank = new Vector();
			procBlank = importxml.getBlank();
			procLL.setObject("blank", procBlank);
		} else if (importxml.getProcesType().equals("freespace")) {
			procLL.set("tokendelimeter", String.valueOf(importxml.getWordDelim()));
		} else {
			MyLog.error(this, getUprofile(), "No such process type");
			return null;
		}
		return procLL;
	}

	/**
	 * Parses the XML definition into importxml, which process also reads, so this must run before
	 * process touches importxml; an unknown XML type or process type gives null.
	 */
	private RecordSet initValue() {
		if (chkNullValue()) {
			RecordSet rs = null;
			
			importxml = new ImportXml(xmlFileName);
			importxml.process();

			ProcessLineStrip procLS = null;
			ProcessLineList procLL = null;
									
			if (importxml.getXmlType().equals("linelist")) {
				procLL = initValueLineList(procLL);
				rs = procLL;
			} else if (importxml.getXmlType().equals("linestrip")) {
				procLS = initValueListStrip(procLS);
				rs = procLS;
			} else {
				MyLog.error(this, getUprofile(), "No such process type");
				return null;
			}
			return rs;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns false only when no RecordSet could be built; otherwise it returns true even if every
	 * line failed, and the outcome must be read from the counters.
	 */
	public boolean process() throws RemoteException{
		setErrorCode();
		FileString fsTmp, fs = new FileString();
		DynamicJava dj = new DynamicJava();
		RecordSet rs = initValue();
		DbData dbData = new DbData(getUprofile());
		dbData.setParam(param);
		dbData.setCache(true);
		
		if(rs == null){
			return false;
		}else{
			Element tmpElement = null;
			fsTmp = new FileString();
			fsTmp.setLazy(true);
			Vector elementData = importxml.getDataField();
			Vector processSource = new Vector();
			Vector processBlank = new Vector();
			String textRecord = "";
			String result = "";
			int loop = 0;
			dj.defineVariable("fs", fs);
	    	dj.defineVariable("result", result);
	    	dj.defineVariable("dbdata", dbData);
			Vector tableData = new Vector();
			// conXml is checked per line by checkCon; a line is skipped only when the condition
			// value is not equal to "" and checkCon returns true, and skipped lines still advance
			// the line number but not the counters.
			String conXml = importxml.getCondition().toString();
			boolean check = false;
			int line = 1;
			int recCount = 0;
			// The profile must carry "processID"; it keys cancellation, the result file and the
			// progress messages.
			String processID = getUprofile().get("processID").toString();
			while(rs.hasMoreElement() && !StaticProperties.serverManager.isCancle(processID)) {
				
				textRecord = rs.next().trim();		
				fs.setData(textRecord);				
				System.out.println(line+" : "+textRecord);
				check = checkCon(fs.getData(), conXml);
				
				if (!(importxml.getCondition().equals("")) && (check)) {
					line++;
					continue;
				}
								
				for (loop = 0; loop < elementData.size(); loop++) {
					String strFormular = "";
					try {
						processSource = (Vector) rs.get("source");
						MyLog.info(this, getUprofile(), "processSource:" + processSource);
						// Each source entry is a Java expression evaluated with fs bound to the
						// current line, e.g. an entry X becomes "result=String.valueOf(X);", and
						// its value is read back from the "result" variable.
						strFormular = "result=String.valueOf(" + processSource.get(loop) + ");";
						MyLog.info(this, getUprofile(), "formular is:" + strFormular);
						dj.interpret(strFormular, "fact1");
						result = (String) dj.getVariable("result");
												
						// For fixed-width layouts, the blank pattern at the same index as the
						// source entry is removed from the extracted value.
						if ((rs.getString("processtype").equalsIgnoreCase("fixline")) || (rs.getString("processtype").equalsIgnoreCase("fixspace"))) {
							fsTmp.clearData();
							fsTmp.setData(result);
							processBlank = (Vector) rs.get("blank");
							MyLog.info(this, getUprofile(), "Process Blank:" + processBlank);	
							fsTmp.delAllString(processBlank.get(loop).toString(), "");
							result = fsTmp.getData();
						}
						
						tmpElement = (Element) importxml.getDataField().get(loop);
						String xmlData = tmpElement.getText();
						String[] record = {"","",""};
						
						MyLog.info(this, getUprofile(), "Field:" + xmlData + "\tresult:" + result);
						// a "$" field holds a swipe card id that is mapped to the employee id
						if(xmlData.indexOf("$") > -1){
							// xmlData has the form "table.field"; with a "$", the field name is
							// taken after the "$" and the value is replaced by the employeeid
							// whose swipecardid matches the extracted text.
							record[0] = fs.getStrBefore(".", xmlData);
							record[1] = fs.getStrAfter("$", xmlData);
							record[2] = getDataEmp(result);
						} else {
							record[0] = fs.getStrBefore(".", xmlData);
							record[1] = fs.getStrAfter(".", xmlData);
							record[2] = result;
						}
						tableData.add(record);
					} catch (Exception ex) {
						ex.printStackTrace();
					}//catch()
				}
				writeData(tableData);
				if(saveResult == 1){
					imp_error++;
					if(imp_error == 1){
						StaticProperties.serverManager.writeFileResultProcess(processID, "<<<<<<<< List of Error >>>>>>>>");
					}
					// A one-character error_msg is treated as an index into errorCode, e.g. "7"
					// becomes "Insufficient remaining leave."; longer messages are written as they
					// are.
					String error_msg = param.get("error_msg").toString();
					if(error_msg.length() == 1){
						error_msg = getError_code(Integer.parseInt(error_msg));
					}
					StaticProperties.serverManager.writeFileResultProcess(processID, line +" : " +textRecord+ " ==> "+error_msg+"\n");
					setMsg_error(dbrec.getString("employeeid")+" : "+error_msg);
				}else{
					imp_sucess++;
				}
				imp_total++;
				line++;
				// Reset per line so that fields and cached lookups from one record do not leak
				// into the next.
				tableData.clear();
				dbData.clearCacheData();
				recCount++;
				StaticProperties.serverManager.aliveProcess(processID, "Importing line number : "+recCount);
			}//while

			
		}//else
		
		
		
		return true;
		
	}
	
	/**
	 * Clears the shared record and sets each field by name (record[1]), converting the trimmed
	 * value with ASCII2Unicode; a null value becomes "".
	 */
	private boolean writeData(Vector tableData) {
		try {
			dbrec.clearField();
			ThaiUtilities thaiUtil = new ThaiUtilities();

			for (int i = 0; i < tableData.size(); i++) {

				String[] record = (String[])tableData.get(i);
				String data = record[2] == null ? "" : record[2].trim();
				boolean check = dbrec.set(record[1], thaiUtil.ASCII2Unicode(data));

				// The first field the record rejects aborts the line before companyid is filled or
				// anything is saved.
				if (!check) {
					saveResult = 1;
					return false;
				}

			}
		
			String companyid = dbrec.getString("companyid");
			// A blank companyid is filled from the user profile so that imported rows belong to
			// the caller's company.
			if(companyid == null || companyid.equals("")){
				dbrec.set("companyid",uprofile.get("companyid"));
			}
			int i = 0;
			// When a String key field is blank the save is skipped, i stays 0, and the line counts
			// as an error.
			if (chkKeyValue(dbrec)) {
				i = dbrec.save();
			}
			System.out.println(">>>>>>>>> Save Status = "+i);
			if (i != 1 && i != 2) {
				saveResult = 1;
				return true;
			} else {
				saveResult = 0;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			saveResult = 1;
			return false;
		}
	}

	// false if any String key field of the record is empty
	private boolean chkKeyValue(DbRecord rec){
		StringTokenizer str;
		String fieldName = "";
		try{
			str = new StringTokenizer(rec.getListKey(),",");
			while(str.hasMoreTokens()){
				fieldName = str.nextToken();
				// An exception while checking leaves the result true, so the save is attempted.
				if(rec.getField(fieldName).getType().equalsIgnoreCase("String") && rec.getString(fieldName).trim().equals("")){
					return false;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
	
	
	/**
	 * Builds the plain-text report from the counters filled by process; call it after process.
	 */
	public String getSummaryResult(){
		String errorHeader = "";
		
		errorHeader += "IMPORT DATA RESULT OF TABLE : " + tableName+"\n";  
		errorHeader += "XML FILE : " + getXmlFileName() + "\n";
		errorHeader += "DATA FILE : " + getDataFileName() + "\n";
		errorHeader += "----------------------------------------------------------\n";
		errorHeader += "IMPORT TOTAL : "+imp_total + " ROWS" + "\n";
		errorHeader += "IMPORT SUCCESS : "+imp_sucess + " ROWS" + "\n";
		errorHeader += "IMPORT ERROR : "+imp_error + " ROWS" + "\n";
		errorHeader += "----------------------------------------------------------\n";

		return errorHeader;
	}
	
	/**
	 * Builds the Memployee inquiry once and reuses it for later lookups, changing only the filter;
	 * it returns "" when the lookup throws.
	 */
	private String getDataEmp(String fieldD){
		try{
			if(inqEmp == null){
				inqEmp = new InitialInquiry(uprofile).getDbInquiry();
				inqEmp.initMyTable("Memployee", "", "");
				inqEmp.setColumn("employeeid, companyid, swipecardid");
			}			
			// Single quotes in the card id are doubled before being placed in the SQL filter, e.g.
			// O'B becomes O''B.
			inqEmp.setFilter("swipecardid='"+fieldD.trim().replace("'", "''")+"'");
			inqEmp.refresh();
			inqEmp.next();
			return inqEmp.getString("employeeid");
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}	
	
	// returns true when the record does not meet the condition and is to be skipped
	private boolean checkCon(String data, String con){
		if (!(con == null || con.equals(""))) {
			boolean ans = false;
			FileString fs = new FileString();
			fs.setData(data);
			String data1, con1, data2 = null;
			
			// The condition has the form expression?operator?literal, e.g. "X?==?A"; X is
			// evaluated against the line and compared with A as a string.
			StringTokenizer st = new StringTokenizer(con, "?");
			data1 = st.nextToken().toString();
			con1 = st.nextToken().toString().trim();
			data2 = st.nextToken().toString();
			
			data1 = runDynamic(data1, data);
			
			// With "==", a match gives false, so the line is kept; with "!=", a match gives true,
			// so it is skipped; any other operator leaves false.
			if (con1.trim().equals("==")) {
				if (data1.equals(data2)) {
					ans = false;
				} else {
					ans = true;
				}
			}
			if (con1.trim().equals("!=")) {
				if (data1.equals(data2)) {
					ans = true;
				} else {
					ans = false;
				}
			}
			return ans;
		} else {
			MyLog.warn(this, getUprofile(), "!!!!!!!!!!!!!!!!!!! Condition is empty !!!!!!!!!!!!!!!!!!!"); 
			return true;
		}
	}
	
	/**
	 * Evaluates the expression in a fresh interpreter with fs bound to the given line, so nothing
	 * carries over from the field evaluation in process.
	 */
	private String runDynamic(String con, String data){
		String result = "";
		
		DynamicJava dj = new DynamicJava();
		FileString fs = new FileString();
		fs.setData(data);
		data = "result=" + con + ";";
		
		dj.defineVariable("result", result);
		dj.defineVariable("fs", fs);
		dj.interpret(data, "fact1");
		return dj.getVariable("result").toString();
	}
	
	protected UProfile getUprofile() {
		return uprofile;
	}

	protected void setUprofile(UProfile profile) {
		uprofile = profile;
	}

	public HashMap getParam() {
		return param;
	}

	public void setParam(HashMap map) {
		param = map;
	}
	
	/**
	 * Messages accumulate across the whole import, separated by "<br/>".
	 */
	public void setMsg_error(String mes){
		msg_error.append(mes+"<br/>");
	}
	
	public StringBuffer getMsg_error(){
		return msg_error;
	}
	
	/**
	 * Must run before getError_code; process calls it at the start. Index 10 is never set.
	 */
	public void setErrorCode(){
		errorCode[0] = "Not Have Working Time";
		errorCode[1] = "Already took leave for today.";
		errorCode[2] = "Has no right to request.";
		errorCode[3] = "Times of leave are excess the limit.";
		errorCode[4] = "This system not request to be past. Please contact HR";
		errorCode[5] = "Please finish all preriquisite leave first.";
		errorCode[6] = "Cannot take leave for today.";
		errorCode[7] = "Insufficient remaining leave.";
		errorCode[8] = "Sex is not match with leave type.";
		errorCode[9] = "Please Request Before 13.00";
		errorCode[11] ="Employee code is not match";
	}
	
	public String getError_code(int index){
		return errorCode[index];
	}
	
}
