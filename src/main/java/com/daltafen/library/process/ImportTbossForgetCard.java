/*
 * Imports a delimited or fixed-width text file into a table, then builds "tbossforgetcard0" header
 * rows and detail rows from it. process() reads the directory settings and the fileName/xmlName
 * entries of data, loads the mapping XML's table and group, and calls setValueXML before
 * processReadXML, which depends on the file names, record and profile that setValueXML stores.
 * processReadXML turns each accepted line into (table, column, value) triples by evaluating the
 * XML source expressions. It then calls genTbossForgetCard0 and writeData for each line. The
 * loopGen, line_num and import counters are shared across lines and are never reset.
 */
package com.daltafen.library.process;

import com.daltafen.library.cscimport.ImportXml;
import com.daltafen.library.cscimport.ProcessLineList;
import com.daltafen.library.cscimport.ProcessLineStrip;
import com.daltafen.library.cscimport.RecordSet;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.DbData;
import com.daltafen.library.utilities.DynamicJava;
import com.daltafen.library.utilities.FileString;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ReadXml;
import com.daltafen.library.utilities.ThaiUtilities;
import com.daltafen.library.utilities.UProfile;

import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Element;

public class ImportTbossForgetCard extends MyProcess {

	/**
	 * Set from the target record's profile in setValueXML, and used for companyid and for every
	 * database lookup.
	 */
	private UProfile uprofile;
	private DbRecord dbrec;
	private String tableName = "";
	private String dataFileName = "";
	private String xmlFileName = "";
	private ImportXml importxml;
	/**
	 * Created on the first swipe-card lookup and reused with a new filter for each later lookup.
	 */
	DbInquiry inqEmp = null;
	/**
	 * Per-line outcome flag: 1 means the line is counted as an error, 0 means it is counted as a
	 * success.
	 */
	private int saveResult = 0;
	int imp_error = 0, imp_total = 0, imp_sucess = 0;
	/**
	 * Counts calls to genTbossForgetCard0; the header is created when it is 1, and writeData only
	 * queries the header table once it is at least 2.
	 */
	int loopGen=0;
	/**
	 * Running value written to line_no, incremented once per writeData call that gets past the
	 * field copy.
	 */
	int line_num = 0;

	/**
	 * The list holds only "All", so process() loops once per run when this list is what it is
	 * given.
	 */
	public Vector getProcessList() {
		Vector v = new Vector();
		v.addElement("All");
		return v;
	}

	private boolean chkNullValue() {
		if ((!dataFileName.equals("") && dataFileName != null)
				&& (!xmlFileName.equals("") && xmlFileName != null))
			return true;
		else
			MyLog.error(this, getUprofile(), "Data file or XML file is null ");
		return false;
	}

	/**
	 * The incoming argument is ignored and replaced by a new strip reader. For "fixspace" it gets
	 * a blank list and a record size, for "freespace" a word delimiter, and any other type yields
	 * null, so processReadXML stops and returns false.
	 */
	private ProcessLineStrip initValueListStrip(ProcessLineStrip procLS) {
		procLS = new ProcessLineStrip(dataFileName);
		Vector procSource = new Vector();
		Vector procBlank = new Vector();
		procSource = importxml.getSource();
		// The source vector is cloned so that the reader keeps its own list of per-column
		// expressions, which processReadXML reads back under the key "source".
		procLS.setObject("source", procSource.clone());
		procLS.set("processtype", importxml.getProcesType());
		if (importxml.getProcesType().equals("fixspace")) {
			procBlank = importxml.getBlank();
			procLS.setObject("blank", procBlank.clone());
			procLS.setInt("recordsize", importxml.getRecSize());
		} else if (importxml.getProcesType().equals("freespace")) {
			procLS.set("worddelimeter", String.valueOf(importxml.getWordDelim()));
		} else {
			MyLog.error(this, getUprofile(), "No such process type");
			return null;
		}
		return procLS;
	}

