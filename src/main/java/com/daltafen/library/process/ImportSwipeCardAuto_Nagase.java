/*
 * Imports a set of dated files into one database table, driven by settings read from the inherited
 * data. process reads those settings and builds a list of ids. For each id it walks a calendar
 * from its start date up to today. For each date it asks getFileFormat for the file name and runs
 * MyImport on that file against the table record and an XML definition. After each file it writes
 * the import summary under processId. A failure on one date is logged and flagged, and the loop
 * moves on to the next date.
 */
package com.daltafen.library.process;

import com.daltafen.library.cscimport.MyImport;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Relies on the inherited data, processList and processId fields and on isCancle, alive,
 * setMessage and setFullMessage from MyProcess.
 */
public class ImportSwipeCardAuto_Nagase extends MyProcess{

	public ImportSwipeCardAuto_Nagase(){
	}
	
	/**
	 * Builds a new one-entry list holding "All" on every call.
	 */
	public Vector getProcessList(){
		Vector v = new Vector();
		v.addElement("All");
		return v;
	}
	
	/**
	 * Returns "" when the key is missing or blank, after logging it, so callers test for "" rather
	 * than null.
	 */
	private String checkConditionData(String dataName) {
		String result = "";
		if(!data.containsKey(dataName)){
			MyLog.error("Can't get "+dataName+" in CSC_QUQUE !!!");
		}else{
			result = (String)data.get(dataName);
			if(result.equals("")){
				MyLog.error(dataName+" in CSC_QUQUE !!! is blank");
			}
		}
		return result;
	}
	
	/**
	 * Any Exception is caught by the outer catch and only logged, so callers learn of failures
	 * through the message fields set inside the loop.
	 */
	public void process() throws Exception{
		try{
			// vt takes the processList field here, before a local String below is declared of the
			// same name; from there on, processList means the queue value.
			Vector vt = processList;
			
			String processList = checkConditionData("processlist");
			String fileNameFormat = checkConditionData("filenameformat");
			String fileType = checkConditionData("filetype");
			String xmlName = checkConditionData("xmlname");
			String tableName = checkConditionData("tablename");
			String isinmount = checkConditionData("isinmount");
			
			System.out.println("ProcessList : " + processList);
			System.out.println("fileNameFormat : " + fileNameFormat);
			System.out.println("fileType : " + fileType);
			System.out.println("xmlName : " + xmlName);
			System.out.println("tableName : " + tableName);
						
			// The queue value is split only when no list was set. StringTokenizer drops empty
			// tokens, so "A##B" gives two ids and "" gives none, which skips all imports.
			if(vt==null){
				vt = new Vector();
				StringTokenizer str = new StringTokenizer(processList,"#");
				while(str.hasMoreTokens()){
					vt.add(str.nextToken());
				}
			}
			
			boolean hasError = false;
			// Cancellation is checked only between ids. Once an id starts, all of its dates run
			// before isCancle is checked again.
			for(int i=0; i<vt.size() && !isCancle(); i++){
				String id = (String)vt.elementAt(i);
				UProfile up = getUProfile();
				CscCalendar today = new CscCalendar(); 
				
				// Optionally start from the first day of the current month
				CscCalendar cal = new CscCalendar();
				// With "1" the dates run from the 1st of this month to today. Otherwise only today
				// is imported. For example, on the 5th there are five imports per id.
				if (isinmount.equals("1")) {
					cal.setDate(1);
				}
				int startdate = 1;
				// Every id re-imports the same dates. The id only appears in the progress text.
				while (cal.beforeEqualsDate(today)) {
					try {
						// The environment is read again for every date, so the paths are rebuilt
						// each time rather than once per run.
						InitialEnvironment en = new InitialEnvironment("GLOBAL");
						String xmlPath = en.getValue("import-dir");
						String importPath = en.getValue("dirimport-dir");
						System.out.println("xmlPath : " + xmlPath);
						System.out.println("importPath : " + importPath);
						
						// When this directory is set, files are read from a per-month folder of
						// the form base + year + "-" + MM + "/".
						if(!en.getValue("DIRIMPORT_SWIPEAUTO-dir").equals("")){
						  importPath = en.getValue("DIRIMPORT_SWIPEAUTO-dir") + cal.getYear() + "-" + cal.getMM() +"/";
						}
					    
						String importErrorPath = en.getValue("dirimport_error-dir");
						// With fileNameFormat "SW#YYYYMMDD#" and fileType "txt", the name is "SW"
						// plus the date string plus ".txt".
						String fileName = getFileFormat(fileNameFormat,cal) + "." +fileType;
						
						System.out.println("fileName : " + fileName);
						
						InitialRecord initir = new InitialRecord(up);
						DbRecord rec = initir.getDbRecord(tableName);
						rec.setColumn("*");
						MyImport myImp = new MyImport(rec,importPath+fileName,xmlPath+"XML/"+xmlName);
						myImp.process();
						
						//Write Result
						StaticProperties.serverManager.writeFileResultProcess(processId,myImp.getSummaryResult());
						MyLog.debug(this,">>>>>>>>>>>>>>> Import SwipeCard Result : Successful");	
						// i is zero-based, so the first id shows as "[0 of N]".
						this.alive("Process Data: "+id+" ["+i+" of "+vt.size()+"]");				
					}catch (Exception e) {
						MyLog.error(this,e);
						// The message gives the list size, not the failing id or date. A later
						// success does not clear hasError.
						this.setMessage("Error of ImportSwipeCard : "+vt.size()+"\n"+e);
						this.setFullMessage("Error of ImportSwipeCard : "+vt.size()+"\n"+e);
						hasError = true;
					}
					// This sits outside the try so the date always advances. If it ran only on
					// success, the loop would never end.
					cal.incDate();
				}
			}
			
			// The success message is set only when no date failed. Otherwise the error message
			// from the last failure is left in place.
			if(!hasError){
				this.setMessage("Successful of ImportSwipeCard : "+vt.size());
				this.setFullMessage("Successful of ImportSwipeCard : "+vt.size()+"\n");
			}

		}catch(Exception e){
			MyLog.error(this,e);
			MyLog.debug(this,">>>>>>>>>>>>>>> Import SwipeCard Result : ERROR Not Successful !!!!");	
		}
	}
	
