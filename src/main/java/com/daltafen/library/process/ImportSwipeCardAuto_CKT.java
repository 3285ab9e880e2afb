/*
 * Imports one dated swipe-card file into a database table, with every setting read from the
 * inherited job data map. process reads six settings and, when no process list was preset, splits
 * "processlist" on '#'. For each entry it resolves the import and XML directories from the GLOBAL
 * environment, builds the file name with getFileFormat and runs MyImport against the table's
 * record. A failed entry is caught and logged so later entries still run, and the final success
 * message is set only if none failed. getFileFormat also reads "beforeday" from the same map to
 * move the date.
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

public class ImportSwipeCardAuto_CKT extends MyProcess {


	/**
	 * Offers a single "All" entry as the selectable work list.
	 */
	public Vector getProcessList() {
		Vector v = new Vector();
		v.addElement("All");
		return v;
	}
	
	/**
	 * Returns the string stored under dataName, or "" when the key is absent; a missing or blank
	 * value is only logged, never thrown, so callers treat "" as unset.
	 */
	private String checkConditionData(String dataName) {
		String result = "";

		if (!data.containsKey(dataName)) {
			MyLog.error("Can't get " + dataName + " in CSC_QUQUE !!!");
		}
		else {
			result = (String) data.get(dataName);
			
			if (result.equals(""))
				MyLog.error(dataName + " in CSC_QUQUE !!! is blank");
		} //else
		
		return result;
	} //checkConditionData
	
	public void process() throws Exception {
		try {
			// A preset process list takes precedence; the "processlist" setting is split only when
			// it is null.
			Vector vt = this.processList;
			
			String processList = checkConditionData("processlist");
			String fileNameFormat = checkConditionData("filenameformat");
			String fileType = checkConditionData("filetype");
			String xmlName = checkConditionData("xmlname");
			String tableName = checkConditionData("tablename");
			String pathNumber = checkConditionData("parthnumber");
			
			System.out.println("ProcessList : " + processList);
			System.out.println("fileNameFormat : " + fileNameFormat);
			System.out.println("fileType : " + fileType);
			System.out.println("xmlName : " + xmlName);
			System.out.println("tableName : " + tableName);
			System.out.println("Path Number : " + pathNumber);
			
			if (vt == null) {
				vt= new Vector();
				// Example: "A#B#C" gives three entries; StringTokenizer skips empty tokens, so
				// "A##B" gives two, and "" gives none, leaving the loop empty and still reporting
				// success with a size of 0.
				StringTokenizer str = new StringTokenizer(processList,"#");
				while(str.hasMoreTokens()){
					vt.add(str.nextToken());
				}
			}

	
			boolean failed = false;
			// Cancellation is checked before each entry, so a running import finishes before the
			// loop stops.
			for (int i = 0; i < vt.size() && !isCancle(); i++) {
				String id = (String) vt.elementAt(i);
				
				// The entry id is used only in the progress message; each pass builds the same
				// path and file name from the same settings.
				UProfile up = getUProfile();
				try {

					InitialEnvironment en = new InitialEnvironment("GLOBAL");
					String xmlPath = en.getValue("import-dir");
					String importPath = en.getValue("dirimport-dir");
					
					System.out.println("xmlPath : " + xmlPath);
					System.out.println("importPath : " + importPath);
					
					// Example: pathNumber "2" reads key "DIRIMPORT_SWIPEAUTO-dir2", and a
					// non-empty value replaces dirimport-dir as the source folder.
					if(!en.getValue("DIRIMPORT_SWIPEAUTO-dir" + pathNumber).equals("")){
						importPath = en.getValue("DIRIMPORT_SWIPEAUTO-dir" + pathNumber);
					}
					
					String errorPath    = en.getValue("dirimport_error-dir") ;
					// Example: format "SWIPE_#YYYYMMDD#_IN" with filetype "txt" gives "SWIPE_"
					// plus the eight-digit date plus "_IN.txt".
					String fileName = getFileFormat(fileNameFormat) + "." + fileType;
					System.out.println("fileName : " + fileName);
					
					
					InitialRecord ir = new InitialRecord(up);
					DbRecord rec = ir.getDbRecord(tableName);
					rec.setColumn("*");
					
					//Start Import With XML
					MyImport myImp = new MyImport(rec, importPath + fileName, xmlPath + "XML/" + xmlName);
					myImp.process();
							
					// The import summary is written under this processId once per entry, right
					// after its import.
					StaticProperties.serverManager.writeFileResultProcess(processId, myImp.getSummaryResult());	
					
					MyLog.debug(this, ">>>>>>>>>>>>>>> Import SwipeCard Result : Successful");					
					
					alive("Process Data: " + id + " [" + i + " of " + vt.size()
							+ "]");			
					
					
				} catch (Exception e) {
					// Each later failure overwrites the message, so the last error is the one
					// kept; the text reports the list size, not the failing index.
					failed = true;
					MyLog.error(this, e);
					setMessage("Error of ImportSwipeCard : " + vt.size() + "\n"
							+ e);
					setFullMessage("Error of ImportSwipeCard : " + vt.size() + "\n"
							+ e);
				} //catch
			} //for		
			if (!failed) {
				setMessage("Successful of ImportSwipeCard : " + vt.size());
				setFullMessage("Successful of ImportSwipeCard : " + vt.size() + "\n");
			}
			
			
		} //try
		catch (Exception e) {
			// Reached for errors outside the per-entry handler; it only logs and sets no message,
			// and process never rethrows.
			MyLog.error(this, e);
			MyLog.debug(this, ">>>>>>>>>>>>>>> Import SwipeCard Result : ERROR Not Successful !!!!");
		} //catch
	} //process
		
	/**
	 * Splits fileNameFormat as prefix#FORMAT#suffix and returns prefix + formatted date + suffix.
	 * With no '#', substring(0, -1) throws, the catch logs it and "" is returned; with only one
	 * '#', only the prefix comes back.
	 */
	public String getFileFormat(String fileNameFormat) {
		String result = "";
		String fixStartName = "";;
		String fixEndName = "";
		try {
			fixStartName = fileNameFormat.substring(0,fileNameFormat.indexOf("#"));
			String tmp = fileNameFormat.substring(fileNameFormat.indexOf("#")+1,fileNameFormat.length());
			// Only the first two '#' delimit the format; any further '#' stays in the suffix.
			String format = tmp.substring(0,tmp.indexOf("#"));
			
			fixEndName = tmp.substring(tmp.indexOf("#")+1,tmp.length());
			
			CscCalendar csc = new CscCalendar();
			// A non-numeric "beforeday" throws NumberFormatException, which the catch below
			// handles, so the name becomes prefix plus suffix with no date.
			if (!checkConditionData("beforeday").equals("")) {
				int day = Integer.parseInt(checkConditionData("beforeday"));
				csc.decDate(day);
			}
		
			// Matching ignores case. DD and MM are numeric day and month, MONTH is the upper-cased
			// short English month, YYYY/YY use the English year getters and TTTT/TT the Thai ones.
			if (format.equalsIgnoreCase("DD-MM-YYYY")) {
				result = csc.getDD() + "-" + csc.getMM() + "-" + csc.getEngYYYY(); 				;
			} //if
			else if (format.equalsIgnoreCase("DD-MM-YY")) {
				result = csc.getDD() + "-" + csc.getMM() + "-" + csc.getEngYY(); 				;
			} //if
			else if (format.equalsIgnoreCase("DD-MONTH-YYYY")) {
				result = csc.getDD() + "-" + csc.getEngShortMonth().toUpperCase() + "-" + csc.getEngYYYY(); 				;
			} //if
			else if (format.equalsIgnoreCase("DD-MONTH-YY")) {
				result = csc.getDD() + "-" + csc.getEngShortMonth().toUpperCase() + "-" + csc.getEngYY(); 				;
			} //if
			else if (format.equalsIgnoreCase("DDMMYYYY")) {
				result = csc.getDD() + csc.getMM() + csc.getEngYYYY(); 				;
			} //if
			else if (format.equalsIgnoreCase("DDMMYY")) {
				result = csc.getDD() + csc.getMM() + csc.getEngYY(); 				;
			} //if
			else if (format.equalsIgnoreCase("DDMONTHYYYY")) {
				result = csc.getDD() + csc.getEngShortMonth().toUpperCase() + csc.getEngYYYY(); 				;
			} //if
			else if (format.equalsIgnoreCase("DDMONTHYY")) {
				result = csc.getDD() + csc.getEngShortMonth().toUpperCase() + csc.getEngYY(); 				;
			} //if
			else if (format.equalsIgnoreCase("YYYY-MM-DD")) {
				result = csc.getEngYYYY() + "-" + csc.getMM() + "-" + csc.getDD() ; 				;
			} //if
			else if (format.equalsIgnoreCase("YY-MM-DD")) {
				result = csc.getEngYY()  + "-" + csc.getMM() + "-" +  csc.getDD() ; 				;
			} //if
			else if (format.equalsIgnoreCase("YYYY-MONTH-DD")) {
				result = csc.getEngYYYY() + "-" + csc.getEngShortMonth().toUpperCase() + "-" + csc.getDD(); 				;
			} //if
			else if (format.equalsIgnoreCase("YY-MONTH-DD")) {
				result = csc.getEngYY() + "-" + csc.getEngShortMonth().toUpperCase() + "-" + csc.getDD(); 				;
			} //if
			else if (format.equalsIgnoreCase("YYYYMMDD")) {
				result = csc.getEngYYYY()  + csc.getMM() + csc.getDD() ; 				;
			} //if
			else if (format.equalsIgnoreCase("YYMMDD")) {
				result = csc.getEngYY() + csc.getMM() +  csc.getDD() ; 				;
			} //if
			else if (format.equalsIgnoreCase("YYYYMONTHDD")) {
				result = csc.getEngYYYY() + csc.getEngShortMonth().toUpperCase() + csc.getDD(); 				;
			} //if
			else if (format.equalsIgnoreCase("YYMONTHDD")) {
				result = csc.getEngYY() + csc.getEngShortMonth().toUpperCase() + csc.getDD(); 				;
			} //if
			else if (format.equalsIgnoreCase("YYYYMMDD-decDate")) {
				csc.decDate();
				result = csc.getEngYYYY()  + csc.getMM() + csc.getDD() ; 				;
			} 
			else if (format.equalsIgnoreCase("DD-MM-TTTT")) {
				result = csc.getDD() + "-" + csc.getMM() + "-" + csc.getThaiYYYY(); 				;
			} //if
			else if (format.equalsIgnoreCase("DD-MM-TT")) {
				result = csc.getDD() + "-" + csc.getMM() + "-" + csc.getThaiYY(); 				;
			} //if
			else if (format.equalsIgnoreCase("DD-MONTH-TTTT")) {
				result = csc.getDD() + "-" + csc.getEngShortMonth().toUpperCase() + "-" + csc.getThaiYYYY(); 				;
			} //if
			else if (format.equalsIgnoreCase("DD-MONTH-TT")) {
				result = csc.getDD() + "-" + csc.getEngShortMonth().toUpperCase() + "-" + csc.getThaiYY(); 				;
			} //if
			else if (format.equalsIgnoreCase("DDMMTTTT")) {
				result = csc.getDD() + csc.getMM() + csc.getThaiYYYY(); 				;
			} //if
			else if (format.equalsIgnoreCase("DDMMTT")) {
				result = csc.getDD() + csc.getMM() + csc.getThaiYY(); 				;
			} //if
			else if (format.equalsIgnoreCase("DDMONTHTTTT")) {
				result = csc.getDD() + csc.getEngShortMonth().toUpperCase() + csc.getThaiYYYY(); 				;
			} //if
			else if (format.equalsIgnoreCase("DDMONTHTT")) {
				result = csc.getDD() + csc.getEngShortMonth().toUpperCase() + csc.getThaiYY(); 				;
			} //if
			else if (format.equalsIgnoreCase("TTTT-MM-DD")) {
				result = csc.getThaiYYYY() + "-" + csc.getMM() + "-" + csc.getDD() ; 				;
			} //if
			else if (format.equalsIgnoreCase("TT-MM-DD")) {
				result = csc.getThaiYY()  + "-" + csc.getMM() + "-" +  csc.getDD() ; 				;
			} //if
			else if (format.equalsIgnoreCase("TTTT-MONTH-DD")) {
				result = csc.getThaiYYYY() + "-" + csc.getEngShortMonth().toUpperCase() + "-" + csc.getDD(); 				;
			} //if
			else if (format.equalsIgnoreCase("TT-MONTH-DD")) {
				result = csc.getThaiYY() + "-" + csc.getEngShortMonth().toUpperCase() + "-" + csc.getDD(); 				;
			} //if
			else if (format.equalsIgnoreCase("TTTTMMDD")) {
				result = csc.getThaiYYYY()  + csc.getMM() + csc.getDD() ; 				;
			} //if
			else if (format.equalsIgnoreCase("TTMMDD")) {
				result = csc.getThaiYY() + csc.getMM() +  csc.getDD() ; 				;
			} //if
			else if (format.equalsIgnoreCase("TTTTMONTHDD")) {
				result = csc.getThaiYYYY() + csc.getEngShortMonth().toUpperCase() + csc.getDD(); 				;
			} //if
			else if (format.equalsIgnoreCase("TTMONTHDD")) {
				result = csc.getThaiYY() + csc.getEngShortMonth().toUpperCase() + csc.getDD(); 				;
			} //if
			else {
				// An unknown token is inserted literally, so "LOG#ABC#_X" yields "LOGABC_X".
				MyLog.error("Can't get FileNameFormat [" + format + "] in System !!! ");
				result = format;
			}
		}
		catch(Exception e){
			MyLog.error("FileNameFormat in CSC_QUQUE is wrong !!! [#FORMAT#] : " + fileNameFormat + "\n" + e);
		}
		// The prefix and suffix are still attached when the format fails after they were parsed.
		return fixStartName + result + fixEndName;
	}

}