	@Override
	public void process() throws Exception {
		// Each entry repeats the whole import with the same data map, and an exception only aborts
		// that entry, which is logged before the loop continues.
		Vector vt = processList;
		for (int i = 0; i < vt.size(); i++) {
			if (isCancle())
				break;
			String id = (String) vt.elementAt(i);
			MyLog.debug(this,"***** IMPORT DATA PROCESS *****");
			MyLog.debug(this,">>data=" + data) ;
			try {
				InitialEnvironment en = new InitialEnvironment("GLOBAL");
				String xmlPath = en.getValue("import-dir");
				String importPath = en.getValue("dirimport-dir");
				en.getValue("dirimport_error-dir");
				String fileName = (String)data.get("fileName");
				String xmlName = (String)data.get("xmlName");
				// The mapping XML is looked up under the "XML/" subfolder of import-dir, while the
				// data file comes from dirimport-dir.
				ReadXml r = new ReadXml(xmlPath + "XML/" + xmlName);
				org.jdom.Element root = r.getRootElement();
				String tableName = root.getAttributeValue("table");
				String importGroup = root.getAttributeValue("group");
				DbRecord rec = new InitialRecord(this.upf).getDbRecord(tableName);
				rec.setGroupfield(importGroup);
				setValueXML(rec,importPath + fileName, xmlPath + "XML/" + xmlName);
				processReadXML();
				// The summary is written only after processReadXML has finished, so it reflects
				// the final counters.
				StaticProperties.serverManager.writeFileResultProcess(this.processId, getSummaryResult());
				MyLog.debug(this,">>>>>>>>>>>>>>> Import Data Result : Successful");
			} catch (Exception e) {
				MyLog.error(this,e);
				MyLog.debug(this,">>>>>>>>>>>>>>> Import Data Result : ERROR Not Successful !!!!");
			}
			alive("Process Data: " + id	+ " [" + i + " of " + vt.size() + "]");
		}
		setMessage("Successful of ImportData : " + vt.size());
		setFullMessage("Successful of ImportData : " + vt.size() + "\n");
	}