	// fileNameFormat has the form prefix#FORMAT#suffix
	public String getFileFormat(String fileNameFormat,CscCalendar calendar){
		String result = "";
		String fixStartName = "";
		String fixEndName ="";
		try{
			// "SW#YYYYMMDD#.bak" splits into prefix "SW", format "YYYYMMDD" and suffix ".bak".
			// With no '#', indexOf gives -1 and substring throws, so the result is "". With a
			// single '#', the prefix is already set when the second split throws, so only the
			// prefix is returned.
			fixStartName = fileNameFormat.substring(0,fileNameFormat.indexOf("#"));
			String tmp = fileNameFormat.substring(fileNameFormat.indexOf("#")+1,fileNameFormat.length());
			String format = tmp.substring(0,tmp.indexOf("#"));
			fixEndName = tmp.substring(tmp.indexOf("#")+1,tmp.length());
			
			// The date shifts below act on this new calendar, so the caller's loop calendar is
			// left where it was.
			CscCalendar csc = new CscCalendar(calendar.getTimeInMillis());
			// A non-numeric beforeday throws, and the outer catch then returns prefix plus suffix
			// with no date.
			if (!checkConditionData("beforeday").equals("")) {
				// The key is read twice, so a missing beforeday logs its error twice. With
				// beforeday "1", the loop date of the 5th builds the name for the 4th.
				int day = Integer.parseInt(checkConditionData("beforeday"));
				csc.decDate(day);
			}
			
			// Format names match regardless of case. The MONTH forms insert the English short
			// month name in upper case.
			if(format.equalsIgnoreCase("DD-MM-YYYY")){
				result = csc.getDD()+"-"+csc.getMM()+"-"+csc.getEngYYYY();
			}else if(format.equalsIgnoreCase("DD-MM-YY")){
				result = csc.getDD()+"-"+csc.getMM()+"-"+csc.getEngYY();
			}else if(format.equalsIgnoreCase("DD-MONTH-YYYY")){
				result = csc.getDD()+"-"+csc.getEngShortMonth().toUpperCase()+"-"+csc.getEngYYYY();
			}else if(format.equalsIgnoreCase("DD-MONTH-YY")){
				result = csc.getDD()+"-"+csc.getEngShortMonth().toUpperCase()+"-"+csc.getEngYY();
			}else if(format.equalsIgnoreCase("DDMMYYYY")){
				result = csc.getDD()+csc.getMM()+csc.getEngYYYY();
			}else if(format.equalsIgnoreCase("DDMMYY")){
				result = csc.getDD()+csc.getMM()+csc.getEngYY();
			}else if(format.equalsIgnoreCase("DDMONTHYYYY")){
				result = csc.getDD()+csc.getEngShortMonth().toUpperCase()+csc.getEngYYYY();
			}else if(format.equalsIgnoreCase("DDMONTHYY")){
				result = csc.getDD()+csc.getEngShortMonth().toUpperCase()+csc.getEngYY();
			
			}else if(format.equalsIgnoreCase("YYYY-MM-DD")){
				result = csc.getEngYYYY()+"-"+csc.getMM()+"-"+csc.getDD();
			}else if(format.equalsIgnoreCase("YY-MM-DD")){
				result = csc.getEngYY()+"-"+csc.getMM()+"-"+csc.getDD();
			}else if(format.equalsIgnoreCase("YYYY-MONTH-DD")){
				result = csc.getEngYYYY()+"-"+csc.getEngShortMonth().toUpperCase()+"-"+csc.getDD();
			}else if(format.equalsIgnoreCase("YY-MONTH-DD")){
				result = csc.getEngYY()+"-"+csc.getEngShortMonth().toUpperCase()+"-"+csc.getDD();
			}else if(format.equalsIgnoreCase("YYYYMMDD")){
				result = csc.getEngYYYY()+csc.getMM()+csc.getDD();
			}else if(format.equalsIgnoreCase("YYMMDD")){
				result = csc.getEngYY()+csc.getMM()+csc.getDD();
			}else if(format.equalsIgnoreCase("YYYYMONTHDD")){
				result = csc.getEngYYYY()+csc.getEngShortMonth().toUpperCase()+csc.getDD();
			}else if(format.equalsIgnoreCase("YYMONTHDD")){
				result = csc.getEngYY()+csc.getEngShortMonth().toUpperCase()+csc.getDD();
			}else if(format.equalsIgnoreCase("YYYYMMDD-decDate")){
				// This form takes one more day off, on top of any beforeday shift.
				csc.decDate();
				result = csc.getEngYYYY()+csc.getMM()+csc.getDD();

			}else if(format.equalsIgnoreCase("DD-MM-TTTT")){
				// The T forms mirror the Y forms, but the year comes from getThaiYYYY or getThaiYY
				// instead of the English year.
				result = csc.getDD()+"-"+csc.getMM()+"-"+csc.getThaiYYYY();
			}else if(format.equalsIgnoreCase("DD-MM-TT")){
				result = csc.getDD()+"-"+csc.getMM()+"-"+csc.getThaiYY();
			}else if(format.equalsIgnoreCase("DD-MONTH-TTTT")){
				result = csc.getDD()+"-"+csc.getEngShortMonth().toUpperCase()+"-"+csc.getThaiYYYY();
			}else if(format.equalsIgnoreCase("DD-MONTH-TT")){
				result = csc.getDD()+"-"+csc.getEngShortMonth().toUpperCase()+"-"+csc.getThaiYY();
			}else if(format.equalsIgnoreCase("DDMMTTTT")){
				result = csc.getDD()+csc.getMM()+csc.getThaiYYYY();
			}else if(format.equalsIgnoreCase("DDMMTT")){
				result = csc.getDD()+csc.getMM()+csc.getThaiYY();
			}else if(format.equalsIgnoreCase("DDMONTHTTTT")){
				result = csc.getDD()+csc.getEngShortMonth().toUpperCase()+csc.getThaiYYYY();
			}else if(format.equalsIgnoreCase("DDMONTHTT")){
				result = csc.getDD()+csc.getEngShortMonth().toUpperCase()+csc.getThaiYY();
			
			}else if(format.equalsIgnoreCase("TTTT-MM-DD")){
				result = csc.getThaiYYYY()+"-"+csc.getMM()+"-"+csc.getDD();
			}else if(format.equalsIgnoreCase("TT-MM-DD")){
				result = csc.getThaiYY()+"-"+csc.getMM()+"-"+csc.getDD();
			}else if(format.equalsIgnoreCase("TTTT-MONTH-DD")){
				result = csc.getThaiYYYY()+"-"+csc.getEngShortMonth().toUpperCase()+"-"+csc.getDD();
			}else if(format.equalsIgnoreCase("TT-MONTH-DD")){
				result = csc.getThaiYY()+"-"+csc.getEngShortMonth().toUpperCase()+"-"+csc.getDD();
			}else if(format.equalsIgnoreCase("TTTTMMDD")){
				result = csc.getThaiYYYY()+csc.getMM()+csc.getDD();
			}else if(format.equalsIgnoreCase("TTMMDD")){
				result = csc.getThaiYY()+csc.getMM()+csc.getDD();
			}else if(format.equalsIgnoreCase("TTTTMONTHDD")){
				result = csc.getThaiYYYY()+csc.getEngShortMonth().toUpperCase()+csc.getDD();
			}else if(format.equalsIgnoreCase("TTMONTHDD")){
				result = csc.getThaiYY()+csc.getEngShortMonth().toUpperCase()+csc.getDD();

			}else{
				// An unknown format is logged and the token itself is used as the date part, so
				// "SW#ABC#" gives "SWABC".
				MyLog.error("Can't get FileNameFormat ["+format+"] in System !!! ");
				result = format;
			}
		}catch(Exception e){
			MyLog.error("FileNameFormat in CSC_QUQUE is wrong !!! [#FORMAT#] : "+fileNameFormat+"\n"+e);
		}
		// After an exception, the prefix and suffix keep whatever values were set before the
		// failure, and result stays "".
		return fixStartName+result+fixEndName;
	}

}
