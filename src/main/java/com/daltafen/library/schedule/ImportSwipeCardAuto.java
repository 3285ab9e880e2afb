/*
 * Imports today's swipe-card file into the time-temp table. The directories and the file type come
 * from the GLOBAL environment, and the format file name comes from the user profile. MyImport
 * reads the file against that format in the XML folder and writes its rows through the given
 * record.
 */
package com.daltafen.library.schedule;

import com.daltafen.library.cscimport.MyImport;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTimerTask;
import com.daltafen.library.utilities.UProfile;

public class ImportSwipeCardAuto extends MyTimerTask {
	public void process(){
		try{
			UProfile up = getUProfile();
			InitialEnvironment en = new InitialEnvironment("GLOBAL");
			String xmlPath = en.getValue("import-dir");
			String importPath = en.getValue("dirimport-dir");
			String error_importPath = en.getValue("dirimport_error-dir");
			String fileType = en.getValue("import_filetype-type");
			
			CscCalendar csc = new CscCalendar();
			// Only the current day's file is looked for: the name joins the year, month and day as
			// the calendar returns them, then a dot and the configured type.
			String fileName = ""+csc.getYear()+csc.getMM()+csc.getDD()+"."+fileType;
			String xmlName = up.get("formatfile");
			DbRecord rec = new InitialRecord(up).getDbRecord("ttimetemp");
			rec.setColumn("*");
			
			// The data file is read from the dirimport-dir path, while the format file is read
			// from the XML subfolder of import-dir.
			MyImport myImp = new MyImport(rec, importPath+fileName, xmlPath+"XML/"+xmlName);
			
			myImp.process();
			CscCalendar cscTime = new CscCalendar();
			String dbDate = "-"+cscTime.getYYYYMMDD()+"-"+cscTime.getCSCTime();
			
			MyLog.debug(this, ">>>>>>>>>>>>>>> Import SwipeCard Result : Successful");
		}catch(Exception e){
			MyLog.error(this, e);
			MyLog.debug(this, ">>>>>>>>>>>>>>> Import SwipeCard Result : ERROR Not Successful !!!!");
		}
	}
}