	/**
	 * Same as initValueListStrip, but for "linelist" mappings: the free-space delimiter is stored
	 * as "tokendelimeter", and no record size is set.
	 */
	private ProcessLineList initValueLineList(ProcessLineList procLL) {
		procLL = new ProcessLineList(dataFileName);
		Vector procSource = new Vector();
		Vector procBlank = new Vector();
		procSource = importxml.getSource();
		procLL.set("processtype", importxml.getProcesType());
		procLL.setObject("source", procSource.clone());
		if (importxml.getProcesType().equals("fixspace")) {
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
	 * Must run before processReadXML, because initValue checks the two file names stored here and
	 * writeData writes into the record stored here.
	 */
	public void setValueXML(DbRecord record, String fName, String xmlName) {
		try {
			dataFileName = fName;
			xmlFileName = xmlName;
			tableName = record.getTableName();
			dbrec = record;
			uprofile = dbrec.getUProfile();
			setUprofile(dbrec.getUProfile());
		} catch (Exception e) {
			MyLog.error(this, getUprofile(), e);
		}
	}

	/**
	 * For 10 lines with 2 errors, the report shows TOTAL 10, SUCCESS 8 and ERROR 2 between two
	 * dashed rules.
	 */
	public String getSummaryResult() {
		String errorHeader = "";
		errorHeader += "IMPORT DATA RESULT OF TABLE : "+this.tableName+"\n";
		errorHeader += "XML FILE : "+this.getXmlFileName()+"\n";
		errorHeader += "DATA FILE : "+this.getDataFileName()+"\n";
		errorHeader += "----------------------------------------------------------\n";
		errorHeader += "IMPORT TOTAL : "+this.imp_total + " ROWS"+"\n";
		errorHeader += "IMPORT SUCCESS : "+this.imp_sucess + " ROWS"+"\n";		
		errorHeader += "IMPORT ERROR : "+this.imp_error + " ROWS"+"\n";
		errorHeader += "----------------------------------------------------------\n";

		return errorHeader;
	}

	/**
	 * Returns null when a file name is empty, when the XML type is neither "linelist" nor
	 * "linestrip", or when the process type is unknown.
	 */
	private RecordSet initValue() {
		if (chkNullValue()) {
			RecordSet rs = null;
			importxml = new ImportXml(xmlFileName);
			importxml.process();
			ProcessLineStrip procLS = null;
			ProcessLineList procLL = null;
			if (importxml.getXmlType().equals("linelist")) {
				rs = initValueLineList(procLL);
			} else if (importxml.getXmlType().equals("linestrip")) {
				rs = initValueListStrip(procLS);
			} else {
				MyLog.error(this, getUprofile(), "No such process type");
				return null;
			}
			return rs;
		} else
			return null;
	}

	
	/**
	 * Lines rejected by the condition are skipped without touching any counter. For the others,
	 * each data field's source expression is evaluated, and a field that fails marks the whole
	 * line as failed.
	 */
	public boolean processReadXML() throws java.rmi.RemoteException {
		FileString fs = new FileString();
		DynamicJava dj = new DynamicJava();
		RecordSet rs = initValue();
		DbData dbData = new DbData(getUprofile());
		dbData.setParam(this.param);
		dbData.setCache(true);
		if (rs == null) {
			return false;
		}
		Element tmpElement = null;
		FileString fsTmp = new FileString();
		fsTmp.setLazy(true);
		Vector elementData = importxml.getDataField();
		Vector processSource = new Vector();
		Vector processBlank = new Vector();
		String textRecord = "";
		String result = "";
		int loop = 0;
		// The expressions can refer to the current line through fs and to database helpers through
		// dbdata.
		dj.defineVariable("fs", fs);
		dj.defineVariable("result", result);
		dj.defineVariable("dbdata", dbData);
		Vector tableData = new Vector();
		String conXml = importxml.getCondition().toString();
		boolean check = false;
		// Incremented only for accepted lines, so the number in an error report is the count of
		// imported lines, not the file line.
		int line = 1;
		int recCount = 0;
		String processID=getUprofile().get("processID").toString();
		while (rs.hasMoreElement()) {
			if (StaticProperties.serverManager.isCancle(processID))
				break;
			textRecord = (rs.next()).trim();
			fs.setData(textRecord);
			System.out.println(line + " : " + textRecord);
			check = checkCon(fs.getData(), conXml);
			if (importxml.getCondition().equals("") || !check) {
				boolean failed = false;
				for (loop = 0; loop < elementData.size(); loop++) {
					try{
					processSource = (Vector) rs.get("source");
					MyLog.info(this,getUprofile(),"processSource:" + processSource);
					// A source entry E becomes the script "result=String.valueOf(E);".
					String strFormular = "result=String.valueOf("+ processSource.get(loop) + ");";
					MyLog.info(this,getUprofile(),"formular is:" + strFormular);
					// Resetting result to null first means that a script which fails to assign it
					// raises "no value" instead of reusing the previous column's value.
					dj.defineVariable("result", null);
					dj.interpret(strFormular, "fact1");
					result = (String) dj.getVariable("result");
					if (result == null)
						throw new IllegalStateException("no value");
					// For fixed-width types, the column's blank pattern is deleted from the
					// extracted text before it is used.
					if (rs.getString("processtype").equalsIgnoreCase("fixline")||rs.getString("processtype").equalsIgnoreCase("fixspace")) {
						fsTmp.clearData();
						fsTmp.setData(result);
						processBlank = (Vector) rs.get("blank");
						MyLog.info(this,getUprofile(),"Process Blank:" + processBlank);
						fsTmp.delAllString(processBlank.get(loop).toString(),"");
						result = fsTmp.getData();
					}
					tmpElement = ((Element)importxml.getDataField().get(loop));
					String xmlData = tmpElement.getText();
					MyLog.info(this,getUprofile(),"Field:" + xmlData + "\tresult:" + result);
					String[] record = {"","",""};
					// a "$" field holds a swipe card id that is mapped to its employee id
					if(xmlData.indexOf("$")>-1){
					// For a field "T.x$C", the record becomes T, C and the employee id found by
					// swipe card; a plain "T.C" stores the raw value instead.
					record[0] = fs.getStrBefore(".",xmlData);
					record[1] = fs.getStrAfter("$",xmlData);
					record[2] = getDataEmp(result);
					}
					else{
					record[0] = fs.getStrBefore(".",xmlData);
					record[1] = fs.getStrAfter(".",xmlData);
					record[2] = result;
					}
					tableData.add(record);
					}catch(Exception ex){
						MyLog.error(this,getUprofile(),"Error in column "+loop+" please check this column");
						MyLog.error(this,getUprofile(),ex);
						failed = true;
					}
				}
				 
				// Called even when a column failed, so loopGen still advances on bad lines.
				genTbossForgetCard0(tableData);
				if (failed)
					this.saveResult = 1;
				else
					writeData(tableData);
				if (this.saveResult ==1) {
					this.imp_error++;
					
					// The error section header is written once, before the first failing line.
					if(this.imp_error==1){
						//write header
						StaticProperties.serverManager.writeFileResultProcess(processID, "<<<<<<<< List of Error >>>>>>>>");
					}
					//write error detail
					StaticProperties.serverManager.writeFileResultProcess(processID, line + " : " + textRecord +"\n");
				}else{
					this.imp_sucess++;
				}
				this.imp_total++;
				line++;
				tableData.clear();
				// The cache is cleared for each line, so lookups do not carry over between lines.
				dbData.clearCacheData();   
				recCount++;
				StaticProperties.serverManager.aliveProcess(processID, "Importing line number : " + recCount);
			} else {
				continue;
			}
		}
		if (rs != null)
			rs.close();
		return true;
	}

	// creates the tbossforgetcard0 header record once, on the second imported line
	public void genTbossForgetCard0(Vector tableData){
    	DbRecord gen = null;
    	try{
    		if(loopGen==1){
    		// The value of the ninth mapped field (index 8) becomes emp_request.
    		String[] record = (String[])tableData.get(8);
        	String data = record[2].trim();	
        	gen = new InitialRecord(this.uprofile).getDbRecord("tbossforgetcard0");
        	gen.setColumn("fscardid,emp_request,wf_ref_doc");
        	// fscardid "0" is passed to save(); writeData later reads back the highest fscardid to
        	// link the detail rows.
        	gen.set("fscardid", "0");
        	gen.set("companyid", this.uprofile.get("companyid"));
        	gen.set("emp_request", data);
        	gen.set("wf_ref_doc", "IMPORT");
        	gen.save();
    		}
        	loopGen++;
    	}catch(Exception e){
    		MyLog.error(this,e);
    	}
	}
	
	/**
	 * Copies each triple's value into dbrec by column name, after converting it with
	 * ASCII2Unicode. It fills in the company and forget-card ids when they are missing, numbers
	 * the row, and saves it.
	 */
	private boolean writeData(Vector tableData) {
		DbInquiry ser = null;
		try {
			dbrec.clearField();
			ThaiUtilities thaiUtil = new ThaiUtilities();
			if(loopGen>=2){
				// The newest header is the first row when sorted by fscardid descending; before
				// the header exists (loopGen below 2) ser stays null.
				ser = new InitialInquiry(this.uprofile).getDbInquiry("tbossforgetcard0");
				ser.setColumn("fscardid");
				ser.setOrderBy("fscardid DESC");
				ser.refresh();
				ser.next();
			}
			
			for (int i = 0; i < tableData.size(); i++) {
				String[] record = (String[]) tableData.get(i); 
				String data = record[2] == null ? "" : record[2].trim(); 
				boolean check = dbrec.set(record[1], thaiUtil.ASCII2Unicode(data));
				// An unknown column or a rejected value stops the line as an error, without
				// saving.
				if (!check){
					this.saveResult  = 1;
					return false;
				}
			}
			
			//set Company ID
			String companyid = dbrec.getString("companyid");
			if(companyid == null || companyid.equals(""))
				dbrec.set("companyid",uprofile.get("companyid"));
				
				//set forget card id
			String fscardid = dbrec.getString("fscardid");
			if(fscardid == null || fscardid.equals("0"))
				dbrec.set("fscardid",ser.getString("fscardid"));
			
				//set line_no
				line_num++;
				dbrec.set("line_no",line_num);
				int i =0;
				//save only when the key fields are filled
				if(chkKeyValue(dbrec))
					i = dbrec.save();
				System.out.println(">>>>>>>>> Save Status = "+i);
				
				// Save codes 1 and 2 count as success; i stays 0 when a key field is blank, so
				// such a line is reported as an error.
				if(i!=1&&i!=2 ){
				   this.saveResult  = 1;
				   return true;
				}
				this.saveResult  = 0;
			return true;
		} catch (Exception e) {
			MyLog.error(this,getUprofile(), e);
			this.saveResult  = 1;
		}
		return false;
	}

	/**
	 * Splits the record's key list on commas and only checks String-typed keys, rejecting blank
	 * ones. When the check throws an exception, it is logged and the method still returns true.
	 */
	private boolean chkKeyValue(DbRecord rec) {
		String fieldName = "";
		try {
			StringTokenizer str = new StringTokenizer(rec.getListKey(), ",");
			while (str.hasMoreTokens()) {
				fieldName = str.nextToken();
				if (rec.getField(fieldName).getType().equalsIgnoreCase("String")) {
					if (rec.getString(fieldName).trim().equals(""))
						return false;
				}
			}
			return true;
		} catch (Exception e) {
			MyLog.error(this,getUprofile(),e);
		}
		return true;
	}

	/**
	 * The condition has the form "expr?op?literal". With "==", the method returns false when expr
	 * equals the literal, so only matching lines are imported; with "!=", only lines that differ
	 * are imported. Any other operator returns false, which imports every line.
	 */
	private boolean checkCon(String data, String con) {
		if (con == null || con.equals("")) {
			MyLog.warn(this,getUprofile(),"!!!!!!!!!!!!!!!!!!! Condition is empty !!!!!!!!!!!!!!!!!!!");
			return true;
		}
		boolean ans = false;
		FileString fs = new FileString();
		fs.setData(data);

		StringTokenizer st = new StringTokenizer(con, "?");
		// Only the operator is trimmed, so spaces around the expression or the literal stay part
		// of what is compared.
		String data1 = st.nextToken().toString();
		String con1 = st.nextToken().toString().trim();
		String data2 = st.nextToken().toString();

		data1 = runDynamic(data1, data);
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
	}

	/**
	 * Evaluates con as "result=con;" with fs bound to the given line, and returns the result as
	 * text.
	 */
	private String runDynamic(String con, String data) {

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

	private String getDataEmp(String fieldD) {
		try {
			if (this.inqEmp == null) {
			      inqEmp = new InitialInquiry(this.uprofile).getDbInquiry();
			      inqEmp.initMyTable("Memployee", "", "");
			      inqEmp.setColumn("employeeid, companyid, swipecardid");
			      }

			      // Single quotes are doubled before the value goes into the filter, so "12'3"
			      // becomes '12''3'. The employee id is read from the first row returned, and ""
			      // is returned when an exception occurs.
			      inqEmp.setFilter("swipecardid='" + fieldD.trim().replace("'", "''") + "'");
			      inqEmp.refresh();
			      inqEmp.next();
			      return inqEmp.getString("employeeid");
		} catch (Exception e) {
			MyLog.error(this,getUprofile(),e);
			return "";
		}
	}
	
	protected UProfile getUprofile() {
		return uprofile;
	}

	protected void setUprofile(UProfile uprofile) {
		this.uprofile = uprofile;
	}

	public String getXmlFileName() {
		return xmlFileName;
	}

	public String getDataFileName() {
		return dataFileName;
	}

}
